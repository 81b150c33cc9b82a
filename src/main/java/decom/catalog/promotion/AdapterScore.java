/*
 * Lists a promotion scope's rows in a RecyclerView, using each Score's rowType ordinal as the view
 * type to pick one of three layouts and holders. Score rows show a name and a quantity and take
 * their colors from the score itself. The other two holders are given the scope's back and text
 * colors when they are created. Every holder extends GeneralViewHolder, so onBindViewHolder only
 * calls bind with the adapter's context and the score at that position.
 */
package decom.catalog.promotion;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import decom.catalog.R;
import decom.catalog.model.Score;
import decom.catalog.util.Constants;
import decom.catalog.widget.DecomTextView;

import java.util.ArrayList;

public class AdapterScore extends RecyclerView.Adapter<AdapterScore.GeneralViewHolder> {


    private ArrayList<Score> list;
    private String scopeBackColor;
    private String scopeTextColor;
    /**
     * Every bind uses this constructor context to reach resources. onCreateViewHolder uses the
     * parent's own context for inflation instead.
     */
    private Context context;
    public AdapterScore(Context context, ArrayList<Score> list,String scopeBackColor,String scopeTextColor){
        this.context=context;
        this.list=list;
        this.scopeBackColor=scopeBackColor;
        this.scopeTextColor=scopeTextColor;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the enum ordinal, so it must match the RowType checks in
        // onCreateViewHolder. A null rowType would throw here.
        return list.get(position).rowType.ordinal();

    }

    @Override
    public GeneralViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GeneralViewHolder holder;
        Context context = parent.getContext();
        // Score maps to row_score_1 and ConditionText maps to row_score_3. Every other row type
        // falls through to row_score_2 with ViewHolderOther.
        if (viewType == FragmentPromotionDetail.RowType.Score.ordinal()){
            View v = LayoutInflater.from(context).inflate(R.layout.row_score_1, parent, false);
            holder = new ViewHolderScore(v);
        }else if (viewType == FragmentPromotionDetail.RowType.ConditionText.ordinal()){
            View v = LayoutInflater.from(context).inflate(R.layout.row_score_3, parent, false);
            holder = new ViewHolderCondition(v,scopeBackColor,scopeTextColor);
        }
        else{
            View v = LayoutInflater.from(context).inflate(R.layout.row_score_2, parent, false);
            holder = new ViewHolderOther(v,scopeBackColor,scopeTextColor);
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(GeneralViewHolder holder, final int position) {

        Score score = list.get(position);

        holder.bind(context, score);


    }

    public static abstract class GeneralViewHolder extends RecyclerView.ViewHolder {

        public GeneralViewHolder(View itemView) {
            super(itemView);

        }
        /**
         * Each subclass fills its own views from the score. It uses the context only to reach
         * resources for color parsing.
         */
        public abstract void bind(Context context, Score score);
    }
    public static class ViewHolderScore extends GeneralViewHolder {

        private ImageView imageView;
        private DecomTextView text_name;
        private DecomTextView text_Quantity;
        private final RelativeLayout relative_score1;

        public ViewHolderScore(View v) {
            super(v);
            imageView= v.findViewById(R.id.image_item);
            text_name = v.findViewById(R.id.text_name);
            text_Quantity = v.findViewById(R.id.text_Quantity);
            relative_score1 = v.findViewById(R.id.relative_score1);
        }

        @Override
        public void bind(Context context, Score score) {

            text_name.setText(score.Name);
            // The count is a double and is turned into text by Constants.doubleToString. The name,
            // the quantity and the icon tint all come from the score's TextColor, and the
            // background comes from its BackColor.
            text_Quantity.setText(Constants.doubleToString(score.Count));

            text_name.setTextColor(Constants.parseColor(context.getResources(), score.TextColor, false));
            text_Quantity.setTextColor(Constants.parseColor(context.getResources(), score.TextColor, false));
            imageView.setColorFilter(Constants.parseColor(context.getResources(), score.TextColor, true));
            relative_score1.setBackgroundColor(Constants.parseColor(context.getResources(), score.BackColor, true));
        }
    }

    /**
     * Shows only the score's name and an icon, colored with the scope colors kept from
     * construction rather than any color on the score.
     */
    public static class ViewHolderOther extends GeneralViewHolder {
        private String scopeBackColor;
        private String scopeTextColor;

        private ImageView imageView;
        private DecomTextView text_name;
        private final RelativeLayout relative_score2;

        public ViewHolderOther(View v, String scopeBackColor, String scopeTextColor) {
            super(v);
            this.scopeBackColor=scopeBackColor;
            this.scopeTextColor=scopeTextColor;

            text_name = v.findViewById(R.id.text_name);
            imageView=v.findViewById(R.id.image_item);
            relative_score2 = v.findViewById(R.id.relative_score2);
            

        }

        @Override
        public void bind(Context context, Score score) {

            text_name.setText(score.Name);
            imageView.setColorFilter(Constants.parseColor(context.getResources(), scopeTextColor, true));
            text_name.setTextColor(Constants.parseColor(context.getResources(), scopeTextColor, false));
            relative_score2.setBackgroundColor(Constants.parseColor(context.getResources(), scopeBackColor, true));
        }
    }

    public static class ViewHolderCondition extends GeneralViewHolder {
        private String scopeBackColor;
        private String scopeTextColor;
        private DecomTextView text_name;
        private final RelativeLayout relative_score3;

        public ViewHolderCondition(View v,String scopeBackColor,String scopeTextColor) {
            super(v);
            this.scopeBackColor=scopeBackColor;
            this.scopeTextColor=scopeTextColor;
            text_name = v.findViewById(R.id.text_name);
            relative_score3 = v.findViewById(R.id.relative_score3);
        }

        @Override
        public void bind(Context context, Score score) {
            // The name is parsed as HTML, so markup in it is rendered as styled text instead of
            // being shown literally. As in ViewHolderOther, the colors come from the scope.
            text_name.setText(Html.fromHtml(score.Name),"");
            text_name.setTextColor(Constants.parseColor(context.getResources(), scopeTextColor, false));
            relative_score3.setBackgroundColor(Constants.parseColor(context.getResources(), scopeBackColor, true));

        }
    }



}
