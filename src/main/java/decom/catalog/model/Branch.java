/*
 * Serializable branch record with contact details, display colors, coordinates, an ordering index,
 * an applied flag and a tick count.
 */
package decom.catalog.model;

import java.io.Serializable;

public class Branch implements Serializable {
    public String Name;
    public String RecordID;
    public String GroupID;
    public String Address;
    public String Telephone;
    public String Mobile;
    public String Fax;
    public String Email;
    public String Description;
    public String BackColor;
    public String TextColor;
    /**
     * Latitude and longitude are kept as strings, so callers must parse them before using them as
     * numbers.
     */
    public String Latitude;
    public String Longitude;
    public int Indexes;
    public int Applyed;
    public long TickCount;
}
