/*
 * Feeds an expandable list in which each Offer is a parent row (row_offer_header) and each of its
 * children is a child row (row_child_gift). The library calls the create and bind methods, and the
 * bind methods cast items back to Offer and Score. So the parent list must hold Offer objects
 * whose children are Score objects.
 */
package decom.catalog.score;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import decom.catalog.R;
import decom.catalog.model.Offer;
import decom.catalog.model.Score;

import java.util.ArrayList;

public class AdapterSuggestedOffer extends ExpandableRecyclerAdapter<OfferViewHolder, ScoreViewHolder> {

    private ArrayList<Offer> list;
    private Context context;
    private final LayoutInflater layoutInflater;

    public AdapterSuggestedOffer(Context activity, ArrayList<Offer> list) {
        // This adapter also keeps the same list, so addAll can append to it.
        super(list);
        this.context = activity;
        this.list = list;

        layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public OfferViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {

        View itemView = layoutInflater.inflate(R.layout.row_offer_header, parentViewGroup, false);
        return new OfferViewHolder(itemView);
    }

    @Override
    public ScoreViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {

        View itemView = layoutInflater.inflate(R.layout.row_child_gift, childViewGroup, false);
        return new ScoreViewHolder(itemView);
    }

    @Override
    public void onBindParentViewHolder(final OfferViewHolder parentViewHolder, final int position, final ParentListItem parentListItem) {
        Offer offer = (Offer) parentListItem;
        parentViewHolder.bind(context, offer);
    }

    @Override
    public void onBindChildViewHolder(final ScoreViewHolder childViewHolder, final int position, final Object childListItem) {
        final Score score = (Score) childListItem;
        childViewHolder.bind(score);
    }

    /**
     * Appends offers and inserts their rows after the rows already shown.
     */
    public void addAll(ArrayList<Offer> mList) {
        // The start index must be read before addAll changes the size. With 10 offers shown and 4
        // added, start is 10, and the library is told that 4 parents were inserted at index 10.
        int start = list.size();
        list.addAll(mList);
        notifyParentItemRangeInserted(start, mList.size());
    }

}
