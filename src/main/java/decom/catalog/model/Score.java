/*
 * Serializable named score with a numeric count and colors; rowType defaults to
 * Constants.RowType.Score.
 */
package decom.catalog.model;

import decom.catalog.util.Constants;

import java.io.Serializable;

public class Score implements Serializable{
    public String RecordID;
    public String Name;
    public double Count;
    public String TextColor;
    public String BackColor;
    public Constants.RowType rowType= Constants.RowType.Score;
}
