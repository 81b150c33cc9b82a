/*
 * Order header with name, description, date, account and customer references, status, total amount
 * and a feature flag.
 */
package decom.catalog.model;

public class Order {
    public String RecordID;
    public String Name;
    public String Description;
    public String OrderDate;
    public String AccountID;
    public String CustomerID;
    public String Status;
    public double TotalAmount;
    public int HasFeature;
}
