/*
 * Serializable catalog item record combining identity and group, dimension and data types, unit,
 * maximum quantity, prices with and without discount, and display colors and font sizes.
 */
package decom.catalog.model;

import java.io.Serializable;

public class Item implements Serializable {
    public String RecordID;
    public String Name;
    public String GroupID;
    public String Code;
    public String DimensionType;
    public String UnitName;
    public String DataType;
    public double MaxQuantity;
    public double PriceNoDiscount;
    public double PriceDiscount;
    public String NameColor;
    public String NameFontSize;
    public String CodeColor;
    public String CodeFontSize;
    public String SpatialTextColor;
    public String SpatialBackColor;
    public String SpatialText;
    public String BackColor;
    public String DiscountColor;
    public String NotDiscountColor;
    public int IsSpecial;
    public int Indexes;
    public int Applyed;
    public long TickCount;
    /**
     * This is the only field with an initializer, so Formula starts as an empty string while the
     * other reference fields start null.
     */
    public String Formula = "";
}
