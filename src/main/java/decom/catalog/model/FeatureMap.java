package decom.catalog.model;

public class FeatureMap {
    /**
     * Defaults are an empty key and zero, so neither is null on construction.
     */
    public String Key="";
    public double Value=0;
}
