/*
 * Identifies a row by table name, record identifier and item record identifier.
 */
package decom.catalog.model;

public class TombStone {
    public String TableName;
    public String RecordID;
    public String ItemRecordID;
}
