/*
 * Child row that shows one Score inside a single ScoreLayout, created once per holder and added
 * again on each bind.
 */
package decom.catalog.score;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;

import decom.catalog.R;
import decom.catalog.model.Score;
import decom.catalog.widget.ScoreLayout;

public class ScoreViewHolder extends ChildViewHolder {

    private final LinearLayout layoutScore;
    private final ScoreLayout scoreView;

    public ScoreViewHolder(View itemView) {
        super(itemView);

        layoutScore = (LinearLayout) itemView.findViewById(R.id.layout_expand_score);
        scoreView = new ScoreLayout(layoutScore.getContext());
    }

    public void bind(Score score) {
        // Clearing first detaches the reused ScoreLayout, since a view with a parent can't be
        // added again. A score without both colors leaves the row empty.
        layoutScore.removeAllViews();
        if (!TextUtils.isEmpty(score.BackColor) && !TextUtils.isEmpty(score.TextColor)) {
            scoreView.setScore(score, false);
            layoutScore.addView(scoreView);
        }
    }
}
