package decom.catalog.description;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import decom.catalog.R;
import decom.catalog.RunningApp;
import decom.catalog.item.ActivityItem;
import decom.catalog.itemgroup.ActivityItemGroup;
import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.util.Constants;
import decom.progressBar.ElasticDownloadView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static decom.catalog.RunningApp.click;
import static decom.catalog.RunningApp.findText;
import static decom.catalog.RunningApp.follow;
import static decom.catalog.RunningApp.settle;
import static decom.catalog.RunningApp.texts;
import static decom.catalog.RunningApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static decom.catalog.RunningApp.toast;

/**
 * The item detail jobs (issue 11): description pages, the tabbed and the parallax item page, the gallery and the
 * full-screen image, media and the feature table, reached from the launcher against the replacement server. The
 * screen is tall, so that every row of a page is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ItemDetailJobsTest {

	@Rule
	public RunningApp app = new RunningApp();

	/**
	 * J17, J20, J19: "About us" shows its rows and tables; an image opens full screen, is cached and saved once; the
	 * parallax page of Phone X2; the description page of Phone B1.
	 */
	@Test
	public void descriptionPagesImageSavedOnceAndParallaxPage() throws Exception {
		ActivityLauncher launcher = app.start("English");
		click(findText(launcher.getWindow().getDecorView(), "About us"));
		ActivityPageDescription page = follow(launcher, ActivityPageDescription.class);
		settle();
		List<String> rows = texts(page.findViewById(R.id.fragment_container));
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Shop", "Weekdays", "Weekend", "Central", "9-21", "10-18", "Airport",
				"6-23", "Our story\nIt began with one small shop near the station.", "Our team\nForty people who like phones.")));
		assertTrue(rows.get(0).contains("Decom shops") && rows.get(0).contains("Phones and accessories since 1998, in four cities."));

		click(page.getWindow().getDecorView().findViewWithTag("pd-about-image"));
		ActivityTouchImage image = follow(page, ActivityTouchImage.class);
		final View save = image.findViewById(R.id.imageViewDownLoad);
		final File cached = new File(Constants.ImageDir, "pd-about-image.jpeg");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return save.getVisibility() == View.VISIBLE && cached.length() > 0;
			}
		});
		click(save);
		assertEquals(image.getString(R.string.save_picture_success), toast());
		File saved = new File(Environment.getExternalStorageDirectory(), "Decom Catalog/Decom Catalogpd-about-imag.jpeg");
		assertArrayEquals(Files.readAllBytes(cached.toPath()), Files.readAllBytes(saved.toPath()));
		click(save);
		assertEquals(image.getString(R.string.image_isavailable), toast());

		ActivityParallelView parallel = follow(items(launcher, "Products", "Phones", "Smartphones", "Phone X2"), ActivityParallelView.class);
		settle();
		assertEquals("Phone X2", ((CollapsingToolbarLayout) parallel.findViewById(R.id.collapsingToolbarLayout)).getTitle().toString());
		assertTrue(texts(parallel.findViewById(R.id.recyclerView)).get(0).contains("The large screen, a pen and 256 GB of room."));
		ViewPager pager = (ViewPager) parallel.findViewById(R.id.view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1, false);
		assertEquals(1, (int) ReflectionHelpers.getField(parallel.findViewById(R.id.indicator), "currentPage"));
		click(pager.findViewWithTag("item-x2-side-view"));
		assertEquals("item-x2-side-view", follow(parallel, ActivityTouchImage.class).getIntent().getStringExtra("ImageName"));

		// The media button shows the media list with the action bar in the same activity; Back returns.
		click(parallel.findViewById(R.id.imag_collaps));
		assertEquals(Arrays.asList("Tour"), texts(parallel.findViewById(R.id.listViewMedia)));
		assertEquals(View.VISIBLE, parallel.findViewById(R.id.actionBar).getVisibility());
		parallel.onBackPressed();
		settle();
		assertTrue(fragment(parallel, FragmentTabParallel.class) != null && fragment(parallel, FragmentMedia.class) == null);
		assertFalse(parallel.isFinishing());

		// An item with one description dimension shows it on the description page.
		page = follow(items(launcher, "Products", "Phones", "Basic phones", "Phone B1"), ActivityPageDescription.class);
		settle();
		assertTrue(texts(page.findViewById(R.id.fragment_container)).get(0).contains("Calls, messages and a torch; a month on one charge."));
	}

	/**
	 * J18, J21: Phone X1 without images has no Gallery tab, and no Feature tab while the setting disables features;
	 * its media download with progress and open in the player, which frees it when gone, the video view, a document
	 * viewer and the image screen, which saves the picture.
	 */
	@Test
	public void tabsAndMediaOfPhoneX1() throws Exception {
		app.server.deleteRow("en", "IMAGE", "IMG-X1-FRONT");
		app.server.deleteRow("en", "IMAGE", "IMG-X1-BACK");
		ActivityLauncher launcher = app.start("English");
		ActivityTabDimension tabs = follow(items(launcher, "Products", "Phones", "Smartphones", "Phone X1"), ActivityTabDimension.class);
		settle();
		assertEquals(Arrays.asList("Overview", "Specifications", "Media"), texts(tabs.findViewById(R.id.tab_layout)));
		assertTrue(texts(tabs.findViewById(R.id.pager)).get(0).contains("A 6.1 inch screen"));

		click(findText(tabs.findViewById(R.id.tab_layout), "Media"));
		ListView list = (ListView) tabs.findViewById(R.id.listViewMedia);
		final List<Float> progress = new ArrayList<>();
		ReflectionHelpers.setField(fragment(tabs, FragmentMedia.class), "progressBar", new ElasticDownloadView(tabs, null) {
			@Override
			public void setProgress(float value) {
				progress.add(value);
				super.setProgress(value);
			}
		});
		File ringtone = download(list, "Ringtone", "Audio/Ringtone_smartphone-x1.mp3", "smartphone-x1-ringtone.mp3");
		assertEquals(Arrays.asList(0f, 100f), progress);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ringtone.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		click(findText(list, "Ringtone"));
		ActivityController<ActivityMediaPlayer> audio = Robolectric.buildActivity(ActivityMediaPlayer.class,
				shadowOf(tabs).getNextStartedActivity()).setup();
		ActivityMediaPlayer player = audio.get();
		assertEquals("Ringtone.mp3", ((TextView) player.findViewById(R.id.songName)).getText().toString());
		// Back pauses; the screen, once gone, frees its player and stops refreshing the seek bar.
		player.onBackPressed();
		audio.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer")).getState());
		assertFalse(((Handler) ReflectionHelpers.getField(player, "durationHandler"))
				.hasCallbacks((Runnable) ReflectionHelpers.getField(player, "updateSeekBarTime")));

		File tour = download(list, "Tour", "Video/Tour_smartphone-x1.mp4", "smartphone-x1-tour-video.mp4");
		click(findText(list, "Tour"));
		VideoView video = (VideoView) follow(tabs, ActivityMediaPlayer.class).findViewById(R.id.videoView);
		assertEquals(tour.getPath(), shadowOf(video).getVideoPath());

		File manual = download(list, "Manual", "Files/Manual_smartphone-x1.pdf", "smartphone-x1-user-manual.pdf");
		click(findText(list, "Manual"));
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(manual.getPath(), view.getData().getPath());

		File photo = download(list, "Photo", "Files/Photo_smartphone-x1.jpeg", "smartphone-x1-photo-sheet.jpeg");
		click(findText(list, "Photo"));
		ActivityTouchImage image = follow(tabs, ActivityTouchImage.class);
		View save = image.findViewById(R.id.imageViewDownLoad);
		assertEquals(View.VISIBLE, save.getVisibility());
		click(save);
		assertEquals(image.getString(R.string.save_picture_success), toast());
		File saved = new File(Environment.getExternalStorageDirectory(), "Decom Catalog/Decom CatalogPhoto_smartph.jpeg");
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(saved.toPath()));
	}

	/**
	 * J22, J20: with features enabled Phone X1 gets its Feature tab and the server's sectioned feature table, after a
	 * failed load and its retry, numbers without a unit kept apart; its gallery opens an image.
	 */
	@Test
	public void featureTableAndGalleryOfPhoneX1() throws Exception {
		JsonObject setting = app.server.getRow("en", "SETTING", "SET-EN");
		setting.addProperty("HasFeature", 1);
		app.server.putRow("en", "SETTING", setting);
		// The display size in two values without a unit.
		JsonObject display = app.server.getRow("en", "FEATURE_GROUP", "");
		JsonObject size = display.getAsJsonArray("FeatureList").get(0).getAsJsonObject();
		size.addProperty("UnitName", "");
		size.add("Values", new Gson().toJsonTree(Arrays.asList("6.1", "6.7")));
		app.server.putRow("en", "FEATURE_GROUP", display);
		ActivityLauncher launcher = app.start("English");
		final ActivityTabDimension tabs = follow(items(launcher, "Products", "Phones", "Smartphones", "Phone X1"), ActivityTabDimension.class);
		settle();
		assertEquals(Arrays.asList("Overview", "Specifications", "Gallery", "Media", "Features"), texts(tabs.findViewById(R.id.tab_layout)));

		// A failed feature table shows the error page on the Features tab; its retry loads the table there.
		int port = app.server.getPort();
		app.server.stop();
		click(findText(tabs.findViewById(R.id.tab_layout), "Features"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findText(tabs.findViewById(R.id.pager), tabs.getString(R.string.internet_error)) != null;
			}
		});
		app.server.start(port);
		click(tabs.findViewById(R.id.txt_retry));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !texts(tabs.findViewById(R.id.HeaderListView)).isEmpty();
			}
		});
		settle();
		// The rows of both sections, then the pinned header of the top one.
		assertEquals(Arrays.asList("Display", "Size", "6.1 , 6.7 ", "Colour", "HDR", "Body", "Weight", "172 g ", "Material",
				"Aluminium , Glass ", "Pattern", "Display"), texts(tabs.findViewById(R.id.HeaderListView)));

		click(findText(tabs.findViewById(R.id.tab_layout), "Gallery"));
		Gallery gallery = (Gallery) tabs.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		click(gallery.getChildAt(0));
		ActivityTouchImage image = follow(tabs, ActivityTouchImage.class);
		assertEquals("item-x1-front", image.getIntent().getStringExtra("ImageName"));
		final ImageView shown = (ImageView) image.findViewById(R.id.img);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return new File(Constants.ImageDir, "item-x1-front.jpeg").length() > 0;
			}
		});
		assertNotNull(shown.getDrawable());
	}

	/** J21's checked mistakes, on Wireless earbuds (media only) from "New arrivals": a failed and a cancelled download leave no file; no viewer for a document. */
	@Test
	public void failedAndCancelledDownloadsLeaveNoFileAndNoViewerIsToasted() throws Exception {
		JsonObject demo = app.server.getRow("en", "MEDIA", "M-EARBUDS-SOUND");
		demo.addProperty("Name", "wireless-earbuds-lost-demo");
		app.server.putRow("en", "MEDIA", demo);
		ActivityLauncher launcher = app.start("English");
		click(findText(launcher.getWindow().getDecorView(), "New arrivals"));
		ActivityItem items = follow(launcher, ActivityItem.class);
		click(findText(items.getWindow().getDecorView(), "Wireless earbuds"));
		ActivityPageDescription page = follow(items, ActivityPageDescription.class);
		ListView list = (ListView) page.findViewById(R.id.listViewMedia);

		click(findText(list, "Demo"));
		settle();
		assertEquals(page.getString(R.string.error_in_downloading), toast());
		assertEquals(0, new File(Constants.FileDir, "Audio").list().length);

		// The download starts, the user cancels before its first chunk arrives: the file begun is deleted.
		final List<Runnable> started = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable task) {
				started.add(task);
			}
		});
		click(findText(list, "Guide"));
		click(page.findViewById(R.id.imageView_Cancel));
		ShadowPausedAsyncTask.overrideExecutor(null);
		started.get(0).run();
		settle();
		assertEquals(page.getString(R.string.download_is_cancelled), toast());
		assertEquals(0, new File(Constants.FileDir, "Files").list().length);

		download(list, "Guide", "Files/Guide_wireless-earb.pdf", "wireless-earbuds-quick-guide.pdf");
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(findText(list, "Guide"));
		assertEquals(page.getString(R.string.activity_not_found), toast());
	}

	/** Taps the launcher item, the groups of the path and the item in the list; returns the list, which starts the item's screen. */
	private static ActivityItem items(ActivityLauncher launcher, String launcherItem, String... path) throws Exception {
		click(findText(launcher.getWindow().getDecorView(), launcherItem));
		ActivityItemGroup groups = follow(launcher, ActivityItemGroup.class);
		for (int i = 0; i < path.length - 1; i++)
			click(findText(groups.getWindow().getDecorView(), path[i]));
		ActivityItem items = follow(groups, ActivityItem.class);
		click(findText(items.getWindow().getDecorView(), path[path.length - 1]));
		return items;
	}

	/** Taps a media row that is not stored yet and waits for its download; checks the file against the server's. */
	private static File download(ListView list, String title, String path, String serverFile) throws Exception {
		final File file = new File(Constants.FileDir, path);
		assertFalse(file.exists());
		click(findText(list, title));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getContext().getString(R.string.download_is_complate).equals(toast());
			}
		});
		ShadowToast.reset();
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/Media", serverFile).toPath()),
				Files.readAllBytes(file.toPath()));
		return file;
	}

	private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(fragment))
				return type.cast(fragment);
		return null;
	}

}
