/*
 * Serializable text entry tied to an item, with type, colors, font settings, an ordering index, an
 * applied flag and a tick count.
 */
package decom.catalog.model;

import java.io.Serializable;

public class ItemDimension  implements Serializable {
    public String RecordID;
    public String Type;
    public String ItemID;
    public String Text;
    public String TextColor;
    public String BackColor;
    public String FontType;
    public String FontSize;
    public int Indexes;
    public int Applyed;
    public long TickCount;
}
