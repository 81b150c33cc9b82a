/*
 * Links a feature order to an order detail and stores a key, a formula and a numeric value.
 */
package decom.catalog.model;

public class FeatureOrderDetail {
    public String FeatureOrderID="";
    public String OrderDetailID="";
    public String Key="";
    public String Formula="";
    public double Value;
}
