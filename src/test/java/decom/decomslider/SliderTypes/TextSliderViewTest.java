/*
 * Checks that a TextSliderView whose view already exists shows an image given later as a file: the
 * image view starts empty, a small JPEG is written to a temporary folder, and image(file) must
 * give the view a drawable at once, with no looper run in between.
 */
package decom.decomslider.SliderTypes;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TextSliderViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anImageSavedAfterTheViewWasMadeIsShown() throws Exception {
        TextSliderView slide = new TextSliderView(RuntimeEnvironment.getApplication(), Typeface.DEFAULT, Typeface.DEFAULT, 12, Color.BLACK, Color.WHITE);
        // Relies on the slide's view being a ViewGroup whose first child is the ImageView.
        ImageView image = (ImageView) ((ViewGroup) slide.getView()).getChildAt(0);
        assertNull(image.getDrawable());

        File file = folder.newFile("slide.jpeg");
        FileOutputStream out = new FileOutputStream(file);
        // A 4 by 4 bitmap is enough for a decodable JPEG; the stream is closed before the slide
        // reads the file.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        slide.image(file);
        assertNotNull(image.getDrawable());
    }
}
