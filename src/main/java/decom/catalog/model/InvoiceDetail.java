/*
 * One invoice line with item name, unit, quantity, total amount and image name.
 */
package decom.catalog.model;

public class InvoiceDetail {
    public String RecordID;
    public String ItemName;
    public String UnitName;
    public double Quantity;
    public double TotalAmount;
    public String ImageName;
}
