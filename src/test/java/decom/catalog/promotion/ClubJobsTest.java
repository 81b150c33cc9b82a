package decom.catalog.promotion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import decom.catalog.R;
import decom.catalog.RunningApp;
import decom.catalog.comment.ActivityComment;
import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.launcher.FragmentError;
import decom.catalog.score.ActivityAllOffer;
import decom.catalog.score.ActivityScore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static decom.catalog.RunningApp.click;
import static decom.catalog.RunningApp.dialogView;
import static decom.catalog.RunningApp.findText;
import static decom.catalog.RunningApp.follow;
import static decom.catalog.RunningApp.settle;
import static decom.catalog.RunningApp.texts;
import static decom.catalog.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static decom.catalog.RunningApp.toast;
import static decom.catalog.RunningApp.tapLauncherItem;

/**
 * The club jobs (issue 13): promotions, invoices, scores, gifts, used offers and comments, from their launcher items
 * against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubJobsTest {

	@Rule
	public RunningApp app = new RunningApp();

	/**
	 * J27 and a checked mistake: a failed promotion list gives the error screen whose retry loads it; a card reused
	 * while its image loads shows its new promotion's; a card opens its conditions (payment, branch, family, condition
	 * text, scores), PaymentDay 0 as cash only.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void promotionListRetriesAndCardsShowTheirConditions() throws Exception {
		for (int i = 0; i <= 9; i++) {
			JsonObject promotion = new JsonObject();
			promotion.addProperty("RecordID", "PR-WEEK-" + i);
			promotion.addProperty("Name", i == 0 ? "Image week" : "Plain week " + i);
			promotion.addProperty("ImageName", i == 0 ? "gift-voucher" : "");
			for (String color : new String[]{"Color1", "Color2", "Color3"})
				promotion.addProperty(color, i == 0 ? "#C62828" : "#2E7D32");
			app.server.putRow("en", "PROMOTION", promotion);
		}
		ActivityLauncher launcher = app.start("English");
		int port = app.server.getPort();
		app.server.stop();
		tapLauncherItem(launcher, "Promotions");
		final ActivityPromotion promotion = follow(launcher, ActivityPromotion.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return promotion.getSupportFragmentManager().findFragmentById(R.id.layout_container_club) instanceof FragmentError;
			}
		});
		app.server.start(port);
		click(promotion.findViewById(R.id.txt_retry));
		final RecyclerView list = (RecyclerView) promotion.findViewById(R.id.recyclerView);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findText(list, "Summer sale") != null;
			}
		});
		// A card still loading its image, scrolled on to a promotion without one, shows no image and the new wave.
		View reused = null;
		for (int i = 0; i < 400 && (reused == null || reused.getParent() != list || texts(reused).get(0).startsWith("Image")); i++) {
			list.scrollBy(0, 20);
			if (reused == null && findText(list, "Image week") != null)
				reused = (View) findText(list, "Image week").getParent().getParent();
		}
		assertTrue(texts(reused).get(0).startsWith("Plain week"));
		settle();
		ImageView card = (ImageView) reused.findViewById(R.id.giftCard);
		assertNull(card.getDrawable());
		assertEquals(0xFF2E7D32, pixel(card, card.getWidth() / 2, card.getHeight() - 4));
		list.scrollToPosition(0);
		settle();

		click(list.getChildAt(0).findViewById(R.id.giftCard));
		assertEquals(Arrays.asList("Payment: 30 days or less", "Only for purchases at the branch: Every branch",
				"Only for the family group: Everyone", "10% off every phone; one discount per invoice.\nThese scores are assigned.",
				"10", "Purchase points"), detailTexts());
		ShadowDialog.getLatestDialog().dismiss();
		list.scrollToPosition(1);
		settle();
		click(((View) findText(list, "Club week").getParent().getParent()).findViewById(R.id.giftCard));
		assertEquals("Payment: cash only", detailTexts().get(0));
	}

	/** J28: the slide menu's Invoices lists the family's invoices; a tap opens the invoice's lines with their images. */
	@Test
	public void invoicesOpenTheirLines() throws Exception {
		JsonObject line = new JsonObject();
		line.addProperty("InvoiceID", "INV-1");
		line.addProperty("RecordID", "INVD-9");
		line.addProperty("ItemName", "Gift wrap");
		line.addProperty("Quantity", 1);
		line.addProperty("TotalAmount", 0);
		app.server.putRow("en", "INVOICE_DETAIL", line);
		ActivityLauncher launcher = app.start("English");
		RunningApp.signIn(launcher, "demo", "demo123");
		click(launcher.findViewById(R.id.imageViewHome));
		click(findText(launcher.findViewById(R.id.listView_slider), "Invoices"));
		ActivityPromotion invoices = follow(launcher, ActivityPromotion.class);
		final RecyclerView list = (RecyclerView) invoices.findViewById(R.id.recyclerView);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findText(list, "Invoice 0987") != null;
			}
		});
		assertEquals(Arrays.asList("Invoice 1001", "2024/05/02", "1,260", "Invoice 0987", "2024/04/11", "80"), texts(list));
		assertFalse(invoices.findViewById(R.id.loadingLayout).isShown());
		assertNotNull(findText(invoices.findViewById(R.id.actionBar), invoices.getString(R.string.my_purchases)));

		// The line without an image shows the stored default one.
		click(findText(list, "Invoice 1001"));
		ActivityPromotion lines = follow(invoices, ActivityPromotion.class);
		final RecyclerView detail = (RecyclerView) lines.findViewById(R.id.recyclerView);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return detail.getChildCount() == 3 && loaded(detail.getChildAt(0)) && loaded(detail.getChildAt(2));
			}
		});
		assertEquals(Arrays.asList("Phone X1", "1 pcs", "1,200 Rial", "Fast charger", "2 pcs", "60 Rial", "Gift wrap", "1",
				"0 Rial"), texts(detail));
		assertFalse(lines.findViewById(R.id.loadingLayout).isShown());
	}

	/**
	 * J29, J30, J31 and a checked mistake: my scores and the offers they allow; the coin lists all gifts, a gift tells
	 * its price; the other action lists the used offers under their own title; a family with no score is told so, also
	 * on retry. Score cards draw their shape; the offers' next page loads on scroll after a failed one's retry, with an
	 * offer expanded; reused offer rows show the branch and times their offer has.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scoresOffersGiftsAndUsedOffers() throws Exception {
		for (int i = 1; i <= 58; i++)
			app.server.putRow("en", "OFFER", offer(i <= 48 ? "Plain offer " + i : "Branch offer " + i));
		for (int i = 1; i <= 12; i++)
			app.server.putRow("en", "USED_OFFER", offer(i <= 8 ? "Plain used " + i : "Branch used " + i));
		JsonObject gift = new JsonObject();
		gift.addProperty("RecordID", "GIFT-PEN");
		gift.addProperty("Name", "Pen");
		gift.addProperty("TextColor", "#212121");
		gift.addProperty("BackColor", "#FFFFFF");
		app.server.putRow("en", "GIFT", gift);
		ActivityLauncher launcher = app.start("English");
		RunningApp.signIn(launcher, "demo", "demo123");
		tapLauncherItem(launcher, "My scores");
		ActivityScore score = follow(launcher, ActivityScore.class);
		final View scoreView = score.getWindow().getDecorView();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findText(scoreView, "Half-price charger") != null;
			}
		});
		List<String> scores = texts(score.findViewById(R.id.recyclerViewMyScore));
		assertEquals(Arrays.asList("120", "Purchase points", "35", "Visit points"), scores);
		assertNotNull(findText(scoreView, "A free case"));
		// The card's lower corner in the score's colour.
		View card = (View) findText(scoreView, "Purchase points").getParent().getParent();
		assertEquals(0xFF1565C0, pixel((View) card.getParent(), card.getLeft() + 5, card.getBottom() - 4));

		final RecyclerView offers = (RecyclerView) score.findViewById(R.id.recyclerView_score);
		final View error = score.findViewById(R.id.relative_error);
		int port = app.server.getPort();
		app.server.stop();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				offers.scrollBy(0, 2000);
				return error.isShown();
			}
		});
		app.server.start(port);
		click(score.findViewById(R.id.txt_retry_error));
		click(findText(offers, "A free case"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				offers.scrollBy(0, 2000);
				return findText(offers, "Branch offer 58") != null;
			}
		});
		// 60 offers, and the expanded one's score.
		assertEquals(61, offers.getAdapter().getItemCount());
		assertBranchesAndTimesShown(offers, R.id.TextBranch, R.id.TextDate);

		// The gift without an image shows the stored default one.
		click(score.findViewById(R.id.imageViewActionLeft));
		ActivityAllOffer gifts = follow(score, ActivityAllOffer.class);
		final RecyclerView giftList = (RecyclerView) gifts.findViewById(R.id.recyclerView);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return giftList.getChildCount() == 3 && loaded(giftList.getChildAt(0)) && loaded(giftList.getChildAt(2));
			}
		});
		assertEquals(Arrays.asList("Headset", "100", "Purchase points", "Shop voucher", "30", "Visit points", "Pen"),
				texts(giftList));
		assertFalse(gifts.findViewById(R.id.loadingLayout).isShown());
		click(findText(giftList, "Headset"));
		assertEquals("For 100 Purchase points you get Headset as a gift.",
				texts(dialogView().findViewById(R.id.text_gift)).get(0));

		click(score.findViewById(R.id.imageViewAction));
		ActivityAllOffer used = follow(score, ActivityAllOffer.class);
		final View usedList = used.findViewById(R.id.recyclerView);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findText(usedList, "Welcome gift") != null;
			}
		});
		assertNotNull(findText(used.findViewById(R.id.actionBar), used.getString(R.string.used_offer)));
		assertFalse(used.findViewById(R.id.loadingLayout).isShown());
		usedList.scrollBy(0, 5000);
		settle();
		assertBranchesAndTimesShown(usedList, R.id.textBranch, R.id.textDate);

		for (String recordId : new String[]{"SCR-BUY", "SCR-VISIT"}) {
			JsonObject row = app.server.getRow("en", "SCORE", recordId);
			row.addProperty("FamilyAccountID", "FAM-2");
			app.server.putRow("en", "SCORE", row);
		}
		app.server.stop();
		tapLauncherItem(launcher, "My scores");
		final ActivityScore noScore = follow(launcher, ActivityScore.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return noScore.findViewById(R.id.relative_error).isShown();
			}
		});
		app.server.start(port);
		click(noScore.findViewById(R.id.txt_retry_error));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return noScore.findViewById(R.id.labelNoScore).isShown();
			}
		});
		assertFalse(noScore.findViewById(R.id.rotate_loading_score).isShown());
	}

	/**
	 * J32, J33 and a checked mistake: the comments come in pages as the list scrolls; an empty comment is invalid; a
	 * comment with a photo from the gallery is sent, and the next one without a photo goes without one.
	 */
	@Test
	public void commentsPageAndSendWithAndWithoutPhoto() throws Exception {
		for (int i = 1; i <= 50; i++) {
			JsonObject comment = new JsonObject();
			comment.addProperty("RecordID", "C-" + i);
			comment.addProperty("RoomName", "Public");
			comment.addProperty("Request", "Comment " + i);
			app.server.putRow("en", "COMMENT", comment);
		}
		ActivityLauncher launcher = app.start("English");
		RunningApp.signIn(launcher, "demo", "demo123");
		tapLauncherItem(launcher, "Comments");
		ActivityComment comments = follow(launcher, ActivityComment.class);
		final RecyclerView list = (RecyclerView) comments.findViewById(R.id.recyclerView);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getItemCount() == 50;
			}
		});
		assertNotNull(findText(list, "Demo Customer\nDoes Phone X1 take two SIM cards?"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				list.scrollBy(0, 2000);
				return findText(list, "Comment 50") != null;
			}
		});
		assertEquals(52, list.getAdapter().getItemCount());
		// The comment action sits at the end of the action bar, clear of the home icon, and the title shows.
		View action = comments.findViewById(R.id.imageViewActionLeft);
		assertEquals(((View) action.getParent()).getWidth(), action.getRight());
		assertTrue(findText(comments.findViewById(R.id.actionBar), "Comments").getWidth() > 0);

		click(comments.findViewById(R.id.imageViewActionLeft));
		View dialog = dialogView();
		click(dialog.findViewById(R.id.btnSend));
		assertEquals(comments.getString(R.string.invalid), toast());
		((TextView) dialog.findViewById(R.id.editText_Comment)).setText("Is there a blue case?");
		click(dialog.findViewById(R.id.img_attach));
		File photo = new File(comments.getFilesDir(), "photo.jpeg");
		Files.copy(new File("stubs/server/data/files/ItemImage/item-case.jpeg").toPath(), photo.toPath());
		shadowOf(comments).receiveResult(shadowOf(comments).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		assertNotNull(((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.img_send)).getDrawable()).getBitmap());
		sendAndCheck(comments, "Is there a blue case?", 1);

		click(comments.findViewById(R.id.imageViewActionLeft));
		((TextView) dialogView().findViewById(R.id.editText_Comment)).setText("And a red one?");
		sendAndCheck(comments, "And a red one?", 0);
	}

	/** Sends the open comment dialog and checks that it closes and the server got the comment, with or without image. */
	private void sendAndCheck(ActivityComment comments, String text, int hasImage) throws Exception {
		click(dialogView().findViewById(R.id.btnSend));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dialogView() == null;
			}
		});
		assertEquals(comments.getString(R.string.comment_is_send_wait_for_confirm), toast());
		// A sent comment has no RecordID, so the newest one is the first without one.
		JsonObject sent = app.server.getRow("en", "COMMENT", "");
		assertEquals(text, sent.get("Request").getAsString());
		assertEquals(hasImage, sent.get("HasImage").getAsInt());
	}

	/** The rows of the promotion detail dialog once they are shown. */
	private static List<String> detailTexts() throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View dialog = dialogView();
				return dialog != null && ((RecyclerView) dialog.findViewById(R.id.RecyclerView)).getChildCount() > 0;
			}
		});
		return texts(dialogView().findViewById(R.id.RecyclerView));
	}

	/** An offer of FAM-1 with one score; one whose name starts with "Branch" also has a branch and times. */
	private static JsonObject offer(String name) {
		JsonObject offer = new JsonObject();
		offer.addProperty("RecordID", name);
		offer.addProperty("FamilyAccountID", "FAM-1");
		offer.addProperty("OfferName", name);
		offer.add("ItemList", new JsonArray());
		JsonObject score = new JsonObject();
		score.addProperty("Name", "Visit points");
		score.addProperty("Count", 5);
		JsonArray scores = new JsonArray();
		scores.add(score);
		offer.add("ScoreList", scores);
		JsonArray branches = new JsonArray();
		if (name.startsWith("Branch")) {
			branches.add("North branch");
			offer.addProperty("StartTime", "09:00");
		}
		offer.add("BranchList", branches);
		return offer;
	}

	/** Each row of the offer list shows its branch and time lines exactly when its offer has them. */
	private static void assertBranchesAndTimesShown(View list, int branchId, int dateId) {
		for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
			View row = ((ViewGroup) list).getChildAt(i);
			boolean plain = texts(row).get(0).startsWith("Plain");
			assertEquals(!plain, row.findViewById(branchId).isShown());
			assertEquals(!plain, row.findViewById(dateId).isShown());
		}
	}

	/** The colour the view draws at x, y. */
	private static int pixel(View view, int x, int y) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	/** True once Glide has put the row's image in place. */
	private static boolean loaded(View row) {
		return ((ImageView) row.findViewById(R.id.image_item)).getDrawable() instanceof GlideDrawable;
	}
}
