/*
 * A search bar that slides in over an anchor view and reports user input through SearchListener.
 * init inflates the layout and wires the edit text and both buttons. Focus opens or closes the
 * soft keyboard, and each edit with non-blank text fires onSearchClicked at once. The keyboard
 * search action and the search button fire it through callSearchListener, and clearing the text
 * fires textIsEmpty. show and hide swap the bar with the anchor view, so setAnchorView must be
 * called before either one, because startAnimation uses the anchor without a null check.
 */
package decom.catalog.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import decom.catalog.R;

/**
 * Custom Search Bar View
 */

public class DecomSearchBar extends FrameLayout {

    private DecomEditText mSearchEditText;
    private SearchListener mSearchListener;
    /**
     * This is a placeholder; init replaces it with the animation_duration_searchBar integer
     * resource before any animation can run.
     */
    private int ANIMATION_DURATION = 1500;
    /**
     * The show and hide helpers treat a null manager as a failed request and return false.
     */
    private final InputMethodManager imm;
    private View anchorView;
    private ImageView btnBack, btnSearch;
    private CardView cardView;

    public DecomSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        ANIMATION_DURATION = context.getResources().getInteger(R.integer.animation_duration_searchBar);

        inflate(context, R.layout.layout_search_bar, this);

        mSearchEditText = (DecomEditText) findViewById(R.id.search_expanded_edit_text);
        btnBack = (ImageView) findViewById(R.id.btn_imageBack);
        btnSearch = (ImageView) findViewById(R.id.btn_imageSearch);
        cardView = (CardView) findViewById(R.id.cardView);

        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DecomSearchBar, 0, 0);

        // Without the attribute the layout's own hint stays.
        final String expandHint = ta.getString(R.styleable.DecomSearchBar_searchExpandedHint);
        if (expandHint != null)
            mSearchEditText.setHint(expandHint);

        ta.recycle();

        // Gaining focus, as happens when show calls requestFocus, pops up the keyboard, and losing
        // focus hides it.
        mSearchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    showInputMethod(v);
                else hideInputMethod(v);
            }
        });

        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled and consumed. Other actions return false
                // so their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    callSearchListener();
                    hideInputMethod(v);
                    return true;
                }
                return false;
            }
        });

        mSearchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Together the length and trim checks mean whitespace-only text, such as two
                // spaces, fades the search button out and sends nothing. Any visible character
                // fades the button in and sends the whole untrimmed text as a live search.
                if (mSearchEditText.getText().length() > 0 && !TextUtils.isEmpty(mSearchEditText.getText().toString().trim())) {
                    fadeIn(btnSearch);
                    if (mSearchListener != null)
                        mSearchListener.onSearchClicked(mSearchEditText.getText().toString());
                } else
                    fadeOut(btnSearch);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires only at length zero, so text reduced to spaces does not count as
                // empty here.
                if (mSearchEditText.getText().length() == 0 && mSearchListener != null)
                    mSearchListener.textIsEmpty();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchListener != null)
                    mSearchListener.onBackClicked();
            }
        });

        // It sends the text and closes the keyboard, the same as the keyboard search action.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSearchListener();
                hideInputMethod(v);
            }
        });
    }

    /**
     * Only length is checked, not trimmed content, so text of two spaces is sent here even though
     * the text watcher would skip it. With no listener set, nothing happens.
     */
    private void callSearchListener() {
        Editable text = mSearchEditText.getText();
        if (text != null && text.length() > 0)
            if (mSearchListener != null)
                mSearchListener.onSearchClicked(text.toString());
    }

    public void setSearchListener(SearchListener mSearchListener) {
        this.mSearchListener = mSearchListener;
    }

    private boolean showInputMethod(View view) {
        return imm != null && imm.showSoftInput(view, 0);
    }

    private boolean hideInputMethod(View view) {
        return imm != null && imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public interface SearchListener {
        void onSearchClicked(String s);

        void onBackClicked();

        void textIsEmpty();
    }

    /**
     * OuterColor fills this frame behind the card and innerColor fills the card itself. Both
     * buttons are tinted with SRC_ATOP, so only their drawn pixels take the color.
     */
    public void setColors(int tintColor, int OuterColor, int innerColor, int textColor, int textColorHint) {
        mSearchEditText.setTextColor(textColor);
        mSearchEditText.setHintTextColor(textColorHint);
        btnBack.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        btnSearch.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

        cardView.setCardBackgroundColor(innerColor);
        setBackgroundColor(OuterColor);
    }

    public void setAnchorView(View anchor) {
        this.anchorView = anchor;
    }

    public void show() {
        if (getVisibility() != View.VISIBLE) {
            // Focus is requested before the slide-in starts, and through the focus listener this
            // also asks for the keyboard.
            mSearchEditText.requestFocus();
            startAnimation(false);
        }
    }

    public void hide() {
        if (getVisibility() == View.VISIBLE) {
            // Clearing the field runs the text watcher, so the listener can receive textIsEmpty
            // before the slide-out begins.
            mSearchEditText.setText(null);
            startAnimation(true);
        }
    }

    /**
     * When isGone is true, the bar slides out and the anchor fades back in; when false, the bar
     * slides in and the anchor fades out.
     */
    private void startAnimation(boolean isGone) {
        if (isGone) {
            if (getVisibility() != View.GONE) {
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
                startAnimation(anim);
                setVisibility(GONE);
                // The anchor is made visible before its alpha animates up to 1, so the fade can be
                // seen.
                anchorView.setVisibility(View.VISIBLE);
                anchorView.animate().alpha(1).setDuration(ANIMATION_DURATION).start();
            }
        } else {
            // Visibility is set before the slide-in so the animation plays on a shown view. The
            // anchor's fade to 0 is started, and then the anchor is set GONE at once.
            setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
            startAnimation(anim);
            anchorView.animate().alpha(0).setDuration(ANIMATION_DURATION).start();
            anchorView.setVisibility(View.GONE);
        }
    }

    private void fadeOut(final View fadeOut) {
        // Alpha is forced to 1 before cancelling, so a fade-out always starts from fully shown.
        fadeOut.setAlpha(1f);
        final ViewPropertyAnimator animator = fadeOut.animate();
        // Cancelling here runs the previous listener's onAnimationCancel before the new listener
        // replaces it. For example, an unfinished fadeIn gets its alpha set back to 1.
        animator.cancel();

        animator
                .alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Both the end handler and the cancel handler leave the view GONE, so a
                        // fade-out that is cut short still hides the button.
                        fadeOut.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        fadeOut.setVisibility(View.GONE);
                        fadeOut.setAlpha(0f);
                    }
                });
        animator.setDuration(ANIMATION_DURATION);
        animator.start();
    }

    private void fadeIn(final View fadeIn) {
        // Each call restarts from alpha 0, even when the button is already fully shown, as happens
        // on every non-blank keystroke.
        fadeIn.setAlpha(0f);
        final ViewPropertyAnimator animator = fadeIn.animate();
        // If a fade-out is still running, cancelling it runs its cancel handler, which sets GONE
        // and alpha 0. The new onAnimationStart then makes the view VISIBLE again.
        animator.cancel();
        animator.setStartDelay(0);

        animator
                .alpha(1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        fadeIn.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // A fade-in that is cut short snaps to fully opaque so the button is not
                        // left half transparent.
                        fadeIn.setAlpha(1f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });
        animator.setDuration(ANIMATION_DURATION);
        animator.start();
    }
}
