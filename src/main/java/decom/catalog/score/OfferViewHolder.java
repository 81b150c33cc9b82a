/*
 * Parent row of an expandable offer list. bind fills in the offer's name, its items, its branches
 * and its delivery time, colored from the offer's own colors. Lines with no data are hidden.
 */
package decom.catalog.score;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import decom.catalog.R;
import decom.catalog.model.ItemOffer;
import decom.catalog.model.Offer;
import decom.catalog.util.Constants;
import decom.catalog.widget.DecomTextView;
import decom.catalog.widget.RippleDecoratorView;

public class OfferViewHolder extends ParentViewHolder {

    private final RippleDecoratorView rippleDecoratorView;
    private final DecomTextView textName;
    private final DecomTextView textItem;
    private final DecomTextView textBranch;
    private final DecomTextView textDate;

    public OfferViewHolder(View v) {
        super(v);
        rippleDecoratorView = (RippleDecoratorView) v.findViewById(R.id.RippleDecoratorView);
        textName = (DecomTextView) v.findViewById(R.id.TextName);
        textItem = (DecomTextView) v.findViewById(R.id.TextItem);
        textBranch = (DecomTextView) v.findViewById(R.id.TextBranch);
        textDate = (DecomTextView) v.findViewById(R.id.TextDate);
    }

    /**
     * Only passes the call on to the parent class.
     */
    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
    }

    public void bind (Context context, Offer offer) {
        final Resources res = context.getResources();
        rippleDecoratorView.setBackgroundColor(Constants.parseColor(res, offer.BackColor, true));
        final int color = Constants.parseColor(res, offer.TextColor, false);
        // Item text uses the offer's text color at 70% alpha; the other lines use it at full
        // strength.
        final int alphaColor = Constants.adjustAlpha(color, 0.7F);

        textName.setText(Constants.removeFA(offer.OfferName));
        textName.setTextColor(color);
        textItem.setTextColor(alphaColor);
        textBranch.setTextColor(color);
        textDate.setTextColor(color);

        String itemText = "";
        // Each item reads "Count Unit Name", and items are joined by the localized "and" with two
        // spaces on each side, for example "2 kg Rice  and  1 pack Tea". There is no separator
        // after the last item. An empty item list leaves the text empty.
        final int itemListLength = offer.ItemList.size();
        for (int i = 0; i < itemListLength; i++) {
            ItemOffer itemOffer = offer.ItemList.get(i);
            itemText = itemText + itemOffer.Count + " " + itemOffer.Unit + " " + Constants.removeFA(itemOffer.Name);
            itemText += i == itemListLength - 1 ? "" : "  " + res.getString(R.string.and) + "  ";
        }
        textItem.setText(itemText);

        // The branch line is the branch-address label followed by each branch, with " and" between
        // them; it is hidden when there are no branches.
        if (offer.BranchList.size() > 0) {
            String branchText = res.getString(R.string.branch_address);
            final int branchLength = offer.BranchList.size();
            for (int i = 0; i < branchLength; i++) {
                branchText = branchText + " " + offer.BranchList.get(i);
                branchText += i == branchLength - 1 ? "" : " " + res.getString(R.string.and);
            }
            textBranch.setText(branchText);
            textBranch.setVisibility(View.VISIBLE);
        } else
            textBranch.setVisibility(View.GONE);

        // The date line is hidden when both times are empty. Otherwise a part with a time and its
        // date is added for each time that is present, for the start and the end.
        if (TextUtils.isEmpty(offer.StartTime) &&
                TextUtils.isEmpty(offer.EndTime)) {
            textDate.setVisibility(View.GONE);
        } else {
            String timeText = res.getString(R.string.delivery_time);
            if (!TextUtils.isEmpty(offer.StartTime)) {
                timeText += " " + res.getString(R.string.from) + " " + offer.StartTime + "  " + offer.StartDate;
            }
            if (!TextUtils.isEmpty(offer.EndTime)) {
                timeText += " " + res.getString(R.string.from_to) + " " + offer.EndTime + "  " + offer.EndDate;
            }
            textDate.setText(timeText);
            textDate.setVisibility(View.VISIBLE);
        }
    }
}
