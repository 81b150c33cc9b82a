/*
 * Promotion with a name, date and time ranges as strings, an image, colors for name, date and
 * time, three extra colors and a scope list that starts empty.
 */
package decom.catalog.model;

import java.util.ArrayList;

public class Promotion {
    public String RecordID;
    public String Name;
    public String StartDate, EndDate;
    public String StartTime, EndTime;
    public String ImageName;
    public String NameColor, DateColor, TimeColor;
    public ArrayList<Scope> ScopeList = new ArrayList<>();
    public String Color1;
    public String Color2;
    public String Color3;
}
