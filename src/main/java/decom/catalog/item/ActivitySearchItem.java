/*
 * Shows a searchable, paged list of catalog items under one item group, either for browsing or,
 * when the IsOrdering extra is set, for adding items to an order. onCreate reads the intent
 * extras, builds permission ID strings and the user's like list, and sets up the search bar,
 * scroll paging and column toggle only when an ItemGroup extra is present. Paging state (from,
 * whereClause, isEndOFList, seed) is shared by the search listener, the scroll listener and
 * getList, and fillAdapter(getList()) rebuilds the adapter from one page. Likes go to the server
 * first and touch the local like table only after the reply.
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

import decom.catalog.R;
import decom.catalog.account.FragmentSignUp;
import decom.catalog.description.ActivityPageDescription;
import decom.catalog.description.ActivityTabDimension;
import decom.catalog.feature.ActivityFeature;
import decom.catalog.launcher.ActivityBase;
import decom.catalog.launcher.ActivityLauncher;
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
import decom.catalog.transaction.TransactionPermission;
import decom.catalog.util.Constants;
import decom.catalog.util.DialogCreator;
import decom.catalog.widget.DecomActionBar;
import decom.catalog.widget.DecomSearchBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Passes itself as the listener to every AdapterRecyclerViewItem it builds, and also handles
 * order-change and sign-up callbacks.
 */
