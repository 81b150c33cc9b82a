/*
 * Record of an image tied to an item, with title, file name, format, slide image, type and
 * ordering index.
 */
package decom.catalog.model;

public class Image {
    public String RecordID;
    public String ItemID;
    public String Title;
    public String ImageName;
    public String ImageFormat;
    public String SlideImage;
    public String Type;
    public long Indexes;
    public long TickCount;
}
