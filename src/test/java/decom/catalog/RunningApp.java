package decom.catalog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.launcher.ThemeFragment;
import decom.catalog.model.LauncherItem;
import decom.catalog.util.Constants;
import decom.stubs.server.DecomServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a user meets it: a fresh replacement server for each test, Constants.DecomURL pointed at it, and
 * helpers that start ActivityLauncher, follow the screens it opens and wait for background work.
 */
public class RunningApp extends ExternalResource {

	public DecomServer server;

	@Override
	protected void before() throws Throwable {
		server = new DecomServer().start(0);
		Constants.DecomURL = server.getDecomUrl();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Starts the launcher, picks the language of that name when it asks, and waits for the synced home screen. */
	public ActivityLauncher start(String languageName) throws Exception {
		final ActivityLauncher launcher = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return home(launcher) || findText(dialogView(), languageName) != null;
			}
		});
		if (!home(launcher))
			click(findText(dialogView(), languageName));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return home(launcher);
			}
		});
		return launcher;
	}

	/** Signs in from the launcher's account icon, as a user does, and waits for the home screen again. */
	public static void signIn(final ActivityLauncher launcher, String userName, String password) throws Exception {
		click(launcher.findViewById(R.id.imageViewActionLeft));
		click(findText(popupView(), launcher.getString(R.string.signInAccount)));
		signInShown(launcher, userName, password);
	}

	/** Fills in and sends the sign-in dialog that is shown, and waits for the launcher's home screen again. */
	public static void signInShown(final ActivityLauncher launcher, String userName, String password) throws Exception {
		View dialog = dialogView();
		((TextView) dialog.findViewById(R.id.editText_username)).setText(userName);
		((TextView) dialog.findViewById(R.id.editText_password1)).setText(password);
		click(dialog.findViewById(R.id.btn_sign_up));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Constants.CurrentUser != null && home(launcher);
			}
		});
	}

	/** Taps the home grid's item of that name, scrolling the grid to it first as a finger would. */
	public static void tapLauncherItem(ActivityLauncher launcher, String name) throws InterruptedException {
		GridView grid = (GridView) launcher.findViewById(R.id.gridView);
		for (int i = 0; i < grid.getCount(); i++)
			if (name.equals(((LauncherItem) grid.getItemAtPosition(i)).Name))
				grid.setSelection(i);
		settle();
		click(findText(grid, name));
	}

	/** The text of the toast shown last (DialogCreator's toast view), or null. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.txtView)).getText().toString();
	}

	/** The content of the popup window shown last (QuickAction), or null. */
	public static View popupView() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup.getContentView() : null;
	}

	/** True once the home screen is shown and no progress dialog is left. */
	public static boolean home(ActivityLauncher launcher) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return launcher.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof ThemeFragment
				&& (dialog == null || !dialog.isShowing());
	}

	/** Runs the main looper, letting background threads work, until the condition holds (at most 60 s). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
		}
	}

	public static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(10);
	}

	/** Idles for a while, for work with nothing to wait on. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 40; i++)
			idle();
	}

	/** Starts the activity that the given one started last, as the system would. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static View dialogView() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
	}

	/** The visible view showing exactly this text, or null. */
	public static TextView findText(View root, String text) {
		if (root == null || root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Every visible text under root, in order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		if (root != null && root.getVisibility() == View.VISIBLE) {
			if (root instanceof TextView && ((TextView) root).getText().length() > 0)
				texts.add(((TextView) root).getText().toString());
			if (root instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
					texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
		}
		return texts;
	}

	/** Taps the view, or the list row or clickable parent holding it, the way a finger would. */
	public static void click(View view) throws InterruptedException {
		assertNotNull("nothing to tap", view);
		View target = view;
		while (!target.isClickable() && target.getParent() instanceof View) {
			View parent = (View) target.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(target);
				list.performItemClick(target, position, list.getItemIdAtPosition(position));
				settle();
				return;
			}
			target = parent;
		}
		target.performClick();
		settle();
	}
}
