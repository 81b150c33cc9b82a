package decom.catalog.launcher;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import decom.catalog.R;
import decom.catalog.RunningApp;
import decom.catalog.description.ActivityPageDescription;
import decom.catalog.model.LauncherItem;
import decom.catalog.transaction.TransactionServiceLog;
import decom.catalog.util.Constants;
import decom.catalog.util.ProgressDialog;
import decom.stubs.server.DecomServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static decom.catalog.RunningApp.click;
import static decom.catalog.RunningApp.dialogView;
import static decom.catalog.RunningApp.findText;
import static decom.catalog.RunningApp.home;
import static decom.catalog.RunningApp.popupView;
import static decom.catalog.RunningApp.settle;
import static decom.catalog.RunningApp.texts;
import static decom.catalog.RunningApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static decom.catalog.RunningApp.toast;

/**
 * The launcher's own jobs (issue 8): start-up, the sync, the language choice, the home screen in both themes, the
 * update offer, the slide menu and the exit, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherJobsTest {

	@Rule
	public RunningApp app = new RunningApp();

	/** J1, J2, J11: a fresh start syncs every table; a refresh brings what changed and deletes by tomb stones; a double back exits. */
	@Test
	public void startSyncsEveryTableThenOnlyChangesAndDoubleBackExits() throws Exception {
		final ActivityLauncher launcher = app.start("English");
		assertEquals("en", Constants.CurrentLanguage.LanguageCode);
		TransactionServiceLog serviceLog = new TransactionServiceLog(launcher);
		assertTrue(serviceLog.isAppRunning(ActivityLauncher.dbAgentCompany));
		JsonObject en = data("en.json");
		for (String table : new String[]{"SETTING", "IMAGE", "LAUNCHER_ITEM", "PAGE_DESCRIPTION", "DESCRIPTION_TABLE",
				"ITEM_GROUP", "ITEM", "ITEM_DIMENSION", "MEDIA", "BRANCH", "SOFTWARE", "SLIDER"})
			assertEquals(table, en.getAsJsonArray(table).size(), count(ActivityLauncher.dbAgentLanguage, table));
		JsonObject company = data("company.json");
		for (String table : new String[]{"LANGUAGE", "ACCOUNT_GROUP", "PERMISSION"})
			assertEquals(table, company.getAsJsonArray(table).size(), count(ActivityLauncher.dbAgentCompany, table));

		// A row changed on the server arrives; a deleted item leaves a tomb stone that deletes it, its images and their files.
		JsonObject watch = app.server.getRow("en", "ITEM", "I-WATCH");
		watch.addProperty("Name", "Smart watch 2");
		app.server.putRow("en", "ITEM", watch);
		app.server.deleteRow("en", "ITEM", "I-EARBUDS");
		final File earbudsImage = new File(Constants.ImageDir, "item-earbuds.jpeg");
		Files.write(earbudsImage.toPath(), new byte[]{1});
		click(launcher.findViewById(R.id.imageViewBack));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Smart watch 2".equals(itemName("I-WATCH"));
			}
		});
		assertNull(itemName("I-EARBUDS"));
		assertEquals(0, DatabaseUtils.longForQuery(ActivityLauncher.dbAgentLanguage,
				"SELECT COUNT(*) FROM IMAGE WHERE ItemID = ?", new String[]{"I-EARBUDS"}));
		assertFalse(earbudsImage.exists());
		assertEquals(en.getAsJsonArray("ITEM").size() - 1, count(ActivityLauncher.dbAgentLanguage, "ITEM"));

		// Back once asks for another within two seconds; after them it asks again; two quick ones exit.
		launcher.onBackPressed();
		assertEquals(launcher.getString(R.string.please_onback_click_again), toast());
		settle();
		RunningApp.idle();
		launcher.onBackPressed();
		assertFalse(launcher.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
		launcher.onBackPressed();
		assertTrue(launcher.isFinishing());
		assertFalse(serviceLog.isAppRunning(ActivityLauncher.dbAgentCompany));
	}

	/**
	 * J3, J4: the dialog picks the first language (Theme 1); the action bar's language icon switches to the other (Theme 2),
	 * whose grid fills the width of a dense phone screen.
	 */
	@Test
	@Config(qualifiers = "xxhdpi")
	public void languageDialogThenLanguageIconShowBothThemes() throws Exception {
		final ActivityLauncher launcher = app.start("English");
		assertTrue(theme(launcher) instanceof FragmentThemeGolnoor);
		checkHome(launcher, "en", data("en.json"));

		click(launcher.findViewById(R.id.imageViewAction));
		assertNotNull(findText(popupView(), "English"));
		click(findText(popupView(), "فارسی"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return theme(launcher) instanceof FragmentThemeFullSlider && home(launcher);
			}
		});
		assertEquals("fa", Constants.CurrentLanguage.LanguageCode);
		assertEquals(DecomServer.encrypt("LANG-FA"),
				new TransactionServiceLog(launcher).getLanguageID(ActivityLauncher.dbAgentCompany));
		checkHome(launcher, "fa", data("fa.json"));
		// On this dense phone screen the two square cells take the width, less the grid's own padding.
		View grid = theme(launcher).getView().findViewById(R.id.gridView);
		assertEquals(launcher.getResources().getDimensionPixelSize(R.dimen.gridview_fullslider_padding), grid.getPaddingLeft());
	}

	/**
	 * J5: a server AndroidVersion other than the app's offers the update, downloads the apk (also while the user is away)
	 * and hands it to the installer.
	 */
	@Test
	public void otherAndroidVersionOffersTheUpdate() throws Exception {
		app.server.setAndroidVersion("7.0");
		ActivityController<ActivityLauncher> controller = Robolectric.buildActivity(ActivityLauncher.class).setup();
		final ActivityLauncher launcher = controller.get();
		waitForDialog(launcher.getString(R.string.update_apk));
		// The user leaves the app during the download and comes back: the spinner is gone and the install offer waits.
		dialogView().findViewById(R.id.btn_yes).performClick();
		controller.pause().stop().saveInstanceState(new Bundle());
		settle();
		controller.restart().resume();
		waitForDialog(launcher.getString(R.string.install_apk));
		for (android.app.Fragment shown : launcher.getFragmentManager().getFragments())
			assertFalse(shown instanceof ProgressDialog);
		File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "DecomCatalog.apk");
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/Download/GetApk1.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		click(dialogView().findViewById(R.id.btn_yes));
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(apk), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertTrue(launcher.isFinishing());
	}

	/**
	 * J6: the menu icon opens the drawer with the slide-menu items the account may see (a LAUNCHER_ITEM permission
	 * withholds one from guests) under the header image, also on a start without sync; a row opens its screen.
	 */
	@Test
	public void slideMenuShowsPermittedItemsAndHeaderAlsoWithoutSync() throws Exception {
		JsonObject permission = new JsonObject();
		permission.addProperty("RecordID", "PRM-GUEST-INVOICE");
		permission.addProperty("AccountGroupID", DecomServer.encrypt("GRP-GUEST"));
		permission.addProperty("ItemID", "L-INVOICE");
		permission.addProperty("Type", Constants.PermissionType.LAUNCHER_ITEM.name());
		app.server.putRow(null, "PERMISSION", permission);
		JsonObject setting = app.server.getRow("en", "SETTING", "SET-EN");
		setting.addProperty("Sync", 0);
		app.server.putRow("en", "SETTING", setting);
		app.start("English");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return new File(Constants.ImageDir, "slide-menu.jpeg").exists();
			}
		});

		// The second start finds its language and Setting.Sync 0: it shows the stored home screen without a sync.
		final ActivityLauncher launcher = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return home(launcher);
			}
		});
		click(launcher.findViewById(R.id.imageViewHome));
		// (The drawer's slide needs drawn frames, which Robolectric does not draw: the menu is read in place.)
		View menu = launcher.findViewById(R.id.menu_layout);
		ListView list = (ListView) menu.findViewById(R.id.listView_slider);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((LauncherItem) list.getItemAtPosition(i)).Name);
		assertTrue(names.containsAll(Arrays.asList("Products", "About us", "Branches by city", "Apps by kind", "Share")));
		assertFalse(names.contains("Invoices"));
		assertFalse(names.contains("New arrivals"));
		assertTrue(((ImageView) menu.findViewById(R.id.imageSlider)).getDrawable() instanceof BitmapDrawable);
		click(findText(list, "About us"));
		assertEquals(ActivityPageDescription.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	/** Checked mistake: an unreachable server gives the error screen; its retry and the snackbar's resume the sync at the failed step. */
	@Test
	public void unreachableServerShowsErrorAndRetryResumesAtTheFailedStep() throws Exception {
		int port = app.server.getPort();
		app.server.stop();
		final ActivityLauncher launcher = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
		final View window = launcher.getWindow().getDecorView();
		final String internetError = launcher.getString(R.string.internet_error);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return current(launcher) instanceof FragmentError && findText(window, internetError) != null;
			}
		});
		app.server.start(port);
		click(launcher.findViewById(R.id.txt_retry));
		waitForDialog("English");
		click(findText(dialogView(), "English"));
		// The server goes away in the middle of the sync, after the item groups.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count(ActivityLauncher.dbAgentLanguage, "ITEM_GROUP") > 0;
			}
		});
		app.server.stop();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return theme(launcher) != null && findText(window, internetError) != null;
			}
		});
		assertEquals(0, count(ActivityLauncher.dbAgentLanguage, "SLIDER"));
		// Were the sync to start over, the language list would now say the company is inactive.
		app.server.setActive(0);
		app.server.start(port);
		click(findText(window, launcher.getString(R.string.retry)));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findText(window, launcher.getString(R.string.app_is_updated)) != null;
			}
		});
		assertEquals(data("en.json").getAsJsonArray("SLIDER").size(), count(ActivityLauncher.dbAgentLanguage, "SLIDER"));
	}

	/** Checked mistake: an inactive company gives server_inactive. */
	@Test
	public void inactiveCompanyShowsServerInactive() throws Exception {
		app.server.setActive(0);
		final ActivityLauncher launcher = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return current(launcher) instanceof FragmentError;
			}
		});
		assertNotNull(findText(launcher.getWindow().getDecorView(), launcher.getString(R.string.server_inactive)));
	}

	/** The home screen of a language: its slider, its grid and its tab bar. */
	private void checkHome(ActivityLauncher launcher, String language, JsonObject data) {
		View home = theme(launcher).getView();
		ViewPager slider = (ViewPager) ((ViewGroup) home.findViewById(R.id.slider)).getChildAt(0);
		assertEquals(data.getAsJsonArray("SLIDER").size(), slider.getAdapter().getCount());
		View grid = home.findViewById(R.id.gridView);
		assertNotNull(findText(grid, name(language, "L-PRODUCTS")));
		assertNull(findText(grid, name(language, "L-SYNC")));
		assertTrue(texts(home.findViewById(R.id.recyclerView)).contains(name(language, "L-SYNC")));
	}

	private String name(String language, String launcherItem) {
		return app.server.getRow(language, "LAUNCHER_ITEM", launcherItem).get("Name").getAsString();
	}

	private static Fragment current(ActivityLauncher launcher) {
		return launcher.getSupportFragmentManager().findFragmentById(R.id.layout_container);
	}

	private static ThemeFragment theme(ActivityLauncher launcher) {
		Fragment fragment = current(launcher);
		return fragment instanceof ThemeFragment ? (ThemeFragment) fragment : null;
	}

	private static void waitForDialog(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findText(dialogView(), text) != null;
			}
		});
	}


	private static String itemName(String recordId) {
		try {
			return DatabaseUtils.stringForQuery(ActivityLauncher.dbAgentLanguage, "SELECT Name FROM ITEM WHERE RecordID = ?",
					new String[]{recordId});
		} catch (SQLiteDoneException e) {
			return null;
		}
	}

	private static long count(SQLiteDatabase db, String table) {
		return DatabaseUtils.queryNumEntries(db, table);
	}

	/** A data file of the replacement server. */
	private static JsonObject data(String file) throws IOException {
		try (Reader reader = new InputStreamReader(new FileInputStream("stubs/server/data/" + file), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(new JsonReader(reader)).getAsJsonObject();
		}
	}
}
