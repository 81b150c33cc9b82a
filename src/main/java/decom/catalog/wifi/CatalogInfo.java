/*
 * Serializable pair of a CompanyID string and an int Applied value.
 */
package decom.catalog.wifi;

import java.io.Serializable;

public class CatalogInfo implements Serializable {
    String CompanyID;
    int Applied;
}
