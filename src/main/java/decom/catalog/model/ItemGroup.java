/*
 * Serializable item group node: a parent reference and a root flag form a hierarchy, and each node
 * adds layout settings such as row direction and grid columns, a launcher link and a theme.
 */
package decom.catalog.model;

import java.io.Serializable;

public class ItemGroup implements Serializable {

    public String RecordID;
    public String Name;
    public String FontType;
    public String FontSize;
    public String Description;
    public String BackgroundColor;
    public String TextColor;
    public String RowType; // Horizontal /Vertical
    public int GridColumnNumber;
    public String ParentID;
    public int Indexes;
    public int IsRoot;
    public String LauncherID;
    public String ItemTheme;		// Type1/Type2/Type3
    public int Applyed;
    public long TickCount;

}
