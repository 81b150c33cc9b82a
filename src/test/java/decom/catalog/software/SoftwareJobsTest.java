/*
 * Drives the running app through its software screens under Robolectric. The first test opens the
 * launcher's Software item and then the Apps group. It checks the row texts, the launch intent of
 * an installed package, the progress values of a download, the saved file and the install intent.
 * The second test covers an installed package that has nothing to launch, and a download cancelled
 * before its task runs. Both tests start the app through the RunningApp rule and open the group
 * screen with kinds; each click that opens a screen comes before the follow call that picks it up.
 */
package decom.catalog.software;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import decom.catalog.R;
import decom.catalog.RunningApp;
import decom.catalog.itemgroup.ActivityItemGroup;
import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.util.Constants;
import decom.progressBar.ElasticDownloadView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static decom.catalog.RunningApp.click;
import static decom.catalog.RunningApp.dialogView;
import static decom.catalog.RunningApp.findText;
import static decom.catalog.RunningApp.follow;
import static decom.catalog.RunningApp.settle;
import static decom.catalog.RunningApp.texts;
import static decom.catalog.RunningApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static decom.catalog.RunningApp.toast;

/**
 * The software jobs (issue 14): the software of the launcher item "Software" and of the slide menu's "Apps by kind",
 * downloaded from the replacement server, offered for install and launched.
 */
@RunWith(RobolectricTestRunner.class)
public class SoftwareJobsTest {

	/**
	 * JUnit creates a new test instance for each test, so each test gets a fresh rule; app.start
	 * must run before any screen exists.
	 */
	@Rule
	public RunningApp app = new RunningApp();

	/** J36: an installed package is launched; another is downloaded with its progress, then offered for install. */
	@Test
	public void installedIsLaunchedAndDownloadWithProgressIsOfferedForInstall() throws Exception {
		ActivityLauncher launcher = app.start("English");
		click(findText(launcher.getWindow().getDecorView(), "Software"));
		ActivitySoftware software = follow(launcher, ActivitySoftware.class);
		View grid = software.findViewById(R.id.recyclerView);
		// This app's own package is installed: its row launches it.
		assertEquals(Arrays.asList("DecomCatalog", "This catalog for another phone : Installed"), texts(grid));
		click(findText(grid, "DecomCatalog"));
		// getNextStartedActivity takes the oldest unread started intent, so it is the one the row
		// click started; if the click started nothing, the result is null and getAction fails.
		Intent launch = shadowOf(software).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, launch.getAction());
		assertEquals("decom.catalog.launcher.ActivityLauncher", launch.getComponent().getClassName());

		// The same launcher is reused: kinds opens the group screen from its slide menu, and Apps
		// lists a package that is not installed, so its row offers Download.
		ActivityItemGroup groups = kinds(launcher);
		click(findText(groups.getWindow().getDecorView(), "Apps"));
		final ActivitySoftware apps = follow(groups, ActivitySoftware.class);
		grid = apps.findViewById(R.id.recyclerView);
		assertEquals(Arrays.asList("DecomNotes", "Notes and lists : Download"), texts(grid));
		final List<Float> progress = new ArrayList<>();
		// The activity's progressBar field is replaced through reflection with a view that records
		// each setProgress value before passing it on; the swap comes before the click so that the
		// values of the download the click starts are recorded.
		ReflectionHelpers.setField(apps, "progressBar", new ElasticDownloadView(apps, null) {
			@Override
			public void setProgress(float value) {
				progress.add(value);
				super.setProgress(value);
			}
		});
		click(findText(grid, "DecomNotes"));
		// waitFor polls until the completion toast shows, so the progress list is read only after
		// the download has reported completion.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return apps.getString(R.string.download_is_complate).equals(toast());
			}
		});
		// Exactly two values, 0 then 100, are expected for this file: one at the start and one at
		// the end, with none in between.
		assertEquals(Arrays.asList(0f, 100f), progress);
		// The download is saved as Software/DecomNotes.apk under Constants.FileDir and must match
		// the stub server's media file byte for byte.
		File apk = new File(Constants.FileDir, "Software/DecomNotes.apk");
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/Media/decom-notes-app.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		assertEquals(Arrays.asList("DecomNotes", "Notes and lists : Ready to install"), texts(grid));

		// A second tap on the same row, which now reads Ready to install, asks for consent instead
		// of downloading again.
		click(findText(grid, "DecomNotes"));
		assertEquals(Arrays.asList("Install", "Install DecomNotes?", "No", "Yes"), texts(dialogView()));
		click(findText(dialogView(), "Yes"));
		// Yes starts a view intent on the saved file with the package-archive MIME type, which is
		// the form that hands an APK to the installer.
		Intent install = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** J36's checked mistakes: an installed package with nothing to launch; a download cancelled leaves no file. */
	@Test
	public void packageWithoutLaunchIntentAndCancelledDownload() throws Exception {
		// A bare PackageInfo registered with the shadow package manager counts as installed but
		// declares no activity, so its row reads Installed while the tap finds nothing to start.
		PackageInfo tools = new PackageInfo();
		tools.packageName = "decom.tools";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tools);
		// The package is registered before the app starts, and so before the group screen lists
		// the Tools software.
		ActivityLauncher launcher = app.start("English");
		ActivityItemGroup groups = kinds(launcher);
		click(findText(groups.getWindow().getDecorView(), "Tools"));
		ActivitySoftware software = follow(groups, ActivitySoftware.class);
		View grid = software.findViewById(R.id.recyclerView);
		assertEquals(Arrays.asList("DecomTools", "Battery and storage tools : Installed"), texts(grid));
		click(findText(grid, "DecomTools"));
		assertEquals(software.getString(R.string.software_not_found), toast());

		// The download starts, the user cancels before its first chunk arrives: the file begun is deleted.
		click(findText(groups.getWindow().getDecorView(), "Apps"));
		software = follow(groups, ActivitySoftware.class);
		grid = software.findViewById(R.id.recyclerView);
		final List<Runnable> started = new ArrayList<>();
		// The replacement executor only stores each AsyncTask it is given, so the download task is
		// queued but not run, and the Cancel click lands before any chunk is read.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable task) {
				started.add(task);
			}
		});
		click(findText(grid, "DecomNotes"));
		click(software.findViewById(R.id.textView_Cancel));
		// The default executor is restored before the stored task runs, so later AsyncTasks in
		// this test are not held back as well.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// started.get(0) is the download task queued by the DecomNotes click; running it after the
		// cancel and then settling lets its end-of-task handling show the cancelled toast.
		started.get(0).run();
		settle();
		assertEquals(software.getString(R.string.download_is_cancelled), toast());
		assertFalse(new File(Constants.FileDir, "Software/DecomNotes.apk").exists());
		// After the cancel, the progress layout is hidden and the row goes back to Download, the
		// state it had before the tap.
		assertEquals(View.GONE, software.findViewById(R.id.layoutProgress).getVisibility());
		assertEquals(Arrays.asList("DecomNotes", "Notes and lists : Download"), texts(grid));
	}

	/** Opens "Apps by kind" from the slide menu (read in place: Robolectric draws no drawer slide); returns its group screen. */
	private static ActivityItemGroup kinds(ActivityLauncher launcher) throws Exception {
		// The home image opens the slide menu; the menu's ListView is looked up inside menu_layout
		// and its row is clicked directly.
		click(launcher.findViewById(R.id.imageViewHome));
		ListView menu = (ListView) launcher.findViewById(R.id.menu_layout).findViewById(R.id.listView_slider);
		click(findText(menu, "Apps by kind"));
		return follow(launcher, ActivityItemGroup.class);
	}

}
