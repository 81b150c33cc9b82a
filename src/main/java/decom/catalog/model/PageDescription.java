/*
 * Formatted text block tied to an item, with color, font, background, position, type, column count
 * and ordering index.
 */
package decom.catalog.model;

public class PageDescription {
    public String RecordID;
    public String ItemID;
    public String Text; // can use html
    public String TextColor;
    public String FontType;
    public String FontSize;
    public String BackColor;
    public String TextPosition; // Right /Left
    public String Type; // Title /Subtitle /Description
    public int ColumnCount;
    public int Indexes;
    public long TickCount;
}
