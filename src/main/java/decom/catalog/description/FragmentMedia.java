/*
 * Lists the media attached to one catalog item and opens a file once it is stored locally,
 * downloading it first when it is not. A list click builds a local path from the media's Title,
 * the first 13 characters of its Name and its format. It then either opens the file or slides in a
 * progress panel and starts DownloadFileFromURL. The fragment and the background task share two
 * flags: isDownloadStarted blocks further clicks while a download runs, and isCancelled, set by
 * the cancel button or onDestroy, stops the copy loop.
 */
package decom.catalog.description;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import decom.catalog.R;
import decom.catalog.model.Item;
import decom.catalog.model.Media;
import decom.catalog.model.Setting;
import decom.catalog.transaction.TransactionAccountGroup;
import decom.catalog.transaction.TransactionMedia;
import decom.catalog.transaction.TransactionSetting;
import decom.catalog.util.Constants;
import decom.catalog.util.DialogCreator;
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

public class FragmentMedia extends Fragment {


    /**
     * Loaded once in onCreateView; supplies every colour used here and is passed to each toast.
     */
    private Setting setting;
    //Progress Bar
    private View layoutProgress;
    /**
     * Driven by DownloadFileFromURL: reset and intro in onPreExecute, percent in onProgressUpdate,
     * success or fail in onPostExecute.
     */
    private ElasticDownloadView progressBar;
    /**
     * True from onPreExecute until onPostExecute finishes; list clicks are ignored while it is
     * set.
     */
    private boolean isDownloadStarted;
    private AdapterMedia adapter;
    private DialogCreator dialogCreator;
    /**
     * Written on the UI thread and read by doInBackground once per chunk; the task's constructor
     * resets it to false for each new download.
     */
    private boolean isCancelled = false;

