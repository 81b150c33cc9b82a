/*
 * Offer shown as a parent row in an expandable RecyclerView with its scores as child rows; it also
 * carries item and branch lists and start and end date and time strings.
 */
package decom.catalog.model;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.List;

public class Offer implements ParentListItem {
    public String OfferName;
    public String StartDate,StartTime;
    public String EndDate,EndTime;
    public ArrayList<ItemOffer> ItemList;
    public ArrayList<Score> ScoreList;
    public ArrayList<String> BranchList;
    public String BackColor;
    public String TextColor;

    /**
     * A null ScoreList is replaced by an empty list and stored, so later calls return the same
     * list.
     */
    @Override
    public List<?> getChildItemList() {
        if (ScoreList==null)
            ScoreList=new ArrayList<>();
        return ScoreList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