public class ActivitySearchItem extends ActivityBase implements ItemListener, OrderListener, FragmentSignUp.OnAccountListener {
    /**
     * Row offset for the next page query: 0 for a fresh search, or the number of rows already
     * loaded when scrolling.
     */
    private int from;
    /**
     * Search text handed to every query; set to "" when the search box is cleared and on first
     * load.
     */
    private String whereClause;
    private RecyclerView recyclerView;
    private AdapterRecyclerViewItem adapter;
    /**
     * Set and cleared within the same synchronous call in the scroll listener, since getList runs
     * on the UI thread.
     */
    private boolean takeInProgress;
    private FloatingActionButton fab;
    /**
     * Always 1 or 2; the fab flips it, and both the adapter and applyRotation read it.
     */
    private int numColumns = 1;
    private TransactionMyOrderDetail dbMyOrderDetail;
    private boolean isOrdering;
    /**
     * Item IDs in the local order detail table, reloaded before each adapter build and after order
     * changes so shop icons match.
     */
    private ArrayList<String> myOrder;
    private FragmentOrderDialog orderDialog;
    private GridLayoutManager layoutManager;
    private TransactionItem dbItem;
    private String permissionItemIdList;
    private String permissionGroup;
    private String permissionLauncherItem;
    /**
     * Becomes true when a page returns fewer than seed rows, and stops scroll loading until a
     * search or reset clears it.
     */
    private boolean isEndOFList;
    /**
     * Page size for every query: each call to getList asks for at most 50 rows starting at from.
     */
    private final int seed = 50;
    /**
     * Quoted, parenthesised list of liked item IDs, used by the Favorites query; for liked IDs a
     * and b it becomes ('a','b').
     */
    private String likeList = "";
    private String filter;
    private ServerTransaction serverTransaction;
    private TransactionMyItemLike dblike;
    /**
     * Separate instance from dblike; this one does the existence check, insert and delete, and is
     * handed to the adapter.
     */
    private TransactionMyItemLike dbItemLike;
    private TransactionOrder dbOrder;
    /**
     * Request code for the feature screen; onActivityResult compares against it before refreshing
     * shop icons.
     */
    private int REQUESTCODE = 0;
    private TransactionMedia dbMedia;
    private TransactionItemDimension dbDimen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_layout);
        // Database helpers are created first, because the permission queries and getList below
        // depend on them.
        dbMedia = new TransactionMedia(this);
        dbDimen = new TransactionItemDimension(this);
        dbItemLike = new TransactionMyItemLike(this);
        dbOrder = new TransactionOrder(this);
        serverTransaction = new ServerTransaction();
        dbMyOrderDetail = new TransactionMyOrderDetail(this);
        dbItem = new TransactionItem(this);
        dialogCreator = new DialogCreator();
        dblike = new TransactionMyItemLike(this);

        actionBar = (DecomActionBar) findViewById(R.id.actionbar);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_ItemGroup);
        DecomSearchBar searchViewLayout = (DecomSearchBar) findViewById(R.id.searchBar);
        searchViewLayout.setAnchorView(actionBar);
        int searchForeColor = Constants.parseColor(getResources(), setting.ActionBarForeColor, false);
        int searchBackColor = Constants.parseColor(getResources(), setting.ActionBarBackColor, true);
        int mainBackColor = Constants.parseColor(getResources(), setting.MainBackgroundColor, true);
        searchViewLayout.setColors(searchForeColor, mainBackColor, searchBackColor, searchForeColor, searchForeColor);

        // With no ItemGroup extra, the fab is hidden and no search listener, layout manager or
        // adapter is set up, so the list stays empty.
        parentGroup = (ItemGroup) getIntent().getSerializableExtra("ItemGroup");
        launcherItem = (LauncherItem) getIntent().getSerializableExtra("LauncherItem");
        homeImage = getIntent().getStringExtra("HomeImage");
        isOrdering = getIntent().getBooleanExtra("IsOrdering", false);
        filter = getIntent().getStringExtra("Filter");
        // The three permission ID strings are computed once and passed unchanged into every page
        // query.
        permissionItemIdList = dbItem.getPermissionsItemID(dbAccountGroup, Constants.PermissionType.ITEM.name());
        permissionGroup = dbItem.getPermissionsItemID(dbAccountGroup, Constants.PermissionType.ITEM_GROUP.name());
        permissionLauncherItem = dbItem.getPermissionsItemID(dbAccountGroup, Constants.PermissionType.LAUNCHER_ITEM.name());
        // Only built for a signed-in user; otherwise it stays empty.
        if (Constants.CurrentUser != null)
            likeList =
                    "('" + TextUtils.join
                            ("','", dblike.getListItemIdLike(Constants.CurrentUser.RecordID))
                            + "')";

        checkPermissions();

        if (parentGroup == null)
            fab.setVisibility(View.GONE);
        else {
            // Both searching and clearing the box reset paging to the first page and replace the
            // whole adapter.
            searchViewLayout.setSearchListener(new DecomSearchBar.SearchListener() {
                @Override
                public void onBackClicked() {
                    onBackPressed();
                }

                @Override
                public void onSearchClicked(String text) {
                    if (adapter != null && adapter.getItemCount() > 0) {
                        adapter.clear();
                    }
                    whereClause = text;
                    from = 0;
                    isEndOFList = false;
                    fillAdapter(getList());
                }

                @Override
                public void textIsEmpty() {
                    whereClause = "";
                    from = 0;
                    isEndOFList = false;
                    fillAdapter(getList());
                }
            });

            // A single dialog is created here and reused for every order, with setItem supplying
            // the item each time.
            orderDialog = new FragmentOrderDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("setting", setting);
            orderDialog.setArguments(bundle);

            // The list starts with one column, so it matches the initial numColumns and the
            // multi-column fab icon.
            layoutManager = new GridLayoutManager(this, 1);
            recyclerView.setLayoutManager(layoutManager);
            numColumns = 1;
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only downward scrolls can trigger a load.
                    if (dy > 0) {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems =
                                layoutManager.findFirstVisibleItemPosition();

                        // load the next page when the end of the list is close
                        boolean isTakeIsVisible = (pastVisiblesItems + visibleItemCount) + 10 > totalItemCount;

                        // Example: first visible 30, 15 visible, 50 loaded gives 45 + 10 = 55 >
                        // 50, so the next page loads while ten rows are still unseen.
                        if (isTakeIsVisible && (!takeInProgress) && !isEndOFList) {
                            // Zero first position and zero visible children means nothing is laid
                            // out yet, so nothing is loaded.
                            if (pastVisiblesItems == 0 && visibleItemCount == 0)
                                return;

                            takeInProgress = true;
                            // The next query starts after the rows already loaded; with 50 rows
                            // shown it asks for rows 50 to 99.
                            from = totalItemCount;
                            final ArrayList<Item> resultArray = getList();
                            adapter.addAll(resultArray);
                            adapter.notifyDataSetChanged();
                            takeInProgress = false;
                            // A short page, for example 37 rows, marks the end so later scrolls do
                            // no more queries.
                            if (resultArray.size() < seed)
                                isEndOFList = true;
                        }
                    }
                }
            });

            // The column toggle is only offered for groups whose theme is not Album.
            if (!TextUtils.equals(parentGroup.ItemTheme,
                    Constants.ItemTheme.Album.name())) {
                fab.setVisibility(View.VISIBLE);

                int toastBackColor = Constants.parseColor(getResources(),
                        setting.ToastBackColor, true);
                fab.setBackgroundTintList(ColorStateList.valueOf(toastBackColor));
                int toastTextColor = Constants.parseColor(getResources(),
                        setting.ToastTextColor, false);
                fab.setColorFilter(toastTextColor, PorterDuff.Mode.SRC_ATOP);
                fab.setImageResource(R.drawable.ic_multi_culomn);
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps do nothing while the list is empty or not yet built.
                        if (adapter != null && adapter.getItemCount() > 0) {
                            if (numColumns == 1)
                                numColumns = 2;
                            else
                                numColumns = 1;

                            // Keeps the rows already loaded but builds a new adapter with the new
                            // column count; it is attached only when applyRotation's fade-out
                            // ends.
                            final ArrayList<Item> array = adapter.getList();
                            myOrder = dbMyOrderDetail.selectItemIdList();
                            adapter = new AdapterRecyclerViewItem(ActivitySearchItem.this, array, parentGroup,
                                    ActivitySearchItem.this,
                                    dbItemLike, numColumns, launcherItem, setting, isOrdering,
                                    myOrder, hasOrderPermission, hasLikePermission,
                                    hasPricePermission, isOrdering,
                                    TextUtils.equals(filter, Filter.Spatial.name()));
                            adapter.notifyDataSetChanged();
                            applyRotation();
                        }
                    }
                });
            } else
                fab.setVisibility(View.GONE);


            // Initial load: first page with no search text.
            from = 0;
            whereClause = "";
            searchViewLayout.show();
            fillAdapter(getList());
        }
    }

    /**
     * Every call discards the previous adapter and its loaded pages and shows just the given list;
     * isOrdering is passed in two parameter positions.
     */
    private void fillAdapter(ArrayList<Item> sortedArray) {
        myOrder = dbMyOrderDetail.selectItemIdList();
        adapter = new AdapterRecyclerViewItem(this, sortedArray, parentGroup,
                this,
                dbItemLike, numColumns, launcherItem, setting, isOrdering,
                myOrder, hasOrderPermission, hasLikePermission,
                hasPricePermission, isOrdering,
                TextUtils.equals(filter, Filter.Spatial.name()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * In ordering mode the filter chooses the query: Favorites limits it to likeList, Spatial
     * passes true, and anything else passes false. In browse mode rows are limited to
     * launcherItem's RecordID, the filter is ignored, and launcherItem must not be null.
     */
    private ArrayList<Item> getList() {
        ArrayList<Item> itemArrayList;
        if (isOrdering)
            if (TextUtils.equals(filter, Filter.Favorites.name()))
                itemArrayList = dbItem.selectItemLikeForOrdering(whereClause
                        , likeList, permissionItemIdList, permissionGroup
                        , permissionLauncherItem, from, seed);
            else if (TextUtils.equals(filter, Filter.Spatial.name()))
                itemArrayList = dbItem.selectItemForOrdering(whereClause
                        , permissionItemIdList, permissionGroup
                        , permissionLauncherItem, true, from, seed);
            else
                itemArrayList = dbItem.selectItemForOrdering(whereClause
                        , permissionItemIdList, permissionGroup
                        , permissionLauncherItem, false, from, seed);
        else
            itemArrayList = dbItem.selectItemByLauncherID(launcherItem.RecordID
                    , whereClause, from, seed, permissionItemIdList, permissionGroup);
        return itemArrayList;
    }

    /**
     * Combines the order and like permission lists for the current account group, with the order
     * entries first.
     */
    public ArrayList<String> getPermissions() {
        TransactionPermission dbPermission = new TransactionPermission(this);
        String accountGroupID = Constants.getAccountGroup(dbAccountGroup);
        ArrayList<String> result = dbPermission.getOrderPermissionList(accountGroupID);
        result.addAll(dbPermission.getLikePermissionList(accountGroupID));
        return result;
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    /**
     * In browse mode a tap opens a detail screen; in ordering mode it goes through the same path
     * as the shop button.
     */
    @Override
    public void onItemSelected(Item item) {
        if (!isOrdering) {
            // The tab type depends on the item's images, dimensions and media; None means there is
            // nothing to show, so a toast appears instead.
            Constants.ItemTab itemType = Constants.getTabCount(this, setting, item.RecordID, dbImage, dbDimen, dbMedia);
            if (itemType == Constants.ItemTab.None) { // no se han encontrado ningun tab
                dialogCreator.showToast(this, getString(R.string.no_info_avalable), setting);
                return;
            }

            Intent i;
            // Single-content types open the page description screen with the tab type attached;
            // every other type opens the tab dimension screen.
            if (itemType == Constants.ItemTab.OnlyImage || itemType == Constants.ItemTab.OnlyMedia
                    || itemType == Constants.ItemTab.OneTab) {
                i = new Intent(this, ActivityPageDescription.class);
                i.putExtra("SenderActivity", "ActivityItem");
                i.putExtra("TabType", itemType.name());
            } else
                i = new Intent(this, ActivityTabDimension.class);
            i.putExtra("Item", item);
            i.putExtra("ItemGroup", parentGroup);
            i.putExtra("HomeImage", homeImage);
            i.putExtra("LauncherItem", launcherItem);
            startActivity(i);
            System.gc();
        } else
            onItemShopping(item);
    }

    @Override
    public void onItemLiked(Item item) {
        // Toggles the like: if the item is already in the local like table, the server is asked to
        // unlike it.
        boolean islike = !dbItemLike.isItemExists(item.RecordID);
        setItemLike(item, islike);
    }

    @Override
    public void onItemShopping(final Item item) {
        // Without a user, the sign-up dialog is shown and the item is not ordered; onSignUpSuccess
        // only saves the account, so the tap has to be repeated.
        if (Constants.CurrentUser == null) {
            dialogCreator.showToast(this, getString(R.string.first_signUp), setting);
            FragmentSignUp signUp = new FragmentSignUp();
            Bundle b = new Bundle();
            b.putSerializable("Setting", setting);
            signUp.setArguments(b);
            signUp.show(getFragmentManager(), null);
        } else {
            // Reuses the user's pending order; an empty AccountID means none was found, so a new
            // order with a random UUID is created and stored first.
            Order order = dbOrder.getNewOrder(Constants.CurrentUser.RecordID);
            if (TextUtils.isEmpty(order.AccountID)) {
                order = new Order();
                order.RecordID = UUID.randomUUID().toString();
                order.Name = getString(R.string.order) + "_" + Constants.getStringDate();
                order.AccountID = Constants.CurrentUser.RecordID;
                order.Description = "Android";
                dbOrder.insertOrder(order);
            }
            // The feature screen is used only when both the setting and the current language
            // enable features; otherwise the shared order dialog is shown.
            if (setting.HasFeature == 1 && Constants.CurrentLanguage.Feature == 1) {
                Intent i = new Intent(this, ActivityFeature.class);
                i.putExtra("Item", item);
                i.putExtra("ItemGroup", parentGroup);
                i.putExtra("Setting", setting);
                i.putExtra("OrderID", order.RecordID);
                startActivityForResult(i, REQUESTCODE);
            } else {
                orderDialog.setItem(item, parentGroup, order.RecordID);
                orderDialog.show(getFragmentManager(), null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the feature screen refreshes the shop icons.
        if (requestCode == REQUESTCODE && resultCode == RESULT_OK)
            onOrderDetailChanged();
    }

    @Override
    public void onIconLoaded(Constants.ImageType imageType, Bitmap bitmap) {
        // Needs an adapter, so it relies on the list having been built in onCreate.
        adapter.setIcon(imageType, bitmap);
    }

    /**
     * Sends the like state to the server; the local like table changes only in the response
     * handler, using the item ID the server sends back.
     */
    private void setItemLike(final Item item, final boolean isLike) {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("DeviceID", ""); // en este caso se espera que esté vacio
        params.put("ItemID", item.RecordID);
        params.put("LikeState", isLike ? "1" : "0");
        serverTransaction.request(
                1,
                "setItemLike",
                Constants.CurrentLanguage.ServerAddress,
                "Like_SetItemLike", params,
                new ServerTransaction.OnResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        if (TextUtils.isEmpty(response))
                            dialogCreator.showToast(ActivitySearchItem.this, getString(R.string.connection_error), setting);
                        else {
                            // The reply must be exactly two parts split by #: for example abc#0
                            // deletes the like for abc and abc#1 inserts it, while any other shape
                            // shows a connection error.
                            String[] a = response.split("#");
                            if (a.length != 2)
                                dialogCreator.showToast(ActivitySearchItem.this, getString(R.string.connection_error), setting);
                            else {
                                if (TextUtils.equals(a[1], "0"))
                                    dbItemLike.deleteByItemID(a[0]);
                                else {
                                    String userID = Constants.CurrentUser != null ? Constants.CurrentUser.RecordID : "";
                                    dbItemLike.insertLike(a[0], userID);
                                }
                                // In the Favorites view the like list is rebuilt and the first
                                // page is queried again, so unliked items drop out; other views
                                // only redraw.
                                if (TextUtils.equals(filter, Filter.Favorites.name())){
                                    from = 0;
                                    isEndOFList = false;
                                    if (Constants.CurrentUser != null)
                                        likeList =
                                                "('" + TextUtils.join
                                                        ("','", dblike.getListItemIdLike(Constants.CurrentUser.RecordID))
                                                        + "')";
                                    fillAdapter(getList());
                                }else
                                    adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        dialogCreator.showToast(ActivitySearchItem.this, getString(R.string.connection_error), setting);
                    }
                });
    }

    /**
     * Fades the list out, then swaps in a layout manager with numColumns columns, attaches the new
     * adapter and slides the list in. The fab icon then offers the other mode. The scroll listener
     * reads the layoutManager field, so it follows the swap.
     */
    private void applyRotation() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation anim = AnimationUtils.loadAnimation(ActivitySearchItem.this, R.anim.slide_in_right_2);
                recyclerView.startAnimation(anim);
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
        recyclerView.startAnimation(anim);
    }

    @Override
    public void onOrderDetailChanged() {
        // Refreshes only the shop icons from the order table, without rebuilding the adapter or
        // reloading pages.
        myOrder = dbMyOrderDetail.selectItemIdList();
        adapter.setShopIcon(myOrder);
    }

    @Override
    public void onSignUpSuccess() {
        // Saves the newly signed-in user locally.
        dbAccount.saveAccount(ActivityLauncher.dbAgentCompany, Constants.CurrentUser);
    }

    /**
     * Parsed from the Filter extra by name: Favorites and Spatial change the ordering query,
     * Spatial is also passed to the adapter, and None or a missing extra uses the default query.
     */
    public enum Filter {
        Favorites, Spatial, None
    }
}