    /**
     * Reads the setting before setProgressStyle, because that method colours the progress bar from
     * it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialogCreator = new DialogCreator();
        TransactionSetting dbSetting = new TransactionSetting(getActivity());
        setting = dbSetting.getSetting();
        setProgressStyle();
        View view = inflater.inflate(R.layout.fragment_item_media, container, false);
        Bundle args = getArguments();
        // Without an arguments bundle, the list, progress panel and cancel button are never wired,
        // and the fragment shows an empty layout.
        if (args != null) {
            setViews(view, args);
        }
        return view;
    }

    /**
     * Expects the bundle to hold a serialized Item under "Item"; its RecordID selects the media
     * rows.
     */
    private void setViews(View view, Bundle args) {
        Item item = (Item) args.getSerializable("Item");
        ListView listViewMedia = (ListView) view.findViewById(R.id.listViewMedia);
        layoutProgress = view.findViewById(R.id.layoutProgress);
        progressBar = (ElasticDownloadView) view.findViewById(R.id.progressBar);
        DecomTextView textViewCancel = (DecomTextView) view.findViewById(R.id.imageView_Cancel);
        textViewCancel.setTextColor(Constants.parseColor(getResources(), setting.ToastBackColor, false));
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only raises the flag; the running task sees it at its next chunk and returns
                // "Canceled".
                isCancelled = true;
            }
        });
        TransactionMedia dbMedia = new TransactionMedia(getActivity());
        TransactionAccountGroup tableAccountGroup = new TransactionAccountGroup(getContext());
        // The permission string from the account groups limits which media rows
        // selectMediaByItemID returns.
        String mediaIdePermission = dbMedia.getPermissionsItemID(tableAccountGroup, Constants.PermissionType.MEDIA.name());
        ArrayList<Media> listMedia = dbMedia.selectMediaByItemID(item.RecordID, mediaIdePermission);
        adapter = new AdapterMedia(getActivity(), listMedia, setting);
        listViewMedia.setAdapter(adapter);
        listViewMedia.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Clicks are dropped while a download runs, so only one task writes a file at a
                // time.
                if (!isDownloadStarted) {
                    Media _media = adapter.getItem(position);
                    // Media with a null Title, or a Name of 13 characters or fewer, are ignored,
                    // since the path uses the first 13 characters of Name.
                    if (_media.Title != null && !TextUtils.isEmpty(_media.Name) && _media.Name.length() > 13) {
                        // Stored files are named Title + "_" + 13 characters, so skipping Title
                        // plus one character leaves the part that fileExists compares.
                        int firstIndex = _media.Title.length() + 1;
                        int length = 13;
                        File listFileVideo[] = new File(Constants.FileDir + "/Video").listFiles();
                        File listFileAudio[] = new File(Constants.FileDir + "/Audio").listFiles();
                        File listFileOffice[] = new File(Constants.FileDir + "/Files").listFiles();
                        // For Title "Cat" and Name "abcdefghijklmnop", p is "Cat_abcdefghijklm";
                        // with format "pdf" and a type that is neither Movie nor Sound, path ends
                        // in "/Files/Cat_abcdefghijklm.pdf".
                        String p = _media.Title + "_" + _media.Name.substring(0, length);
                        String path;
                        File filesForSearch[];
                        // Type picks both the subfolder in the path and the listing that
                        // fileExists searches; any type other than Movie or Sound goes to Files.
                        if (TextUtils.equals(_media.Type, Constants.MediaType.Movie.name())) {
                            //Video
                            path = Constants.FileDir + "/Video/" + p + "." + _media.MediaFormat;
                            filesForSearch = listFileVideo;
                        } else if (TextUtils.equals(_media.Type, Constants.MediaType.Sound.name())) {
                            //Audio
                            path = Constants.FileDir + "/Audio/" + p + "." + _media.MediaFormat;
                            filesForSearch = listFileAudio;
                        } else {
                            //Document
                            path = Constants.FileDir + "/Files/" + p + "." + _media.MediaFormat;
                            filesForSearch = listFileOffice;
                        }

                        if (fileExists(filesForSearch, _media.Name.substring(0, length) + "." + _media.MediaFormat, firstIndex)) {
                            // For a local JPEG, PNG or JPG, compared without case, the image
                            // viewer opens; showMedia, called next, matches none of these formats
                            // and opens nothing more.
                            if (TextUtils.equals(_media.MediaFormat.toLowerCase(), Constants.ImageFormat.JPEG.name().toLowerCase()) ||
                                    TextUtils.equals(_media.MediaFormat.toLowerCase(), Constants.ImageFormat.PNG.name().toLowerCase()) ||
                                    TextUtils.equals(_media.MediaFormat.toLowerCase(), Constants.ImageFormat.JPG.name().toLowerCase())) {
                                Intent it = new Intent(getActivity(), ActivityTouchImage.class);
                                it.putExtra("pathFile", path);
                                it.putExtra("ItemId", _media.ItemID);
                                startActivity(it);
                            }
                        }

                        // If the file is present it is opened straight away; otherwise the panel
                        // slides in and the download writes to the same path.
                        if (fileExists(filesForSearch, _media.Name.substring(0, length) + "." + _media.MediaFormat, firstIndex)) {
                            showMedia(path, _media);
                        } else {
                            showProgressView(path, _media);
                        }
                    }
                }
            }
        });
    }

    /**
     * Matches on the name after firstIndex characters, so any file whose tail equals fileName
     * counts, whatever comes before it. For "Cat_abcdefghijklm.pdf" with firstIndex 4, the tail
     * "abcdefghijklm.pdf" matches. It returns false for an empty listing.
     */
    private boolean fileExists(File filesForSearch[], String fileName, int firstIndex) {
        boolean find = false;
        for (File f : filesForSearch) {
            // The length check keeps substring from throwing on names no longer than firstIndex.
            if (f.getName().length() > firstIndex && TextUtils.equals(f.getName().substring(firstIndex), fileName)) {
                find = true;
                break;
            }
        }
        return find;
    }

    /**
     * duration waits 1000 ms before sliding the panel out and showing the toast; refresh calls
     * notifyDataSetChanged on the adapter after a finished download. It does nothing if the panel
     * is already gone.
     */
    private void hideProgressView(boolean duration, final boolean refresh, final String message) {
        if (layoutProgress.getVisibility() != View.GONE) {
            if (duration) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        layoutProgress.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_up));
                        layoutProgress.setVisibility(View.GONE);
                        dialogCreator.showToast(getActivity(), message, setting);
                        if (refresh)
                            adapter.notifyDataSetChanged();
                    }
                }, 1000);
            } else {
                layoutProgress.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_up));
                layoutProgress.setVisibility(View.GONE);
                dialogCreator.showToast(getActivity(), message, setting);
                if (refresh)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the panel with a slide-in and starts the download 1250 ms later; the file is written
     * to path.
     */
    private void showProgressView(final String path, final Media media) {
        final File targFile = new File(path);
        layoutProgress.setVisibility(View.VISIBLE);
        layoutProgress.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up));
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // starting new Async Task
                new DownloadFileFromURL(targFile, media).execute();
            }
        }, 1250);
    }

    /**
     * Sets the colours on OptionView from the loaded setting, so it must run after setting is
     * assigned.
     */
    private void setProgressStyle() {
        //Progress Bar
        OptionView.setBackgroundColorSquare(0);
        OptionView.setColorProgressBarInProgress(Constants.parseColor(getResources(), setting.ActionBarBackColor, true));
        OptionView.setColorCloud(Constants.parseColor(getResources(), setting.ToastBackColor, true));
        OptionView.setColorProgressBar(Constants.parseColor(getResources(), setting.ToastBackColor, true));
        OptionView.setColorProgressBarText(Constants.parseColor(getResources(), setting.ToastTextColor, false));

        OptionView.setColorSuccess(Constants.parseColor(getResources(), setting.ToastTextColor, false));
        OptionView.setColorFail(Constants.parseColor(getResources(), setting.ToastTextColor, false));
    }

    /**
     * Chooses the viewer by exact, case-sensitive format. mp3, mp4, webm and 3gp open the in-app
     * player with the path and Media. pdf, doc and docx go to any app that handles the MIME type
     * through ACTION_VIEW. Other formats open nothing.
     */
    private void showMedia(String path, Media media) {

        if (TextUtils.equals(media.MediaFormat, "mp3") || TextUtils.equals(media.MediaFormat, "mp4")
                || TextUtils.equals(media.MediaFormat, "webm") || TextUtils.equals(media.MediaFormat, "3gp")) {
            Intent it = new Intent(getActivity(), ActivityMediaPlayer.class);
            it.putExtra("FilePath", path);
            it.putExtra("Media", media);
            getActivity().startActivity(it);
        } else {
            String mime = null;
            if (TextUtils.equals(media.MediaFormat, "pdf")) {
                mime = "application/pdf";
            } else if (TextUtils.equals(media.MediaFormat, "docx") || TextUtils.equals(media.MediaFormat, "doc")) {
                mime = "application/msword";
            }

            // mime stays null for formats other than pdf, doc or docx, so no intent is sent; if no
            // app handles it, a toast is shown instead of a crash.
            if (!TextUtils.isEmpty(mime)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(path)), mime);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    dialogCreator.showToast(getActivity(), getString(R.string.activity_not_found), setting);
                }
            }
        }
    }

    /**
     * Background Async Task to download file
     */
    private class DownloadFileFromURL extends AsyncTask<Void, Integer, String> {
        /**
         * Target path chosen by the click handler; deleted again if the task ends in error or
         * cancel.
         */
        private File file;
        private Media media;

        public DownloadFileFromURL(File file, Media media) {
            this.file = file;
            this.media = media;
            // Clears a cancel left over from an earlier download, so the new one is not stopped at
            // its first chunk.
            isCancelled = false;
        }

        /**
         * Before starting background thread
         * Show progress bar
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set here on the UI thread before doInBackground starts, which closes the click guard
            // for the whole run.
            isDownloadStarted = true;
            progressBar.setProgress(0);
            progressBar.startIntro();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(Void... params) {
            // The result is "Error", "Canceled", or null on success; onPostExecute branches on
            // these exact strings.
            String returnString = "Error";
            try {
                if (Constants.CurrentLanguage.CompanyFilesAddress == null) {
                    returnString = "Error";
                } else {
                    // Keeps the text before "CompanyFiles" as the server base, so an address
                    // "X/CompanyFiles/" gives str[0] "X/". The array is empty only when the
                    // address is made entirely of that marker.
                    String[] str = Constants.CurrentLanguage.CompanyFilesAddress.split("CompanyFiles");
                    if (str.length == 0)
                        returnString = "Error";
                    else {
                        String Url = "%sDownload/GetMedia?CompanyID=%s&Type=%s&Name=%s&MediaFormat=%s";
                        // Fills the base, company ID, media type, name and format into the query,
                        // in that order.
                        Url = String.format(Url, str[0], Constants.CompanyID, media.Type, media.Name, media.MediaFormat);

                        URL url = new URL(Url);
                        // This connection only supplies the content length; the bytes are read
                        // through a second stream opened by url.openStream.
                        URLConnection connection = url.openConnection();
                        connection.connect();
                        // this will be useful so that you can show a typical 0-100% progress bar
                        int lenghtOfFile = connection.getContentLength();

                        // download the file
                        InputStream input = new BufferedInputStream(url.openStream(), 8192);
                        // Creates or overwrites the target file; an exception anywhere in the copy
                        // leads to "Error" and the file is deleted in onPostExecute.
                        OutputStream output = new FileOutputStream(file);

                        byte data[] = new byte[2048];
                        long total = 0;
                        int count;
                        while ((count = input.read(data)) != -1) {
                            // Checked once per 2048-byte chunk. Returning here closes the streams and
                            // leaves a partial file, which onPostExecute deletes.
                            if (isCancelled) {
                                output.close();
                                input.close();
                                return "Canceled";
                            } else {
                                total += count;
                                // writing data to file
                                output.write(data, 0, count);
                                // Progress is published after every chunk. The percent is
                                // total * 100 / length; 500 of 1000 bytes gives 50.
                                // publishing the progress....
                                publishProgress((int) (total * 100 / lenghtOfFile));
                            }
                        }

                        // flushing output
                        output.flush();
                        // closing streams
                        output.close();
                        input.close();
                        // null is the success result; it reaches the last branch of onPostExecute.
                        returnString = null;
                    }

                }
            } catch (Exception e) {
                // Any failure, including a bad URL, a network error or a file write error, is
                // reported with the same "Error" result.
                returnString = "Error";
            }
            return returnString;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(Integer... progress) {
            // setting progress percentage
            progressBar.setProgress(progress[0]);
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Both failure paths delete the partial file, so the next click does not find it
                // and open an incomplete file; a cancel hides the panel at once, an error after
                // 1000 ms.
                if (TextUtils.equals(result, "Error")) {
                    if (file.exists())
                        file.delete();
                    progressBar.fail();
                    hideProgressView(true, false, getString(R.string.error_in_downloading));
                } else if (TextUtils.equals(result, "Canceled")) {
                    if (file.exists())
                        file.delete();
                    progressBar.fail();
                    hideProgressView(false, false, getString(R.string.download_is_cancelled));
                } else {
                    // Success keeps the file and hides the panel with refresh set, so the list
                    // redraws.
                    progressBar.success();
                    hideProgressView(true, true, getString(R.string.download_is_complate));
                }
                // Reopens list clicks. Exceptions in this method, for example from getString once
                // the fragment is detached, are ignored.
                isDownloadStarted = false;
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops a running download at its next chunk, which then ends as "Canceled" and deletes
        // its partial file.
        isCancelled = true;
        super.onDestroy();
    }
}
