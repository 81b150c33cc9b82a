/*
 * Display record of one feature: name, unit, input type, a list of string values that starts
 * empty, and colors.
 */
package decom.catalog.model;

import java.util.ArrayList;

public class Feature {
    public String Name;
    public String UnitName;
    public String InputType;
    public ArrayList<String> Values = new ArrayList<>();
    public String TextColor;
    public String BackColor;
}
