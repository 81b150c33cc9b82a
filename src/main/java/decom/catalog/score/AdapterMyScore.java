/*
 * Shows a list of Score entries, each drawn by a ScoreView. The view gets the score's colors, its
 * count formatted by Constants.doubleToString and its name, over the shared main background color.
 * Each bind also starts an entry or exit animation based on scroll direction, which is tracked in
 * lastPosition, and the animation is cleared when a row leaves the window. addAll appends to the
 * kept list and redraws every row.
 */
package decom.catalog.score;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import decom.catalog.R;
import decom.catalog.model.Score;
import decom.catalog.util.Constants;
import decom.catalog.widget.ScoreView;

import java.util.ArrayList;

public class AdapterMyScore extends RecyclerView.Adapter<AdapterMyScore.ViewHolderScore> {

    /**
     * Holds the position of the row bound most recently. The starting value of -1 makes the first
     * bind at position 0 count as forward.
     */
    private int lastPosition = -1;
    private ArrayList<Score> list;
    private Context context;
    private String mainBackgroundColor;

    public AdapterMyScore(Context context, String MainBackgroundColor, ArrayList<Score> list) {
        this.context = context;
        mainBackgroundColor = MainBackgroundColor;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the ordinal of the row type. onCreateViewHolder ignores viewType and inflates
        // row_my_score for every type, so this value only keeps holders of different types in
        // separate recycle pools.
        return list.get(position).rowType.ordinal();
    }

    @Override
    public ViewHolderScore onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderScore(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_score, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolderScore holder, int position) {
        Score score = list.get(position);
        holder.bind(score, context, mainBackgroundColor);
        //Here you apply the animation when the view is bound
        setAnimation(holder, position);
    }

    @Override
    public void onViewRecycled(ViewHolderScore holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolderScore holder) {
        // Stops any animation still running when the row scrolls off, so it does not carry over to
        // the holder's next binding.
        holder.clearAnimation();
    }

    private void setAnimation(ViewHolderScore holder, int position) {
        //Entry animation when scrolling forward past the last bound position, exit animation otherwise
        if (position > lastPosition) {


            Animation animation = AnimationUtils.loadAnimation(context, R.anim.entry_score);
            holder.itemView.setAnimation(animation);
            // Both branches update lastPosition, so direction is judged only against the bind just
            // before. For example, binding 5 and then 4 plays the exit animation for 4, and
            // binding 5 after that plays entry again.
            lastPosition = position;
        }else {

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.exit_score);
            holder.itemView.setAnimation(animation);
            lastPosition = position;
        }
    }

    public void addAll(ArrayList<Score> _list) {
        list.addAll(_list);
        notifyDataSetChanged();
    }

    public static class ViewHolderScore extends RecyclerView.ViewHolder {

        private final ScoreView scoreView;

        public ViewHolderScore(View v) {
            super(v);
            scoreView = (ScoreView)v.findViewById(R.id.scoreView);
        }

        public void bind(Score score, Context context, String MainBackgroundColor) {

            scoreView.setValues(Constants.parseColor(context.getResources(), score.TextColor, false), Constants.parseColor(context.getResources(), MainBackgroundColor, true),Constants.parseColor(context.getResources(), score.BackColor, true), Constants.doubleToString(score.Count), score.Name );
        }

        public void clearAnimation(){
            scoreView.clearAnimation();
        }
    }
}
