/*
 * Serializable gift with a name, image name, colors and a score list; ScoreList has no initializer
 * and starts null.
 */
package decom.catalog.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Gift implements Serializable {
    public String TextColor;
    public String BackColor;
    public String ImageName;
    public String Name;
    public ArrayList<Score> ScoreList;
}
