/*
 * Plain record for an account group, holding its type and a tick count.
 */
package decom.catalog.model;

public class AccountGroup {
    public String RecordID;
    public String Type;
    public long TickCount;
}
