/*
 * Serializable key-to-number pair that defaults to an empty key and a zero value.
 */
package decom.catalog.model;

import java.io.Serializable;

public class FeatureMap implements Serializable {
    public String Key="";
    public double Value=0;
}
