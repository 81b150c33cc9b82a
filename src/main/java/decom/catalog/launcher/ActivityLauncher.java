/*
 * Starts the catalog app. It opens the company database and a per-language database, shows a
 * splash image, then either shows cached data or runs a chain of server requests. Each step in the
 * chain sends a stored tick count, writes the returned rows locally, and then calls the next step.
 * A failure records the failed step in errorCode and calls init(), which shows either the theme
 * fragment or an error fragment; sync() later resumes at the recorded step. AsyncTask subclasses
 * do the table writes and deletions off the main thread and continue the chain from onPostExecute.
 * After startup the activity handles launcher item clicks, language switching, sign-in and
 * sign-out, the slide menu and the double-press exit, and it closes the database handles in
 * onDestroy.
 */
package decom.catalog.launcher;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import decom.catalog.R;
import decom.catalog.account.FragmentSignUp;
import decom.catalog.branch.ActivityBranchList;
import decom.catalog.branch.FragmentErrorListener;
import decom.catalog.comment.ActivityComment;
import decom.catalog.description.ActivityPageDescription;
import decom.catalog.item.ActivityItem;
import decom.catalog.itemgroup.ActivityItemGroup;
import decom.catalog.model.Account;
import decom.catalog.model.AccountGroup;
import decom.catalog.model.Branch;
import decom.catalog.model.DescriptionTable;
import decom.catalog.model.Image;
import decom.catalog.model.Item;
import decom.catalog.model.ItemDimension;
import decom.catalog.model.ItemGroup;
import decom.catalog.model.Language;
import decom.catalog.model.LauncherItem;
import decom.catalog.model.Media;
import decom.catalog.model.PageDescription;
import decom.catalog.model.Permission;
import decom.catalog.model.Setting;
import decom.catalog.model.Slider;
import decom.catalog.model.Software;
import decom.catalog.model.TombStone;
import decom.catalog.order.ActivityOrderDetail;
import decom.catalog.promotion.ActivityPromotion;
import decom.catalog.score.ActivityScore;
import decom.catalog.software.ActivitySoftware;
import decom.catalog.transaction.DatabaseHelperCompany;
import decom.catalog.transaction.DatabaseOpenHelperLanguage;
import decom.catalog.transaction.ServerTransaction;
import decom.catalog.transaction.TransactionAccount;
import decom.catalog.transaction.TransactionAccountGroup;
import decom.catalog.transaction.TransactionBranch;
import decom.catalog.transaction.TransactionDescriptionTable;
import decom.catalog.transaction.TransactionItem;
import decom.catalog.transaction.TransactionItemDimension;
import decom.catalog.transaction.TransactionItemGroup;
import decom.catalog.transaction.TransactionLanguage;
import decom.catalog.transaction.TransactionLauncherItem;
import decom.catalog.transaction.TransactionMedia;
import decom.catalog.transaction.TransactionPageDescription;
import decom.catalog.transaction.TransactionPermission;
import decom.catalog.transaction.TransactionServiceLog;
import decom.catalog.transaction.TransactionSlider;
import decom.catalog.transaction.TransactionSoftware;
import decom.catalog.util.Constants;
import decom.catalog.util.DialogCreator;
import decom.catalog.util.ErrorType;
import decom.catalog.util.FragmentAlertDialog;
import decom.catalog.util.GlideSaveFromURL;
import decom.catalog.wifi.ActivityWiFi;
import decom.quickaction.ActionItem;
import decom.quickaction.QuickAction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ActivityLauncher extends ActivityBase implements FragmentListener, FragmentErrorListener,
        FragmentSignUp.OnAccountListener {

    /**
     * Request code for ActivityWiFi. A RESULT_OK reply makes onActivityResult reopen the language
     * database and rebuild the screen.
     */
    private final int TransferImage = 1;
    /**
     * Company-wide database handle. It is public static, so code outside this activity can reach
     * it. onCreate opens it, and closeDB closes it and sets it to null.
     */
    public static SQLiteDatabase dbAgentCompany;
    /**
     * Handle for the current language's database. setImageUrl swaps it on each language change and
     * sets it to null when no language is chosen; init() treats null as the error state.
     */
    public static SQLiteDatabase dbAgentLanguage;
    /**
     * Schema version passed to both database helpers. onCreate parses "6.0" and truncates it to 6.
     */
    private int databaseVersion;
    /**
     * Theme fragment last shown by init(). sync() uses its action bar, when present, to start the
     * sync icon animation.
     */
    private ThemeFragment fragment;
    private Gson gson;
    private DialogCreator dialogCreator;
    private FragmentManager fm;
    private SharedPreferences prefs;
    private DisplayMetrics metrics;
    /**
     * Diagonal screen size in inches. setImageUrl computes it to choose the image folder, and
     * getTombStone sends it as ScreenInch. It stays 0 until a language is set.
     */
    private double screenInch = 0;
    private ServerTransaction serverTransaction;
    /**
     * Prefix of the SharedPreferences key that holds the tombstone tick count. The language code
     * is appended, so a language with code "en" uses the key "TombStoneVersionen".
     */
    private final String TombStoneVersion = "TombStoneVersion";
    /**
     * True for 2000 ms after a first back press; a second press inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce;
    private TransactionLanguage dbLanguage;
    /**
     * Step that last failed, or NONE. Success callbacks reset it and failures set it before
     * calling init(). sync() reads it to pick where to resume, and init() reads it to choose the
     * message.
     */
    private ErrorCode errorCode = ErrorCode.NONE;
    /**
     * Request code for the catalog screens. Any RESULT_OK reply under this code makes
     * onActivityResult rebuild the screen through init().
     */
    private int screenRequestCode = 2;
    private TransactionLauncherItem dbLauncher;
    private TransactionItemGroup dbItemGroup;
    private TransactionItem dbItem;
    private TransactionItemDimension dbItemDimension;
    private TransactionPageDescription dbPageDesc;
    private TransactionAccountGroup dbAccountGroup;
    private TransactionMedia dbMedia;
    private TransactionDescriptionTable dbDescriptionTable;
    private TransactionBranch dbBranch;
    private TransactionSoftware dbSoftware;
    private TransactionAccount dbAccount;
    /**
     * Name of the slide image, read from dbImage in checkImages for the current setting.
     */
    private String imageName;
    private TransactionPermission dbPermission;
    private TransactionServiceLog dbServiceLog;
    private boolean isNotSync = true;
    /**
     * Local folders under the app's internal files dir: item images are stored as .jpeg files in
     * imageDir, icons as .png files in iconDir.
     */
    private File imageDir, iconDir;
    private TransactionSlider dbSlider;
    /**
     * The default image names, along with splashImageName and backgroundImageName below, are
     * captured by sync() before the chain runs. checkImages compares them with the names after the
     * sync, so only changed or missing images are downloaded again.
     */
    private String defaultImageSmall;
    private String defaultImageLarge;
    private String splashImageName;
    private String backgroundImageName;
    /**
     * Set when init() catches IllegalStateException from a fragment commit. onResume clears the
     * flag and runs init() again.
     */
    private boolean transactionCommitError;
    /**
     * Looked up in refreshLayout and used by openDrawerLayout, so it stays null until init() has
     * called refreshLayout.
     */
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup runs in a fixed order: Constants and folders first, then the company database, the
        // stored account and the language, then setImageUrl. showSplashScreen needs all of these,
        // because it reads setting and image names to decide between a sync and init().
        super.onCreate(savedInstanceState);
        setContentView(R.layout.framelayout);
        // Fonts are loaded once into Constants here. refreshLayout later points the FA pair at
        // other files depending on the language direction.
        Constants.FontTitleFA = Typeface.createFromAsset(getAssets(), "fonts/iran_sans_bold.ttf");
        Constants.FontDescFA = Typeface.createFromAsset(getAssets(), "fonts/iran_sans.ttf");
        Constants.FontTitleEN = Typeface.createFromAsset(getAssets(), "fonts/roboto_bold.ttf");
        Constants.FontDescEN = Typeface.createFromAsset(getAssets(), "fonts/roboto_regular.ttf");
        Constants.Applied = getResources().getInteger(R.integer.Applied);
        Constants.CompanyID = Constants.DecomEncrypt(getString(R.string.CompanyID));
        // Color resources become "#"-prefixed hex strings of the ARGB int; for example, 0xFF112233
        // becomes "#ff112233".
        Constants.BackColor = "#" + Integer.toHexString(getResources().getColor(R.color.BackColor));
        Constants.TextColor = "#" + Integer.toHexString(getResources().getColor(R.color.TextColor));
        Constants.MainBackColor = "#" + Integer.toHexString(getResources().getColor(R.color.MainBackColor));
        Constants.RippleColor = "#" + Integer.toHexString(getResources().getColor(R.color.RippleColor));
        gson = new Gson();
        dialogCreator = new DialogCreator();
        fm = getSupportFragmentManager();
        metrics = new DisplayMetrics();
        // Cancel Notification
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        // The metrics must be filled before setImageUrl uses them to pick the image folder by
        // screen size.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        prefs = getSharedPreferences("DECOM_CATALOG_PREF", MODE_PRIVATE);
        // Images and icons live in internal storage. FileDir is on external storage and is named
        // after the app's Name string plus "Catalog"; media and software files go under it.
        Constants.ImageDir = getFilesDir().getAbsolutePath() + "/ItemImage";
        Constants.IconDir = getFilesDir().getAbsolutePath() + "/Icons";
        Constants.FileDir = Environment.getExternalStorageDirectory() + "/"
                + getString(R.string.Name) + "Catalog";
        imageDir = new File(Constants.ImageDir);
        iconDir = new File(Constants.IconDir);
        // Create directories
        createDir(imageDir);
        createDir(iconDir);
        // createDir calls mkdir, which makes only one level, so FileDir must exist before its
        // Video, Audio, Files and Software subfolders are made.
        createDir(new File(Constants.FileDir));
        createDir(new File(Constants.FileDir + "/Video"));
        createDir(new File(Constants.FileDir + "/Audio"));
        createDir(new File(Constants.FileDir + "/Files"));
        createDir(new File(Constants.FileDir + "/Software"));
        // "6.0" parses to 6.0 and the cast gives 6. The same "6.0" string is the version compared
        // in checkVersion and sent as ApkVersion in getTombStone.
        databaseVersion = (int) Double.parseDouble("6.0");
        // Create Database
        try {
            DatabaseHelperCompany dbHelperDecom = new DatabaseHelperCompany(this, getFilesDir().getAbsolutePath() +
                    "/DecomCompany.db3", databaseVersion);
            // The handle is kept in the static field and passed explicitly to the company-side
            // transaction calls below and throughout the class.
            dbAgentCompany = dbHelperDecom.getWritableDatabase();
            dbLanguage = new TransactionLanguage(ActivityLauncher.this);
            dbServiceLog = new TransactionServiceLog(this);
            dbAccountGroup = new TransactionAccountGroup(this);
            dbPermission = new TransactionPermission(this);
            dbAccount = new TransactionAccount(this);
            // Save App Status Running
            dbServiceLog.saveAppStatus(ActivityLauncher.dbAgentCompany, 1);
            // Restores the stored account into Constants.CurrentUser. checkAccount signs it in
            // again during a sync, and the login-gated launcher items read it.
            Constants.CurrentUser = dbAccount.getAccount(dbAgentCompany);
            String languageID = dbServiceLog.getLanguageID(ActivityLauncher.dbAgentCompany);
            // An empty stored language ID leaves CurrentLanguage null. That forces a sync in
            // showSplashScreen and makes setImageUrl clear the URL prefixes.
            if (TextUtils.isEmpty(languageID)) {
                Constants.CurrentLanguage = null;
            } else {
                Constants.CurrentLanguage = dbLanguage.getLanguageById(ActivityLauncher.dbAgentCompany, languageID);
            }
            // Opens the restored language's database and builds its URLs before the remaining
            // transaction objects and the splash logic use them.
            setImageUrl(metrics);
            dbLauncher = new TransactionLauncherItem(this);
            dbMedia = new TransactionMedia(this);
            dbPageDesc = new TransactionPageDescription(this);
            dbDescriptionTable = new TransactionDescriptionTable(this);
            dbItemGroup = new TransactionItemGroup(this);
            dbItem = new TransactionItem(this);
            dbItemDimension = new TransactionItemDimension(this);
            dbBranch = new TransactionBranch(this);
            dbSoftware = new TransactionSoftware(this);
            serverTransaction = new ServerTransaction();
            dbSlider = new TransactionSlider(this);
            showSplashScreen();
        } catch (Exception e) {
            // A failure anywhere in setup only dismisses the progress dialog and, when dbSetting
            // exists, shows the exception message in a snackbar.
            dialogCreator.dismissProgress();
            if (dbSetting != null) {
                showSnackBar(dbSetting.getSetting(), e.getMessage(), null, null);
            }
        }
    }

    /**
     * When the splash file exists, shows it for 3000 ms and then syncs or shows cached data.
     * Without the file, or if showing it throws, it makes the same choice at once behind a
     * progress dialog.
     */
    private void showSplashScreen() {
        // This local variable shadows the splashImageName field, which sync() sets separately. The
        // type key is the image type name with Constants.Applied appended.
        String splashImageName = dbImage.getImageNameByType(Constants.ImageType.SplashImage.name() + Constants.Applied);
        File file = new File(Constants.ImageDir, splashImageName + ".jpeg");
        if (!TextUtils.isEmpty(splashImageName) && file.exists()) {
            try {
                setContentView(R.layout.framelayout);
                ImageView imageView = (ImageView) findViewById(R.id.imageViewSplash);
                imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                // Sets a fully transparent toast color on the shared setting object before the
                // progress bar is shown over the splash picture. The change stays on setting until
                // it is reloaded.
                setting.ToastBackColor = "#00000000";
                dialogCreator.showProgressBar(this, "", setting, true);
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.gc();
                        // A sync is forced when the stored setting asks for one (Sync == 1) or
                        // when no language is chosen yet, because only the sync chain can pick a
                        // language.
                        if (setting.Sync == 1 || Constants.CurrentLanguage == null) {
                            sync();
                        } else {
                            init();
                        }
                    }
                }, 3000);
            } catch (Exception e1) {
                // If decoding or showing the splash throws, it falls back to a normal progress
                // dialog and always syncs.
                dialogCreator.showProgressBar(this, getString(R.string.please_wiat), dbSetting.getSetting(), true);
                sync();
            }
        } else {
            dialogCreator.showProgressBar(this, getString(R.string.please_wiat), dbSetting.getSetting(), true);
            if (setting.Sync == 1 || Constants.CurrentLanguage == null) {
                sync();
            } else {
                init();
            }
        }
    }

    // Create Directory
    private void createDir(File file) {
        // Only the last path element is created. An existing folder is left untouched, and the
        // result of mkdir is not checked.
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * First step of a full sync. It asks Constants.DecomURL for the company's language list, keyed
     * by CompanyID and Applied.
     */
    private void getUrlAddressFromDecom() {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("Applyed", Constants.Applied + "");
        // The response is passed through DecomDecrypt before JSON parsing. An empty list, a parse
        // error or a network error each set URL_ADDRESS and fall back to init(), which shows
        // whatever data is cached.
        serverTransaction.requestUrl(1, "getUrlAddressFromDecom", Constants.DecomURL, params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                Type listType = new TypeToken<ArrayList<Language>>() {
                }.getType();
                try {
                    ArrayList<Language> list = gson.fromJson(Constants.DecomDecrypt(response), listType);
                    if (list == null || list.size() == 0) {
                        errorCode = ErrorCode.URL_ADDRESS;
                        setImageUrl(metrics);
                        init();
                    } else {
                        // Each LanguageID is passed through DecomEncrypt, the same call onCreate
                        // applies to CompanyID, before the list is checked and stored.
                        for (Language l : list) {
                            l.LanguageID = Constants.DecomEncrypt(l.LanguageID);
                        }
                        checkVersion(list);
                    }
                } catch (Exception e) {
                    errorCode = ErrorCode.URL_ADDRESS;
                    setImageUrl(metrics);
                    init();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                errorCode = ErrorCode.URL_ADDRESS;
                setImageUrl(metrics);
                init();
            }
        });
    }

    /**
     * Uses only the first language entry to decide whether the service is active and whether the
     * version matches. Only a match stores the list and goes on to language selection.
     */
    private void checkVersion(ArrayList<Language> list) {
        try {
            Language language = list.get(0);
            // IsActive 0 stops the sync with IN_ACTIVE, which init() shows as a server-inactive
            // message instead of offering a retry.
            if (language.IsActive == 0) {
                errorCode = ErrorCode.IN_ACTIVE;
                setImageUrl(metrics);
                init();
            }else {
                // Versions are compared as doubles, so "6" and "6.0" match while "6.1" or "5.9"
                // differ. A non-numeric value throws and ends in the catch with URL_ADDRESS.
                double serverVersion = Double.valueOf(language.AndroidVersion);
                double deviceVersion = Double.valueOf("6.0");
                // Check if server version is different from application
                if (serverVersion != deviceVersion) {
                    // Any version difference, higher or lower, offers the download. The sync chain
                    // does not continue past this point: the dialog leads to an install or to
                    // init().
                    errorCode = ErrorCode.URL_ADDRESS;
                    showDownloadDialog(language);
                } else {
                    errorCode = ErrorCode.NONE;
                    // The language list is saved to the company database only when the version
                    // matches, just before one of its entries is chosen.
                    dbLanguage.insert(ActivityLauncher.dbAgentCompany, list);
                    selectLanguage(list);
                }
            }
        } catch (Exception e) {
            errorCode = ErrorCode.URL_ADDRESS;
            setImageUrl(metrics);
            init();
        }
    }

    /**
     * Picks the language to sync. With one language it takes that one; otherwise it takes the
     * stored choice if that ID still resolves in the saved list, and else asks the user. Every
     * path reaches getTombStone, either directly or from the dialog.
     */
    private void selectLanguage(ArrayList<Language> list) {
        if (list != null && list.size() != 0) {
            // If the Company does not have multi language
            if (list.size() == 1) {
                setLanguage(list.get(0));
                getTombStone();
            } else {
                String langID = dbServiceLog.getLanguageID(ActivityLauncher.dbAgentCompany);
                if (!TextUtils.isEmpty(langID)) {
                    Language language = dbLanguage.getLanguageById(ActivityLauncher.dbAgentCompany, langID);
                    if (language == null) {
                        showLanguageDialog(list);
                    } else {
                        setLanguage(language);
                        getTombStone();
                    }
                } else {
                    showLanguageDialog(list);
                }
            }
        } else {
            errorCode = ErrorCode.URL_ADDRESS;
        }
    }

    /**
     * The dialog cannot be cancelled, so the sync waits until a language is picked. The click
     * dismisses it, applies the chosen language and continues with getTombStone.
     */
    private void showLanguageDialog(ArrayList<Language> list) {
        ListView listView = (ListView) getLayoutInflater().inflate(R.layout.listview, null);
        listView.setAdapter(new AdapterCompany(this, list, setting));
        final FragmentAlertDialog dialog = new FragmentAlertDialog();
        dialog.setValue(null, null, -1, listView, setting);
        dialog.setCancelable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                dialog.dismiss();
                AdapterCompany adapter = (AdapterCompany) listView.getAdapter();
                setLanguage(adapter.getItem(position));
                getTombStone();
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    // Set Language
    private void setLanguage(Language language) {
        // The stored ID lets the next start and selectLanguage restore this choice. setImageUrl
        // then reopens the matching database and rebuilds the URL prefixes.
        dbServiceLog.saveLanguageID(ActivityLauncher.dbAgentCompany, language.LanguageID);
        Constants.CurrentLanguage = language;
        setImageUrl(metrics);
    }

    // Open the language database and set the image addresses
    private void setImageUrl(DisplayMetrics dm) {
        // Closing first keeps at most one language database open when switching languages.
        closeLanguage();
        // With no language, the handle and both URL prefixes are cleared; init() then shows the
        // error fragment.
        if (Constants.CurrentLanguage == null) {
            dbAgentLanguage = null;
            Constants.Icon_URL = "";
            Constants.Image_URL = "";
        } else {
            // Each language has its own file, for example a LanguageCode of "en" opens
            // DecomCatalogen.db3 in the files dir.
            String dbName = "DecomCatalog" + Constants.CurrentLanguage.LanguageCode + ".db3";
            DatabaseOpenHelperLanguage dbHelperLanguage = new DatabaseOpenHelperLanguage(this, getFilesDir().getAbsolutePath() +
                    "/" + dbName, databaseVersion);
            dbAgentLanguage = dbHelperLanguage.getWritableDatabase();
            // Settings are read again after the database switch, so setting matches the language
            // just opened.
            setting = dbSetting.getSetting();
            // Width and height in inches are pixels divided by dpi. For example, 1080x1920 at 480
            // dpi gives 2.25 and 4.0 inches, a diagonal of about 4.59, so the Small folder is
            // used.
            double w = (double) dm.widthPixels / dm.densityDpi;
            double h = (double) dm.heightPixels / dm.densityDpi;
            screenInch = Math.sqrt(Math.pow(w, 2) + Math.pow(h, 2));
            // Below 6 inches picks Small, from 6 up to just under 8.5 picks Medium, and 8.5 or
            // more picks Large. Icons always come from the XXXLarge folder, whatever the screen
            // size.
            if (screenInch < 6) {
                Constants.Image_URL = Constants.CurrentLanguage.CompanyFilesAddress + "Images/ItemImage/Small/";
            } else if (screenInch < 8.5) {
                Constants.Image_URL = Constants.CurrentLanguage.CompanyFilesAddress + "Images/ItemImage/Medium/";
            } else {
                Constants.Image_URL = Constants.CurrentLanguage.CompanyFilesAddress + "Images/ItemImage/Large/";
            }
            Constants.Icon_URL = Constants.CurrentLanguage.CompanyFilesAddress + "Images/ItemIcon/XXXLarge/";
        }
    }

    /**
     * Deletes local rows the server lists as removed since the stored tick count. When the
     * launcher table is empty there is nothing local to prune, so it goes straight to
     * updateTombStoneVersion.
     */
    private void getTombStone() {
        if (dbLauncher.isTableEmpty()) {
            updateTombStoneVersion();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("CompanyID", Constants.CompanyID);
            params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
            // The tick count is stored per language code and defaults to 0 when no value exists
            // yet.
            params.put("TickCount", String.valueOf(prefs.getLong(TombStoneVersion + Constants.CurrentLanguage.LanguageCode, 0)));
            // Device, phone, country and location fields are sent empty; ScreenInch, the fixed
            // "6.0" version and Applied are sent as strings.
            params.put("DeviceID", "");
            params.put("PhoneNumber", "");
            params.put("CountryIso", "");
            params.put("ScreenInch", screenInch + "");
            params.put("ApkVersion", "6.0");
            params.put("Applyed", Constants.Applied + "");
            params.put("Latitude", "");
            params.put("Longitude", "");
            serverTransaction.request(1, "getTombStone", Constants.CurrentLanguage.ServerAddress,
                    "Global_GetTombStone", params, new ServerTransaction.OnResponseListener() {
                @Override
                public void onResponse(String response) {
                    errorCode = ErrorCode.NONE;
                    Type listType = new TypeToken<ArrayList<TombStone>>() {
                    }.getType();
                    try {
                        ArrayList<TombStone> list = gson.fromJson(response, listType);
                        // An empty tombstone list still moves on to the next step through
                        // updateTombStoneVersion.
                        if (list == null || list.size() <= 0) {
                            updateTombStoneVersion();
                        } else {
                            // Deletion runs off the main thread, and the task's onPostExecute
                            // continues with updateTombStoneVersion.
                            new DeleteByTombStoneTask(list).execute();
                        }
                    } catch (Exception e) {
                        errorCode = ErrorCode.TOMBSTONE;
                        setImageUrl(metrics);
                        init();
                    }
                }

                @Override
                public void onErrorResponse(String error) {
                    // A network failure leaves errorCode at TOMBSTONE, so the next sync() retries
                    // this request first.
                    errorCode = ErrorCode.TOMBSTONE;
                    init();
                }
            });
        }
    }

    /**
     * Fetches the server's current tombstone tick and stores it under the per-language key, so the
     * next getTombStone sends this value. It then continues with getSetting.
     */
    private void updateTombStoneVersion() {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        serverTransaction.request(1, "updateTombStoneVersion", Constants.CurrentLanguage.ServerAddress,
                "Global_GetTombStoneVersion", params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                errorCode = ErrorCode.NONE;
                try {
                    // A non-numeric response is ignored: the old tick stays and the chain still
                    // continues to getSetting.
                    Long tombStoneServerVersion = Long.valueOf(response);
                    prefs.edit().putLong(TombStoneVersion + Constants.CurrentLanguage.LanguageCode,
                            tombStoneServerVersion).apply();
                } catch (Exception e) {
                }
                getSetting();
            }

            @Override
            public void onErrorResponse(String error) {
                errorCode = ErrorCode.TOMBSTONE_VERSION;
                init();
            }
        });
    }

    /**
     * Replaces the stored settings with the server list and refreshes the setting field, then
     * calls getImageTable. A null list keeps the stored settings untouched.
     */
    private void getSetting() {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        serverTransaction.request(1, "getSetting", Constants.CurrentLanguage.ServerAddress,
                "Setting_GetSetting", params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                errorCode = ErrorCode.NONE;
                Type listType = new TypeToken<ArrayList<Setting>>() {
                }.getType();
                try {
                    ArrayList<Setting> list = gson.fromJson(response, listType);
                    if (list != null) {
                        // Old settings are deleted before the returned ones are inserted, and
                        // setting is then read back from the table rather than taken from the
                        // list.
                        dbSetting.deleteSettings();
                        for (Setting setting : list) {
                            dbSetting.insertSetting(setting);
                        }
                        setting = dbSetting.getSetting();
                    }
                    getImageTable();
                } catch (Exception e) {
                    errorCode = ErrorCode.SETTING;
                    setImageUrl(metrics);
                    init();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                errorCode = ErrorCode.SETTING;
                init();
            }
        });
    }

    /**
     * Every table step follows this pattern. It sends CompanyID, LanguageID and the table's
     * version as TickCount. A non-empty list goes to the matching Update task, which writes it and
     * calls the next step; an empty list skips straight to the next step. A parse error sets the
     * step's code, runs setImageUrl and calls init(); a network error sets the code and calls
     * init(). Here the next step is getAccountGroupTable.
     */
    private void getImageTable() {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("TickCount", String.valueOf(dbImage.getVersion()));
        serverTransaction.request(1, "getImageTable", Constants.CurrentLanguage.ServerAddress,
                "Image_GetImages", params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                errorCode = ErrorCode.NONE;
                Type listType = new TypeToken<ArrayList<Image>>() {
                }.getType();
                try {
                    ArrayList<Image> list = gson.fromJson(response, listType);
                    if (list != null && list.size() > 0) {
                        new UpdateImageTableTask(list).execute();
                    } else {
                        getAccountGroupTable();
                    }
                } catch (Exception e) {
                    errorCode = ErrorCode.IMAGE;
                    setImageUrl(metrics);
                    init();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                errorCode = ErrorCode.IMAGE;
                init();
            }
        });
    }

    /**
     * Account groups belong to the company database: no LanguageID is sent and the version comes
     * from dbAgentCompany. Next comes getPermissionTable, directly or from
     * UpdateAccountGroupTableTask. A failure is recorded as ACCOUNT_GROUP.
     */
    private void getAccountGroupTable() {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("TickCount", String.valueOf(dbAccountGroup.getVersion(dbAgentCompany)));
        serverTransaction.request(1, "getAccountGroupTable", Constants.CurrentLanguage.ServerAddress,
                "AccountGroup_GetAccountGroup", params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                errorCode = ErrorCode.NONE;
                Type listType = new TypeToken<ArrayList<AccountGroup>>() {
                }.getType();
                try {
                    ArrayList<AccountGroup> list = gson.fromJson(response, listType);
                    if (list != null && list.size() > 0) {
                        new UpdateAccountGroupTableTask(list).execute();
                    } else {
                        getPermissionTable();
                    }
                } catch (Exception e) {
                    errorCode = ErrorCode.ACCOUNT_GROUP;
                    setImageUrl(metrics);
                    init();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                errorCode = ErrorCode.ACCOUNT_GROUP;
                init();
            }
        });
    }

    /**
     * Permissions are also company-wide and are versioned from dbAgentCompany. The next step is
     * checkAccount, reached directly or from UpdatePermissionTableTask. A failure is recorded as
     * PERMISSION.
     */
    private void getPermissionTable() {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("TickCount", String.valueOf(dbPermission.getVersion(dbAgentCompany)));
        serverTransaction.request(1, "getPermissionTable", Constants.CurrentLanguage.ServerAddress,
                "Permission_GetPermission", params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                errorCode = ErrorCode.NONE;
                Type listType = new TypeToken<ArrayList<Permission>>() {
                }.getType();
                try {
                    ArrayList<Permission> list = gson.fromJson(response, listType);
                    if (list != null && list.size() > 0) {
                        new UpdatePermissionTableTask(list).execute();
                    } else {
                        checkAccount();
                    }
                } catch (Exception e) {
                    errorCode = ErrorCode.PERMISSION;
                    setImageUrl(metrics);
                    init();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                errorCode = ErrorCode.PERMISSION;
                init();
            }
        });
    }

    /**
     * Refreshes the stored account by signing in again with its saved credentials. Without a
     * current user it goes straight to getLauncherTable.
     */
    private void checkAccount() {
        if (Constants.CurrentUser == null) {
            getLauncherTable();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("CompanyID", Constants.CompanyID);
            params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
            // The user name is sent through DecomEncrypt; the password is sent as stored.
            params.put("UserName", Constants.DecomEncrypt(Constants.CurrentUser.UserName));
            params.put("Password", Constants.CurrentUser.Password);
            serverTransaction.request(1, "signUp", Constants.CurrentLanguage.ServerAddress,
                    "Account_SignUp", params, new ServerTransaction.OnResponseListener() {
                @Override
                public void onResponse(String response) {
                    errorCode = ErrorCode.NONE;
                    // An empty response or a parse error leaves the stored account unchanged, and
                    // the chain still continues to getLauncherTable.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            Type listType = new TypeToken<ArrayList<Account>>() {
                            }.getType();
                            ArrayList<Account> accounts = gson.fromJson(Constants.DecomDecrypt(response), listType);
                            // The first returned account replaces CurrentUser. Its RecordID and
                            // GroupID go through DecomEncrypt, and the locally held password is
                            // copied onto the new object before it is saved.
                            String password = Constants.CurrentUser.Password;
                            accounts.get(0).RecordID = Constants.DecomEncrypt(accounts.get(0).RecordID);
                            accounts.get(0).GroupID = Constants.DecomEncrypt(accounts.get(0).GroupID);
                            Constants.CurrentUser = accounts.get(0);
                            Constants.CurrentUser.Password = password;
                            dbAccount.saveAccount(ActivityLauncher.dbAgentCompany, Constants.CurrentUser);
                        } catch (Exception e) {
                        }
                    }
                    getLauncherTable();
                }

                @Override
                public void onErrorResponse(String error) {
                    // Only a network failure stops the chain at this step, recorded as
                    // CHECK_ACCOUNT.
                    errorCode = ErrorCode.CHECK_ACCOUNT;
                    init();
                }
            });
        }
    }

    /**
     * Launcher items are versioned by dbLauncher. The next step is getPageDescriptionTable, and a
     * failure is recorded as LAUNCHER_ITEM so a retry starts here.
     */
    private void getLauncherTable() {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("TickCount", String.valueOf(dbLauncher.getVersion()));
        serverTransaction.request(1, "getLauncherTable", Constants.CurrentLanguage.ServerAddress,
                "LauncherItem_GetLauncherItem", params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                errorCode = ErrorCode.NONE;
                Type listType = new TypeToken<ArrayList<LauncherItem>>() {
                }.getType();
                try {
                    ArrayList<LauncherItem> list = gson.fromJson(response, listType);
                    if (list != null && list.size() > 0) {
                        new UpdateLauncherTableTask(list).execute();
                    } else {
                        getPageDescriptionTable();
                    }
                } catch (Exception e) {
                    errorCode = ErrorCode.LAUNCHER_ITEM;
                    setImageUrl(metrics);
                    init();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                errorCode = ErrorCode.LAUNCHER_ITEM;
                init();
            }
        });
    }

    /**
     * Page descriptions come next. The following step is getDescriptionTable, and a failure is
     * recorded as DESCRIPTION_PAGE.
     */
    private void getPageDescriptionTable() {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("TickCount", String.valueOf(dbPageDesc.getVersion()));
        serverTransaction.request(1, "getPageDescriptionTable", Constants.CurrentLanguage.ServerAddress,
                "PageDescription_GetItemDescription", params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                errorCode = ErrorCode.NONE;
                Type listType = new TypeToken<ArrayList<PageDescription>>() {
                }.getType();
                try {
                    ArrayList<PageDescription> list = gson.fromJson(response, listType);
                    if (list != null && list.size() > 0) {
                        new UpdatePageDescriptionTableTask(list).execute();
                    } else {
                        getDescriptionTable();
                    }
                } catch (Exception e) {
                    errorCode = ErrorCode.DESCRIPTION_PAGE;
                    setImageUrl(metrics);
                    init();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                errorCode = ErrorCode.DESCRIPTION_PAGE;
                init();
            }
        });
    }

    /**
     * Description table rows come next. The following step is getItemGroupTable, and a failure is
     * recorded as DESC_TABLE.
     */
    private void getDescriptionTable() {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("TickCount", String.valueOf(dbDescriptionTable.getVersion()));
        serverTransaction.request(1, "getDescriptionTable", Constants.CurrentLanguage.ServerAddress,
                "ItemDimension_GetDescriptionTable", params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                errorCode = ErrorCode.NONE;
                Type listType = new TypeToken<ArrayList<DescriptionTable>>() {
                }.getType();
                try {
                    ArrayList<DescriptionTable> list = gson.fromJson(response, listType);
                    if (list != null && list.size() > 0) {
                        new UpdateDescriptionTableTask(list).execute();
                    } else {
                        getItemGroupTable();
                    }
                } catch (Exception e) {
                    errorCode = ErrorCode.DESC_TABLE;
                    setImageUrl(metrics);
                    init();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                errorCode = ErrorCode.DESC_TABLE;
                init();
            }
        });
    }

    /**
     * Item groups come next; onItemClick later reads them to find a launcher item's root group.
     * The following step is getItemTable, and a failure is recorded as ITEM_GROUP.
     */
    private void getItemGroupTable() {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("TickCount", String.valueOf(dbItemGroup.getVersion()));
        serverTransaction.request(1, "getItemGroupTable", Constants.CurrentLanguage.ServerAddress,
                "ItemGroup_GetItemGroup", params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                errorCode = ErrorCode.NONE;
                Type listType = new TypeToken<ArrayList<ItemGroup>>() {
                }.getType();
                try {
                    ArrayList<ItemGroup> list = gson.fromJson(response, listType);
                    if (list != null && list.size() > 0) {
                        new UpdateItemGroupTableTask(list).execute();
                    } else {
                        getItemTable();
                    }
                } catch (Exception e) {
                    errorCode = ErrorCode.ITEM_GROUP;
                    setImageUrl(metrics);
                    init();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                errorCode = ErrorCode.ITEM_GROUP;
                init();
            }
        });
    }

    /**
     * Items come next. The following step is getItemDimensionTable, and a failure is recorded as
     * ITEM.
     */
    private void getItemTable() {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("TickCount", String.valueOf(dbItem.getVersion()));
        serverTransaction.request(1, "getItemTable", Constants.CurrentLanguage.ServerAddress,
                "Item_GetItem", params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                errorCode = ErrorCode.NONE;
                try {
                    Type listType = new TypeToken<ArrayList<Item>>() {
                    }.getType();
                    ArrayList<Item> list = gson.fromJson(response, listType);
                    if (list != null && list.size() > 0) {
                        new UpdateItemTableTask(list).execute();
                    } else {
                        getItemDimensionTable();
                    }
                } catch (Exception e) {
                    errorCode = ErrorCode.ITEM;
                    setImageUrl(metrics);
                    init();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                errorCode = ErrorCode.ITEM;
                init();
            }
        });
    }

    /**
     * Item dimensions come next. The following step is getMediaTable, and a failure is recorded as
     * ITEM_DIMENSION.
     */
    private void getItemDimensionTable() {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("TickCount", String.valueOf(dbItemDimension.getVersion()));
        serverTransaction.request(1, "getItemDimensionTable", Constants.CurrentLanguage.ServerAddress,
                "ItemDimension_GetItemDimension", params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                errorCode = ErrorCode.NONE;
                Type listType = new TypeToken<ArrayList<ItemDimension>>() {
                }.getType();
                try {
                    ArrayList<ItemDimension> list = gson.fromJson(response, listType);
                    if (list != null && list.size() > 0) {
                        new UpdateItemDimensionTableTask(list).execute();
                    } else {
                        getMediaTable();
                    }
                } catch (Exception e) {
                    errorCode = ErrorCode.ITEM_DIMENSION;
                    setImageUrl(metrics);
                    init();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                errorCode = ErrorCode.ITEM_DIMENSION;
                init();
            }
        });
    }

    /**
     * Media records come next; DeleteByTombStoneTask uses them to find local media files. The
     * following step is getBranchTable, and a failure is recorded as MEDIA.
     */
    private void getMediaTable() {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("TickCount", String.valueOf(dbMedia.getVersion()));
        serverTransaction.request(1, "getMediaTable", Constants.CurrentLanguage.ServerAddress,
                "Media_GetMedias", params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                errorCode = ErrorCode.NONE;
                Type listType = new TypeToken<ArrayList<Media>>() {
                }.getType();
                try {
                    ArrayList<Media> list = gson.fromJson(response, listType);
                    if (list != null && list.size() > 0) {
                        new UpdateMediaTableTask(list).execute();
                    } else {
                        getBranchTable();
                    }
                } catch (Exception e) {
                    errorCode = ErrorCode.MEDIA;
                    setImageUrl(metrics);
                    init();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                errorCode = ErrorCode.MEDIA;
                init();
            }
        });
    }

    /**
     * Branches come next. The following step is getSoftwareTable, and a failure is recorded as
     * BRANCH.
     */
    private void getBranchTable() {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("TickCount", String.valueOf(dbBranch.getVersion()));
        serverTransaction.request(1, "getBranchTable", Constants.CurrentLanguage.ServerAddress,
                "Branch_GetBranch", params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                errorCode = ErrorCode.NONE;
                Type listType = new TypeToken<ArrayList<Branch>>() {
                }.getType();
                try {
                    ArrayList<Branch> list = gson.fromJson(response, listType);
                    if (list != null && list.size() > 0) {
                        new UpdateBranchTableTask(list).execute();
                    } else {
                        getSoftwareTable();
                    }
                } catch (Exception e) {
                    errorCode = ErrorCode.BRANCH;
                    setImageUrl(metrics);
                    init();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                errorCode = ErrorCode.BRANCH;
                init();
            }
        });
    }

    /**
     * Software entries come next. The following step is getSliderTable, and a failure is recorded
     * as SOFTWARE.
     */
    private void getSoftwareTable() {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("TickCount", String.valueOf(dbSoftware.getVersion()));
        serverTransaction.request(1, "getSoftwareTable", Constants.CurrentLanguage.ServerAddress,
                "Software_GetSoftware", params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                errorCode = ErrorCode.NONE;
                Type listType = new TypeToken<ArrayList<Software>>() {
                }.getType();
                try {
                    ArrayList<Software> list = gson.fromJson(response, listType);
                    if (list != null && list.size() > 0) {
                        new UpdateSoftwareTableTask(list).execute();
                    } else {
                        getSliderTable();
                    }
                } catch (Exception e) {
                    errorCode = ErrorCode.SOFTWARE;
                    setImageUrl(metrics);
                    init();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                errorCode = ErrorCode.SOFTWARE;
                init();
            }
        });
    }

    /**
     * Last table step. It ends in checkImages, which finishes the sync, and a failure is recorded
     * as SLIDER.
     */
    private void getSliderTable() {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("TickCount", String.valueOf(dbSlider.getVersion()));
        serverTransaction.request(1, "getSliderTable", Constants.CurrentLanguage.ServerAddress,
                "Setting_GetSlider", params, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                errorCode = ErrorCode.NONE;
                Type listType = new TypeToken<ArrayList<Slider>>() {
                }.getType();
                try {
                    ArrayList<Slider> list = gson.fromJson(response, listType);
                    if (list != null && list.size() > 0) {
                        new UpdateSliderTableTask(list).execute();
                    } else {
                        checkImages();
                    }
                } catch (Exception e) {
                    errorCode = ErrorCode.SLIDER;
                    setImageUrl(metrics);
                    init();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                errorCode = ErrorCode.SLIDER;
                init();
            }
        });
    }

    // Show Download Dialog
    private void showDownloadDialog(final Language language) {
        // Yes starts DownloadApkTask with the server's language entry. No shows the cached data
        // with URL_ADDRESS, so the error snackbar offers a retry.
        final FragmentAlertDialog dialog = new FragmentAlertDialog();
        dialog.setValue(getString(R.string.update_apk), getString(R.string.download_new_version) + " " + getString(R.string.app_name), -1, null, setting);
        dialog.setPositiveButton(getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new DownloadApkTask().execute(language);
            }
        });
        dialog.setNegativeButton(getString(R.string.no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                errorCode = ErrorCode.URL_ADDRESS;
                init();
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Final sync step. It refreshes the slide, splash, background and default images by comparing
     * the current names with the snapshot taken in sync(), then redraws. Glide loads run
     * asynchronously, so init() runs before the downloads finish.
     */
    private void checkImages() {
        imageName = dbImage.getImageName(setting.RecordID, Constants.ImageType.SlideImage.name());
        checkSliderImage(imageName);
        checkSplash();
        checkBackgroundImage();
        String currentImageSmall = dbImage.getImageName(setting.RecordID, Constants.ImageType.DefaultImageSmall.name());
        String currentImageLarge = dbImage.getImageName(setting.RecordID, Constants.ImageType.DefaultImageLarge.name());
        downloadImage(currentImageSmall, defaultImageSmall);
        downloadImage(currentImageLarge, defaultImageLarge);
        isNotSync = false;
        init();
        // The "updated" message appears only when no step failed; init() has already shown any
        // error snackbar.
        if (errorCode == ErrorCode.NONE) {
            showSnackBar(setting, getResources().getString(R.string.app_is_updated), null, null);
        }
    }

    // Delete An Image
    private void deleteImage(Image image) {
        // Removes the record first and then the .jpeg file in imageDir; a file that does not exist
        // is skipped.
        dbImage.deleteByRecordID(image.RecordID);
        deleteImageFile(image);
    }

    // Delete The Image File
    private void deleteImageFile(Image image) {
        File f = new File(imageDir, image.ImageName + ".jpeg");
        if (f.exists()) {
            f.delete();
        }
    }

    // Delete An Icon
    private void deleteIcon(Image icon) {
        // Same as deleteImage, but for icons, which are .png files in iconDir.
        dbImage.deleteByRecordID(icon.RecordID);
        deleteIconFile(icon.ImageName);
    }

    // Delete The Icon File
    private void deleteIconFile(String imageName) {
        File f = new File(iconDir, imageName + ".png");
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Downloads the splash image when its file is missing, or when the name is non-empty and
     * differs from the name sync() captured.
     */
    private void checkSplash() {
        final String currentImageName = dbImage.getImageNameByType(Constants.ImageType.SplashImage.name() + Constants.Applied);
        boolean isFileExists = new File(imageDir, currentImageName + ".jpeg").exists();
        if (!isFileExists || (!TextUtils.isEmpty(currentImageName) && !TextUtils.equals(currentImageName, splashImageName))) {
            try {
                Glide.with(this).load(Constants.Image_URL + currentImageName + ".jpeg")
                        .asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // Glide delivers onResourceReady on the main thread, so the file
                                // is written on a new thread. Any old file with the same name is
                                // deleted first, and write errors are dropped.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            File file = new File(imageDir, currentImageName + ".jpeg");
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                            FileOutputStream out = new FileOutputStream(file);
                                            resource.compress(Bitmap.CompressFormat.PNG, 100, out);
                                            out.flush();
                                            out.close();
                                        } catch (Exception e) {
                                        }
                                    }
                                }).start();
                            }
                        });
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Same rule as checkSplash, applied to the background image and compared with
     * backgroundImageName.
     */
    private void checkBackgroundImage() {
        final String currentImageName = dbImage.getImageNameByType(Constants.ImageType.BackgroundImage.name() + Constants.Applied);
        boolean isFileExists = new File(imageDir, currentImageName + ".jpeg").exists();
        if (!isFileExists || (!TextUtils.isEmpty(currentImageName) && !TextUtils.equals(currentImageName, backgroundImageName))) {
            Glide.with(this).load(Constants.Image_URL + currentImageName + ".jpeg")
                    .asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        File file = new File(imageDir, currentImageName + ".jpeg");
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        FileOutputStream out = new FileOutputStream(file);
                                        resource.compress(Bitmap.CompressFormat.PNG, 100, out);
                                        out.flush();
                                        out.close();
                                    } catch (Exception e) {
                                    }
                                }
                            }).start();
                        }
                    });
        }
    }

    /**
     * Fetches the slide image named in checkImages whenever the name is non-empty or its file is
     * missing. It then saves the image on a worker thread, like checkSplash.
     */
    private void checkSliderImage(final String imageName) {
        boolean isFileExists = new File(imageDir, imageName + ".jpeg").exists();
        if (!isFileExists || !TextUtils.isEmpty(imageName)) {
            try {
                Glide.with(this).load(Constants.Image_URL + imageName + ".jpeg")
                        .asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            File file = new File(imageDir, imageName + ".jpeg");
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                            FileOutputStream out = new FileOutputStream(file);
                                            resource.compress(Bitmap.CompressFormat.PNG, 100, out);
                                            out.flush();
                                            out.close();
                                        } catch (Exception e) {
                                        }
                                    }
                                }).start();
                            }
                        });
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Downloads only for a non-empty name that either differs from the pre-sync name or has no
     * file yet. For example, old "a" and new "b" downloads; "a" and "a" with a.jpeg present does
     * nothing.
     */
    private void downloadImage(final String newImageName, String oldImageName) {
        if (!TextUtils.isEmpty(newImageName) && (!TextUtils.equals(newImageName, oldImageName) ||
                !new File(imageDir, newImageName + ".jpeg").exists())) {
            Glide.with(this).load(Constants.Image_URL + newImageName + ".jpeg")
                    .asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        File file = new File(imageDir, newImageName + ".jpeg");
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        FileOutputStream out = new FileOutputStream(file);
                                        resource.compress(Bitmap.CompressFormat.PNG, 100, out);
                                        out.flush();
                                        out.close();
                                    } catch (Exception e) {
                                    }
                                }
                            }).start();
                        }
                    });
        }
    }

    /**
     * Rebuilds the main screen from the current state: locale and fonts first, then the theme
     * fragment (with a snackbar for any error), or FragmentError when no language database is
     * open. Every path of the sync ends here.
     */
    private void init() {
        dialogCreator.dismissProgress();
        // Locale and fonts are set before any fragment is built below.
        refreshLayout();
        try {
            Constants.actionBarTheme = setting.ActionBarTheme;
            if (dbAgentLanguage != null && Constants.CurrentLanguage != null) {
                // IN_ACTIVE shows a plain message. Any other error offers Retry, which calls
                // sync() and resumes at the failed step.
                if (errorCode == ErrorCode.IN_ACTIVE) {
                    showSnackBar(setting, getString(R.string.server_inactive), null, null);
                } else if (errorCode != ErrorCode.NONE) {
                    showSnackBar(setting, getString(R.string.internet_error), getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sync();
                        }
                    });
                } else if (Constants.CurrentLanguage.IsExhibition == 1 && setting.Exhibition == 1) {
                    downloadAllImage();
                }
                // The language count and theme number reach the theme fragment as arguments.
                int count = dbLanguage.getLanguageCount(ActivityLauncher.dbAgentCompany);
                fragment = getTheme(setting);
                Bundle b = new Bundle();
                b.putInt("LanguageCount", count);
                b.putInt("Theme", setting.Theme);
                fragment.setArguments(b);
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setCustomAnimations(R.anim.entry, R.anim.exit);
                // replace swaps out the previous theme or error fragment, so repeated init() calls
                // do not stack screens.
                transaction.replace(R.id.layout_container, fragment);
                transaction.commit();
            } else {
                // Without an open language database, every error other than IN_ACTIVE is shown as
                // URL_ADDRESS.
                if (errorCode != ErrorCode.IN_ACTIVE) {
                    errorCode = ErrorCode.URL_ADDRESS;
                }
                FragmentError fragment = new FragmentError();
                Bundle b = new Bundle();
                b.putSerializable("Setting", setting);
                // ServerInActive is true only for IN_ACTIVE; the setting is passed along for
                // styling.
                b.putSerializable("ServerInActive", errorCode == ErrorCode.IN_ACTIVE);
                fragment.setArguments(b);
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.layout_container, fragment);
                transaction.commit();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // Window.setStatusBarColor exists only from Lollipop on. A color value that
                    // fails to parse is ignored.
                    getWindow().setStatusBarColor(Constants.parseColor(getResources(), setting.StatusBarColor, true));
                } catch (Exception e) {
                }
            }
        } catch (IllegalStateException e) {
            // A fragment commit throws IllegalStateException after the activity state is saved,
            // for example when a network callback arrives while the app is in the background. The
            // flag makes onResume run init() again.
            transactionCommitError = true;
        }
        dismissSplashImageView();
    }

    private void refreshLayout() {
        Locale locale;
        // With no language, or an empty code, the locale falls back to "fa" with the iran_sans
        // fonts.
        if (Constants.CurrentLanguage == null || TextUtils.isEmpty(Constants.CurrentLanguage.LanguageCode)) {
            locale = new Locale("fa");
            Constants.FontTitleFA = Typeface.createFromAsset(getAssets(), "fonts/iran_sans_bold.ttf");
            Constants.FontDescFA = Typeface.createFromAsset(getAssets(), "fonts/iran_sans.ttf");
        } else {
            locale = new Locale(Constants.CurrentLanguage.LanguageCode);
            // For LTR languages the FontTitleFA and FontDescFA fields are pointed at the roboto
            // files; for any other direction they use iran_sans.
            if (TextUtils.equals(Constants.CurrentLanguage.Direction, Constants.LanguageDirection.LTR.name())) {
                Constants.FontTitleFA = Typeface.createFromAsset(getAssets(), "fonts/roboto_bold.ttf");
                Constants.FontDescFA = Typeface.createFromAsset(getAssets(), "fonts/roboto_regular.ttf");
            } else {
                Constants.FontTitleFA = Typeface.createFromAsset(getAssets(), "fonts/iran_sans_bold.ttf");
                Constants.FontDescFA = Typeface.createFromAsset(getAssets(), "fonts/iran_sans.ttf");
            }
        }
        // Sets both the JVM default locale and the application resources' locale, so later string
        // lookups use the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getApplicationContext().getResources().updateConfiguration(config, null);
        // The drawer is looked up here, so openDrawerLayout depends on refreshLayout having run
        // through init().
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    /**
     * Uses LEFT for LTR languages and RIGHT otherwise. DrawerLayout throws when no drawer sits on
     * the requested side, and the catch then tries the other side.
     */
    private void openDrawerLayout(boolean isOpen) {
        if (isOpen) {
            if (Constants.CurrentLanguage != null && TextUtils.equals(Constants.CurrentLanguage.Direction, Constants.LanguageDirection.LTR.name())) {
                try {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                } catch (Exception e) {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
            } else {
                try {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                } catch (Exception e) {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        } else {
            if (Constants.CurrentLanguage != null && TextUtils.equals(Constants.CurrentLanguage.Direction, Constants.LanguageDirection.LTR.name())) {
                try {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                } catch (Exception e) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                }
            } else {
                try {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } catch (Exception e) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
            }
        }
    }

    private void dismissSplashImageView() {
        // Hides the splash view and drops its bitmap so the memory can be reclaimed; once the view
        // is GONE, further calls do nothing.
        ImageView imageView = (ImageView) findViewById(R.id.imageViewSplash);
        if (imageView.getVisibility() != View.GONE) {
            imageView.setVisibility(View.GONE);
            imageView.setImageBitmap(null);
            System.gc();
        }
    }

    // Select theme type
    private ThemeFragment getTheme(Setting setting) {
        // Theme 2 selects FragmentThemeFullSlider. Theme 1, and any other value, selects
        // FragmentThemeGolnoor.
        ThemeFragment fragment;
        switch (setting.Theme) {
            case 1:
                fragment = new FragmentThemeGolnoor();
                break;
            case 2:
                fragment = new FragmentThemeFullSlider();
                break;
            default:
                fragment = new FragmentThemeGolnoor();
                break;
        }
        return fragment;
    }

    @Override
    public void syncDatabase() {
        // Public entry to sync(); onItemClick also uses it for Sync launcher items.
        sync();
    }

    private void sync() {
        // The sync icon animates only if a theme fragment with an action bar is already shown.
        if (fragment != null && fragment.actionBar != null) {
            fragment.actionBar.startSyncIconAnimation();
        }
        // Snapshots the current image names so checkImages can tell which ones changed. The
        // default images are keyed by setting.RecordID, so setting must already be loaded.
        splashImageName = dbImage.getImageNameByType(Constants.ImageType.SplashImage.name() + Constants.Applied);
        backgroundImageName = dbImage.getImageNameByType(Constants.ImageType.BackgroundImage.name() + Constants.Applied);
        defaultImageSmall = dbImage.getImageName(setting.RecordID, Constants.ImageType.DefaultImageSmall.name());
        defaultImageLarge = dbImage.getImageName(setting.RecordID, Constants.ImageType.DefaultImageLarge.name());
        // errorCode picks the entry point: each step's code restarts at that step. NONE,
        // URL_ADDRESS and IN_ACTIVE fall through to the final else and start a full sync.
        if (errorCode == ErrorCode.TOMBSTONE) {
            getTombStone();
        } else if (errorCode == ErrorCode.TOMBSTONE_VERSION) {
            updateTombStoneVersion();
        } else if (errorCode == ErrorCode.SETTING) {
            getSetting();
        } else if (errorCode == ErrorCode.IMAGE) {
            getImageTable();
        } else if (errorCode == ErrorCode.ACCOUNT_GROUP) {
            getAccountGroupTable();
        } else if (errorCode == ErrorCode.PERMISSION) {
            getPermissionTable();
        } else if (errorCode == ErrorCode.CHECK_ACCOUNT) {
            checkAccount();
        } else if (errorCode == ErrorCode.LAUNCHER_ITEM) {
            getLauncherTable();
        } else if (errorCode == ErrorCode.DESCRIPTION_PAGE) {
            getPageDescriptionTable();
        } else if (errorCode == ErrorCode.DESC_TABLE) {
            getDescriptionTable();
        } else if (errorCode == ErrorCode.ITEM_GROUP) {
            getItemGroupTable();
        } else if (errorCode == ErrorCode.ITEM) {
            getItemTable();
        } else if (errorCode == ErrorCode.ITEM_DIMENSION) {
            getItemDimensionTable();
        } else if (errorCode == ErrorCode.MEDIA) {
            getMediaTable();
        } else if (errorCode == ErrorCode.BRANCH) {
            getBranchTable();
        } else if (errorCode == ErrorCode.SOFTWARE) {
            getSoftwareTable();
        } else if (errorCode == ErrorCode.SLIDER) {
            getSliderTable();
        } else {
            getUrlAddressFromDecom();
        }
    }

    // Show Quick Menu
    @Override
    public void onImageMenuClicked(View view) {
        // Builds the list of launcher item IDs the current account group may see, then shows the
        // slide menu in the drawer if any of them qualify for it.
        String permissionItemIdList = dbLauncher.getPermissionsItemID(dbAccountGroup,
                Constants.PermissionType.LAUNCHER_ITEM.name());
        if (dbLauncher.getSlideMenuItemCount(permissionItemIdList, checkOrderPermission()) > 0) {
            FragmentLauncherSlideMenu f = new FragmentLauncherSlideMenu();
            Bundle b = new Bundle();
            b.putString("ImageName", dbImage.getImageName(setting.RecordID, Constants.ImageType.SlideImage.name()));
            b.putSerializable("Setting", setting);
            // checkOrderPermission() is passed to both the count and the select, so the menu holds
            // the same filtered set that was counted.
            b.putSerializable("LauncherItemList", dbLauncher.selectSlideMenuItem(permissionItemIdList,
                    checkOrderPermission()));
            f.setArguments(b);
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.menu_layout, f).commit();
            openDrawerLayout(true);
        } else if (Constants.CurrentLanguage != null && Constants.CurrentLanguage.ShowDecomInfo == 1) {
            // Show the web info item
            ArrayList<ActionItem> list = new ArrayList<>();
            list.add(new ActionItem(null, "", getString(R.string.decom_web), 0));
            QuickAction quickAction = new QuickAction(view);
            quickAction.setOnItemSelectedListener(null);
            Resources res = getResources();
            quickAction.fillListView(list,
                    Constants.parseColor(getResources(), setting.MainBackgroundColor, true),
                    Constants.FontDescFA,
                    res.getDimensionPixelSize(R.dimen.textSize4),
                    res.getDimensionPixelSize(R.dimen.textSize5),
                    Constants.parseColor(getResources(), setting.BaseTextColor, false),
                    Constants.parseColor(getResources(), setting.BaseTextColor, false),
                    Constants.parseColor(getResources(), setting.BaseTextColor, false));
            quickAction.show();
        }
    }

    /**
     * Returns true when the current account group's order permission list lacks the Order entry.
     * The result filters dbLauncher's slide menu queries.
     */
    private boolean checkOrderPermission() {
        TransactionPermission dbPermission = new TransactionPermission(this);
        String accountGroupID = Constants.getAccountGroup(dbAccountGroup);
        ArrayList<String> list = dbPermission.getOrderPermissionList(accountGroupID);
        return !list.contains(Constants.PermissionType.Order.name());
    }

    // The Click Event of Launcher Item
    @Override
    public void onItemClick(LauncherItem item) {
        // The drawer is closed first, so a click from the slide menu always leaves it closed,
        // whatever the item does.
        openDrawerLayout(false);
        // For an inactive company, isCompanyActive shows a toast and the click is ignored.
        if (isCompanyActive()) {
            if (TextUtils.equals(item.LauncherType, Constants.LauncherType.Sync.name())) {
                syncDatabase();
            } else if (TextUtils.equals(item.LauncherType, Constants.LauncherType.Exit.name())) {
                // Exit calls the base back behavior directly, skipping this class's double-press
                // check and its app status write.
                super.onBackPressed();
            } else {
                // Every type other than Sync and Exit needs a root item group the user may see.
                // parentGroup is a field that each branch below passes on as ItemGroup.
                String permissionItemIdList = dbItemGroup.getPermissionsItemID(dbAccountGroup,
                        Constants.PermissionType.ITEM_GROUP.name());
                parentGroup = dbItemGroup.getRootByLauncherId(item.RecordID, permissionItemIdList);
                if (parentGroup == null) {
                    dialogCreator.showToast(this, getString(R.string.no_info_avalable), setting);
                } else {
                    // The IconLogo image name is passed to every screen as HomeImage.
                    String imageName = dbImage.getImageName(setting.RecordID, Constants.ImageType.IconLogo.name());
                    if (TextUtils.equals(item.LauncherType, Constants.LauncherType.Share.name())) {
                        Intent i = new Intent(this, ActivityWiFi.class);
                        i.putExtra("HomeImage", imageName);
                        i.putExtra("ItemGroup", parentGroup);
                        i.putExtra("LauncherItem", item);
                        // Share waits for a result under TransferImage; onActivityResult then
                        // reopens the language database and redraws.
                        startActivityForResult(i, TransferImage);
                    } else if (TextUtils.equals(item.LauncherType, Constants.LauncherType.Comment.name())) {
                        // Comment, Invoice, MyOrder and Score require a signed-in account. Without
                        // one, logIn() shows the sign-up dialog and nothing opens.
                        if (Constants.CurrentUser == null) {
                            logIn();
                        } else {
                            Intent i = new Intent(this, ActivityComment.class);
                            i.putExtra("HomeImage", imageName);
                            i.putExtra("LauncherItem", item);
                            i.putExtra("ItemGroup", parentGroup);
                            i.putExtra("LanguageID", Constants.CurrentLanguage.LanguageID);
                            startActivity(i);
                        }
                    } else if (TextUtils.equals(item.LauncherType, Constants.LauncherType.Invoice.name())) {
                        if (Constants.CurrentUser == null) {
                            logIn();
                        } else {
                            // Invoice opens the same ActivityPromotion screen as Promotion, but
                            // only for a signed-in account.
                            Intent i = new Intent(this, ActivityPromotion.class);
                            i.putExtra("HomeImage", imageName);
                            i.putExtra("LauncherItem", item);
                            i.putExtra("ItemGroup", parentGroup);
                            i.putExtra("LanguageID", Constants.CurrentLanguage.LanguageID);
                            startActivity(i);
                        }
                    } else if (TextUtils.equals(item.LauncherType, Constants.LauncherType.MyOrder.name())) {
                        if (Constants.CurrentUser == null) {
                            logIn();
                        } else {
                            Intent i = new Intent(this, ActivityOrderDetail.class);
                            i.putExtra("HomeImage", imageName);
                            i.putExtra("ItemGroup", parentGroup);
                            i.putExtra("LauncherItem", item);
                            i.putExtra("Setting", setting);
                            i.putExtra("IsOrderList", false);
                            startActivity(i);
                        }
                    } else if (TextUtils.equals(item.LauncherType, Constants.LauncherType.Promotion.name())) {
                        Intent i = new Intent(this, ActivityPromotion.class);
                        i.putExtra("HomeImage", imageName);
                        i.putExtra("LauncherItem", item);
                        i.putExtra("ItemGroup", parentGroup);
                        i.putExtra("LanguageID", Constants.CurrentLanguage.LanguageID);
                        startActivity(i);
                    } else if (TextUtils.equals(item.LauncherType, Constants.LauncherType.Score.name())) {
                        if (Constants.CurrentUser == null) {
                            logIn();
                        } else {
                            Intent i = new Intent(this, ActivityScore.class);
                            i.putExtra("HomeImage", imageName);
                            i.putExtra("LauncherItem", item);
                            i.putExtra("ItemGroup", parentGroup);
                            i.putExtra("LanguageID", Constants.CurrentLanguage.LanguageID);
                            startActivity(i);
                        }
                    } else if (TextUtils.equals(item.ViewType, Constants.LauncherViewType.GroupList.name())) {
                        Intent i = new Intent(this, ActivityItemGroup.class);
                        i.putExtra("HomeImage", imageName);
                        i.putExtra("LauncherItem", item);
                        i.putExtra("ItemGroup", parentGroup);
                        startActivityForResult(i, screenRequestCode);
                    } else if (TextUtils.equals(item.LauncherType, Constants.LauncherType.Branch.name())) {
                        Intent i = new Intent(this, ActivityBranchList.class);
                        i.putExtra("HomeImage", imageName);
                        i.putExtra("LauncherItem", item);
                        i.putExtra("ItemGroup", parentGroup);
                        i.putExtra("IsHierarchy", 0);
                        startActivityForResult(i, screenRequestCode);
                    } else if (TextUtils.equals(item.LauncherType, Constants.LauncherType.Software.name())) {
                        Intent i = new Intent(this, ActivitySoftware.class);
                        i.putExtra("HomeImage", imageName);
                        i.putExtra("LauncherItem", item);
                        i.putExtra("ItemGroup", parentGroup);
                        i.putExtra("IsHierarchy", 0);
                        startActivityForResult(i, screenRequestCode);
                    } else if (TextUtils.equals(item.ViewType, Constants.LauncherViewType.ItemList.name())) {
                        Intent i = new Intent(this, ActivityItem.class);
                        i.putExtra("HomeImage", imageName);
                        i.putExtra("ItemGroup", parentGroup);
                        i.putExtra("LauncherItem", item);
                        i.putExtra("IsHierarchy", 0);
                        startActivityForResult(i, screenRequestCode);
                    } else {
                        Intent i = new Intent(this, ActivityPageDescription.class);
                        // Anything left opens a page description. With ActionBarState 0 it uses
                        // the setting's action bar colors; otherwise it uses the item group's
                        // colors.
                        if (setting.ActionBarState == 0) {
                            i.putExtra("BackColor", setting.ActionBarBackColor);
                            i.putExtra("TextColor", setting.ActionBarForeColor);
                        } else {
                            i.putExtra("BackColor", parentGroup.BackgroundColor);
                            i.putExtra("TextColor", parentGroup.TextColor);
                        }
                        i.putExtra("HomeImage", imageName);
                        i.putExtra("LauncherItem", item);
                        i.putExtra("ItemGroup", parentGroup);
                        i.putExtra("Text2", "");
                        startActivityForResult(i, screenRequestCode);
                    }
                }
            }
        }
    }

    // Show Language
    @Override
    public void onLanguageClicked(View view) {
        // Settings are read again because the quick action colors come from them.
        setting = dbSetting.getSetting();
        ArrayList<Language> listLang = dbLanguage.selectLanguage(dbAgentCompany);
        // With no saved languages, no menu is shown.
        if (listLang.size() != 0) {
            ArrayList<ActionItem> list = new ArrayList<>();
            for (Language language : listLang) {
                list.add(new ActionItem(language, language.LanguageName, null, R.drawable.ic_language));
            }
            QuickAction quickAction = new QuickAction(view);
            quickAction.setOnItemSelectedListener(new QuickAction.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final ActionItem actionItem) {
                    // Picking a language clears errorCode, so sync() runs a full sync from
                    // getUrlAddressFromDecom for the new language.
                    errorCode = ErrorCode.NONE;
                    setLanguage((Language) actionItem.object);
                    sync();
                }
            });
            Resources res = getResources();
            quickAction.fillListView(list,
                    Constants.parseColor(getResources(), setting.MainBackgroundColor, true),
                    Constants.FontDescFA,
                    res.getDimensionPixelSize(R.dimen.textSize4),
                    res.getDimensionPixelSize(R.dimen.textSize5),
                    Constants.parseColor(getResources(), setting.BaseTextColor, false),
                    Constants.parseColor(getResources(), setting.BaseTextColor, false),
                    Constants.parseColor(getResources(), setting.BaseTextColor, false));
            quickAction.show();
        }
    }

    // Click Event of Person Icon
    @Override
    public void onAccountClicked() {
        // Works as a toggle. With no account it opens the sign-up dialog; with one it signs out by
        // clearing CurrentUser and the stored account table, then redraws through init().
        if (Constants.CurrentUser == null) {
            FragmentSignUp signUp = new FragmentSignUp();
            Bundle b = new Bundle();
            b.putSerializable("Setting", dbSetting.getSetting());
            signUp.setArguments(b);
            signUp.show(getFragmentManager(), null);
        } else {
            Constants.CurrentUser = null;
            dbAccount.deleteTable(dbAgentCompany);
            init();
        }
    }

    @Override
    public void retry() {
        // Retry from the error fragment resumes the sync at the step recorded in errorCode.
        sync();
    }

    @Override
    public void setErrorCode(ErrorType errorCode) {

    }

    @Override
    public void error() {

    }

    private boolean isCompanyActive() {
        // Returns false, after a toast, only when a language is set and its IsActive is not 1;
        // with no language the check passes.
        boolean isActive = true;
        if (Constants.CurrentLanguage != null) {
            if (Constants.CurrentLanguage.IsActive != 1) {
                dialogCreator.showToast(this, getString(R.string.service_is_not_active), dbSetting.getSetting());
                isActive = false;
            }
        }
        return isActive;
    }

    private void downloadAllImage() {
        // Queues a download for every image record whose file is missing. PNG records go through
        // downloadIcon; the others are saved as .jpeg files in ImageDir from Image_URL, with the
        // file handed to GlideSaveFromURL as the target.
        ArrayList<Image> list = dbImage.selectAllImage();
        File file;
        for (Image image : list) {
            if (TextUtils.equals(image.ImageFormat, Constants.ImageFormat.PNG.name())) {
                downloadIcon(image.ImageName);
            } else {
                file = new File(Constants.ImageDir + "/" + image.ImageName + ".jpeg");
                if (!file.exists()) {
                    String imageURL = Constants.Image_URL + image.ImageName + ".jpeg";
                    Glide.with(this).load(imageURL).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(new GlideSaveFromURL(file));
                }
            }
        }
    }

    private void downloadIcon(String iconName) {
        // Skips icons already on disk. For example, icon "x" checks IconDir/x.png and fetches
        // Icon_URL plus "x.png" only when that file is missing.
        File file = new File(Constants.IconDir + "/" + iconName + ".png");
        if (!file.exists()) {
            String imageURL = Constants.Icon_URL + iconName + ".png";
            Glide.with(this).load(imageURL).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(new GlideSaveFromURL(file));
        }
    }

    // Back Event of Phone
    @Override
    public void onBackPressed() {
        // The first press shows a toast and opens a 2000 ms window. A second press inside it
        // writes app status 0 and exits.
        if (doubleBackToExitPressedOnce) {
            dbServiceLog.saveAppStatus(ActivityLauncher.dbAgentCompany, 0);
            super.onBackPressed();
            System.gc();
        } else {
            this.doubleBackToExitPressedOnce = true;
            if (dbSetting != null) {
                // Settings are refreshed for the toast colors when dbSetting is available.
                setting = dbSetting.getSetting();
            }
            dialogCreator.showToast(this, getResources().getString(R.string.please_onback_click_again), setting);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        // The status write must come before closeDB, which closes dbAgentCompany and sets it to
        // null.
        dbServiceLog.saveAppStatus(ActivityLauncher.dbAgentCompany, 0);
        closeDB();
        super.onDestroy();
    }

    private void closeDB() {
        // Closes the language handle first, then the company handle. Both fields are set to null
        // so later null checks see them as closed, and close errors are ignored.
        closeLanguage();
        try {
            if (dbAgentCompany != null) {
                if (dbAgentCompany.isOpen())
                    dbAgentCompany.close();
                dbAgentCompany = null;
            }
        } catch (Exception e) {
        }
    }

    private void closeLanguage() {
        try {
            if (dbAgentLanguage != null) {
                if (dbAgentLanguage.isOpen())
                    dbAgentLanguage.close();
                dbAgentLanguage = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a redraw. For TransferImage, setLanguage also reopens the
        // language database and refreshes the URLs before init().
        if (requestCode == TransferImage) {
            if (resultCode == Activity.RESULT_OK) {
                errorCode = ErrorCode.NONE;
                if (Constants.CurrentLanguage != null) {
                    setLanguage(Constants.CurrentLanguage);
                }
                init();
            }
        } else if(requestCode == screenRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                init();
            }
        }
    }

    // Show Snackbar
    public void showSnackBar(Setting setting, String text, String actionText, View.OnClickListener onClickListener) {
        // Anchored to layout_container and styled from the given setting. The action color, size
        // and title font are applied only when actionText is non-empty; snackbar_text and
        // snackbar_action are the design library's ids for the Snackbar's views.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.layout_container), text, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        view.setBackgroundColor(Constants.parseColor(getResources(), setting.ToastBackColor, true));
        if (!TextUtils.isEmpty(actionText)) {
            snackbar.setAction(actionText, onClickListener);
            snackbar.setActionTextColor(Constants.parseColor(getResources(), setting.ToastTextColor, false));
            TextView actionView = (TextView) view.findViewById(R.id.snackbar_action);
            actionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSize4));
            actionView.setTypeface(Constants.FontTitleFA);
        }
        TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Constants.parseColor(getResources(), setting.ToastTextColor, false));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSize4));
        textView.setTypeface(Constants.FontDescFA);
        snackbar.show();
    }

    @Override
    protected void onResume() {
        Log.e("onResume", "onResume");
        super.onResume();
        // Replays an init() whose fragment commit failed while the activity was stopped.
        if (transactionCommitError) {
            transactionCommitError = false;
            init();
        }
    }

    @Override
    public void onSignUpSuccess() {
        // Saves Constants.CurrentUser to the company database and redraws the screen.
        dbAccount.saveAccount(ActivityLauncher.dbAgentCompany, Constants.CurrentUser);
        init();
    }

    private void logIn() {
        // Called when a login-gated launcher item is clicked without an account. It shows a toast,
        // then the sign-up dialog styled with the current setting.
        dialogCreator.showToast(this, getString(R.string.first_signUp), setting);
        FragmentSignUp signUp = new FragmentSignUp();
        Bundle b = new Bundle();
        b.putSerializable("Setting", setting);
        signUp.setArguments(b);
        signUp.show(getFragmentManager(), null);
    }

    /**
     * Names the sync step that failed, so sync() can resume there; NONE means nothing failed.
     * URL_ADDRESS, IN_ACTIVE and NONE have no step of their own in sync() and restart from the
     * beginning.
     */
    public enum ErrorCode {
        URL_ADDRESS, IN_ACTIVE, TOMBSTONE, TOMBSTONE_VERSION, SETTING,
        IMAGE, ACCOUNT_GROUP, PERMISSION, CHECK_ACCOUNT,
        LAUNCHER_ITEM, DESCRIPTION_PAGE, DESC_TABLE, ITEM_GROUP,
        ITEM, ITEM_DIMENSION, MEDIA, BRANCH, SOFTWARE, NONE,
        SLIDER
    }

    // Download Apk in a thread
    private class DownloadApkTask extends AsyncTask<Language, Void, String> {

        @Override
        protected void onPreExecute() {
            dialogCreator.showProgressBar(ActivityLauncher.this, getString(R.string.please_wiat), setting, false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Language... language) {
            // Returns null on success and an error text otherwise; onPostExecute treats a null or
            // empty result as success.
            try {
                if (language[0] != null && language[0].CompanyFilesAddress != null) {
                    // The base is the text before the first "CompanyFiles" marker. For example,
                    // "A/CompanyFiles/B" gives "A/", so the request goes to "A/Download/GetApk"
                    // plus Applied, with CompanyID and the server's AndroidVersion as query
                    // values. split drops trailing empty parts, so parts is empty only when the
                    // address holds nothing but the marker.
                    String[] parts = language[0].CompanyFilesAddress.split("CompanyFiles");
                    if (parts.length != 0) {
                        URL url = new URL(parts[0] + "Download/GetApk" + Constants.Applied + "?CompanyID="
                                + Constants.CompanyID + "&ApkVersion=" + language[0].AndroidVersion);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setDoOutput(true);
                        connection.connect();
                        // The APK is written to the public Downloads folder as the app's Name
                        // string plus "Catalog.apk", overwriting any earlier file of that name.
                        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        if (!downloadDir.exists()) {
                            downloadDir.mkdir();
                        }
                        FileOutputStream fos = new FileOutputStream(new File(downloadDir,
                                getString(R.string.Name) + "Catalog.apk"));
                        InputStream inputStream = connection.getInputStream();
                        byte[] buffer = new byte[2048]; //set buffer type and length
                        int len1 = 0;
                        // Copies in 2048-byte chunks until read returns -1.
                        while ((len1 = inputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, len1); //write buffer
                        }
                        fos.flush();
                        fos.close();
                        inputStream.close();
                        return null;
                    } else {
                        return "Error";
                    }
                } else {
                    return "Error";
                }
            } catch (FileNotFoundException e) {
                return e.getMessage();
            } catch (Exception e) {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialogCreator.dismissProgress();
            final File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            final File fileApk = new File(downloadDir, getString(R.string.Name) + "Catalog.apk");
            // On success it asks before installing. The dialog is added with
            // commitAllowingStateLoss, which does not throw if this callback arrives after the
            // activity state is saved.
            if (TextUtils.isEmpty(result)) {
                final FragmentAlertDialog dialog = new FragmentAlertDialog();
                dialog.setValue(getString(R.string.install_apk), getString(R.string.do_you_insatll_apk), -1, null, setting);
                dialog.setPositiveButton(getString(R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Launches an ACTION_VIEW intent with the APK MIME type, then closes the
                        // databases and finishes this activity.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(fileApk), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        ActivityLauncher.this.closeDB();
                        ActivityLauncher.this.finish();
                    }
                });
                dialog.setNegativeButton(getString(R.string.no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        errorCode = ErrorCode.URL_ADDRESS;
                        init();
                    }
                });
                getFragmentManager().beginTransaction().add(dialog, null).commitAllowingStateLoss();
            } else {
                // On failure any partly written file is removed, and the cached data is shown with
                // URL_ADDRESS.
                if (fileApk.exists()) {
                    fileApk.delete();
                }
                dialogCreator.showToast(ActivityLauncher.this, getString(R.string.connection_error), setting);
                errorCode = ErrorCode.URL_ADDRESS;
                init();
            }
        }
    }

    // Delete the records listed in the tomb stone, with their images and files
    private class DeleteByTombStoneTask extends AsyncTask<Void, Void, Void> {
        /**
         * Tombstone entries, each naming a table and the RecordID to delete there.
         */
        private ArrayList<TombStone> list;

        public DeleteByTombStoneTask(ArrayList<TombStone> list) {
            this.list = list;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each entry is matched to a table by comparing TableName with each transaction's
            // getTableName(); entries naming any other table are skipped. Item group, page
            // description, item, dimension and launcher rows also lose the images attached to
            // their RecordID.
            for (TombStone tombStone : list) {
                if (TextUtils.equals(tombStone.TableName, dbItemGroup.getTableName())) {
                    dbItemGroup.deleteByRecordID(tombStone.ItemRecordID);
                    deleteImageAndIcon(tombStone.ItemRecordID);
                } else if (TextUtils.equals(tombStone.TableName, dbPageDesc.getTableName())) {
                    dbPageDesc.deleteByRecordID(tombStone.ItemRecordID);
                    deleteImageAndIcon(tombStone.ItemRecordID);
                } else if (TextUtils.equals(tombStone.TableName, dbSlider.getTableName())) {
                    dbSlider.deleteByRecordID(tombStone.ItemRecordID);
                } else if (TextUtils.equals(tombStone.TableName, dbItem.getTableName())) {
                    dbItem.deleteByRecordID(tombStone.ItemRecordID);
                    deleteImageAndIcon(tombStone.ItemRecordID);
                } else if (TextUtils.equals(tombStone.TableName, dbItemDimension.getTableName())) {
                    dbItemDimension.deleteByRecordID(tombStone.ItemRecordID);
                    deleteImageAndIcon(tombStone.ItemRecordID);
                } else if (TextUtils.equals(tombStone.TableName, dbLauncher.getTableName())) {
                    dbLauncher.deleteByRecordID(tombStone.ItemRecordID);
                    deleteImageAndIcon(tombStone.ItemRecordID);
                } else if (TextUtils.equals(tombStone.TableName, dbImage.getTableName())) {
                    // Image rows are read before deletion, because the name and format are needed
                    // to remove the file.
                    Image image = dbImage.getImageByRecordID(tombStone.ItemRecordID);
                    if (image != null) {
                        dbImage.deleteByRecordID(tombStone.ItemRecordID);
                        deleteImageAndIcon(image);
                    }
                } else if (TextUtils.equals(tombStone.TableName, dbMedia.getTableName())) {
                    // Media rows are likewise read first, so the local file path can be built
                    // after the row is gone.
                    Media item = dbMedia.getItemByRecordID(tombStone.ItemRecordID);
                    if (item != null) {
                        dbMedia.deleteByRecordID(tombStone.ItemRecordID);
                        deleteMedia(item);
                    }
                } else if (TextUtils.equals(tombStone.TableName, dbDescriptionTable.getTableName())) {
                    dbDescriptionTable.deleteByRecordID(tombStone.ItemRecordID);
                } else if (TextUtils.equals(tombStone.TableName, dbBranch.getTableName())) {
                    dbBranch.deleteByRecordID(tombStone.ItemRecordID);
                } else if (TextUtils.equals(tombStone.TableName, dbSoftware.getTableName())) {
                    dbSoftware.deleteByRecordID(tombStone.ItemRecordID);
                } else if (TextUtils.equals(tombStone.TableName, dbAccountGroup.getTableName())) {
                    // Account group and permission rows live in the company database, so its
                    // handle is passed.
                    dbAccountGroup.deleteByRecordID(ActivityLauncher.dbAgentCompany, tombStone.ItemRecordID);
                } else if (TextUtils.equals(tombStone.TableName, dbPermission.getTableName())) {
                    dbPermission.deleteByRecordID(ActivityLauncher.dbAgentCompany, tombStone.ItemRecordID);
                }
            }
            return null;
        }

        private void deleteImageAndIcon(String itemID) {
            // Looks up image records by the owning item's ID and removes each one according to its
            // format.
            ArrayList<Image> list = dbImage.selectAllImageBy(itemID);
            for (Image image : list) {
                deleteImageAndIcon(image);
            }
        }

        private void deleteImageAndIcon(Image image) {
            // PNG records are icons in iconDir; any other format is treated as a .jpeg file in
            // imageDir.
            if (TextUtils.equals(image.ImageFormat, Constants.ImageFormat.PNG.name())) {
                deleteIcon(image);
            } else {
                deleteImage(image);
            }
        }

        private void deleteMedia(Media media) {
            // Names of 13 characters or fewer are skipped. The file name is Title, "_", the first
            // 13 characters of Name, then "." and MediaFormat; for example, Title "Intro", Name
            // "abcdefghijklmno" and MediaFormat "mp4" give "Intro_abcdefghijklm.mp4".
            if (!TextUtils.isEmpty(media.Name) && media.Name.length() > 13) {
                String path;
                // Movie files live in Video, Sound files in Audio, and every other type in Files.
                if (TextUtils.equals(media.Type, Constants.MediaType.Movie.name())) {
                    path = Constants.FileDir + "/Video/";
                } else if (TextUtils.equals(media.Type, Constants.MediaType.Sound.name())) {
                    path = Constants.FileDir + "/Audio/";
                } else {
                    path = Constants.FileDir + "/Files/";
                }
                String fileName = media.Title + "_" + media.Name.substring(0, 13) +
                        "." + media.MediaFormat;
                File f = new File(path + fileName);
                if (f.exists()) {
                    f.delete();
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after all deletions and continues the chain.
            updateTombStoneVersion();
        }
    }

    /**
     * Writes launcher rows in the background, then continues with getPageDescriptionTable on the
     * main thread.
     */
    private class UpdateLauncherTableTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<LauncherItem> list;

        public UpdateLauncherTableTask(ArrayList<LauncherItem> list) {
            this.list = list;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dbLauncher.updateTable(list);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            getPageDescriptionTable();
        }
    }

    /**
     * Writes page descriptions in the background, then continues with getDescriptionTable.
     */
    private class UpdatePageDescriptionTableTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<PageDescription> list;

        public UpdatePageDescriptionTableTask(ArrayList<PageDescription> list) {
            this.list = list;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dbPageDesc.updateTable(list);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            getDescriptionTable();
        }
    }

    /**
     * Writes description table rows in the background, then continues with getItemGroupTable.
     */
    private class UpdateDescriptionTableTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<DescriptionTable> list;

        public UpdateDescriptionTableTask(ArrayList<DescriptionTable> list) {
            this.list = list;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dbDescriptionTable.updateTable(list);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            getItemGroupTable();
        }
    }

    /**
     * Writes item groups in the background, then continues with getItemTable.
     */
    private class UpdateItemGroupTableTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<ItemGroup> list;

        public UpdateItemGroupTableTask(ArrayList<ItemGroup> list) {
            this.list = list;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dbItemGroup.updateTable(list);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            getItemTable();
        }
    }

    /**
     * Writes items in the background, then continues with getItemDimensionTable.
     */
    private class UpdateItemTableTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<Item> list;

        public UpdateItemTableTask(ArrayList<Item> list) {
            this.list = list;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dbItem.updateTable(list);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            getItemDimensionTable();
        }
    }

    /**
     * Writes item dimensions in the background, then continues with getMediaTable.
     */
    private class UpdateItemDimensionTableTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<ItemDimension> list;

        public UpdateItemDimensionTableTask(ArrayList<ItemDimension> list) {
            this.list = list;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dbItemDimension.updateTable(list);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            getMediaTable();
        }
    }

    /**
     * Writes branches through updateTABLE in the background, then continues with getSoftwareTable.
     */
    private class UpdateBranchTableTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<Branch> list;

        public UpdateBranchTableTask(ArrayList<Branch> list) {
            this.list = list;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dbBranch.updateTABLE(list);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            getSoftwareTable();
        }
    }

    /**
     * Writes software entries in the background, then continues with getSliderTable.
     */
    private class UpdateSoftwareTableTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<Software> list;

        public UpdateSoftwareTableTask(ArrayList<Software> list) {
            this.list = list;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dbSoftware.updateTable(list);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            getSliderTable();
        }
    }

    /**
     * Writes slider rows in the background, then finishes the sync through checkImages.
     */
    private class UpdateSliderTableTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<Slider> list;

        public UpdateSliderTableTask(ArrayList<Slider> list) {
            this.list = list;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dbSlider.updateTable(list);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            checkImages();
        }
    }

    /**
     * Writes media records in the background, then continues with getBranchTable.
     */
    private class UpdateMediaTableTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<Media> list;

        public UpdateMediaTableTask(ArrayList<Media> list) {
            this.list = list;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dbMedia.updateTable(list);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            getBranchTable();
        }
    }

    /**
     * Writes permissions in the background, then continues with checkAccount.
     */
    private class UpdatePermissionTableTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<Permission> list;

        public UpdatePermissionTableTask(ArrayList<Permission> list) {
            this.list = list;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dbPermission.updateTable(list);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            checkAccount();
        }
    }

    /**
     * Writes account groups in the background, then continues with getPermissionTable.
     */
    private class UpdateAccountGroupTableTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<AccountGroup> list;

        public UpdateAccountGroupTableTask(ArrayList<AccountGroup> list) {
            this.list = list;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dbAccountGroup.updateTable(list);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            getPermissionTable();
        }
    }

    /**
     * Writes image records, passing along the icon and image folders, in the background, then
     * continues with getAccountGroupTable.
     */
    private class UpdateImageTableTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<Image> list;

        public UpdateImageTableTask(ArrayList<Image> list) {
            this.list = list;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dbImage.updateTable(list, iconDir, imageDir);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            getAccountGroupTable();
        }
    }
}
