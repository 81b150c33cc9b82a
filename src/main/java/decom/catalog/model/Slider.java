/*
 * Serializable slide that links an image and text to an item, with foreground and background
 * colors and an ordering index.
 */
package decom.catalog.model;

import java.io.Serializable;

public class Slider implements Serializable {
    public String RecordID;
    public String ItemID;
    public String ImageName;
    public String Text;
    public String ForeColor;
    public String BackColor;
    public int Indexes;
    public long TickCount;
}
