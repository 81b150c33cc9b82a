/*
 * Runs each account job through the real screens, as a user would, against a fresh replacement
 * server per test. It then checks the in-memory Constants.CurrentUser and the ACCOUNT row saved on
 * the device. The sign-in paths end in assertKept, which compares ids in their encrypted form.
 * Most also end in relaunchKeeps, which renames the account on the server and starts the app
 * again, to show that the launch re-check reloads the kept user.
 */
package decom.catalog.account;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import decom.catalog.R;
import decom.catalog.RunningApp;
import decom.catalog.comment.ActivityComment;
import decom.catalog.item.ActivitySearchItem;
import decom.catalog.itemgroup.ActivityItemGroup;
import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.Account;
import decom.catalog.transaction.TransactionAccount;
import decom.catalog.util.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static decom.catalog.RunningApp.click;
import static decom.catalog.RunningApp.dialogView;
import static decom.catalog.RunningApp.findText;
import static decom.catalog.RunningApp.follow;
import static decom.catalog.RunningApp.home;
import static decom.catalog.RunningApp.popupView;
import static decom.catalog.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static decom.catalog.RunningApp.toast;
import static decom.catalog.RunningApp.tapLauncherItem;

/** The account jobs (sign in, register, forgotten password, sign out), each started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * A new server for every test means the rename done by relaunchKeeps never reaches another
	 * test.
	 */
	@Rule
	public RunningApp app = new RunningApp();

	@Test
	public void signInFromTheAccountIconIsKeptThroughTheNextLaunch() throws Exception {
		ActivityLauncher launcher = app.start("English");
		RunningApp.signIn(launcher, "demo", "demo123");
		assertKept(launcher, "ACC-1", "Demo");
		relaunchKeeps("ACC-1");
	}

	@Test
	public void signInRefusesEmptyShortAndWrongInput() throws Exception {
		ActivityLauncher launcher = app.start("English");
		View dialog = openAccountDialog(launcher);
		TextView userName = (TextView) dialog.findViewById(R.id.editText_username);
		TextView password = (TextView) dialog.findViewById(R.id.editText_password1);
		// With both fields empty, both errors appear after one tap, so validation marks every
		// field rather than stopping at the first.
		click(dialog.findViewById(R.id.btn_sign_up));
		assertEquals(launcher.getString(R.string.please_insert_username), userName.getError().toString());
		assertEquals(launcher.getString(R.string.please_insert_password), password.getError().toString());

		userName.setText("de");
		password.setText("de");
		click(dialog.findViewById(R.id.btn_sign_up));
		// Two characters fall below the minimum of 3 that is formatted into both messages.
		assertEquals(launcher.getString(R.string.error_username_length, 3), userName.getError().toString());
		assertEquals(launcher.getString(R.string.error_password_length, 3), password.getError().toString());

		userName.setText("demo");
		password.setText("wrong1");
		click(dialog.findViewById(R.id.btn_sign_up));
		// A wrong password is refused by the server and reported as a toast. Nothing is stored,
		// and the dialog stays open for another try.
		waitForToast(launcher.getString(R.string.userName_or_password_invalid));
		assertNull(Constants.CurrentUser);
		assertNull(stored(launcher));
		assertNotNull(dialogView());
	}

	@Test
	public void registerSignsInTheNewUserAndKeepsIt() throws Exception {
		final ActivityLauncher launcher = app.start("English");
		click(openAccountDialog(launcher).findViewById(R.id.register_account));
		View dialog = dialogView();
		type(dialog, R.id.editText_name, "Sara");
		type(dialog, R.id.editText_family, "Tester");
		type(dialog, R.id.editText_username, "demo");
		type(dialog, R.id.editText_password1, "secret1");
		type(dialog, R.id.editText_password2, "secret2");
		type(dialog, R.id.editText_mobile, "09120000001");
		type(dialog, R.id.editText_email, "sara@example.com");
		click(dialog.findViewById(R.id.register_account));
		// Read at once with no wait, so the mismatch is caught before any server call.
		assertEquals(launcher.getString(R.string.passwords_not_same), toast());

		type(dialog, R.id.editText_password2, "secret1");
		click(dialog.findViewById(R.id.register_account));
		// The expected toast joins error_in_these, user_name and phone with newlines, so the
		// server is expected to reject both the existing name "demo" and this mobile number.
		waitForToast(launcher.getString(R.string.error_in_these) + "\n" + launcher.getString(R.string.user_name) + "\n"
				+ launcher.getString(R.string.phone));

		// Fresh values for both fields let registration through and sign the new user in.
		type(dialog, R.id.editText_username, "sara");
		type(dialog, R.id.editText_mobile, "09120000002");
		click(dialog.findViewById(R.id.register_account));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Constants.CurrentUser != null && home(launcher);
			}
		});
		// The new account is expected to be the second record, ACC-2.
		assertKept(launcher, "ACC-2", "Sara");
		relaunchKeeps("ACC-2");
	}

	@Test
	public void forgottenPasswordShowsTheServersAnswer() throws Exception {
		ActivityLauncher launcher = app.start("English");
		click(openAccountDialog(launcher).findViewById(R.id.forget_password));
		View dialog = dialogView();
		TextView phone = (TextView) dialog.findViewById(R.id.editText_Phone);
		phone.setText("0912000000");
		click(dialog.findViewById(R.id.btn_getPassword));
		// Ten digits fail the local check; the eleven-digit number below passes it.
		assertEquals(launcher.getString(R.string.invalid_tel_number), phone.getError().toString());

		phone.setText("09120000001");
		click(dialog.findViewById(R.id.btn_getPassword));
		// The expected text is the server's own answer, not a string resource.
		waitForToast("Your password has been sent to 09120000001.");
	}

	@Test
	public void signOutClearsTheUser() throws Exception {
		ActivityLauncher launcher = app.start("English");
		RunningApp.signIn(launcher, "demo", "demo123");
		click(launcher.findViewById(R.id.imageViewActionLeft));
		click(findText(popupView(), launcher.getString(R.string.signOutAccount)));
		// Checked without waiting, so sign-out clears both the memory and the stored row at once.
		assertNull(Constants.CurrentUser);
		assertNull(stored(launcher));
		assertTrue(home(launcher));
		click(launcher.findViewById(R.id.imageViewActionLeft));
		assertNotNull(findText(popupView(), launcher.getString(R.string.signInAccount)));
	}

	@Test
	public void launcherItemsThatNeedAUserAskForSignInFirst() throws Exception {
		final ActivityLauncher launcher = app.start("English");
		for (String name : new String[]{"My scores", "My cart", "Comments"}) {
			tapLauncherItem(launcher, name);
			assertEquals(name, launcher.getString(R.string.first_signUp), toast());
			assertNotNull(name, dialogView().findViewById(R.id.btn_sign_up));
			// Only the Comments dialog is left open, because signInShown below fills it in. The
			// others are dismissed so that the next tap starts clean.
			if (!name.equals("Comments"))
				ShadowDialog.getLatestDialog().dismiss();
		}
		RunningApp.signInShown(launcher, "demo", "demo123");
		assertKept(launcher, "ACC-1", "Demo");
		tapLauncherItem(launcher, "Comments");
		// Once signed in, the same tap starts ActivityComment directly.
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(ActivityComment.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void orderingInSearchAsksForSignInAndKeepsTheUser() throws Exception {
		ActivityLauncher launcher = app.start("English");
		tapLauncherItem(launcher, "Products");
		ActivityItemGroup groups = follow(launcher, ActivityItemGroup.class);
		click(groups.findViewById(R.id.imageViewActionLeft));
		ActivitySearchItem search = follow(groups, ActivitySearchItem.class);
		click(search.findViewById(R.id.image_order));
		assertEquals(search.getString(R.string.first_signUp), toast());
		View dialog = dialogView();
		type(dialog, R.id.editText_username, "demo");
		type(dialog, R.id.editText_password1, "demo123");
		click(dialog.findViewById(R.id.btn_sign_up));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// This waits for the dialog to close instead of using home(), because the search
				// screen, not the launcher, is in front.
				return Constants.CurrentUser != null && dialogView() == null;
			}
		});
		assertKept(search, "ACC-1", "Demo");
		relaunchKeeps("ACC-1");
	}

	private static View openAccountDialog(ActivityLauncher launcher) throws InterruptedException {
		click(launcher.findViewById(R.id.imageViewActionLeft));
		click(findText(popupView(), launcher.getString(R.string.signInAccount)));
		return dialogView();
	}


	/**
	 * Sets the text directly, without key events.
	 */
	private static void type(View dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}


	/** Waits until a toast with this text has been shown (a later one may already cover it). */
	private static void waitForToast(final String text) throws Exception {
		// All shown toasts are scanned because a later toast may already have replaced the one
		// sought.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
					if (text.contentEquals(((TextView) toast.getView().findViewById(R.id.txtView)).getText()))
						return true;
				return false;
			}
		});
	}

	/**
	 * Reads the account saved for ActivityLauncher.dbAgentCompany; the asserts treat null as
	 * nothing saved.
	 */
	private static Account stored(Context context) {
		return new TransactionAccount(context).getAccount(ActivityLauncher.dbAgentCompany);
	}

	/** The user is signed in and kept in ACCOUNT, its ids in the encrypted form every path stores. */
	private static void assertKept(Context context, String recordId, String name) {
		Account stored = stored(context);
		assertNotNull("ACCOUNT is empty", stored);
		// Expected ids go through DecomEncrypt, so the check holds only if the stored ids are in
		// that encrypted form.
		assertEquals(Constants.DecomEncrypt(recordId), stored.RecordID);
		assertEquals(Constants.DecomEncrypt("GRP-CUSTOMER"), stored.GroupID);
		assertEquals(name, stored.Name);
		// The in-memory user must carry the same encrypted ids as the stored row.
		assertEquals(stored.RecordID, Constants.CurrentUser.RecordID);
		assertEquals(stored.GroupID, Constants.CurrentUser.GroupID);
	}

	/** Renames the account on the server and starts the app again: its re-check keeps the user, renamed. */
	private void relaunchKeeps(String recordId) throws Exception {
		// The rename on the server makes "Renamed" provable only by a fresh fetch at the next
		// launch.
		JsonObject account = app.server.getRow(null, "ACCOUNT", recordId);
		account.addProperty("Name", "Renamed");
		app.server.putRow(null, "ACCOUNT", account);
		// Clearing the in-memory user means the name checked after the relaunch must come from
		// that launch's re-check.
		Constants.CurrentUser = null;
		assertKept(app.start("English"), recordId, "Renamed");
	}
}
