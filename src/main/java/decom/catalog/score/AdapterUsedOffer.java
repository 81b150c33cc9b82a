/*
 * Lists offers the user has used. Each row shows the offer name, a joined line of items, an
 * optional branch line, an optional start time and the offer's first score in a
 * HorizontalScoreView. All colors come from the offer: the row background from BackColor, most
 * text from TextColor, and the item line from that text color at 70% of its alpha. addAll appends
 * to the kept list and redraws every row.
 */
package decom.catalog.score;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import decom.catalog.R;
import decom.catalog.model.ItemOffer;
import decom.catalog.model.Offer;
import decom.catalog.util.Constants;
import decom.catalog.widget.DecomTextView;
import decom.catalog.widget.RippleDecoratorView;

import java.util.ArrayList;

public class AdapterUsedOffer extends RecyclerView.Adapter<AdapterUsedOffer.ViewHolderScore> {

    private final ArrayList<Offer> list;
    private Context context;

    public AdapterUsedOffer(Context context, ArrayList<Offer> list){

        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolderScore onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderScore(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_used_offer, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolderScore holder, int position) {
        Offer item = list.get(position);
        holder.bind(context, item);
    }

    public void addAll(ArrayList<Offer> _list) {
        list.addAll(_list);
        notifyDataSetChanged();
    }

    public static class ViewHolderScore extends RecyclerView.ViewHolder {

        private final RippleDecoratorView rippleDecoratorView;
        private DecomTextView textName;
        private final DecomTextView textDate;
        private final DecomTextView textItem;
        private final DecomTextView textBranch;
        private final HorizontalScoreView horizontalScoreView;


        public ViewHolderScore(View v) {
            super(v);
            rippleDecoratorView = (RippleDecoratorView) v.findViewById(R.id.rippleDecoratorView);
            textName = (DecomTextView)v.findViewById(R.id.textName);
            textDate = (DecomTextView)v.findViewById(R.id.textDate);
            textItem = (DecomTextView)v.findViewById(R.id.textItem);
            textBranch = (DecomTextView)v.findViewById(R.id.textBranch);
            horizontalScoreView = (HorizontalScoreView)v.findViewById(R.id.horizontalScoreView);
        }

        public void bind(Context context, Offer offer) {
            Resources res = context.getResources();
            rippleDecoratorView.setBackgroundColor(Constants.parseColor(res, offer.BackColor, true));

            int color = Constants.parseColor(res, offer.TextColor, false);

            // With an opaque text color, alpha 255 becomes Math.round(255 * 0.7f) = 179, so the
            // item line reads as secondary text.
            int colorSecondText = adjustAlpha(color, 0.7f);

            textName.setText(Constants.removeFA(offer.OfferName));
            textName.setTextColor(color);

            textItem.setTextColor(colorSecondText);
            textBranch.setTextColor(color);
            textDate.setTextColor(color);

            String itemText = "";
            // ItemList must not be null. An empty ItemList leaves the item line blank.
            int itemListLength = offer.ItemList.size();

            for (int i = 0; i < itemListLength; i++) {
                ItemOffer itemOffer = offer.ItemList.get(i);
                // Each item is written as count, unit and cleaned name. Items are joined by the
                // "and" string with two spaces on each side, and nothing follows the last item, so
                // two items give "2 kg Rice  and  1 box Tea".
                itemText += itemOffer.Count +" "+itemOffer.Unit+ " "+ Constants.removeFA(itemOffer.Name);
                itemText += (i == itemListLength - 1) ? "" : "  "+res.getString(R.string.and)+"  ";
            }
            textItem.setText(itemText);

            // BranchList must not be null. When it is empty the branch line is hidden. Otherwise
            // the line starts with the branch_address label, each branch follows after a space,
            // and a space plus the "and" string goes between branches.
            if(offer.BranchList.size() > 0){
                String branchText =res.getString(R.string.branch_address);
                int branchLength =offer.BranchList.size();
                for (int i = 0; i < branchLength; i++) {
                    branchText += " "+offer.BranchList.get(i);
                    branchText += (i == branchLength - 1) ? "" : " "+res.getString(R.string.and);
                }
                textBranch.setText(branchText);
                textBranch.setVisibility(View.VISIBLE);
            }else {
                textBranch.setVisibility(View.GONE);
            }
            // The date line is hidden only when StartTime and EndTime are both empty. Otherwise it
            // shows StartTime followed by StartDate when StartTime is set, and empty text when it
            // is not.
            if(TextUtils.isEmpty(offer.StartTime) && TextUtils.isEmpty(offer.EndTime)) {
                textDate.setVisibility(View.GONE);
            }
            else {
                String timeText = "";
                if(!TextUtils.isEmpty(offer.StartTime))
                    timeText = offer.StartTime+"  "+offer.StartDate;

                textDate.setText(timeText);
                textDate.setVisibility(View.VISIBLE);
            }

            // Only the first score is shown, so ScoreList must hold at least one entry or get(0)
            // throws.
            int textColor = Constants.parseColor(res, offer.ScoreList.get(0).TextColor, false);
            int backColor= Constants.parseColor(res, offer.ScoreList.get(0).BackColor, true);
            // The cast truncates toward zero, so a count of 12.9 shows as 12.
            int count = (int)offer.ScoreList.get(0).Count;
            String name = Constants.removeFA(offer.ScoreList.get(0).Name);
            horizontalScoreView.setValues(textColor, backColor, R.drawable.ic_coin_boarder, count, name);
        }

        /**
         * Scales only the alpha channel by factor and keeps red, green and blue. The factor should
         * stay between 0 and 1 so the result stays within the 0 to 255 channel range.
         */
        public int adjustAlpha(int color, float factor) {
            int alpha = Math.round(Color.alpha(color) * factor);
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            return Color.argb(alpha, red, green, blue);
        }
    }
}
