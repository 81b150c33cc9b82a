/*
 * Plain mutable record for a user account, holding name and contact details, login credentials and
 * a group identifier.
 */
package decom.catalog.model;

public class Account {
    public String RecordID;
    public String Name;
    public String Family;
    public String FamilyAccountID;
    public String Mobile;
    public String Email;
    public String UserName;
    public String Password;
    public String GroupID;
}
