/*
 * Serializable invoice summary holding an identifier, order date, name and total amount.
 */
package decom.catalog.model;

import java.io.Serializable;

public class Invoice implements Serializable {
    public String RecordID;
    public String OrderDate;
    public String Name;
    public double TotalAmount;
}
