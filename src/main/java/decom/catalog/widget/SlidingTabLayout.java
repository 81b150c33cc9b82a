package decom.catalog.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of tabs, one for each page of a ViewPager and titled by the adapter's page
 * titles. Tapping a tab shows its page. Under the current tab an indicator line follows the pager
 * as it moves, and dividers stand between the tabs; the colorizer gives both their colours.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Colours of the indicator under the tab at a position and of the divider after it.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final LinearLayout tabStrip;
    private final Paint paint = new Paint();
    private final float indicatorHeight;
    private final float dividerWidth;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private int tabTextColor;
    private int tabBackColor;
    private TabColorizer colorizer;
    private ViewPager viewPager;
    private int selectedPosition;
    private float selectionOffset;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Pages set by code may come with no scroll callbacks, so the indicator goes to the
            // selected tab here as well.
            selectedPosition = position;
            selectionOffset = 0;
            scrollToTab(position, 0);
            invalidate();
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = context.getResources().getDisplayMetrics().density;
        indicatorHeight = 3 * density;
        dividerWidth = density;
        setHorizontalScrollBarEnabled(false);
        // The tabs stretch over the whole width when they need less than it.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Sets the layout each tab is inflated from, the id of the TextView in it that shows the
     * title, the title colour and the tab background colour. Call it before setViewPager.
     */
    public void setCustomTabView(int layoutResId, int textViewId, int textColor, int tabBackColor) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
        tabTextColor = textColor;
        this.tabBackColor = tabBackColor;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        colorizer = tabColorizer;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null)
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        viewPager.addOnPageChangeListener(pageChangeListener);
        selectedPosition = viewPager.getCurrentItem();
        selectionOffset = 0;
        final PagerAdapter adapter = viewPager.getAdapter();
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            final View tab = inflater.inflate(tabViewLayoutId, tabStrip, false);
            final TextView title = (TextView) tab.findViewById(tabViewTextViewId);
            title.setText(adapter.getPageTitle(i));
            title.setTextColor(tabTextColor);
            tab.setBackgroundColor(tabBackColor);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * Scrolls the row so that the tab, moved on by the offset towards the next one, stays in view.
     */
    private void scrollToTab(int position, float offset) {
        final View tab = tabStrip.getChildAt(position);
        if (tab == null)
            return;
        final int x = tab.getLeft() + Math.round(offset * tab.getWidth());
        scrollTo(Math.max(0, x - (getWidth() - tab.getWidth()) / 2), 0);
    }

    /**
     * Draws over the tabs in this view's scrolled coordinates, where the tabs lie at their strip
     * positions.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        final int count = tabStrip.getChildCount();
        if (colorizer == null || count == 0)
            return;
        final float bottom = tabStrip.getBottom();
        final float stripLeft = tabStrip.getLeft();
        // Dividers take the middle half of the height.
        for (int i = 0; i < count - 1; i++) {
            final View tab = tabStrip.getChildAt(i);
            paint.setColor(colorizer.getDividerColor(i));
            canvas.drawRect(stripLeft + tab.getRight() - dividerWidth / 2, bottom / 4,
                    stripLeft + tab.getRight() + dividerWidth / 2, bottom * 3 / 4, paint);
        }
        final View selected = tabStrip.getChildAt(Math.min(selectedPosition, count - 1));
        float left = selected.getLeft();
        float right = selected.getRight();
        // While the pager moves, the line slides and stretches towards the next tab.
        if (selectionOffset > 0 && selectedPosition < count - 1) {
            final View next = tabStrip.getChildAt(selectedPosition + 1);
            left += selectionOffset * (next.getLeft() - left);
            right += selectionOffset * (next.getRight() - right);
        }
        paint.setColor(colorizer.getIndicatorColor(Math.min(selectedPosition, count - 1)));
        canvas.drawRect(stripLeft + left, bottom - indicatorHeight, stripLeft + right, bottom, paint);
    }
}
