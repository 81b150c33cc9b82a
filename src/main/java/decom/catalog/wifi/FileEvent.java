/*
 * Serializable record of one file: name, type, index, raw bytes and catalog info.
 */
package decom.catalog.wifi;

import java.io.Serializable;

public class FileEvent implements Serializable {
    String FileName;
    String FileType;
    short Index;
    byte[] FileData;
    CatalogInfo Info;
}
