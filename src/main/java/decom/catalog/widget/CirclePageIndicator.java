/*
 * The indicator registers itself as its pager's page-change listener and passes every callback on
 * to the optional listener from setOnPageChangeListener. Where the fill is drawn comes from
 * currentPage plus pageOffset. onPageScrolled sets these during drags, and onPageSelected sets
 * them only when scrollState, tracked by onPageScrollStateChanged, is idle. onMeasure and onDraw
 * read the page count from the pager's adapter on every call, and notifyDataSetChanged is the call
 * that remeasures and redraws after that count changes.
 */
package decom.catalog.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import decom.catalog.description.PageIndicator;

/**
 * A row of dots, one for each page of its ViewPager, centred in the view. The dot of the current
 * page is filled, and the fill slides between dots while the pages are dragged.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final float radius;
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private float pageOffset;
    private int scrollState;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4dp in pixels: at density 2 a dot is 8px in radius.
        radius = 4 * context.getResources().getDisplayMetrics().density;
        // Dots of pages that are not current are half-transparent white.
        pagePaint.setColor(0x80FFFFFF);
        fillPaint.setColor(Color.WHITE);
    }

    /**
     * The pager must have its adapter already, since the dots are counted from it.
     */
    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again returns early, so the indicator is never registered on it
        // twice.
        if (viewPager == view)
            return;
        if (view.getAdapter() == null)
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        // The old pager stops driving this indicator before the new one is bound.
        if (viewPager != null)
            viewPager.removeOnPageChangeListener(this);
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        // The width depends on the page count, so the view is laid out again.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null)
            throw new IllegalStateException("ViewPager has not been bound.");
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left of a drag, and positionOffset (0 to 1) is how far it
        // has moved toward the next page.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null)
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // While the pages are dragged onPageScrolled moves the fill; a selection without dragging
        // moves it here.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            pageOffset = 0;
            invalidate();
        }
        if (listener != null)
            listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (listener != null)
            listener.onPageScrollStateChanged(state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For 3 pages, an 8px radius and no padding, the width is 3*8*2 + 2*8 + 1 = 65 and the
        // height is 17.
        final int count = viewPager == null ? 0 : viewPager.getAdapter().getCount();
        // Dots are 3 radii apart from centre to centre.
        final int width = (int) (getPaddingLeft() + getPaddingRight() + 3 * radius * Math.max(count - 1, 0) + 2 * radius + 1);
        final int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null)
            return;
        final int count = viewPager.getAdapter().getCount();
        if (count == 0)
            return;
        final float step = 3 * radius;
        // left is the centre of the first dot, chosen so the span of the centres, step*(count-1),
        // is centred in the padded width. With a width of 65, left = (65 - 48) / 2 = 8.5, so the
        // centres are at 8.5, 32.5 and 56.5.
        final float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - step * (count - 1)) / 2;
        final float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++)
            canvas.drawCircle(left + i * step, centerY, radius, pagePaint);
        // With currentPage 1 and pageOffset 0.5, the fill is centred at 8.5 + 1.5*24 = 44.5,
        // halfway between the second and third dots.
        canvas.drawCircle(left + (currentPage + pageOffset) * step, centerY, radius, fillPaint);
    }
}
