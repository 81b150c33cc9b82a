/*
 * Item line inside an offer with a name, a unit and a count that defaults to zero.
 */
package decom.catalog.model;

public class ItemOffer {
    public String Name;
    public String Unit;
    public int Count=0;
}
