/*
 * The start: Robolectric stands in for the Android host. It runs the replacement server, starts ActivityLauncher
 * against it, lets the sync finish, prints the texts the home screen shows and saves the window as
 * target/start.png. Run it with: mvn -B test -Dtest=Start
 */
package decom.stubs.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import decom.catalog.RunningApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Rule
	public RunningApp app = new RunningApp();

	@Test
	public void start() throws Exception {
		View window = app.start(System.getProperty("language", "English")).getWindow().getDecorView();
		RunningApp.settle();
		for (String text : RunningApp.texts(window))
			System.out.println(text);
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
