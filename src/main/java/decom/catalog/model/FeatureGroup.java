/*
 * Titled group of features with display colors; the feature list starts empty.
 */
package decom.catalog.model;

import java.util.ArrayList;

public class FeatureGroup {
    public String Title;
    public ArrayList<Feature> FeatureList=new ArrayList<>();
    public String TextColor;
    public String BackColor;
}
