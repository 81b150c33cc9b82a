/*
 * Record of an external application entry: title, description, colors, package name, main
 * activity, link name, group, ordering index and applied flag.
 */
package decom.catalog.model;

public class Software {
    public String RecordID;
    public String Title;
    public String Description;
    public String TextColor;
    public String BackColor;
    public String PackageName;
    public String MainActivity;
    public String LinkName;
    public String GroupID;
    public long Indexes;
    public long TickCount;
    public int Applyed;
}
