package decom.catalog.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import decom.catalog.R;
import decom.catalog.RunningApp;
import decom.catalog.feature.ActivityFeature;
import decom.catalog.feature.AdapterFeatureShopped;
import decom.catalog.item.ActivityItem;
import decom.catalog.itemgroup.ActivityItemGroup;
import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.FeatureOrderDetail;
import decom.catalog.model.MyOrderDetail;
import decom.catalog.model.Order;
import decom.catalog.transaction.TransactionFeatureOrderDetail;
import decom.catalog.transaction.TransactionItem;
import decom.catalog.transaction.TransactionMyOrderDetail;
import decom.catalog.transaction.TransactionOrder;
import decom.catalog.transaction.TransactionSetting;
import decom.catalog.util.Constants;
import decom.catalog.widget.DecomRippleImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static decom.catalog.RunningApp.click;
import static decom.catalog.RunningApp.dialogView;
import static decom.catalog.RunningApp.findText;
import static decom.catalog.RunningApp.follow;
import static decom.catalog.RunningApp.idle;
import static decom.catalog.RunningApp.settle;
import static decom.catalog.RunningApp.signIn;
import static decom.catalog.RunningApp.texts;
import static decom.catalog.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static decom.catalog.RunningApp.toast;

/** The ordering jobs, signed in as the demo user: cart lines, items with features, the cart and my purchases. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	@Rule
	public RunningApp app = new RunningApp();

	/** J23 with its checks: a line added, held to MaxQuantity, edited within and past the order's amount limit, deleted. */
	@Test
	public void quantityDialogAddsEditsAndDeletesALine() throws Exception {
		JsonObject setting = app.server.getRow("en", "SETTING", "SET-EN");
		setting.addProperty("MaxOrderAmount", 6000);
		app.server.putRow("en", "SETTING", setting);
		JsonObject x2 = app.server.getRow("en", "ITEM", "I-PHONE-X2");
		x2.addProperty("MaxQuantity", 0);
		app.server.putRow("en", "ITEM", x2);
		ActivityItem items = itemList("Phones", "Smartphones");
		View list = items.findViewById(R.id.recyclerView_ItemGroup);

		View dialog = openDialog(list, "Phone X1");
		assertEquals("1", quantity(dialog).getText().toString());
		quantity(dialog).setText("2");
		assertEquals("2,400 Rial", ((TextView) dialog.findViewById(R.id.textViewTotal)).getText().toString());
		click(dialog.findViewById(R.id.btnSave));
		Order order = new TransactionOrder(items).getNewOrder(Constants.CurrentUser.RecordID);
		assertEquals("Android", order.Description);
		MyOrderDetail x1 = new TransactionMyOrderDetail(items).getOrderDetail(order.RecordID, "I-PHONE-X1");
		assertEquals(2, x1.Quantity, 0);
		assertEquals(1200, x1.TotalAmount, 0);
		assertEquals(R.drawable.ic_shopped, icon(list, "Phone X1"));

		// Phone X2 has no MaxQuantity here: 1200 is over the limit of 1000, which the label names.
		dialog = openDialog(list, "Phone X2");
		quantity(dialog).setText("1200");
		assertEquals("At most 1000.0 pcs allowed.", ReflectionHelpers.getField(quantity(dialog), "floatingLabelText"));
		quantity(dialog).setText("1");
		click(dialog.findViewById(R.id.btnSave));
		assertNotNull(new TransactionMyOrderDetail(items).getOrderDetail(order.RecordID, "I-PHONE-X2"));

		// Edit mode: 6 is over the item's MaxQuantity 5, 0 and a text are no quantity, 3 makes 3 600 + 1 550 <= 6 000.
		dialog = openDialog(list, "Phone X1");
		assertEquals("Edit", ((TextView) dialog.findViewById(R.id.btnSave)).getText().toString());
		assertEquals("2", quantity(dialog).getText().toString());
		quantity(dialog).setText("6");
		assertFalse(dialog.findViewById(R.id.btnSave).isEnabled());
		for (String wrong : new String[]{"0", "x"}) {
			quantity(dialog).setText(wrong);
			click(dialog.findViewById(R.id.btnSave));
			assertNotNull(dialogView());
		}
		quantity(dialog).setText("3");
		click(dialog.findViewById(R.id.btnSave));
		assertEquals(3, new TransactionMyOrderDetail(items).getOrderDetail(order.RecordID, "I-PHONE-X1").Quantity, 0);
		// 4 would make 4 800 + 1 550 > 6 000.
		dialog = openDialog(list, "Phone X1");
		quantity(dialog).setText("4");
		click(dialog.findViewById(R.id.btnSave));
		assertTrue(toast().startsWith(items.getString(R.string.error_max_order)));
		assertEquals(3, new TransactionMyOrderDetail(items).getOrderDetail(order.RecordID, "I-PHONE-X1").Quantity, 0);

		dialog = openDialog(list, "Phone X1");
		click(dialog.findViewById(R.id.btnDelete));
		assertNull(new TransactionMyOrderDetail(items).getOrderDetail(order.RecordID, "I-PHONE-X1"));
		assertEquals(R.drawable.ic_shopping, icon(list, "Phone X1"));
	}

	/**
	 * J24 and the sending of J25 with features: lines priced by the item's formula a*b+c and saved with their feature
	 * rows, kept apart from another account's line of the item, edited and deleted from the cart, and sent with the
	 * features of every line; a decimal count, a choice open while the app is left, a screen left during the save,
	 * and formulas of one letter, with a power and with none.
	 */
	@Test
	public void featureOrder() throws Exception {
		JsonObject setting = app.server.getRow("en", "SETTING", "SET-EN");
		setting.addProperty("HasFeature", 1);
		app.server.putRow("en", "SETTING", setting);
		JsonObject count = app.server.getRow("en", "FEATURE_ORDER", "FO-CASE-COUNT");
		count.addProperty("InputType", "DOUBLE");
		app.server.putRow("en", "FEATURE_ORDER", count);
		ActivityItem items = itemList("Accessories");
		View list = items.findViewById(R.id.recyclerView_ItemGroup);
		saveFeatures(items, list, "Fast charger", "0 Rial");
		View view = openFeatures(items, list, "Phone case", "20 Rial");
		click(findText(view, "Size : "));
		click(findText(dialogView(), "Large"));
		click(findText(view, "Colour : "));
		click(((ViewGroup) dialogView().findViewById(R.id.linear_feature_selective)).getChildAt(1));
		// A lone point typed first counts as zero: 25 * 0 + 2.
		((TextView) view.findViewById(R.id.editText_Feature_View)).setText(".");
		settle();
		assertNotNull(findText(view, "2 Rial"));
		((TextView) view.findViewById(R.id.editText_Feature_View)).setText("3");
		settle();
		assertNotNull(findText(view, "77 Rial"));
		click(findText(view, "Save"));
		Order order = new TransactionOrder(items).getNewOrder(Constants.CurrentUser.RecordID);
		MyOrderDetail line = new TransactionMyOrderDetail(items).getOrderDetail(order.RecordID, "I-CASE");
		assertEquals(-999, line.Quantity, 0);
		assertEquals(77, line.TotalAmount, 0);
		assertEquals("[Large, feature-pattern-dots, 3, False, #1E88E5]", keys(items, line.RecordID));

		// Another account's cart on this device gets its own rows of the same features.
		Intent other = new Intent(items, ActivityFeature.class);
		other.putExtra("Item", new TransactionItem(items).getItemByRecordID("I-CASE"));
		other.putExtra("Setting", new TransactionSetting(items).getSetting());
		other.putExtra("OrderID", "order-of-another-account");
		ActivityController<ActivityFeature> feature = Robolectric.buildActivity(ActivityFeature.class, other).setup();
		final View otherView = feature.get().getWindow().getDecorView();
		waitFor(() -> findText(otherView, "20 Rial") != null);
		// Home and back with a choice open: the saved state, the choice's FeatureOrder in it, goes into a parcel.
		click(findText(otherView, "Size : "));
		Bundle state = new Bundle();
		feature.pause().saveInstanceState(state).stop().restart().resume();
		Parcel.obtain().writeBundle(state);
		click(findText(dialogView(), "Standard"));
		// Saved, then back before the save's 450 ms delay ends.
		findText(otherView, "Save").performClick();
		feature.get().onBackPressed();
		feature.pause().stop().destroy();
		settle();
		assertEquals("[Large, feature-pattern-dots, 3, False, #1E88E5]", keys(items, line.RecordID));

		View cart = openCart(items);
		assertEquals(Arrays.asList("Phone case", "77 Rial", "Fast charger", "0 Rial", "77 Rial", "Send order"), cartTexts(cart));
		click(findText(cart, "Phone case"));
		assertEquals("3", ((TextView) cart.findViewById(R.id.editText_Feature_View)).getText().toString());
		((TextView) cart.findViewById(R.id.editText_Feature_View)).setText("1");
		settle();
		click(findText(cart, "Save"));
		assertEquals(Arrays.asList("Phone case", "27 Rial", "Fast charger", "0 Rial", "27 Rial", "Send order"), cartTexts(cart));
		assertEquals("[Large, feature-pattern-dots, 1, False, #1E88E5]", keys(items, line.RecordID));
		click(findText(cart, "Phone case"));
		click(findText(cart, "Delete"));
		assertEquals(Arrays.asList("Fast charger", "0 Rial", "Send order"), cartTexts(cart));
		assertEquals("[]", keys(items, line.RecordID));

		saveFeatures(items, list, "Phone case", "20 Rial");
		line = new TransactionMyOrderDetail(items).getOrderDetail(order.RecordID, "I-CASE");
		final View sent = openCart(items);
		click(findText(sent, "Send order"));
		waitFor(() -> findText(sent, "Phone case") == null);
		assertEquals("Order sent.", toast());
		assertEquals(5, app.server.getRow("en", "ORDER_DETAIL", line.RecordID).getAsJsonArray("FeatureList").size());
		assertEquals("[]", keys(items, line.RecordID));

		// The formula of the first feature row prices the case: one letter, a group with a letter squared, none at all.
		String[][] prices = {{"b", "1 Rial"}, {"2*(a*a+b)", "802 Rial"}, {"", "0 Rial"}};
		for (String[] price : prices) {
			JsonObject size = app.server.getRow("en", "FEATURE_ORDER", "FO-CASE-SIZE");
			size.addProperty("Formula", price[0]);
			app.server.putRow("en", "FEATURE_ORDER", size);
			other.putExtra("OrderID", "order-priced-by-" + price[0]);
			final View priced = Robolectric.buildActivity(ActivityFeature.class, other).setup().get().getWindow().getDecorView();
			waitFor(() -> findText(priced, "Size : ") != null);
			settle();
			assertNotNull(price[0], findText(priced, price[1]));
		}
	}

	/**
	 * J25: the cart's lines and total, a line edited there, the order sent with Order_SaveOrder after an Error# answer;
	 * a cart of more than a page, sent as it is left.
	 */
	@Test
	public void cartSendsTheOrder() throws Exception {
		ActivityItem items = itemList("Phones", "Smartphones");
		View list = items.findViewById(R.id.recyclerView_ItemGroup);
		click(openDialog(list, "Phone X1").findViewById(R.id.btnSave));
		final View cart = openCart(items);
		assertEquals(Arrays.asList("Phone X1", "Quantity: 1", "1,200 Rial", "1,200 Rial", "Send order"), cartTexts(cart));
		click(findText(cart, "Phone X1"));
		quantity(dialogView()).setText("3");
		click(dialogView().findViewById(R.id.btnSave));
		List<String> lines = Arrays.asList("Phone X1", "Quantity: 3", "1,200 Rial", "3,600 Rial", "Send order");
		assertEquals(lines, cartTexts(cart));

		JsonObject x1 = app.server.getRow("en", "ITEM", "I-PHONE-X1");
		app.server.deleteRow("en", "ITEM", "I-PHONE-X1");
		click(findText(cart, "Send order"));
		waitFor(() -> findText(cart, "Send order") != null);
		assertEquals("Unknown item I-PHONE-X1", toast());
		assertEquals(lines, cartTexts(cart));
		app.server.putRow("en", "ITEM", x1);
		Order order = new TransactionOrder(items).getNewOrder(Constants.CurrentUser.RecordID);
		click(findText(cart, "Send order"));
		waitFor(() -> findText(cart, "Phone X1") == null);
		assertEquals("Order sent.", toast());
		assertEquals(3600, app.server.getRow("en", "ORDER", order.RecordID).get("TotalAmount").getAsDouble(), 0);
		assertNull(new TransactionOrder(items).getNewOrder(Constants.CurrentUser.RecordID).RecordID);
		assertFalse(new TransactionMyOrderDetail(items).isOrderExists(order.RecordID));

		// More than a page of lines: the total counts them all, on opening and after an edit; the cart is left before
		// the answer, which still clears the order.
		click(openDialog(list, "Phone X1").findViewById(R.id.btnSave));
		final Order big = new TransactionOrder(items).getNewOrder(Constants.CurrentUser.RecordID);
		for (int i = 0; i < 55; i++) {
			MyOrderDetail line = new MyOrderDetail();
			line.RecordID = "LINE-" + i;
			line.OrderID = big.RecordID;
			line.ItemID = "I-PHONE-X2";
			line.Quantity = 1;
			line.TotalAmount = 1550;
			new TransactionMyOrderDetail(items).insertOrderDetail(line);
		}
		click(items.findViewById(R.id.imageViewAction3));
		ActivityController<ActivityOrderDetail> left = Robolectric.buildActivity(ActivityOrderDetail.class, shadowOf(items).getNextStartedActivity()).setup();
		View bigCart = left.get().getWindow().getDecorView();
		assertEquals("86,450 Rial", ((TextView) bigCart.findViewById(R.id.textView_totalAmount)).getText().toString());
		click(findText(bigCart, "Phone X1"));
		quantity(dialogView()).setText("2");
		click(dialogView().findViewById(R.id.btnSave));
		synchronized (app.server) {
			click(findText(bigCart, "Send order"));
			left.pause().stop().destroy();
		}
		waitFor(() -> !new TransactionMyOrderDetail(items).isOrderExists(big.RecordID));
		assertEquals(87650, app.server.getRow("en", "ORDER", big.RecordID).get("TotalAmount").getAsDouble(), 0);
	}

	/** J26 from the MyOrder launcher item: an empty order is not sent; my purchases, a sent order's lines and features. */
	@Test
	public void myPurchases() throws Exception {
		for (int i = 0; i < 55; i++) {
			JsonObject line = app.server.getRow("en", "ORDER_DETAIL", "OD-2");
			line.addProperty("RecordID", "OD-MORE-" + i);
			app.server.putRow("en", "ORDER_DETAIL", line);
		}
		JsonObject pictured = app.server.getRow("en", "ORDER_DETAIL", "OD-3");
		pictured.addProperty("RecordID", "OD-4");
		pictured.addProperty("ItemID", "I-CHARGER");
		for (JsonElement feature : pictured.getAsJsonArray("FeatureList")) {
			feature.getAsJsonObject().addProperty("InputType", "IMAGE");
			feature.getAsJsonObject().getAsJsonArray("Values").set(0, new JsonPrimitive("feature-pattern-dots"));
		}
		// Both lines of that order are out of stock, and the charger's name has its own colour.
		pictured.addProperty("NoInventory", 1);
		app.server.putRow("en", "ORDER_DETAIL", pictured);
		JsonObject cased = app.server.getRow("en", "ORDER_DETAIL", "OD-3");
		cased.addProperty("NoInventory", 1);
		app.server.putRow("en", "ORDER_DETAIL", cased);
		JsonObject charger = app.server.getRow("en", "ITEM", "I-CHARGER");
		charger.addProperty("NameColor", "#1B5E20");
		app.server.putRow("en", "ITEM", charger);
		ActivityLauncher launcher = app.start("English");
		signIn(launcher, "demo", "demo123");
		View home = launcher.getWindow().getDecorView();
		GridView grid = (GridView) home.findViewById(R.id.gridView);
		grid.setSelection(grid.getCount() - 1);
		settle();
		click(findText(home, "My cart"));
		ActivityOrderDetail cartActivity = follow(launcher, ActivityOrderDetail.class);
		assertEquals("icon-logo", cartActivity.getIntent().getStringExtra("HomeImage"));
		View cart = cartActivity.getWindow().getDecorView();
		click(findText(cart, "Send order"));
		assertEquals("The order has no items.", toast());

		click(findText(cart, "My purchases"));
		ActivityOrderDetail purchases = follow(cartActivity, ActivityOrderDetail.class);
		final View view = purchases.getWindow().getDecorView();
		waitFor(() -> findText(view, "order_2024/05/20") != null);
		List<String> orders = Arrays.asList("order_2024/05/20", "2024/05/20 18:05", "22 Rial", "Not confirmed",
				"order_2024/05/01", "2024/05/01 10:30", "1,260 Rial", "Confirmed");
		assertEquals(orders, cartTexts(view));
		click(findText(view, "order_2024/05/20"));
		assertEquals(Arrays.asList("Phone case", "22 Rial", "Out of stock", "Fast charger", "22 Rial", "Out of stock"), cartTexts(view));
		// Each badge is filled with its own item's name colour.
		RecyclerView shopped = (RecyclerView) view.findViewById(R.id.recyclerView_feature_shopped);
		assertEquals(0xFF0D47A1, badgeColor(shopped.getChildAt(0)));
		assertEquals(0xFF1B5E20, badgeColor(shopped.getChildAt(1)));
		click(findText(view, "Phone case"));
		assertTrue(cartTexts(view).containsAll(Arrays.asList("Size", "Colour")));
		// The other line's pictures come in the rows the text and the colour swatch leave, untinted.
		click(findText(view, "Phone case"));
		click(findText(view, "Fast charger"));
		ViewGroup features = (ViewGroup) view.findViewById(R.id.recyclerView_feature_shopped);
		int pictures = 0;
		for (int i = 0; i < features.getChildCount(); i++) {
			ImageView picture = (ImageView) features.getChildAt(i).findViewById(R.id.ImageView_Feature_View);
			if (picture != null && picture.getVisibility() == View.VISIBLE) {
				pictures++;
				assertNull(picture.getColorFilter());
			}
		}
		assertEquals(2, pictures);
		purchases.onBackPressed();
		settle();
		assertEquals(orders, cartTexts(view));

		// Lines come in pages of 50; a second quick tap comes before the first one's screen is shown.
		((ListView) view.findViewById(R.id.listViewOrder)).performItemClick(null, 1, 1);
		click(findText(view, "order_2024/05/01"));
		RecyclerView lines = (RecyclerView) view.findViewById(R.id.recyclerView_feature_shopped);
		assertEquals(50, lines.getAdapter().getItemCount());
		lines.scrollBy(0, 100000);
		settle();
		lines.scrollBy(0, 100000);
		settle();
		assertEquals(57, lines.getAdapter().getItemCount());
		assertEquals(57, ((AdapterFeatureShopped) lines.getAdapter()).getParentItemList().size());
	}

	private static View openCart(ActivityItem items) throws Exception {
		click(items.findViewById(R.id.imageViewAction3));
		return follow(items, ActivityOrderDetail.class).getWindow().getDecorView();
	}

	/** The texts of the cart, below its action bar and toolbar. */
	private static List<String> cartTexts(View cart) {
		return texts(cart.findViewById(R.id.linearOrder));
	}

	/** The fill colour of a line's out-of-stock badge. */
	private static int badgeColor(View line) {
		return ((GradientDrawable) line.findViewById(R.id.text_Result).getBackground()).getColor().getDefaultColor();
	}

	/** The chosen keys of the feature rows of an order line. */
	private static String keys(Context context, String lineId) {
		List<String> keys = new ArrayList<>();
		for (FeatureOrderDetail feature : new TransactionFeatureOrderDetail(context).selectOrderDetailListBy(lineId))
			keys.add(feature.Key);
		return keys.toString();
	}

	private static View openFeatures(ActivityItem items, View list, String name, final String price) throws Exception {
		click(row(list, name).findViewById(R.id.image_order));
		final View view = follow(items, ActivityFeature.class).getWindow().getDecorView();
		waitFor(() -> findText(view, price) != null);
		return view;
	}

	private static void saveFeatures(ActivityItem items, View list, String name, String price) throws Exception {
		click(findText(openFeatures(items, list, name, price), "Save"));
	}

	/** Starts, signs in, opens Products and walks down the groups to an item list. */
	private ActivityItem itemList(String... groups) throws Exception {
		ActivityLauncher launcher = app.start("English");
		signIn(launcher, "demo", "demo123");
		click(findText(launcher.getWindow().getDecorView(), "Products"));
		ActivityItemGroup itemGroup = follow(launcher, ActivityItemGroup.class);
		for (String group : groups)
			click(findText(itemGroup.getWindow().getDecorView(), group));
		return follow(itemGroup, ActivityItem.class);
	}

	/** The row of the item list showing that name, scrolled to. */
	private static View row(View list, String name) throws Exception {
		RecyclerView rows = (RecyclerView) list;
		for (int position = 0; position < rows.getAdapter().getItemCount(); position++) {
			rows.scrollToPosition(position);
			idle();
			for (int i = 0; i < rows.getChildCount(); i++)
				if (findText(rows.getChildAt(i), name) != null)
					return rows.getChildAt(i);
		}
		throw new AssertionError("no row " + name);
	}

	private static View openDialog(View list, String name) throws Exception {
		click(row(list, name).findViewById(R.id.image_order));
		return dialogView();
	}

	private static int icon(View list, String name) throws Exception {
		DecomRippleImageView order = (DecomRippleImageView) row(list, name).findViewById(R.id.image_order);
		return shadowOf(order.getImageView().getDrawable()).getCreatedFromResId();
	}

	private static TextView quantity(View dialog) {
		return (TextView) dialog.findViewById(R.id.editTextQuantity);
	}

}
