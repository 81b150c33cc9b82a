/*
 * Robolectric tests that start the app through the RunningApp rule against its stub server, often
 * after copying an existing server row with getRow, changing fields and storing it back with
 * putRow. Each test then drives the screens by tapping views found by their text and uses follow
 * to get the activity each tap starts. Results are checked through view texts, started intents,
 * toasts and the like store, with waitFor polling for work that finishes asynchronously. The
 * helpers openItems, row, icon and assertLeafOpens hold the navigation and view lookups that
 * several tests share.
 */
package decom.catalog.item;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import decom.catalog.R;
import decom.catalog.RunningApp;
import decom.catalog.branch.ActivityBranchList;
import decom.catalog.description.ActivityPageDescription;
import decom.catalog.description.ActivityParallelView;
import decom.catalog.description.ActivityTabDimension;
import decom.catalog.itemgroup.ActivityItemGroup;
import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.ItemGroup;
import decom.catalog.order.ActivityOrderDetail;
import decom.catalog.software.ActivitySoftware;
import decom.catalog.transaction.TransactionMyItemLike;
import decom.catalog.util.Constants;
import decom.catalog.widget.DecomRippleImageView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

import static decom.catalog.RunningApp.click;
import static decom.catalog.RunningApp.findText;
import static decom.catalog.RunningApp.follow;
import static decom.catalog.RunningApp.texts;
import static decom.catalog.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The catalog jobs of issue 10, driven from the launcher: the item-group tree, item lists, search, likes, picking
 * items for the order and the way home.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogJobsTest {

	/**
	 * Each test gets a fresh RunningApp; its server rows are edited before app.start so the app
	 * loads the changed data.
	 */
	@Rule
	public RunningApp app = new RunningApp();

	@Test
	public void theGroupTreeGoesDownToItemsBranchesAndSoftwareAndBack() throws Exception {
		// Twelve copies of the Accessories group make the grid longer than the screen. Each copy
		// gets its own colour: i=1 gives 20, formatted "#143040", and i=12 gives 240, formatted
		// "#F03040". Indexes run from 3 to 14. Locale.ROOT keeps the hex digits ASCII.
		for (int i = 1; i <= 12; i++) {
			JsonObject group = app.server.getRow("en", "ITEM_GROUP", "G-ACCESSORIES");
			group.addProperty("RecordID", "G-MORE-" + i);
			group.addProperty("Name", "More " + i);
			group.addProperty("BackgroundColor", String.format(Locale.ROOT, "#%02X3040", i * 20));
			group.addProperty("Indexes", i + 2);
			app.server.putRow("en", "ITEM_GROUP", group);
		}
		ActivityLauncher launcher = app.start("English");
		click(findText(launcher.getWindow().getDecorView(), "Products"));
		ActivityItemGroup groups = follow(launcher, ActivityItemGroup.class);
		View screen = groups.getWindow().getDecorView();
		assertTrue(texts(screen).containsAll(Arrays.asList("Phones", "Accessories")));
		// Album cells scrolled into view again show their own group's colour, whichever cell they reuse.
		GridView grid = (GridView) groups.findViewById(R.id.gridView_ItemGroup);
		// Selecting the last cell scrolls the grid to its end; settle lets layout run before the
		// cells are read.
		grid.setSelection(grid.getCount() - 1);
		RunningApp.settle();
		// Fewer children than items proves some cells are off screen, so the cells checked below
		// include reused ones.
		assertTrue(grid.getChildCount() < grid.getCount());
		// getChildAt counts from the first visible cell, so the adapter position adds
		// getFirstVisiblePosition.
		for (int i = 0; i < grid.getChildCount(); i++) {
			ItemGroup group = (ItemGroup) grid.getItemAtPosition(grid.getFirstVisiblePosition() + i);
			// The expected colour is the group's BackgroundColor parsed and halved in alpha by
			// Constants.adjustAlpha; the group name is the failure message.
			assertEquals(group.Name, Constants.adjustAlpha(Color.parseColor(group.BackgroundColor), 0.5f),
					((ColorDrawable) grid.getChildAt(i).findViewById(R.id.text_title).getBackground()).getColor());
		}
		grid.setSelection(0);
		RunningApp.settle();
		// Tapping a group with children redraws the same activity at the next level, so screen
		// still points at the live view tree.
		click(findText(screen, "Phones"));
		assertTrue(texts(screen).containsAll(Arrays.asList("Smartphones", "Basic phones")));
		assertFalse(texts(screen).contains("Accessories"));

		// The back arrow climbs one level, then leaves the tree at its root.
		click(groups.findViewById(R.id.imageViewBack));
		assertTrue(texts(screen).contains("Accessories"));
		assertFalse(texts(screen).contains("Smartphones"));
		click(findText(screen, "Phones"));
		click(findText(screen, "Smartphones"));
		ActivityItem items = follow(groups, ActivityItem.class);
		assertTrue(texts(items.getWindow().getDecorView()).containsAll(Arrays.asList("Phone X1", "Phone X2")));
		// The search action sits at the end of the action bar, clear of the home icon, and the title shows.
		View search = items.findViewById(R.id.imageViewActionLeft);
		assertEquals(((View) search.getParent()).getWidth(), search.getRight());
		assertTrue(items.findViewById(R.id.actionbar_text_title).getWidth() > 0);

		// Home goes back to the launcher, above which every screen is cleared.
		click(items.findViewById(R.id.imageViewHome));
		// getNextStartedActivity only returns the intent, so the groups activity stays alive and
		// its back arrow can still be tapped below.
		Intent home = shadowOf(items).getNextStartedActivity();
		assertEquals(ActivityLauncher.class.getName(), home.getComponent().getClassName());
		// Exact equality also proves that no other flag is set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
		// The tree still shows the Phones level, so the first back climbs to the root without
		// finishing and the second one finishes.
		click(groups.findViewById(R.id.imageViewBack));
		assertFalse(groups.isFinishing());
		click(groups.findViewById(R.id.imageViewBack));
		assertTrue(groups.isFinishing());

		// The leaves of a branch or software tree open those lists instead of items.
		assertLeafOpens(launcher, "Branches by city", "North", ActivityBranchList.class);
		assertLeafOpens(launcher, "Apps by kind", "Tools", ActivitySoftware.class);
	}

	@Test
	public void anItemListShowsPricesIconsAsPermittedPagesAndOpensDetails() throws Exception {
		// Sixty copies plus Phone B1 give 61 rows in Basic phones, more than one page of 50.
		addBasicPhones(60);
		ActivityLauncher launcher = app.start("English");

		// A guest is denied likes: prices and the cart icon, which asks for a sign-in first.
		ActivityItem items = openItems(launcher, "Phones", "Basic phones");
		View b1 = row(items, "Phone B1");
		assertEquals(View.VISIBLE, b1.findViewById(R.id.feeDiscount).getVisibility());
		assertEquals(View.GONE, b1.findViewById(R.id.image_like).getVisibility());
		assertEquals(View.VISIBLE, b1.findViewById(R.id.image_order).getVisibility());
		items.finish();

		// A customer sees the cart and like icons, drawn with the company's own icons.
		RunningApp.signIn(launcher, "demo", "demo123");
		final ActivityItem list = openItems(launcher, "Phones", "Basic phones");
		// Icons arrive asynchronously; the wait ends when both bitmaps report a width of 96.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View row = row(list, "Phone B1");
				return icon(row, R.id.image_like).getWidth() == 96 && icon(row, R.id.image_order).getWidth() == 96;
			}
		});
		assertEquals(View.VISIBLE, row(list, "Phone B1").findViewById(R.id.image_order).getVisibility());

		// Details by content: one description opens the page; nothing to show gives a message.
		click(findText(list.getWindow().getDecorView(), "Phone B1"));
		// Phone B1 has one description, so the page is opened with TabType "OneTab".
		Intent page = shadowOf(list).getNextStartedActivity();
		assertEquals(ActivityPageDescription.class.getName(), page.getComponent().getClassName());
		assertEquals("OneTab", page.getStringExtra("TabType"));
		click(findText(list.getWindow().getDecorView(), "Basic phone 01"));
		// A null intent means the tap on an item without content started nothing.
		assertNull(shadowOf(list).getNextStartedActivity());
		assertNotNull(findText(ShadowToast.getLatestToast().getView(), list.getString(R.string.no_info_avalable)));

		// Pages of 50 follow as the list scrolls; the fab switches to two columns.
		final RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recyclerView_ItemGroup);
		// Only the first page of 50 out of 61 is loaded before any scroll.
		assertEquals(50, recycler.getAdapter().getItemCount());
		recycler.scrollBy(0, 20000);
		// After scrolling, the list holds 61 rows: Phone B1 plus the 60 copies.
		assertEquals(61, recycler.getAdapter().getItemCount());
		click(list.findViewById(R.id.fab));
		// The switch to two columns is awaited; the count stays 61, so the change of layout
		// neither drops nor reloads rows.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount() == 2;
			}
		});
		assertEquals(61, recycler.getAdapter().getItemCount());

		// Tabbed items open the tabs, others the parallax page.
		ActivityItem smart = openItems(launcher, "Phones", "Smartphones");
		click(findText(smart.getWindow().getDecorView(), "Phone X1"));
		assertEquals(ActivityTabDimension.class.getName(), shadowOf(smart).getNextStartedActivity().getComponent().getClassName());
		click(findText(smart.getWindow().getDecorView(), "Phone X2"));
		assertEquals(ActivityParallelView.class.getName(), shadowOf(smart).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchListsTheItemsWhoseNameOrCodeMatchesAsTheTextChanges() throws Exception {
		// The same 60 copies, so a search on their code prefix spans more than one page.
		addBasicPhones(60);
		ActivityLauncher launcher = app.start("English");
		click(findText(launcher.getWindow().getDecorView(), "Products"));
		ActivityItemGroup groups = follow(launcher, ActivityItemGroup.class);
		click(groups.findViewById(R.id.imageViewActionLeft));
		assertEquals(ActivitySearchItem.class.getName(), shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
		click(findText(groups.getWindow().getDecorView(), "Phones"));
		click(findText(groups.getWindow().getDecorView(), "Basic phones"));
		ActivityItem items = follow(groups, ActivityItem.class);
		click(items.findViewById(R.id.imageViewActionLeft));
		ActivitySearchItem search = follow(items, ActivitySearchItem.class);
		RecyclerView recycler = (RecyclerView) search.findViewById(R.id.recyclerView_ItemGroup);
		TextView text = (TextView) search.findViewById(R.id.search_expanded_edit_text);
		// Before any text is typed, search shows the first page of 50.
		assertEquals(50, recycler.getAdapter().getItemCount());

		// "x" leaves two rows, one showing "Phone X1" and one showing the code "X2-256", so names
		// and codes both match regardless of case.
		text.setText("x");
		RunningApp.settle();
		assertEquals(2, recycler.getAdapter().getItemCount());
		assertTrue(texts(recycler).containsAll(Arrays.asList("Phone X1", "X2-256")));
		// "bp-" matches the codes BP-01 to BP-60; after scrolling, all 60 are listed.
		text.setText("bp-");
		RunningApp.settle();
		recycler.scrollBy(0, 20000);
		assertEquals(60, recycler.getAdapter().getItemCount());

		// Clearing the text starts over from the first page of every item.
		text.setText("");
		RunningApp.settle();
		assertEquals(50, recycler.getAdapter().getItemCount());
		recycler.scrollBy(0, 20000);
		// 65 is more than the 61 rows of Basic phones, so the empty search covers items of other
		// groups too.
		assertEquals(65, recycler.getAdapter().getItemCount());

		// The back button of the search bar finishes the activity.
		click(search.findViewById(R.id.btn_imageBack));
		assertTrue(search.isFinishing());
	}

	@Test
	public void aLikeIsSentStoredAndShownAndTakenBack() throws Exception {
		ActivityLauncher launcher = app.start("English");
		RunningApp.signIn(launcher, "demo", "demo123");
		click(findText(launcher.getWindow().getDecorView(), "New arrivals"));
		final ActivityItem items = follow(launcher, ActivityItem.class);
		// Opened on the item list to query the stored likes directly rather than through the
		// screen.
		final TransactionMyItemLike likes = new TransactionMyItemLike(items);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return icon(row(items, "Smart watch"), R.id.image_like).getWidth() == 96;
			}
		});
		// The not-liked bitmap is kept so that later checks can compare by identity: a like shows
		// a different bitmap and an unlike brings back this same object.
		final Bitmap notLiked = icon(row(items, "Smart watch"), R.id.image_like);

		click(row(items, "Smart watch").findViewById(R.id.image_like));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return likes.isItemExists("I-WATCH") && icon(row(items, "Smart watch"), R.id.image_like) != notLiked;
			}
		});
		// Only I-WATCH is stored for the signed-in user, and the earbuds row keeps the not-liked
		// bitmap, so only the tapped row changes.
		assertEquals(Arrays.asList("I-WATCH"), likes.getListItemIdLike(Constants.CurrentUser.RecordID));
		assertEquals(notLiked, icon(row(items, "Wireless earbuds"), R.id.image_like));

		// A second tap on the same icon removes the like from the store and restores the original
		// bitmap.
		click(row(items, "Smart watch").findViewById(R.id.image_like));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !likes.isItemExists("I-WATCH") && icon(row(items, "Smart watch"), R.id.image_like) == notLiked;
			}
		});
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void theCartsToolbarPicksFavouriteSpecialOrAnyItemForTheOrder() throws Exception {
		ActivityLauncher launcher = app.start("English");
		RunningApp.signIn(launcher, "demo", "demo123");
		click(findText(launcher.getWindow().getDecorView(), "My cart"));
		ActivityOrderDetail cart = follow(launcher, ActivityOrderDetail.class);

		// The right toolbar text opens search with the Filter extra "Spatial"; it lists one item,
		// whose CustomTextView is shown.
		click(cart.findViewById(R.id.toolbarTextRight));
		ActivitySearchItem special = follow(cart, ActivitySearchItem.class);
		assertEquals("Spatial", special.getIntent().getStringExtra("Filter"));
		assertEquals(1, ((RecyclerView) special.findViewById(R.id.recyclerView_ItemGroup)).getAdapter().getItemCount());
		assertEquals(View.VISIBLE, row(special, "Phone X1").findViewById(R.id.CustomTextView).getVisibility());

		// Every orderable item; a like here is kept for the favourites, a tap opens the quantity dialog.
		click(cart.findViewById(R.id.imageViewActionLeft));
		ActivitySearchItem all = follow(cart, ActivitySearchItem.class);
		// The left action lists five orderable items.
		assertEquals(5, ((RecyclerView) all.findViewById(R.id.recyclerView_ItemGroup)).getAdapter().getItemCount());
		final TransactionMyItemLike likes = new TransactionMyItemLike(all);
		// A like placed from the all-items list is awaited in the store, because the favourites
		// list below depends on it.
		click(row(all, "Phone X1").findViewById(R.id.image_like));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return likes.isItemExists("I-PHONE-X1");
			}
		});
		click(findText(all.getWindow().getDecorView(), "Phone B1"));
		// Tapping a row opens a dialog that shows the item's name instead of starting a new
		// screen.
		assertNotNull(findText(RunningApp.dialogView(), "Phone B1"));
		all.finish();

		// The centre toolbar text opens the favourites; its first texts are the liked Phone X1 and
		// its code X1-128.
		click(cart.findViewById(R.id.toolbarTextCenter));
		final ActivitySearchItem favourites = follow(cart, ActivitySearchItem.class);
		final RecyclerView list = (RecyclerView) favourites.findViewById(R.id.recyclerView_ItemGroup);
		assertEquals(Arrays.asList("Phone X1", "X1-128"), texts(list).subList(0, 2));
		// Unliking the only favourite empties the list once the change is applied.
		click(row(favourites, "Phone X1").findViewById(R.id.image_like));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getItemCount() == 0;
			}
		});
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void withoutTheOrderModuleTheHomeScreenHasNoCartTile() throws Exception {
		ActivityLauncher launcher = app.start("English");
		assertNotNull(findText(launcher.getWindow().getDecorView(), "My cart"));
		// Order is switched off on the shared CurrentLanguage; the cart tile stays until the home
		// screen is built again.
		Constants.CurrentLanguage.Order = 0;
		// Signing in builds the home screen again.
		RunningApp.signIn(launcher, "demo", "demo123");
		// "Comments" being present shows the rebuilt screen has tiles, so the missing "My cart" is
		// not just an empty screen.
		assertNotNull(findText(launcher.getWindow().getDecorView(), "Comments"));
		assertNull(findText(launcher.getWindow().getDecorView(), "My cart"));
	}

	/** Adds that many items without content to the group Basic phones, after Phone B1. */
	private void addBasicPhones(int count) {
		// Each copy of Phone B1 keeps its group. For example, i=7 gives I-BASIC-07, "Basic phone
		// 07", BP-07 and Indexes 8; the %02d padding keeps the numbers two digits wide up to 99.
		for (int i = 1; i <= count; i++) {
			JsonObject item = app.server.getRow("en", "ITEM", "I-PHONE-B1");
			String number = String.format(Locale.ROOT, "%02d", i);
			item.addProperty("RecordID", "I-BASIC-" + number);
			item.addProperty("Name", "Basic phone " + number);
			item.addProperty("Code", "BP-" + number);
			item.addProperty("Indexes", i + 1);
			app.server.putRow("en", "ITEM", item);
		}
	}

	/** Taps Products on the home screen, then the groups down to the leaf, and returns its item list. */
	private static ActivityItem openItems(ActivityLauncher launcher, String... groupNames) throws Exception {
		click(findText(launcher.getWindow().getDecorView(), "Products"));
		ActivityItemGroup groups = follow(launcher, ActivityItemGroup.class);
		// Every tap redraws the same groups activity one level down, so the path is followed
		// without new activities.
		for (String name : groupNames)
			click(findText(groups.getWindow().getDecorView(), name));
		// The last name must be a leaf, whose tap starts the item list.
		return follow(groups, ActivityItem.class);
	}

	/** The row of the item list showing that item name. */
	private static View row(Activity screen, String name) {
		View list = screen.findViewById(R.id.recyclerView_ItemGroup);
		View view = findText(list, name);
		// The loop climbs from the matching text view up to the list's direct child, which is the
		// row.
		while (view.getParent() != list)
			view = (View) view.getParent();
		return view;
	}

	/** The bitmap an icon of the row shows. */
	private static Bitmap icon(View row, int id) {
		// The icon must be a DecomRippleImageView whose inner ImageView holds a BitmapDrawable;
		// the like tests compare the returned bitmap by identity.
		Drawable drawable = ((DecomRippleImageView) row.findViewById(id)).getImageView().getDrawable();
		return ((BitmapDrawable) drawable).getBitmap();
	}

	/** Opens the slide menu's tree of that name and taps the leaf group. */
	private static void assertLeafOpens(ActivityLauncher launcher, String tree, String leaf, Class<?> screen) throws Exception {
		// The home icon opens the slide menu, and the trees are looked up in the first child of
		// menu_layout.
		click(launcher.findViewById(R.id.imageViewHome));
		click(findText(((ViewGroup) launcher.findViewById(R.id.menu_layout)).getChildAt(0), tree));
		ActivityItemGroup groups = follow(launcher, ActivityItemGroup.class);
		click(findText(groups.getWindow().getDecorView(), leaf));
		Intent intent = shadowOf(groups).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The leaf's list is opened with IsHierarchy set to 1 and with the tapped group passed as
		// ItemGroup.
		assertEquals(1, intent.getIntExtra("IsHierarchy", 0));
		assertEquals(leaf, ((ItemGroup) intent.getSerializableExtra("ItemGroup")).Name);
	}
}
