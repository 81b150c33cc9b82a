/*
 * Links an account group to an item with a permission type and a tick count.
 */
package decom.catalog.model;

public class Permission {
    public String RecordID;
    public String AccountGroupID;
    public String ItemID;
    public String Type;
    public long TickCount;

}
