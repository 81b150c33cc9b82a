/*
 * Tests that the notification service polls the replacement server behind the RunningApp rule and
 * shows new rows as notifications. A boot broadcast must schedule an alarm whose pending intent
 * starts ServiceNotification; the tests take that saved intent and run the service directly, then
 * read what the shadow NotificationManager holds. Polling is tried with the app closed after a
 * first start and with the app still running, and the boot is also sent without any network.
 */
package decom.catalog.notification;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;

import decom.catalog.RunningApp;
import decom.catalog.launcher.ActivityLauncher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

	@Rule
	public RunningApp app = new RunningApp();

	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * Every check reads the shadow of this manager, so notifications from all runs of the service
	 * in one test pile up here.
	 */
	private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void newServerRowsShowOnceAsNotificationsThatOpenTheLauncher() throws Exception {
		// The app is started and left first; the last test shows that a running app gets no
		// notifications, so a poll only counts once it is closed.
		closedApp();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		RunningApp.settle();
		// The service intent is read from the alarm's own PendingIntent, so the service is run
		// exactly as the alarm would start it.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertNotNull("no alarm after boot", alarm);
		Intent service = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(ServiceNotification.class.getName(), service.getComponent().getClassName());

		runService(service);
		// Summer sale is the only row at first, so exactly one notification must appear.
		List<String> titles = titles(1);
		assertEquals("Summer sale", titles.get(0));
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertNotNull("a row with an image gets a big picture", shown.extras.get(Notification.EXTRA_PICTURE));

		JsonObject row = new JsonObject();
		row.addProperty("RecordID", "N-2");
		row.addProperty("Title", "New branch");
		row.addProperty("Content", "Our airport branch is open.");
		app.server.putRow("en", "NOTIFICATION", row);
		// After N-2 is added, exactly two must exist, which proves the poll does not show Summer
		// sale a second time.
		runService(service);
		titles = titles(2);
		assertTrue(titles.toString(), titles.contains("New branch") && titles.contains("Summer sale"));

		PendingIntent tap = shadowOf(notifications).getAllNotifications().get(0).contentIntent;
		Intent opened = shadowOf(tap).getSavedIntent();
		assertEquals(ActivityLauncher.class.getName(), opened.getComponent().getClassName());
		// The flags are compared as a whole, so any extra flag on the launcher intent fails the
		// test.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, opened.getFlags());
	}

	@Test
	public void withoutANetworkTheBootSetsNoAlarm() throws Exception {
		// Null active network info stands for no connection, so the boot receiver must not
		// schedule anything.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		RunningApp.settle();
		assertNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void whileTheAppRunsTheServiceDoesNotPoll() throws Exception {
		app.start("English");
		// A plain intent is enough here, since no boot broadcast happens in this test.
		runService(new Intent(context, ServiceNotification.class));
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}

	/** Starts the app once, so that a language is chosen, and leaves it by a double back. */
	private void closedApp() throws Exception {
		ActivityLauncher launcher = app.start("English");
		launcher.onBackPressed();
		launcher.onBackPressed();
		RunningApp.settle();
		assertTrue(launcher.isFinishing());
	}

	private void runService(Intent intent) throws Exception {
		// startCommand(0, 1) passes flags 0 and start id 1; settle then lets the service's
		// background work finish.
		Robolectric.buildService(ServiceNotification.class, intent).create().startCommand(0, 1);
		RunningApp.settle();
	}

	/** Waits until that many notifications are shown and gives their titles. */
	private List<String> titles(final int count) throws Exception {
		RunningApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait ends once at least this many are shown; the exact count is checked
				// after a settle, so late extra notifications still fail.
				return shadowOf(notifications).getAllNotifications().size() >= count;
			}
		});
		RunningApp.settle();
		List<String> titles = new ArrayList<>();
		for (Notification n : shadowOf(notifications).getAllNotifications())
			titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals(titles.toString(), count, titles.size());
		return titles;
	}
}
