/*
 * Lists gifts in a RecyclerView as cards. Each card shows a name, optional score chips and an
 * image, with colors taken from the gift and from the shared Setting. onBindViewHolder fills a
 * holder through bind and adds a click listener that opens FragmentPromotionDetail as a dialog,
 * but only for gifts that have a name. The adapter keeps the list passed in rather than copying
 * it. addAll appends to that list and redraws every row, and this is how later pages arrive.
 */
package decom.catalog.score;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import decom.catalog.R;
import decom.catalog.model.Gift;
import decom.catalog.model.Score;
import decom.catalog.model.Setting;
import decom.catalog.promotion.FragmentPromotionDetail;
import decom.catalog.transaction.TransactionImage;
import decom.catalog.util.Constants;
import decom.catalog.widget.DecomRoundedImageView;
import decom.catalog.widget.DecomTextView;
import decom.catalog.widget.RippleDecoratorView;
import decom.catalog.widget.ScoreLayout;

import java.io.File;
import java.util.ArrayList;

public class AdapterAllOffer extends RecyclerView.Adapter<AdapterAllOffer.ViewHolderScore> {

    private final ArrayList<Gift> list;
    private Context context;
    private Setting setting;

    public AdapterAllOffer(Context context, ArrayList<Gift> list, Setting setting) {
        this.context = context;
        this.list = list;
        this.setting = setting;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolderScore onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderScore(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gift, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolderScore holder, int position) {
        final Gift item = list.get(position);
        holder.bind(context, item, setting);
        // A new listener is set on each bind, so a click always refers to the gift now at this
        // position, not one bound earlier to this recycled holder.
        holder.rippleDecoratorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!TextUtils.isEmpty(item.Name)){
                    // The cast needs view.getContext() to be an AppCompatActivity, and the dialog
                    // goes through the platform FragmentManager, not the support one.
                    FragmentManager fm = ((AppCompatActivity)view.getContext()).getFragmentManager();
                    FragmentPromotionDetail f = new FragmentPromotionDetail();

                    Bundle b = new Bundle();
                    b.putSerializable("Gift", item);

                    f.setArguments(b);
                    f.show(fm, null);
                }
            }
        });
    }

    public void addAll(ArrayList<Gift> _list) {
        list.addAll(_list);
        notifyDataSetChanged();
    }

    public static class ViewHolderScore extends RecyclerView.ViewHolder {

        private final CardView cardView;
        private DecomRoundedImageView imageView;
        private DecomTextView textName;
        private LinearLayout layoutScore;
        private final RippleDecoratorView rippleDecoratorView;
        private final RelativeLayout layoutHeader;
        /**
         * Each holder creates its own TransactionImage, and uses it only to look up the name of
         * the setting's small default image.
         */
        private TransactionImage dbImage;


        public ViewHolderScore(Context context, View v) {
            super(v);
            cardView =(CardView)v.findViewById(R.id.cardView);
            rippleDecoratorView = (RippleDecoratorView)v.findViewById(R.id.rippleDecoratorView);
            imageView = (DecomRoundedImageView) v.findViewById(R.id.image_item);
            textName = (DecomTextView)v.findViewById(R.id.text_name);
            layoutScore = (LinearLayout)v.findViewById(R.id.layout_score);
            layoutHeader = (RelativeLayout)v.findViewById(R.id.layoutHeader);
            dbImage = new TransactionImage(context);
        }

        public void bind(Context context, Gift gift, Setting setting) {

            textName.setTextColor(Constants.parseColor(context.getResources(), gift.TextColor, false));
            layoutHeader.setBackgroundColor(Constants.parseColor(context.getResources(), gift.BackColor, true));
            cardView.setCardBackgroundColor(Constants.parseColor(context.getResources(), setting.MainBackgroundColor, true));
            // This lookup runs on every bind, even when the gift has its own image and the default
            // name goes unused.
            String defaultImageName = dbImage.getImageName(setting.RecordID, Constants.ImageType.DefaultImageSmall.name());
            // Holders are recycled, so the chips must be cleared first; otherwise chips from an
            // earlier gift would pile up.
            layoutScore.removeAllViews();
            if(!TextUtils.isEmpty(gift.Name))
                gift.Name = Constants.removeFA(gift.Name);
            textName.setText(gift.Name);

            if(gift.ScoreList != null) {
                for (int i = 0; i < gift.ScoreList.size(); i++) {

                    Score score = gift.ScoreList.get(i);
                    // Only scores with both colors set get a chip. Other scores are skipped, but
                    // the index i still counts them.
                    if (!TextUtils.isEmpty(score.BackColor) && !TextUtils.isEmpty(score.TextColor)) {
                        layoutScore.setVisibility(View.VISIBLE);

                        ScoreLayout scoreView = new ScoreLayout(layoutScore.getContext());
                        // The flag is true for every entry except the last by position. With three
                        // scores, i = 0 and 1 pass true, and i = 2 passes false.
                        scoreView.setScore(score, i < gift.ScoreList.size() - 1);
                        layoutScore.addView(scoreView);
                    }
                }
            }


            // Images are chosen in this order: the gift's remote image, then the setting's default
            // image file in Constants.ImageDir, then the built-in ic_default drawable. Both Glide
            // loads turn disk caching off.
            if (!TextUtils.isEmpty(gift.ImageName)) {
                Glide.with(imageView.getContext()).load(Constants.Image_URL + gift.ImageName + ".jpeg")
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
            } else if (!TextUtils.isEmpty(defaultImageName)) {

                Glide.with(imageView.getContext())
                        .load(new File(Constants.ImageDir + "/" + defaultImageName + ".jpeg"))
                        .placeholder(R.drawable.ic_default)
                        .animate(R.anim.scale_in)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
            }else {
                // This cancels any load still pending for the recycled view, so a late result from
                // an earlier gift cannot overwrite the drawable set next.
                Glide.clear(imageView);
                imageView.setImageResource(R.drawable.ic_default);
            }
        }
    }
}
