/*
 * Serializable named scope with text and background colors.
 */
package decom.catalog.model;

import java.io.Serializable;

public class Scope implements Serializable {
    public String RecordID;
    public String Name;
    public String TextColor;
    public String BackColor;
}
