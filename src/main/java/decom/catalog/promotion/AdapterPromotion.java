/*
 * Shows promotions in a RecyclerView, alternating two row layouts by position and filling each row
 * from a Promotion model. Each row's GiftCard takes the background color passed in, the
 * promotion's three colors and its image, which is loaded with Glide. Binding goes through the
 * payload overload, whose super call runs the plain bind first. It then stores the first scope on
 * the gift card and opens FragmentPromotionDetail for that scope on click. The adapter keeps the
 * caller's list itself rather than a copy, so addAll grows that same list.
 */
package decom.catalog.promotion;

import android.app.FragmentManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import decom.catalog.R;
import decom.catalog.model.Promotion;
import decom.catalog.model.Scope;
import decom.catalog.util.Constants;
import decom.catalog.widget.DecomImageView;
import decom.catalog.widget.DecomTextView;

import java.util.ArrayList;
import java.util.List;

public class AdapterPromotion extends RecyclerView.Adapter<AdapterPromotion.ViewHolder> {
    private int backColor;

    private ArrayList<Promotion> list;
    public AdapterPromotion(ArrayList<Promotion> list, int backColor) {
        this.list=list;
        this.backColor=backColor;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions give type 0 and odd positions give type 1, so the rows alternate.
        // Position 3 gives 3 % 2 = 1 and inflates row_promotion_odd; position 4 gives 0 and
        // inflates row_promotion_even.
        return position % 2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (viewType == 1) ?
                new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_promotion_odd, parent, false)):
                new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_promotion_even, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.bind(list.get(position),backColor);
    }
    public void addAll(ArrayList<Promotion> _list){
        // New rows go after the existing ones. notifyDataSetChanged then rebinds every visible
        // row, not just the added range.
        list.addAll(_list);
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // RecyclerView.Adapter's default payload bind calls the two-argument onBindViewHolder, so
        // bind runs before the tag and the listener below are set.
        super.onBindViewHolder(holder, position, payloads);

        Promotion promotion = list.get(position);

        // Only the first scope is attached, under a key, as Glide keeps its request in the plain
        // tag. The tag is cleared to null so a recycled view cannot open a scope from an earlier
        // item.
        if (promotion.ScopeList.size()>0)
            holder.giftCard.setTag(R.id.giftCard, promotion.ScopeList.get(0));
        else
            holder.giftCard.setTag(R.id.giftCard, null);

        // A new listener is set on each bind, and it reads the scope from the tag only at click
        // time. It therefore acts on whichever item was last bound to this view.
        holder.giftCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag(R.id.giftCard) != null) {
                    // This cast requires the view's context to be an AppCompatActivity. The detail
                    // is shown with the android.app fragment manager, not the support one.
                    FragmentManager fm = ((AppCompatActivity) view.getContext()).getFragmentManager();
                    Scope scope = (Scope) view.getTag(R.id.giftCard);
                    FragmentPromotionDetail f = new FragmentPromotionDetail();
                    Bundle b = new Bundle();
                    b.putSerializable("Scope", scope);
                    f.setArguments(b);
                    f.show(fm, null);
                }
            }
        });


    }
    /**
     * Holds the views of one row, looked up once at inflation. Both row layouts must contain every
     * id used here, because this one holder serves both view types.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private DecomImageView imageInterval;
        private GiftCard giftCard;
        private DecomTextView textName;
        private DecomTextView textStartDate;
        private DecomTextView textEndDate;
        private DecomTextView textInterval;

        public ViewHolder(View v) {
            super(v);
            imageInterval=(DecomImageView) v.findViewById(R.id.imageInterval);
            giftCard=(GiftCard) v.findViewById(R.id.giftCard);
            textName=(DecomTextView) v.findViewById(R.id.text_name);
            textStartDate=(DecomTextView) v.findViewById(R.id.text_startDate);
            textEndDate=(DecomTextView) v.findViewById(R.id.text_endDate);
            textInterval=(DecomTextView) v.findViewById(R.id.text_time);
        }

        public void bind(Promotion promotion,int backColor) {
            itemView.setBackgroundColor(backColor);
            Resources res = textName.getResources();

            itemView.setBackgroundColor(backColor);
            // The gift card gets the row background through its public field and the promotion's
            // three colors before its image is loaded below.
            giftCard.backGroundColor = backColor;
            giftCard.setColors(promotion.Color1, promotion.Color2, promotion.Color3);

            textName.setText(promotion.Name);
            textName.setTextColor(Constants.parseColor(res, promotion.NameColor, false));

            textStartDate.setTextColor(Constants.parseColor(res, promotion.DateColor, false));
            textEndDate.setTextColor(Constants.parseColor(res, promotion.DateColor, false));
            // The interval icon is tinted with the time color using SRC_ATOP, so it matches the
            // interval text colored on the next line.
            imageInterval.setColorFilter(Constants.parseColor(res, promotion.TimeColor, false), PorterDuff.Mode.SRC_ATOP);
            textInterval.setTextColor(Constants.parseColor(res, promotion.TimeColor, false));

            // Empty or null dates set empty text, so a recycled row never keeps a date from an
            // earlier promotion.
            if(!TextUtils.isEmpty(promotion.StartDate))
                textStartDate.setText(promotion.StartDate);
            else
                textStartDate.setText("");

            if(!TextUtils.isEmpty(promotion.EndDate))
                textEndDate.setText(promotion.EndDate);
            else
                textEndDate.setText("");


            String time = "";


            // The interval needs an end time, and a start time alone is dropped. For StartTime
            // 10:00 and EndTime 18:00, time becomes "10:00  " + up_to + "  18:00", and then the
            // only string and two spaces go in front of it. With no EndTime, the text is cleared.
            if(!TextUtils.isEmpty(promotion.EndTime)){

                if(!TextUtils.isEmpty(promotion.StartTime))
                {
                    time += promotion.StartTime + "  ";
                }
                time += res.getString(R.string.up_to) + "  " + promotion.EndTime;
            }
            if(!TextUtils.isEmpty(time))
                textInterval.setText(res.getString(R.string.only) + "  " +time);
            else
                textInterval.setText("");

            // The image URL is Image_URL + ImageName + ".jpeg", and it is not kept in the disk
            // cache. With no name, the image and any load still pending are cleared for recycled
            // rows.
            if (!TextUtils.isEmpty(promotion.ImageName))
                Glide.with(giftCard.getContext())
                        .load(Constants.Image_URL + promotion.ImageName + ".jpeg")
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(giftCard);
            else {
                Glide.clear(giftCard);
                giftCard.setImageResource(0);
            }


        }
    }


}
