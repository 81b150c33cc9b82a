/*
 * Shows a dialog that describes either a promotion scope or a gift, both read from the fragment
 * arguments. For a scope, onCreateDialog colors the views from the scope, sends a server request
 * and shows the spinner. The response is parsed by Gson into a PromotionDetail, and fillAdapter
 * turns it into list rows. A failure shows the error panel, whose retry link repeats the request.
 * For a gift, the text is built locally as right-to-left HTML and no request is made.
 * setVisibility keeps the spinner, list and error panel in step, and setWindowAttr sizes the
 * window for whichever of the two is shown.
 */
package decom.catalog.promotion;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import decom.catalog.R;
import decom.catalog.model.Gift;
import decom.catalog.model.PromotionDetail;
import decom.catalog.model.Scope;
import decom.catalog.model.Score;
import decom.catalog.model.Setting;
import decom.catalog.transaction.ServerTransaction;
import decom.catalog.transaction.TransactionSetting;
import decom.catalog.util.Constants;
import decom.catalog.widget.DecomRotateLoading;
import decom.catalog.widget.DecomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentPromotionDetail extends DialogFragment {
    private Dialog dialog;
    private Scope scope;
    private Gift gift;
    private ServerTransaction serverTransaction;
    private DecomRotateLoading rotateLoading;
    private RelativeLayout relative_error;
    private RecyclerView recyclerView;
    private Window window;
    /**
     * Background of the inflated layout cast to GradientDrawable, so the layout root's background
     * must be a shape drawable; onCreateDialog and the error case of setVisibility recolor the
     * panel through it.
     */
    private GradientDrawable bgShape;
    private DecomTextView text_gift;
    /**
     * Set only when a Gift argument is present; setWindowAttr reads it to choose between the gift
     * and promotion dimensions, so it has to be set before that call.
     */
    private boolean isGift = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TransactionSetting dbSetting = new TransactionSetting(getActivity());
        Setting setting = dbSetting.getSetting();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_promotion_detail, null, false);
        ImageView imageViewError = view.findViewById(R.id.imageViewError_error);
        rotateLoading = view.findViewById(R.id.rotate_loading_first);

        DecomTextView textViewError = view.findViewById(R.id.textViewError_error);
        DecomTextView txt_retry = view.findViewById(R.id.txt_retry_error);
        recyclerView = view.findViewById(R.id.RecyclerView);
        text_gift = view.findViewById(R.id.text_gift);
        relative_error = view.findViewById(R.id.relative_error);

        txt_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the list and error panel and starts the spinner, then repeats the request
                // with the same scope RecordID.
                setVisibility(showLayout.None.name(), true);
                getPromotionDetail(scope.RecordID);
            }
        });

        LinearLayoutManager llm1 = new LinearLayoutManager(getActivity());
        llm1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm1);

        serverTransaction = new ServerTransaction();
        dialog = new Dialog(getActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            scope = (Scope) bundle.getSerializable("Scope");
            gift = (Gift) bundle.getSerializable("Gift");
        }
        // requestFeature has to come before setContentView, because Android throws once content
        // has been added to the window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        window = dialog.getWindow();
        window.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.fragment_dialog_shape));
        bgShape = (GradientDrawable) view.getBackground();


        if (scope != null) {
            // The spinner takes the app-wide Setting's text color, while the error text, icon and
            // retry link take the scope's own text color.
            rotateLoading.setColor(Constants.parseColor(getResources(),setting.BaseTextColor,false));
            textViewError.setTextColor(Constants.parseColor(getResources(),scope.TextColor,false));
            imageViewError.setColorFilter(Constants.parseColor(getResources(),scope.TextColor,false), PorterDuff.Mode.SRC_ATOP);
            txt_retry.setTextColor(Constants.parseColor(getResources(),scope.TextColor,false));
            bgShape.setColor(Constants.parseColor(getActivity().getResources(), scope.BackColor,true));

            getPromotionDetail(scope.RecordID);
            setVisibility(showLayout.None.name(), true);
        }
        // If both arguments are present, this runs after the scope branch, so the white background
        // and the gift window size take over from the scope's.
        if (gift != null) {
            getGiftDetail(gift);
            bgShape.setColor(Constants.parseColor(getActivity().getResources(),"#ffffff",true));
            isGift = true ;
        }

        // Runs after isGift has its final value so that the window gets the matching size.
        setWindowAttr();

        return dialog;
    }

    /**
     * Centers the dialog, applies the DialogAnimation style and sets a fixed size from dimension
     * resources; dimAmount 0 with FLAG_DIM_BEHIND sets the dim flag but leaves the content behind
     * undarkened.
     */
    private void setWindowAttr() {
        try {
            if (dialog != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = Gravity.CENTER;
                lp.windowAnimations = R.style.DialogAnimation;
                if (isGift){
                    lp.width = (int) getActivity().getResources().getDimension(R.dimen.fragment_gift_detail_width);
                    lp.height = (int) getActivity().getResources().getDimension(R.dimen.fragment_gift_detail_height);
                }else {
                    lp.width = (int) getActivity().getResources().getDimension(R.dimen.fragment_promotion_detail_width);
                    lp.height = (int) getActivity().getResources().getDimension(R.dimen.fragment_promotion_detail_height);
                }
                lp.dimAmount = 0.0f;
                lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(lp);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Hides the list and error panel and fills text_gift with one sentence: the for text, then
     * each score as a bold count and name in the score's own color, then the also text, the gift
     * name in the gift's back color, and the assign text. Example: two scores give for, score one,
     * or, score two, also, gift name, assign; an empty ScoreList goes straight from for to also.
     */
    private void getGiftDetail(Gift gift) {
        recyclerView.setVisibility(View.GONE);
        relative_error.setVisibility(View.GONE);
        String text = "<body dir= 'RTL' >" + getActivity().getResources().getString(R.string.for_text);
        for (int i = 0; i < gift.ScoreList.size(); i++) {
            Score score = gift.ScoreList.get(i);
            text += " " + getHtmlText(Constants.doubleToString(score.Count) + " " + score.Name, score.TextColor);
            // The last score gets only a space, so the or text appears between scores and never
            // after the last one.
            text += i == gift.ScoreList.size() - 1 ? " " : (" " + getActivity().getResources().getString(R.string.or));
        }
        text += getActivity().getResources().getString(R.string.also) + " " + getHtmlText(gift.Name, gift.BackColor) +
                " " + getActivity().getResources().getString(R.string.assign) + "</body>";
        text_gift.setText(Html.fromHtml(text), "");
        text_gift.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps the text in a font tag of the given color with bold markers; the color string is
     * inserted exactly as given, e.g. #ff0000.
     */
    private String getHtmlText(String text, String color) {
        return "<font color = '" + color + "' ><B> " + text + " <B></font>";
    }

    /**
     * Requires scope, since its TextColor is sent as a parameter. The request goes to the current
     * language's server address and asks for the scope's details in that language, with rtl
     * direction and the pixel size of textSize2.
     */
    private void getPromotionDetail(String scopeID) {


        Map<String, String> params = new HashMap<String, String>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("ScopeID", scopeID);
        params.put("FamilyAccountID", "");
        params.put("Color", scope.TextColor);
        params.put("TextSize", "" + getResources().getDimensionPixelSize(R.dimen.textSize2));
        params.put("Direction", "rtl");

        serverTransaction.request(1, "getPromotionDetail",
                Constants.CurrentLanguage.ServerAddress, "Promotion_GetPromotionDetail", params, new ServerTransaction.OnResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // The callback can arrive after the fragment is detached; without an
                        // activity, resources and getString are unavailable, so the response is
                        // dropped.
                        if (getActivity() != null) {
                            try {
                                Gson gson = new Gson();
                                // The list is made visible before parsing; if Gson or fillAdapter
                                // throws, exceptionMessage swaps it for the error panel.
                                setVisibility(FragmentPromotionDetail.showLayout.RecyclerView.name(), false);
                                PromotionDetail promotionDetail = gson.fromJson(response, PromotionDetail.class);
                                fillAdapter(promotionDetail);

                            } catch (Exception e) {
                                exceptionMessage();
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        // Network errors end the same way as parse errors, in the error panel with
                        // its retry link.
                        exceptionMessage();
                    }
                });

    }

    /**
     * Guarded because setVisibility reads the activity's resources to recolor the background in
     * the error case.
     */
    private void exceptionMessage() {
        if (getActivity() != null) {
            setVisibility(showLayout.Relative_error.name(), false);
        }
    }

    /**
     * Header rows come first, in this order: payment, branch, family group, condition text. Each
     * is added only when its field is set. The server's scores follow. Example: PaymentDay 30
     * gives "<paymentType> 30 <day_or_less>", and PaymentDay 0 gives "<paymentType> <only_cash>".
     */
    private void fillAdapter(PromotionDetail promotionDetail) {
        ArrayList<Score> list = new ArrayList<Score>();
        // A negative PaymentDay produces no payment row at all.
        if (promotionDetail.PaymentDay >= 0) {
            Score score = new Score();
            score.rowType = Constants.RowType.Payment;
            if (promotionDetail.PaymentDay > 0)
                score.Name = getString(R.string.paymentType) + " " + promotionDetail.PaymentDay + " " + getString(R.string.day_or_less);
            else
                score.Name = getString(R.string.paymentType) + " " + getString(R.string.only_cash);

            list.add(score);
        }
        if (!TextUtils.isEmpty(promotionDetail.BranchName)) {
            Score score = new Score();
            score.rowType = Constants.RowType.Branch;
            score.Name = getString(R.string.only_purchae_from_branch) + " " + promotionDetail.BranchName;
            list.add(score);
        } if (!TextUtils.isEmpty(promotionDetail.FamilyGroupName)) {
            Score score = new Score();
            score.rowType = Constants.RowType.Family;
            score.Name = getString(R.string.for_family_group) + " " + promotionDetail.FamilyGroupName;
            list.add(score);
        } if (!TextUtils.isEmpty(promotionDetail.ConditionText)) {
            Score score = new Score();
            // The condition row is HTML: the server's text, a line break, then assign_this_scores
            // in the scope's text color, introducing the score rows that follow.
            score.Name = promotionDetail.ConditionText + "<body><br><font size=\"200\" color=\""+scope.TextColor+"\">   " +
                            getString(R.string.assign_this_scores)+"</font><body>";
            score.rowType = Constants.RowType.ConditionText;
            list.add(score);
        }
        // A missing scoreList leaves only the header rows, which may be none, giving an empty
        // list.
        if (promotionDetail.scoreList != null) {
            list.addAll(promotionDetail.scoreList);
        }
        // A new adapter is built from the scope's colors on each successful response, so a retry
        // replaces the previous list.
        recyclerView.setAdapter(new AdapterScore(getActivity(), list, scope.BackColor,scope.TextColor));
    }

    /**
     * Switches among the three states by enum name. true starts the spinner; false hides it and
     * stops it only if it is running. A name that matches no case changes only the spinner.
     */
    private void setVisibility(String layoutName, boolean rotateVisibility) {
        if (rotateVisibility) {
            rotateLoading.setVisibility(View.VISIBLE);
            rotateLoading.start();
        } else {
            rotateLoading.setVisibility(View.INVISIBLE);
            if (rotateLoading.isStart())
                rotateLoading.stop();
        }
        switch (layoutName) {

            case "RecyclerView":
                relative_error.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                break;
            case "Relative_error":
                // Restores the scope's BackColor on the panel, so scope must not be null when this
                // state is shown.
                bgShape.setColor(Constants.parseColor(getActivity().getResources(), scope.BackColor, true));
                recyclerView.setVisibility(View.INVISIBLE);
                relative_error.setVisibility(View.VISIBLE);
                break;
            case "None":
                recyclerView.setVisibility(View.INVISIBLE);
                relative_error.setVisibility(View.INVISIBLE);
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    public enum RowType {
        Score, Branch, Payment, Family, ConditionText
    }

    /**
     * The constant names are the string keys matched in setVisibility's switch; renaming one
     * without its case leaves that state toggling only the spinner.
     */
    public enum showLayout {
        RecyclerView, Relative_error, None
    }

}
