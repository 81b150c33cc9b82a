/*
 * A single score row inflated from score_layout. setScore colors the background from the Score's
 * BackColor and tints both texts and the icon with its TextColor. It then shows the name and count
 * as text. The Or flag appends the localized or string to the name, and an empty name is shown as
 * blank.
 */
package decom.catalog.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import decom.catalog.R;
import decom.catalog.model.Score;
import decom.catalog.util.Constants;

public class ScoreLayout extends RelativeLayout {

    private final RelativeLayout relative_MyScore;
    private final DecomTextView textQuantity;
    private final ImageView image_item;
    private final DecomTextView textName;
    private Context context;

    public ScoreLayout(Context context) {
        super(context);
        this.context = context;
        inflate(context, R.layout.score_layout, this);
        relative_MyScore = (RelativeLayout) findViewById(R.id.relative_myscore);
        textQuantity = (DecomTextView) findViewById(R.id.text_Quantity);
        image_item = (ImageView) findViewById(R.id.image_item);
        textName = (DecomTextView) findViewById(R.id.text_name);
    }

    public void setScore(Score score, boolean Or) {

        // The color is parsed once and reused for both texts and the icon tint.
        final int textColor = Constants.parseColor(getContext().getResources(), score.TextColor, false);

        relative_MyScore.setBackgroundColor(Constants.parseColor(getContext().getResources(), score.BackColor, false));
        textQuantity.setTextColor(textColor);
        textName.setTextColor(textColor);
        image_item.setColorFilter(textColor);
        if (!TextUtils.isEmpty(score.Name)) {
            // With Or true, a name such as "Gold" becomes "Gold", a space and the or string, and
            // removeFA then runs on the whole result.
            final String name = Or ? score.Name + " " + context.getResources().getString(R.string.or) : score.Name;
            textName.setText(Constants.removeFA(name));
        } else
            textName.setText("");
        // The count is set whether or not a name was present.
        textQuantity.setText(Constants.doubleToString(score.Count));
    }

}
