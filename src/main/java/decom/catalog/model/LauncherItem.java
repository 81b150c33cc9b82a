/*
 * Serializable launcher entry: name, font, text color and three background colors, view type,
 * orientation, launcher and group theme types, an ordering index, and flags for ordering, color
 * change, visibility and menu type.
 */
package decom.catalog.model;

import java.io.Serializable;

public class LauncherItem implements Serializable {

    public String RecordID;
    public String Name;
    public String FontType;
    public String FontSize;
    public String TextColor;
    public String BackColor1;
    public String BackColor2;
    public String BackColor3;
    public String ViewType; // Row /Column
    public String Orientation; // Horizontal /Vertical
    public String LauncherType; // Type1 /Type2 /Type3 ...
    public String ItemGroupTheme;		// Type1/Type2/Type3
    public int Indexes;
    public int Applyed;
    public int IsOrdering=0;
    public int ChangColor=0;
    public long TickCount;
    public int Visible;
    public int MenuType;

}
