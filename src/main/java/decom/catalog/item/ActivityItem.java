/*
 * Lists the items of one item group, or of one launcher entry, in a RecyclerView. Items are read
 * from local database transactions in pages of 50, and the next page is appended as the user
 * scrolls near the end. The group, launcher entry and home image come from the Intent, and
 * permission lists are read once before the first page. The adapter calls back through
 * ItemListener for taps, likes and order requests: taps open a detail screen, likes go to the
 * server and are mirrored locally when the reply arrives, and orders go to a feature screen or an
 * order dialog. A floating button switches between one and two columns by rebuilding the adapter
 * and swapping the layout manager after a fade.
 */
package decom.catalog.item;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import decom.catalog.R;
import decom.catalog.description.ActivityPageDescription;
import decom.catalog.description.ActivityParallelView;
import decom.catalog.description.ActivityTabDimension;
import decom.catalog.feature.ActivityFeature;
import decom.catalog.launcher.ActivityBase;
import decom.catalog.model.Item;
import decom.catalog.model.ItemGroup;
import decom.catalog.model.LauncherItem;
import decom.catalog.model.Order;
import decom.catalog.order.FragmentOrderDialog;
import decom.catalog.order.OrderListener;
import decom.catalog.transaction.ServerTransaction;
import decom.catalog.transaction.TransactionItem;
import decom.catalog.transaction.TransactionItemDimension;
import decom.catalog.transaction.TransactionMedia;
import decom.catalog.transaction.TransactionMyItemLike;
import decom.catalog.transaction.TransactionMyOrderDetail;
import decom.catalog.transaction.TransactionOrder;
import decom.catalog.util.Constants;
import decom.catalog.widget.DecomActionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ActivityItem extends ActivityBase implements ItemListener, OrderListener {
    private static final int REQUEST_CODE = 1;
    /**
     * Page size: each getList call asks for at most 50 rows starting at from, and a page shorter
     * than 50 marks the end of the list.
     */
    private final int seed = 50;
    private FragmentOrderDialog orderDialog;
    private FrameLayout frameLayout;
    private RecyclerView recyclerView;
    private FloatingActionButton fab;
    /**
     * Offset of the next page: 0 before the first load, then set to the adapter's current item
     * count before each later load.
     */
    private int from;
    /**
     * Either 1 or 2; passed to every adapter built here and read by applyRotation to pick the grid
     * span.
     */
    private int numColumns = 1;
    private TransactionMedia dbMedia;
    private TransactionOrder dbOrder;
    private TransactionItemDimension dbDimen;
    private TransactionMyItemLike dbItemLike;
    private TransactionMyOrderDetail dbMyOrderDetail;
    private TransactionItem dbItem;
    private ServerTransaction serverTransaction;
    private AdapterRecyclerViewItem adapter;
    private GridLayoutManager layoutManager;
    /**
     * A value of 1 loads items by group ID; any other value, including the default 0 when the
     * extra is absent, loads by launcher ID and also applies group permissions.
     */
    private int IsHierarchy;
    /**
     * Set around each page load so a scroll event arriving mid-load does not start a second one.
     */
    private boolean takeInProgress;
    /**
     * Set once a short page arrives; after that scrolling never loads again.
     */
    private boolean isEndOFList;
    /**
     * Item IDs found in order details, re-read before each adapter build and on resume so the
     * adapter can mark items already ordered.
     */
    private ArrayList<String> myOrder;
    /**
     * Item permission list, computed once in onCreate and passed to every page query.
     */
    private String permissionItemIdList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_layout);
        dbMedia = new TransactionMedia(this);
        dbDimen = new TransactionItemDimension(this);
        dbItemLike = new TransactionMyItemLike(this);
        dbOrder = new TransactionOrder(this);
        serverTransaction = new ServerTransaction();
        dbItem = new TransactionItem(this);
        dbMyOrderDetail = new TransactionMyOrderDetail(this);
        orderDialog = new FragmentOrderDialog();
        actionBar = (DecomActionBar) findViewById(R.id.actionbar);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_ItemGroup);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        frameLayout.setVisibility(View.GONE);
        homeImage = getIntent().getStringExtra("HomeImage");
        parentGroup = (ItemGroup) getIntent().getSerializableExtra("ItemGroup");
        launcherItem = (LauncherItem) getIntent().getSerializableExtra("LauncherItem");
        IsHierarchy = getIntent().getIntExtra("IsHierarchy", 0);
        // Read before checkPermissions and before the first getList, which filters every page with
        // it.
        permissionItemIdList = dbItem.getPermissionsItemID(dbAccountGroup,
                Constants.PermissionType.ITEM.name());
        checkPermissions();
        configActionBar(parentGroup, true, launcherItem.IsOrdering == 1, true);
        // Without a group only the action bar is set up: the button is hidden and no list, scroll
        // listener or adapter is created.
        if (parentGroup == null) {
            fab.setVisibility(View.GONE);
            return;
        } else if (TextUtils.equals(parentGroup.ItemTheme, Constants.ItemTheme.Album.name()) ||
                TextUtils.equals(parentGroup.ItemTheme, Constants.ItemTheme.Slider.name()))
            fab.setVisibility(View.GONE);
        // The Slider theme scrolls sideways in a single row; every other theme gets a one-column
        // vertical grid.
        if (TextUtils.equals(parentGroup.ItemTheme, Constants.ItemTheme.Slider.name()))
            layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        else
            layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        numColumns = 1;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                // Load the next page when scrolling near the end of the list
                if (dy > 0 || dx > 0)
                    if ((pastVisiblesItems + visibleItemCount + 10) > totalItemCount) {
                        if (!takeInProgress && !isEndOFList) {
                            // Skips calls made while the layout has no children yet, when both
                            // counts are 0.
                            if (pastVisiblesItems != 0 || visibleItemCount != 0) {
                                takeInProgress = true;
                                // Example: with 50 rows loaded, first visible 38 and 5 visible, 38
                                // + 5 + 10 = 53 > 50, so from becomes 50 and rows 50 to 99 are
                                // requested.
                                from = totalItemCount;
                                ArrayList<Item> list = getList();
                                adapter.addAll(list);
                                takeInProgress = false;
                                // A page of exactly 50 allows one more attempt, which may come
                                // back empty and then sets the flag.
                                if (list.size() < seed)
                                    isEndOFList = true;
                            }
                        }
                    }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Album and Slider themes have no column toggle; other themes show it, start loading the
        // like, not-like and order icons, and color the button from the setting's toast colors.
        if (TextUtils.equals(parentGroup.ItemTheme, Constants.ItemTheme.Album.name()) ||
                TextUtils.equals(parentGroup.ItemTheme, Constants.ItemTheme.Slider.name())) {
            fab.setVisibility(View.GONE);
        } else {
            fab.setVisibility(View.VISIBLE);
            downloadIcon(Constants.ImageType.IconLike);
            downloadIcon(Constants.ImageType.IconNotLike);
            downloadIcon(Constants.ImageType.IconOrder);
            fab.setBackgroundTintList(ColorStateList.valueOf(
                    Constants.parseColor(getResources(), setting.ToastBackColor, true)));
            fab.setColorFilter(Constants.parseColor(getResources(), setting.ToastTextColor, false),
                    PorterDuff.Mode.SRC_ATOP);
            fab.setImageResource(R.drawable.ic_multi_culomn);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle does nothing while the list is empty or before an adapter exists.
                    if (adapter != null && adapter.getItemCount() > 0) {
                        if (numColumns == 1)
                            numColumns = 2;
                        else
                            numColumns = 1;
                        // The new adapter reuses the rows already loaded, so from still matches
                        // its count; it is attached only in applyRotation after the fade-out, so
                        // the old adapter stays on screen during the animation.
                        ArrayList<Item> list = adapter.getList();
                        myOrder = dbMyOrderDetail.selectItemIdList();
                        adapter = new AdapterRecyclerViewItem(ActivityItem.this, list,
                                parentGroup, ActivityItem.this, dbItemLike,
                                numColumns, launcherItem, setting, false, myOrder, hasOrderPermission,
                                hasLikePermission, hasPricePermission, false, false);
                        adapter.notifyDataSetChanged();
                        applyRotation();
                    }
                }
            });
        }
        // The first page always starts at offset 0; later pages go through the scroll listener and
        // adapter.addAll.
        from = 0;
        fillAdapter(getList());
    }

    /**
     * Looks up the icon's file name for the current setting record and loads IconDir/name.png as a
     * bitmap with memory and disk caching off, so the file is read fresh each time. The
     * GlideReadIconFromSD target is given this activity, whose onIconLoaded hands the bitmap to
     * the adapter.
     */
    private void downloadIcon(Constants.ImageType type) {
        String fileName = dbImage.getImageName(setting.RecordID, type.name());
        File file = new File(Constants.IconDir + "/" + fileName + ".png");
        Glide.with(this)
                .load(file)
                .asBitmap()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new GlideReadIconFromSD(this, fileName, type, this));
    }

    /**
     * Refreshes the ordered IDs, then builds and attaches a fresh adapter; only the first page
     * goes through here.
     */
    private void fillAdapter(ArrayList<Item> list) {
        myOrder = dbMyOrderDetail.selectItemIdList();
        adapter = new AdapterRecyclerViewItem(this, list, parentGroup, this, dbItemLike,
                numColumns, launcherItem, setting, false, myOrder, hasOrderPermission, hasLikePermission, hasPricePermission, false, false);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns at most seed rows starting at from. In hierarchy mode they are filtered by the
     * parent group; otherwise by the launcher entry, with both item and group permission lists.
     */
    private ArrayList<Item> getList() {
        ArrayList<Item> list;
        if (IsHierarchy == 1)
            list = dbItem.selectItemByGroupID(parentGroup.RecordID, from, seed, permissionItemIdList);
        else {
            // The group permission list is recomputed on every page request.
            String permissionGroup = dbItem.getPermissionsItemID(dbAccountGroup, Constants.PermissionType.ITEM_GROUP.name());
            list = dbItem.selectItemByLauncherID(launcherItem.RecordID, null, from, seed, permissionItemIdList, permissionGroup);
        }
        return list;
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onItemSelected(Item item) {
        // getTabCount decides from the item's images, dimensions and media which screen, if any,
        // has something to show.
        Constants.ItemTab tabType = Constants.getTabCount(this, setting, item.RecordID, dbImage, dbDimen, dbMedia);
        if (tabType == Constants.ItemTab.None)
            dialogCreator.showToast(this, getString(R.string.no_info_avalable), setting);
        else {
            Intent i;
            // Single-content cases open the page description screen with the tab type and sender
            // name. Otherwise the item's DimensionType picks the tab screen for TAB and the
            // parallel view for anything else.
            if (tabType == Constants.ItemTab.OnlyImage ||
                    tabType == Constants.ItemTab.OnlyMedia ||
                    tabType == Constants.ItemTab.OneTab ||
                    tabType == Constants.ItemTab.OnlyFeature) {
                i = new Intent(this, ActivityPageDescription.class);
                i.putExtra("SenderActivity", "ActivityItem");
                i.putExtra("TabType", tabType.name());
            } else if (TextUtils.equals(Constants.DimensionType.TAB.name(), item.DimensionType))
                i = new Intent(this, ActivityTabDimension.class);
            else
                i = new Intent(this, ActivityParallelView.class);
            i.putExtra("Item", item);
            i.putExtra("ItemGroup", parentGroup);
            i.putExtra("HomeImage", homeImage);
            i.putExtra("LauncherItem", launcherItem);
            startActivityForResult(i, REQUEST_CODE);
            System.gc();
        }
    }

    @Override
    public void onItemLiked(Item item) {
        // Toggles: sends a like when the item is absent from the local like table and an unlike
        // when it is present; the table itself changes only after the server replies.
        setItemLike(item, !dbItemLike.isItemExists(item.RecordID));
    }

    @Override
    public void onItemShopping(Item item) {
        // Ordering requires a signed-in user; otherwise only a toast is shown.
        if (Constants.CurrentUser == null)
            dialogCreator.showToast(this, getString(R.string.first_signUp), setting);
        else {
            Order order = dbOrder.getNewOrder(Constants.CurrentUser.RecordID);
            // An order with an empty AccountID is treated as no open order, so a new one is
            // created with a random UUID and a name built from the order label and the current
            // date, then stored.
            if (TextUtils.isEmpty(order.AccountID)) {
                order = new Order();
                order.RecordID = UUID.randomUUID().toString();
                order.Name = getString(R.string.order) + "_" + Constants.getStringDate();
                order.AccountID = Constants.CurrentUser.RecordID;
                order.Description = "Android";
                dbOrder.insertOrder(order);
            }
            // The feature screen is used only when both the setting and the current language
            // enable features; otherwise the order dialog opens over the list.
            if (setting.HasFeature == 1 && Constants.CurrentLanguage.Feature == 1) {
                Intent i = new Intent(this, ActivityFeature.class);
                i.putExtra("Item", item);
                i.putExtra("ItemGroup", parentGroup);
                i.putExtra("Setting", setting);
                i.putExtra("OrderID", order.RecordID);
                this.startActivity(i);
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("setting", setting);
                bundle.putSerializable("Item", item);
                recyclerView.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);
                orderDialog.setArguments(bundle);
                orderDialog.setItem(item, parentGroup, order.RecordID);
                orderDialog.show(getFragmentManager(), null);
            }
        }
    }

    @Override
    public void onIconLoaded(Constants.ImageType type, Bitmap bitmap) {
        adapter.setIcon(type, bitmap);
    }

    /**
     * Posts the like state for one item with the company, language and an empty device ID. The
     * reply, not the requested state, decides what the local like table holds.
     */
    private void setItemLike(final Item item, final boolean isLike) {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("DeviceID", "");
        params.put("ItemID", item.RecordID);
        params.put("LikeState", (isLike) ? "1" : "0");
        serverTransaction.request(1, "setItemLike",
                Constants.CurrentLanguage.ServerAddress,
                "Like_SetItemLike", params,
                new ServerTransaction.OnResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // Response format: "<ItemID>#<LikeState>"
                        if (!TextUtils.isEmpty(response)) {
                            // Example: "abc#1" splits into "abc" and "1" and inserts a like for
                            // abc under the current user's ID, or an empty ID when no one is
                            // signed in, while "abc#0" deletes it. Any other piece count shows a
                            // connection error.
                            String[] a = response.split("#");
                            if (a.length == 2) {
                                if (TextUtils.equals(a[1], "0"))
                                    dbItemLike.deleteByItemID(a[0]);
                                else {
                                    String accountID = Constants.CurrentUser != null ? Constants.CurrentUser.RecordID : "";
                                    dbItemLike.insertLike(a[0], accountID);
                                }
                                // Redraws every row so like icons match the updated table.
                                adapter.notifyDataSetChanged();
                            } else
                                dialogCreator.showToast(ActivityItem.this, getString(R.string.connection_error), setting);
                        } else
                            dialogCreator.showToast(ActivityItem.this, getString(R.string.connection_error), setting);
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        dialogCreator.showToast(ActivityItem.this, getString(R.string.connection_error), setting);
                    }
                });
    }

    /**
     * Fades the list out, then slides it back in with a grid of numColumns span, sets the button
     * icon to the other mode and attaches the adapter built by the click handler. The
     * layoutManager field is replaced too, so the scroll listener reads counts from the new
     * manager.
     */
    private void applyRotation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation slideIn = AnimationUtils.loadAnimation(ActivityItem.this, R.anim.slide_in_right_2);
                recyclerView.startAnimation(slideIn);
                if (numColumns == 2) {
                    layoutManager = new GridLayoutManager(getBaseContext(), 2);
                    recyclerView.setLayoutManager(layoutManager);
                    fab.setImageResource(R.drawable.ic_single_culomn);
                } else {
                    layoutManager = new GridLayoutManager(getBaseContext(), 1);
                    recyclerView.setLayoutManager(layoutManager);
                    fab.setImageResource(R.drawable.ic_multi_culomn);
                }
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        recyclerView.startAnimation(animation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the title and the ordered marks when returning from detail, feature or order
        // screens. Any exception here, such as when no adapter exists because there was no group,
        // is ignored.
        try {
            actionBar.setTitle(launcherItem.Name);
            myOrder = dbMyOrderDetail.selectItemIdList();
            adapter.setShopIcon(myOrder);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onOrderDetailChanged() {
        // Re-reads the ordered item IDs so the adapter's shopping icons match the current order
        // details.
        myOrder = dbMyOrderDetail.selectItemIdList();
        adapter.setShopIcon(myOrder);
    }
}
