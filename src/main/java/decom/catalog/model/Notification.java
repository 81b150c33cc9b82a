/*
 * Notification record with a title, start and end dates as strings, content and an image name.
 */
package decom.catalog.model;

public class Notification {
    public String RecordID;
    public String Title;
    public String StartDate,EndDate;
    public int TickCount;
    public String Content,ImageName;
}
