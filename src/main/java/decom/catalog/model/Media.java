/*
 * Serializable record of a media file tied to an item, with title, name, format, type and ordering
 * index.
 */
package decom.catalog.model;

import java.io.Serializable;

public class Media implements Serializable {
    public String RecordID;
    public String ItemID;
    public String Title;
    public String Name;
    public String MediaFormat;
    public String Type;
    public long Indexes;
    public long TickCount;
}
