/*
 * Keeps the slides in a list that backs an inner PagerAdapter on a ViewPagerEx. Adding or clearing
 * slides notifies the adapter, which rebuilds every page. Cycling is one Runnable on a main-looper
 * Handler that reposts itself after each step. Starting, stopping, touching, detaching and
 * attaching each remove or repost that Runnable. The dots are painted in dispatchDraw, after the
 * children, and repainted when a page is selected.
 */
package decom.decomslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import decom.decomslider.SliderTypes.TextSliderView;
import decom.decomslider.Transformers.AccordionTransformer;
import decom.decomslider.Transformers.BaseTransformer;
import decom.decomslider.Transformers.CubeInTransformer;
import decom.decomslider.Transformers.FadeTransformer;
import decom.decomslider.Transformers.FlipHorizontalTransformer;
import decom.decomslider.Transformers.RotateUpTransformer;
import decom.decomslider.Transformers.StackTransformer;
import decom.decomslider.Transformers.ZoomInTransformer;
import decom.decomslider.Transformers.ZoomOutSlideTransformer;
import decom.decomslider.Transformers.ZoomOutTransformer;
import decom.decomslider.Tricks.ViewPagerEx;

/**
 * A pager of slides that, while auto cycling, moves to the next slide every duration and from the
 * last back to the first. A touch holds the cycle until it ends. Page listeners get the slide's
 * index. A preset indicator draws one dot a slide, the current one larger.
 */
public class SliderLayout extends FrameLayout {

    /**
     * Only a null value is checked, so any value turns the dots on.
     */
    public enum PresetIndicators {
        Center_Bottom
    }

    private final ViewPagerEx viewPager;
    private final ArrayList<TextSliderView> sliders = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Three dp, for example 9 px at density 3. It also sets the dot spacing and the distance from
     * the bottom edge.
     */
    private final float dotRadius;
    /**
     * Milliseconds, passed to postDelayed.
     */
    private long duration = 4000;
    private boolean autoCycle;
    private PresetIndicators presetIndicator;
    private int selectedColor = Color.WHITE;
    private int unSelectedColor = Color.GRAY;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            // With three slides at item 2, (2 + 1) % 3 gives 0, so the pager scrolls back to the
            // first slide. With one slide or none it only reposts itself.
            if (sliders.size() > 1)
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % sliders.size(), true);
            handler.postDelayed(this, duration);
        }
    };

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return sliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each slide keeps a single view, so a view still held by an earlier container is
            // detached first; ViewGroup.addView throws for a child that already has a parent.
            View view = sliders.get(position).getView();
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page, so
            // added or cleared slides show at once.
            return POSITION_NONE;
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotRadius = 3 * getResources().getDisplayMetrics().density;
        viewPager = new ViewPagerEx(context);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPagerEx.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // An empty name matches no class, so the pager starts with the plain slide.
        setTransformer("");
    }

    public void addSlider(TextSliderView slider) {
        sliders.add(slider);
        adapter.notifyDataSetChanged();
        invalidate();
    }

    public void removeAllSliders() {
        sliders.clear();
        adapter.notifyDataSetChanged();
        invalidate();
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    /**
     * Picks a transformer of decom.decomslider.Transformers by its class name, with or without
     * "Transformer" and in any case ("ZoomOut", "zoomOutTransformer"). Any other name, "" too,
     * gives the plain slide.
     */
    public void setTransformer(String name) {
        // Fallback with an empty onTransform, so pages move without any extra effect.
        BaseTransformer transformer = new BaseTransformer() {
            @Override
            protected void onTransform(View view, float position) {
            }

            @Override
            protected boolean isPagingEnabled() {
                return true;
            }
        };
        BaseTransformer[] transformers = {new AccordionTransformer(), new CubeInTransformer(), new FadeTransformer(),
                new FlipHorizontalTransformer(), new RotateUpTransformer(), new StackTransformer(),
                new ZoomInTransformer(), new ZoomOutSlideTransformer(), new ZoomOutTransformer()};
        for (BaseTransformer t : transformers) {
            String className = t.getClass().getSimpleName();
            // "zoomout" fails the first test and matches ZoomOutTransformer through the second.
            // The loop never breaks, so the last match would win.
            if (className.equalsIgnoreCase(name) || className.equalsIgnoreCase(name + "Transformer"))
                transformer = t;
        }
        viewPager.setPageTransformer(true, transformer);
    }

    public void setDuration(long duration) {
        this.duration = duration;
        // Restarting makes the new duration count from now instead of waiting out the step already
        // posted.
        if (autoCycle)
            startAutoCycle();
    }

    public void startAutoCycle() {
        autoCycle = true;
        // Removing first keeps repeated calls from queuing several copies that would each repost
        // themselves.
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, duration);
    }

    public void stopAutoCycle() {
        autoCycle = false;
        handler.removeCallbacks(cycle);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setUnSelectedColor(int color) {
        unSelectedColor = color;
        invalidate();
    }

    public void setPresetIndicator(PresetIndicators presetIndicator) {
        this.presetIndicator = presetIndicator;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event cancels the pending step, and only ACTION_UP or ACTION_CANCEL posts a new
        // one. The full duration therefore counts from the release.
        if (autoCycle) {
            handler.removeCallbacks(cycle);
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                handler.postDelayed(cycle, duration);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Keeps the Handler from moving a pager that is off screen. autoCycle stays set, so
        // attaching again resumes the cycle.
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoCycle)
            startAutoCycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = sliders.size();
        // Nothing is drawn for one slide or none.
        if (presetIndicator == null || count < 2)
            return;
        // With a 9 px radius the step is 36. Three slides on a 1080 px width give x = (1080 - 72)
        // / 2 = 504, so the dots sit at 504, 540 and 576, 36 px above the bottom. The current
        // dot's radius is 12.6 px.
        float step = dotRadius * 4;
        float x = (getWidth() - step * (count - 1)) / 2;
        float y = getHeight() - dotRadius * 4;
        for (int i = 0; i < count; i++) {
            boolean selected = i == viewPager.getCurrentItem();
            paint.setColor(selected ? selectedColor : unSelectedColor);
            canvas.drawCircle(x + step * i, y, selected ? dotRadius * 1.4f : dotRadius, paint);
        }
    }
}
