/*
 * Polls the server for new notifications and posts them, but only while the app itself is not
 * running. A start opens the local company database through isAppRun and reads the stored
 * language. It then fetches the language list from Constants.DecomURL and checks the server's
 * active flag and version. Finally it asks that language's server for notifications past the saved
 * tick count. Each successful response is checked against isAppRun again. Failed requests, parse
 * errors and rejected checks call closeDB, which releases the shared dbAgent handle. A
 * notification uses a big-picture style when it names an image that loads, and a big-text style
 * otherwise.
 */
package decom.catalog.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import decom.catalog.R;
import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.Language;
import decom.catalog.model.Notification;
import decom.catalog.transaction.DatabaseHelperCompany;
import decom.catalog.transaction.ServerTransaction;
import decom.catalog.transaction.TransactionServiceLog;
import decom.catalog.util.Constants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ServiceNotification extends Service {


    private SharedPreferences pref;
    private Random random;
    private ServerTransaction serverTransaction;
    /**
     * Set by getNotification before its request and read later by createNotifyList for the files
     * address and the tick-count key.
     */
    private Language language;
    private TransactionServiceLog dbServiceLog;
    private NotificationManager notificationManager;
    private Gson gson;
    /**
     * Shared readable handle, opened lazily by isAppRun and closed by closeDB; isAppRun reopens it
     * if an earlier step closed it.
     */
    private SQLiteDatabase dbAgent;
    private DatabaseHelperCompany db;


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the alarm starts the service through
        // PendingIntent.getService instead.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        serverTransaction = new ServerTransaction();
        gson = new Gson();
        // The string "6.0" parses to 6.0 and is cut to the int 6 passed to DatabaseHelperCompany;
        // checkVersion compares the server's AndroidVersion against the same "6.0".
        int localV = (int) Double.parseDouble("6.0");
        db = new DatabaseHelperCompany(this, getFilesDir().getAbsolutePath() + "/DecomCompany.db3", localV);
        dbServiceLog = new TransactionServiceLog(this);
        pref = getApplicationContext().getSharedPreferences("DECOM_CATALOG_PREF", Context.MODE_PRIVATE);
        random = new Random();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Filled from resources on every start, before getUrlAddressFromDecom sends both as
        // request parameters.
        Constants.Applied = getResources().getInteger(R.integer.Applied);
        Constants.CompanyID = Constants.DecomEncrypt(getString(R.string.CompanyID));
        // isAppRun must run first: besides the check, it opens dbAgent, which getLanguageID reads
        // on the next line. While the app is running nothing is fetched.
        if (!isAppRun()) {
            String languageID = dbServiceLog.getLanguageID(dbAgent);
            if (!TextUtils.isEmpty(languageID)) {
                if (serverTransaction == null) {
                    serverTransaction = new ServerTransaction();
                }
                getUrlAddressFromDecom(languageID);
            } else {
                closeDB();
            }
        }

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }


    /**
     * The response is passed through Constants.DecomDecrypt and parsed as a JSON list of Language.
     * Each LanguageID then goes through Constants.DecomEncrypt before checkVersion matches it
     * against langID. An empty or null list, a parse exception or a network error closes the
     * database.
     */
    private void getUrlAddressFromDecom(final String langID) {
        Map<String, String> param = new HashMap<>();
        param.put("CompanyID", Constants.CompanyID);
        param.put("Applyed", Constants.Applied + "");
        serverTransaction.requestUrl(1, "getUrlAddressFromDecom", Constants.DecomURL, param, new ServerTransaction.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // Checked again because the response arrives later and the app may have been
                    // opened meanwhile.
                    if (!isAppRun()) {
                        Type typeArrayList = new TypeToken<ArrayList<Language>>() {
                        }.getType();
                        ArrayList<Language> languageArrayList = gson.fromJson(Constants.DecomDecrypt(response), typeArrayList);
                        if (languageArrayList != null && languageArrayList.size() > 0) {
                            for (Language language : languageArrayList) {
                                language.LanguageID = Constants.DecomEncrypt(language.LanguageID);
                            }
                            checkVersion(languageArrayList, langID);
                        } else {
                            closeDB();
                        }
                    }
                } catch (Exception ex) {
                    closeDB();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                closeDB();
            }
        });
    }

    /**
     * The first entry decides for the whole list. If its IsActive is 0, or its AndroidVersion read
     * as a double differs from 6.0, the run stops: "6.0" and "6" match, "6.1" does not. Otherwise
     * the entry whose LanguageID equals langID is used. The loop does not break, so with duplicate
     * IDs the last one wins. A non-numeric AndroidVersion throws and ends in the catch.
     */
    private void checkVersion(ArrayList<Language> languageArrayList, String langID) {
        try {
            Language mainLang = languageArrayList.get(0);
            if (mainLang.IsActive == 0) {
                closeDB();
            } else {
                double remote = Double.valueOf(mainLang.AndroidVersion);
                double local = Double.valueOf("6.0");
                if (remote == local) {
                    Language currentLang = null;
                    for (Language lang : languageArrayList) {
                        if (TextUtils.equals(langID, lang.LanguageID)) {
                            currentLang = lang;
                        }
                    }
                    if (currentLang != null) {
                        getNotification(currentLang);
                    } else {
                        closeDB();
                    }
                } else {
                    closeDB();
                }
            }
        } catch (Exception ex) {
            closeDB();
        }
    }


    /**
     * Sends the tick count saved for this language code, 0 when none is saved yet, which is the
     * highest TickCount stored by createNotifyList. Unlike the language list, this response is
     * parsed as plain JSON without DecomDecrypt.
     */
    private void getNotification(Language currentLang) {
        if (!isAppRun()) {
            language = currentLang;
            if (serverTransaction == null) {
                serverTransaction = new ServerTransaction();
            }
            Map<String, String> param = new HashMap<>();
            param.put("CompanyID", Constants.CompanyID);
            param.put("LanguageID", currentLang.LanguageID);
            param.put("TickCount", pref.getLong("Notify_TickCount" + currentLang.LanguageCode, 0) + "");
            serverTransaction.request(1, "getNotification", currentLang.ServerAddress, "Notification_GetNotification", param, new ServerTransaction.OnResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (!isAppRun()) {
                            Type typeArrayList = new TypeToken<ArrayList<Notification>>() {
                            }.getType();
                            ArrayList<Notification> notificationArrayList = gson.fromJson(response, typeArrayList);
                            createNotifyList(notificationArrayList);
                            // Closing here does not wait for image loads started in
                            // createBigPictureStyle; those callbacks do not touch the database.
                            closeDB();
                        }
                    } catch (Exception ex) {
                        closeDB();
                    }
                }

                @Override
                public void onErrorResponse(String error) {
                    closeDB();
                }
            });
        }
    }


    /**
     * Builds one notification per entry and tracks the largest TickCount. Example: with 100 saved,
     * entries of 120 and 90 give 120, which is written back. If every entry is at or below 100,
     * the saved value stays 100. Nothing is posted or saved when CompanyFilesAddress is empty.
     */
    private void createNotifyList(final ArrayList<Notification> notificationArrayList) {
        if (!TextUtils.isEmpty(language.CompanyFilesAddress)) {
            final String imageUrl = language.CompanyFilesAddress + "Images/ItemImage/Large/";
            long maxTickCount = pref.getLong("Notify_TickCount" + language.LanguageCode, 0);
            // Decoded once and shared by every builder in the loop.
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_launcher);
            for (final Notification notification : notificationArrayList) {
                final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setContentTitle(notification.Title);
                builder.setContentText(notification.Content);
                builder.setDefaults(android.app.Notification.DEFAULT_ALL);
                builder.setContentIntent(createPendingIntent());
                builder.setLargeIcon(largeIcon);
                builder.setAutoCancel(true);
                builder.setTicker(getString(R.string.app_name));
                // With ImageName "A1" the image comes from CompanyFilesAddress +
                // "Images/ItemImage/Large/A1.jpeg". That notification is posted later, once the
                // load finishes.
                if (!TextUtils.isEmpty(notification.ImageName) && !TextUtils.isEmpty(imageUrl)) {
                    createBigPictureStyle(builder, notification, imageUrl);
                } else {
                    createBigTextStyle(builder, notification);
                }
                if (notification.TickCount > maxTickCount) {
                    maxTickCount = notification.TickCount;
                }
            }
            pref.edit().putLong("Notify_TickCount" + language.LanguageCode, maxTickCount).apply();
        }
    }


    /**
     * Posts at once. IDs come from random.nextInt(1000) + 1, so they range from 1 to 1000, and a
     * repeated ID replaces the notification already shown under it.
     */
    private void createBigTextStyle(NotificationCompat.Builder builder, Notification notification) {
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(notification.Title);
        style.setSummaryText(getString(R.string.app_name));
        style.bigText(notification.Content);
        builder.setStyle(style);
        if (notificationManager != null) {
            notificationManager.notify(random.nextInt(1000) + 1, builder.build());
        }
    }


    /**
     * Loads the image without disk caching, so each run downloads it again. On success the picture
     * style is applied and posted. On failure the builder falls back to createBigTextStyle, so the
     * notification is still posted once.
     */
    private void createBigPictureStyle(final NotificationCompat.Builder builder, final Notification notification, String url) {
        Glide.with(this)
                .load(url + notification.ImageName + ".jpeg")
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                        style.setBigContentTitle(notification.Title);
                        style.setSummaryText(getString(R.string.app_name));
                        style.bigPicture(resource);
                        builder.setStyle(style);
                        if (notificationManager != null) {
                            notificationManager.notify(random.nextInt(1000) + 1, builder.build());
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        createBigTextStyle(builder, notification);
                    }
                });
    }


    /**
     * Request code 0 and flags 0 yield the same PendingIntent for all notifications. CLEAR_TOP
     * with SINGLE_TOP clears activities above an existing ActivityLauncher and reuses it instead
     * of stacking a new one.
     */
    private PendingIntent createPendingIntent() {
        Intent stackBuilderIntent = new Intent(this, ActivityLauncher.class);
        stackBuilderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(this, 0,
                stackBuilderIntent, 0);
    }

    /**
     * Returns true when dbServiceLog reports the app as running, closing the handle first.
     * Returning false leaves dbAgent open for the caller. Any exception, such as the database
     * failing to open, also returns true, so the caller goes no further.
     */
    private boolean isAppRun() {
        boolean isRun = true;
        try {
            if (dbAgent == null || !dbAgent.isOpen()) {
                dbAgent = db.getReadableDatabase();
            }
            if (dbServiceLog.isAppRunning(dbAgent)) {
                closeDB();
            } else {
                isRun = false;
            }
        } catch (Exception ex) {
        }


        return isRun;
    }

    /**
     * Can be called repeatedly: a null or already closed handle is skipped, and errors while
     * closing are ignored.
     */
    private void closeDB() {
        try {
            if (dbAgent != null) {
                if (dbAgent.isOpen()) {
                    dbAgent.close();
                }
            }
        } catch (Exception ex) {

        }


    }


}
