/*
 * Lists the software entries of a catalog group and, on a tap, launches, installs or downloads
 * each app, depending on whether its package is installed or its APK file already exists on disk.
 * onCreate reads the group, launcher item and hierarchy flag from the intent, then fillAdapter
 * builds the list through getList and gives the adapter a listener that routes taps to
 * itemSelected and status queries to getStatus. Downloads run in DownloadFileFromURL after a short
 * slide-in delay, write the APK to the path from getFile, and report back through hideProgress.
 * The isCancelled flag is shared by the cancel button, the back key and the background download
 * loop.
 */
package decom.catalog.software;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import decom.catalog.R;
import decom.catalog.launcher.ActivityBase;
import decom.catalog.model.ItemGroup;
import decom.catalog.model.LauncherItem;
import decom.catalog.model.Software;
import decom.catalog.transaction.TransactionAccount;
import decom.catalog.transaction.TransactionAccountGroup;
import decom.catalog.transaction.TransactionSoftware;
import decom.catalog.util.Constants;
import decom.catalog.util.DialogCreator;
import decom.catalog.util.FragmentAlertDialog;
import decom.catalog.widget.DecomActionBar;
import decom.catalog.widget.DecomTextView;
import decom.progressBar.ElasticDownloadView;
import decom.progressBar.OptionView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ActivitySoftware extends ActivityBase {

    /**
     * Created only when the intent carries a group; getList and everything that builds the list
     * depend on it.
     */
    private TransactionSoftware dbSoftware;
    private RecyclerView recyclerView;
    private View layoutProgress;
    private ElasticDownloadView progressBar;
    private DialogCreator dialogCreator;
    /**
     * isDownloadStarted makes taps do nothing while a download runs; isCancelled is polled by the
     * download loop on its background thread; isAfterOnCreate keeps the first onResume from
     * refreshing the list that onCreate just built.
     */
    private boolean isDownloadStarted, isCancelled, isAfterOnCreate;
    private PackageManager packageManager;
    /**
     * A value of 1 lists the group's own software; any other value, including the default 0, lists
     * all software of the launcher item.
     */
    private int IsHierarchy;
    private AdapterGridViewSoftware adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static OptionView colours are set before the layout, and with it the
        // ElasticDownloadView, is inflated.
        setProgressStyle();

        setContentView(R.layout.activity_software);

        dialogCreator = new DialogCreator();
        actionBar = (DecomActionBar) findViewById(R.id.actionbar);
        layoutProgress = findViewById(R.id.layoutProgress);
        progressBar = (ElasticDownloadView) findViewById(R.id.progressBar);

        DecomTextView textViewCancel = (DecomTextView) findViewById(R.id.textView_Cancel);
        textViewCancel.setTextColor(Constants.parseColor(getResources(), setting.ToastBackColor, true));
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only raises the flag; the download loop sees it after its current read returns,
                // and onPostExecute then deletes the partial file.
                isCancelled = true;
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);

        parentGroup = (ItemGroup) getIntent().getSerializableExtra("ItemGroup");
        launcherItem = (LauncherItem) getIntent().getSerializableExtra("LauncherItem");
        IsHierarchy = getIntent().getIntExtra("IsHierarchy", 0);
        dbAccount = new TransactionAccount(this);
        // Without a group, dbSoftware, packageManager and adapter stay null and the list stays
        // empty.
        if (parentGroup != null) {
            dbSoftware = new TransactionSoftware(this);
            configActionBar(parentGroup, false, false, true);
            packageManager = getPackageManager();
            fillAdapter();
            // Marks the onResume that follows onCreate, so the adapter built here is not refreshed
            // a second time.
            isAfterOnCreate = true;
        }
    }

    private void reCreate() {
        fillAdapter();
    }

    /**
     * Each call creates a new adapter over a fresh query; because the adapter asks getStatus on
     * every bind, row icons always reflect the current package and file state.
     */
    private void fillAdapter() {
        adapter = new AdapterGridViewSoftware(setting, getList(), new SoftwareListener() {
            @Override
            public void onItemSelected(Software item) {
                itemSelected(item);
            }

            @Override
            public SoftWareStatus getPackageStatus(Software software) {
                return getStatus(software);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reads the permitted software IDs and group IDs as strings and passes them to the query. With
     * IsHierarchy 1 it selects by parentGroup.RecordID; otherwise it selects by
     * launcherItem.RecordID, so that extra must be present in the intent.
     */
    private ArrayList<Software> getList() {
        TransactionAccountGroup dbAccountGroup = new TransactionAccountGroup(this);
        String permissionItemIdList = dbSoftware
                .getPermissionsItemID(dbAccountGroup, Constants.PermissionType.SOFTWARE.name());
        String permissionGroup = dbSoftware
                .getPermissionsItemID(dbAccountGroup, Constants.PermissionType.ITEM_GROUP.name());
        return IsHierarchy == 1 ?
                dbSoftware.selectSoftwareByGroupID(parentGroup.RecordID, permissionItemIdList) :
                dbSoftware.selectAllSoftware(launcherItem.RecordID, permissionItemIdList,
                        permissionGroup);
    }

    /**
     * Taps are ignored while a download is running. The checks go in order: an installed package
     * is launched, an existing APK is offered for installation, and anything else is downloaded.
     */
    private void itemSelected(Software item) {
        if (!isDownloadStarted) {
            SoftWareStatus Status = getStatus(item);
            if (Status == SoftWareStatus.Installed)
                runSoftware(item);
            else if (Status == SoftWareStatus.DownLoaded)
                installSoftware(item);
            else
                downloadSoftware(item);
        }
    }

    public enum SoftWareStatus {
        Installed, DownLoaded, status, NotDownloaded
    }

    /**
     * Lets the adapter hand taps back to the activity and ask for each row's status without access
     * to the PackageManager.
     */
    public interface SoftwareListener {
        void onItemSelected(Software item);

        SoftWareStatus getPackageStatus(Software software);
    }

    /**
     * An installed package wins even if its APK is also on disk. Only when the lookup throws
     * NameNotFoundException is the file checked: for an app that is not installed but has its file
     * saved, the result is DownLoaded.
     */
    private SoftWareStatus getStatus(Software software) {
        SoftWareStatus result;
        try {
            packageManager.getPackageInfo(software.PackageName, PackageManager.GET_ACTIVITIES);
            result = SoftWareStatus.Installed;
        } catch (PackageManager.NameNotFoundException e) {
            if (getFile(software).exists())
                result = SoftWareStatus.DownLoaded;
            else
                result = SoftWareStatus.NotDownloaded;
        }
        return result;
    }

    /**
     * The path depends only on the title, so a title such as "Maps" maps to Constants.FileDir +
     * "/Software/Maps.apk", and entries with the same title share one file.
     */
    private File getFile(Software software) {
        return new File(Constants.FileDir + "/Software/" + software.Title + ".apk");
    }

    /**
     * A package with no launchable activity returns a null intent; that case and any exception
     * both end in the same "not found" toast.
     */
    private void runSoftware(Software software) {
        try {
            Intent LaunchIntent = packageManager
                    .getLaunchIntentForPackage(software.PackageName);
            if (LaunchIntent == null)
                dialogCreator.showToast(this, getString(R.string.software_not_found), setting);
            else
                startActivity(LaunchIntent);
        } catch (Exception e) {
            dialogCreator.showToast(this, getString(R.string.software_not_found), setting);
        }
    }

    /**
     * Asks for confirmation, then hands the saved APK to the system installer through ACTION_VIEW
     * with the package-archive MIME type; the row's status is rechecked when onResume runs after
     * the installer closes.
     */
    private void installSoftware(final Software software) {
        final FragmentAlertDialog dialog = new FragmentAlertDialog();
        String text = Constants.removeFA(software.Title);
        dialog.setValue(getString(R.string.install_apk), getString(R.string.is_software_is_installed, text), -1, null, setting);
        dialog.setPositiveButton(getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(getFile(software)), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        dialog.setNegativeButton(getString(R.string.no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Shows the progress panel first and starts the task 1250 ms later, after the slide-in
     * animation has had time to run.
     */
    private void downloadSoftware(final Software software) {
        final File file = getFile(software);
        layoutProgress.setVisibility(View.VISIBLE);
        layoutProgress.startAnimation(AnimationUtils.loadAnimation(ActivitySoftware.this, R.anim.slide_in_up));
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new DownloadFileFromURL(file, software).execute();
            }
        }, 1250);

    }

    /**
     * Does nothing if the panel is already gone. With delay, the bar's success or fail state stays
     * visible for 1000 ms before the panel slides out; on success notifyDataSetChanged rebinds the
     * rows so the new file shows as ready to install.
     */
    private void hideProgress(boolean delay, final boolean isSuccess, final String message) {
        if (layoutProgress.getVisibility() != View.GONE)
            if (delay) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layoutProgress.startAnimation(AnimationUtils.loadAnimation(ActivitySoftware.this, R.anim.slide_out_up));
                        layoutProgress.setVisibility(View.GONE);
                        dialogCreator.showToast(ActivitySoftware.this, message, setting);
                        if (isSuccess)
                            adapter.notifyDataSetChanged();
                    }
                }, 1000);
            } else {
                layoutProgress.startAnimation(AnimationUtils.loadAnimation(ActivitySoftware.this, R.anim.slide_out_up));
                layoutProgress.setVisibility(View.GONE);
                dialogCreator.showToast(ActivitySoftware.this, message, setting);
                if (isSuccess)
                    adapter.notifyDataSetChanged();
            }
    }

    private void setProgressStyle() {
        OptionView.setBackgroundColorSquare(0);
        OptionView.setColorProgressBarInProgress(Constants.parseColor(getResources(), setting.ActionBarBackColor, false));
        OptionView.setColorCloud(Constants.parseColor(getResources(), setting.ToastBackColor, true));
        OptionView.setColorProgressBar(Constants.parseColor(getResources(), setting.ToastBackColor, true));
        OptionView.setColorProgressBarText(Constants.parseColor(getResources(), setting.ToastTextColor, false));
        OptionView.setColorSuccess(Constants.parseColor(getResources(), setting.ToastTextColor, false));
        OptionView.setColorFail(Constants.parseColor(getResources(), setting.ToastTextColor, false));
    }

    @Override
    public void onBackPressed()
    {
        // Stops a running download at its next chunk, so its partial file is deleted instead of
        // being left on disk.
        isCancelled = true;
        super.onBackPressed();
    }

    /**
     * Background Async Task to download file
     */
    private class DownloadFileFromURL extends AsyncTask<Void, Integer, String> {
        private File file;
        private Software software;

        /**
         * Resets isCancelled so that a cancel from an earlier download does not stop this one.
         */
        public DownloadFileFromURL(File file, Software software) {
            this.file = file;
            this.software = software;
            isCancelled = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before doInBackground starts and cleared in onPostExecute,
            // which closes the window in which taps are ignored.
            isDownloadStarted = true;
            progressBar.setProgress(0);
            progressBar.startIntro();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(Void... params) {
            // The return value is the result code: null means success, "Error" means failure and
            // "Canceled" means a user stop, and onPostExecute compares against exactly these
            // strings.
            String result = "Error";
            try {
                if (Constants.CurrentLanguage.CompanyFilesAddress == null)
                    return result;
                // The base address is the text before "CompanyFiles": for "A/CompanyFiles/B",
                // temp[0] is "A/", onto which the download path is appended.
                String[] temp = Constants.CurrentLanguage.CompanyFilesAddress.split("CompanyFiles");
                if (temp.length == 0)
                    return result;
                // The server is asked for the APK by LinkName, while the file is saved under the
                // title.
                String DownloadUrl = String.format("%sDownload/GetMedia?CompanyID=%s&Type=File&Name=%s&MediaFormat=apk", temp[0], Constants.CompanyID, software.LinkName);
                URL url = new URL(DownloadUrl);

                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream
                OutputStream output = new FileOutputStream(file);
                try {
                    byte data[] = new byte[2048];

                    long total = 0;

                    int count;
                    // Each read returns at most 2048 bytes; progress is total * 100 / length in
                    // long arithmetic, so 1024 of 4096 bytes gives 25.
                    while ((count = input.read(data)) != -1) {
                        // The check runs before the chunk is written, and the return still passes
                        // through the finally block, so both streams get closed.
                        if (isCancelled)
                            return "Canceled";
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        output.write(data, 0, count);
                        publishProgress((int) (total * 100 / lenghtOfFile));
                    }

                    // flushing output
                    output.flush();
                } finally {
                    // closing streams, also when the download is cancelled or fails
                    output.close();
                    input.close();
                }

            } catch (Exception e) {
                // Any failure, from a bad URL to an I/O error, maps to "Error", so onPostExecute
                // deletes whatever part of the file was written.
                return result;
            }
            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(Integer... progress) {
            // setting progress percentage
            progressBar.setProgress(progress[0]);
        }


        /**
         * Runs on the UI thread. Both failure codes delete the file so that getStatus does not
         * report a partial APK as DownLoaded; a cancel hides the panel at once, while errors and
         * success hide it after the delay.
         */
        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            try {
                if (TextUtils.equals(message, "Error")) {
                    if (file.exists())
                        file.delete();
                    progressBar.fail();
                    hideProgress(true, false, getString(R.string.error_in_downloading));
                } else if (TextUtils.equals(message, "Canceled")) {
                    if (file.exists())
                        file.delete();
                    progressBar.fail();
                    hideProgress(false, false, getString(R.string.download_is_cancelled));
                } else {
                    progressBar.success();
                    hideProgress(true, true, getString(R.string.download_is_complate));
                }
                // Taps are accepted again from here on.
                isDownloadStarted = false;
            } catch (Exception ignored) {

            }
        }

    }

    /**
     * Rebinds all rows when the user returns, for example from the installer or a launched app, so
     * each row's status is checked again; the first resume after onCreate is skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null && !isAfterOnCreate)
            adapter.notifyDataSetChanged();
        isAfterOnCreate = false;
    }
}
