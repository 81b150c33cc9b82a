/*
 * Robolectric tests for SliderLayout: the slider helper builds an activity holding a slider of
 * text slides, applies a page transformer by name and runs the main looper so the pages are laid
 * out before any check. One test reads the scale and offset of the page right of the first to tell
 * the named transformers apart from a plain slide, and the other drives auto-cycling with a fake
 * clock and records the indices that listeners get.
 */
package decom.decomslider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import decom.decomslider.SliderTypes.TextSliderView;
import decom.decomslider.Tricks.ViewPagerEx;

@RunWith(RobolectricTestRunner.class)
public class SliderLayoutTest {

    /**
     * Collects the slides of every slider built in one test, so the second slider's slides start
     * at index 2: with two slides per call, index 3 is the second slide of the second slider.
     */
    private final List<TextSliderView> slides = new ArrayList<>();

    /**
     * Slides are added before the transformer is set, and the looper is idled after the slider is
     * on screen, so each transformer has been applied to laid-out pages when the helper returns.
     */
    private SliderLayout slider(int count, String transformer) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SliderLayout slider = new SliderLayout(activity);
        for (int i = 0; i < count; i++) {
            TextSliderView slide = new TextSliderView(activity, Typeface.DEFAULT, Typeface.DEFAULT, 12, Color.BLACK, Color.WHITE);
            slide.description("slide " + i);
            slides.add(slide);
            slider.addSlider(slide);
        }
        slider.setTransformer(transformer);
        activity.setContentView(slider, new ViewGroup.LayoutParams(400, 200));
        // Runs the work posted to the main thread, so layout and paging finish before the test
        // reads any view.
        shadowOf(Looper.getMainLooper()).idle();
        return slider;
    }

    @Test
    public void setTransformerTakesATransformerByNameAndSlidesPlainlyOtherwise() {
        // The next page, one page to the right, shrinks to nothing under ZoomIn and Accordion.
        slider(2, "ZoomIn");
        assertEquals(0f, slides.get(1).getView().getScaleX(), 0);
        slider(2, "AccordionTransformer");
        assertEquals(0f, slides.get(3).getView().getScaleX(), 0);
        // "" and an unknown name leave it whole and in its place.
        slider(2, "");
        assertEquals(1f, slides.get(5).getView().getScaleX(), 0);
        assertEquals(0f, slides.get(5).getView().getTranslationX(), 0);
        slider(2, "NoSuchTransformer");
        assertEquals(1f, slides.get(7).getView().getScaleX(), 0);
        assertEquals(0f, slides.get(7).getView().getTranslationX(), 0);
    }

    @Test
    public void autoCycleTellsListenersTheSlideIndexAndWrapsToTheFirst() {
        SliderLayout slider = slider(3, "");
        final List<Integer> selected = new ArrayList<>();
        slider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        slider.setDuration(1000);
        slider.startAutoCycle();
        // Four steps of 1000 ms each, one per set duration: with three slides the selections go 1,
        // 2, then wrap to 0, then 1.
        for (int i = 0; i < 4; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList(1, 2, 0, 1), selected);
        slider.stopAutoCycle();
        // After the cycle stops, three more durations pass with no new selection, so the list
        // stays at four entries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(4, selected.size());
    }
}
