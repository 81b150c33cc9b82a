/*
 * Implements a Wi-Fi Direct catalog exchange between two devices: one device sends its databases
 * and media files, and the other stages them and can then apply them over its own data. Once a
 * peer is connected, the group owner listens on a server socket and the other side dials it, and
 * both sides then run ReceiveTask on the shared clientSocket. SendTask writes a Version event, a
 * CatalogInfo event and one FileEvent per file, with indices counting down to 1. ReceiveTask
 * checks the first two events and writes the files into seven temp folders. The user then either
 * applies the files with changeDbTask, which replaces the live databases and media folders and
 * finishes the activity, or discards them with deleteReceivedFileTask.
 */
package decom.catalog.wifi;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import decom.catalog.R;
import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.Language;
import decom.catalog.model.Setting;
import decom.catalog.transaction.DatabaseHelperCompany;
import decom.catalog.transaction.TransactionAccount;
import decom.catalog.transaction.TransactionLanguage;
import decom.catalog.transaction.TransactionMyItemLike;
import decom.catalog.transaction.TransactionMyOrderDetail;
import decom.catalog.transaction.TransactionOrder;
import decom.catalog.transaction.TransactionServiceLog;
import decom.catalog.transaction.TransactionSetting;
import decom.catalog.util.Constants;
import decom.catalog.util.DialogCreator;
import decom.catalog.util.FragmentAlertDialog;
import decom.catalog.widget.DecomButton;
import decom.catalog.widget.DecomTextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

public class FragmentDeviceInfo extends Fragment {
    /**
     * Both the listening side and the connecting side use this same port, so both peers must agree
     * on it.
     */
    private final int PORT = 8988;
    /**
     * The one connection to the peer, shared by the connect tasks, ReceiveTask and SendTask;
     * onInitiateDiscovery closes it and sets it to null.
     */
    private Socket clientSocket;
    /**
     * Created only on the group owner side, and reused across connections while it stays bound.
     */
    private ServerSocket serverSocket;
    /**
     * Set by deviceSelected and cleared by resetViews; the Connect button does nothing while it is
     * null.
     */
    private WifiP2pDevice device;
    private DecomButton btnConnect, btnSend;
    private Setting setting;
    private DecomTextView statusText;
    private DialogCreator dialogCreator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        dialogCreator = new DialogCreator();
        TransactionSetting dbSetting = new TransactionSetting(getActivity());
        // The setting read here supplies the colors for the buttons, the status text and the
        // dialogs shown later.
        setting = dbSetting.getSetting();

        View view = inflater.inflate(R.layout.fragment_device_detail, null);

        DecomButton btnDisconnect = (DecomButton) view.findViewById(R.id.btn_disconnect);
        btnConnect = (DecomButton) view.findViewById(R.id.btn_connect);
        btnSend = (DecomButton) view.findViewById(R.id.btn_start_client);
        // All three buttons get the same themed pressed and normal backgrounds.
        createLayerList(btnDisconnect);
        createLayerList(btnConnect);
        createLayerList(btnSend);

        statusText = (DecomTextView) view.findViewById(R.id.status_text);
        statusText.setTextColor(Constants.parseColor(getResources(), setting.BaseTextColor, false));

        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device != null) {
                    // Clears any progress dialog that is still open, so that only one is shown per
                    // connect attempt.
                    dialogCreator.dismissProgress();

                    WifiP2pConfig config = new WifiP2pConfig();
                    config.deviceAddress = device.deviceAddress;
                    // Uses WPS push-button setup aimed at the selected peer's MAC address.
                    config.wps.setup = WpsInfo.PBC;
                    // The progress dialog stays up until deviceConnected dismisses it, and the
                    // hosting activity must implement DeviceActionListener or the cast throws
                    // ClassCastException.
                    dialogCreator.showProgressBar(getActivity(), getString(R.string.in_connecting_with) + " " + device.deviceName, setting, true, null);
                    ((DeviceActionListener) getActivity()).connect(config);
                }
            }
        });

        btnDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sockets and resets the views before asking the activity to drop the
                // group, so tasks blocked on the sockets fail and end instead of waiting.
                onInitiateDiscovery();
                ((DeviceActionListener) getActivity()).disconnect();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only over a live connection and never while a SendTask is still running,
                // so two tasks never write to the same stream at once.
                if (clientSocket != null && clientSocket.isConnected() && !inSending)
                    new SendTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // Needs the fragment attached, because the paths are built from the activity's private
        // files directory.
        setTempPaths();

        return view;
    }

    /**
     * Staging folders for received files, one per file type; their contents are moved into place
     * only when the user chooses to apply them.
     */
    private String imageTempDir, iconTempDir, videoTempDir, audioTempDir, filesTempDir, softwareTempDir, databaseTempDir;

    /**
     * Builds absolute paths only and creates nothing; ReceiveTask creates any folders that are
     * missing.
     */
    private void setTempPaths() {
        imageTempDir = getActivity().getFilesDir().getAbsolutePath() + "/ItemImageTemp";
        iconTempDir = getActivity().getFilesDir().getAbsolutePath() + "/TempIcons";
        videoTempDir = getActivity().getFilesDir().getAbsolutePath() + "/TempVideos";
        audioTempDir = getActivity().getFilesDir().getAbsolutePath() + "/TempAudios";
        filesTempDir = getActivity().getFilesDir().getAbsolutePath() + "/TempFiles";
        softwareTempDir = getActivity().getFilesDir().getAbsolutePath() + "/TempSoftware";
        databaseTempDir = getActivity().getFilesDir().getAbsolutePath() + "/TempDatabase";
    }

    /**
     * Builds a two-state background from the layered button drawables, tinting each layer from the
     * action bar color; the normal and pressed layers pass different flags to parseColor.
     */
    private void createLayerList(DecomButton button) {
        LayerDrawable drawableNormal = (LayerDrawable) ContextCompat.getDrawable(getActivity(),
                R.drawable.selector_btn_normal);
        GradientDrawable itemNormal = (GradientDrawable) drawableNormal.findDrawableByLayerId(R.id.item_normal);
        itemNormal.setColor(Constants.parseColor(getResources(), setting.ActionBarBackColor, true));

        LayerDrawable drawablePressed = (LayerDrawable) ContextCompat.getDrawable(getActivity(),
                R.drawable.selector_btn_pressed);
        GradientDrawable itemPressed = (GradientDrawable) drawablePressed.findDrawableByLayerId(R.id.item_pressed);
        itemPressed.setColor(Constants.parseColor(getResources(), setting.ActionBarBackColor, false));

        StateListDrawable listDrawable = new StateListDrawable();
        // StateListDrawable picks the first state that matches, so the pressed entry is listed
        // first, and the negated state in the second entry matches every unpressed state.
        listDrawable.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
        listDrawable.addState(new int[]{-android.R.attr.state_pressed}, drawableNormal);

        button.setBackgroundDrawable(listDrawable);
        button.setTextColor(Constants.parseColor(getResources(), setting.ActionBarForeColor, false));
    }

    /**
     * Called once a connection forms; it swaps Connect for Send and opens the socket for this
     * device's role in the group.
     */
    public void deviceConnected(WifiP2pInfo info) {
        dialogCreator.dismissProgress();

        statusText.setText(getString(R.string.device_connected));
        // The fragment view may be hidden by resetViews or may not exist yet, so it is shown only
        // when present.
        if (getView() != null) getView().setVisibility(View.VISIBLE);
        btnConnect.setVisibility(View.GONE);
        btnSend.setVisibility(View.VISIBLE);

        // The owner IP is now known.
        if (info.isGroupOwner) {
            // The group owner waits for the peer to connect to it on PORT.
            new ServerSocketTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // The other device connects to the group owner's address that this connection info
            // reports.
            new ClientSocketTask(info.groupOwnerAddress.getHostAddress()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Only remembers the peer and shows the panel; connecting waits for the Connect button.
     */
    public void deviceSelected(WifiP2pDevice device) {
        this.device = device;
        if (getView() != null) getView().setVisibility(View.VISIBLE);
    }

    /**
     * Returns the panel to its idle state: hidden, with no peer, Connect visible and Send hidden.
     */
    public void resetViews() {
        device = null;
        statusText.setText("");
        if (getView() != null) getView().setVisibility(View.GONE);
        btnConnect.setVisibility(View.VISIBLE);
        btnSend.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        // Leaving the screen closes any open sockets, so a transfer does not outlive the visible
        // fragment.
        onInitiateDiscovery();
        super.onPause();
    }

    /**
     * Used both as teardown and before a new search: it closes both sockets and then resets the
     * views.
     */
    public void onInitiateDiscovery() {
        try {
            // Closing a socket makes a blocked accept or read in a background task throw, which
            // ends that task; close errors are ignored because the sockets are being discarded.
            if (clientSocket != null) {
                clientSocket.close();
                clientSocket = null;
            }
        } catch (Exception e) {
        }
        try {
            if (serverSocket != null) {
                serverSocket.close();
                serverSocket = null;
            }
        } catch (Exception e) {
        }

        // This clears the status text, so a caller that wants a message to stay must set it after
        // this call.
        resetViews();
    }

    /**
     * Runs on the group owner, and on success starts ReceiveTask on the accepted socket.
     */
    public class ServerSocketTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                // An existing bound listener is reused, because opening a second one on the same
                // port would fail.
                if (serverSocket == null || !serverSocket.isBound())
                    serverSocket = new ServerSocket(PORT);

                // Blocks until the peer connects, or until onInitiateDiscovery closes the
                // listener.
                clientSocket = serverSocket.accept();
                Log.e("ServerSocketTask", " accept");

                // 600000 / 4 = 150000 ms, so a read that waits 150 seconds with no data throws
                // SocketTimeoutException.
                clientSocket.setSoTimeout(600000 / 4);
                Log.e("ServerSocketTask", " setSoTimeout");

                return null;
            } catch (Exception e) {
                // A non-null result marks failure; any exception is turned into its message for
                // onPostExecute.
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // A null result means the socket is ready, so the next step is to start listening for
            // events from the peer.
            if (s != null) {
                statusText.setText(getString(R.string.connection_error) + " " + s);
                onInitiateDiscovery();
            } else
                new ReceiveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Runs on the device that is not group owner and connects to the owner's address.
     */
    public class ClientSocketTask extends AsyncTask<Void, Void, String> {
        private String hostAddress;

        public ClientSocketTask(String host) {
            hostAddress = host;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // A socket left connected from an earlier session is closed before it is replaced.
                if (clientSocket != null && clientSocket.isConnected())
                    clientSocket.close();
                clientSocket = new Socket();

                // Waits at most 20000 ms (20 s) for the owner to accept before giving up with an
                // IOException.
                clientSocket.connect(new InetSocketAddress(hostAddress, PORT), 20000);
                Log.e("ClientSocketTask", " connect");

                clientSocket.setSoTimeout(600000 / 4);
                Log.e("ClientSocketTask", " setSoTimeout");

                return null;
            } catch (IOException e) {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if (s != null) {
                statusText.setText(getString(R.string.connection_error) + " " + s);
                onInitiateDiscovery();
            } else
                new ReceiveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Reads FileEvent objects from the peer until the event with index 1 arrives, checks version
     * and catalog identity, and stages every file under the temp folders.
     */
    public class ReceiveTask extends AsyncTask<Void, Void, String> {

        /**
         * Becomes true once any event has been read; onPostExecute shows nothing at all when it
         * stays false.
         */
        private boolean received;

        @Override
        protected String doInBackground(Void... params) {
            // A detached fragment has no files directory to write into, so the task gives up at
            // once.
            if (getActivity() == null)
                return "ERROR";

            try {
                received = false;

                // Folders left from an earlier receive are kept along with their contents.
                File imageDirTemp = new File(imageTempDir);
                if (!imageDirTemp.exists()) imageDirTemp.mkdir();
                File iconDirTemp = new File(iconTempDir);
                if (!iconDirTemp.exists()) iconDirTemp.mkdir();
                File videoDirTemp = new File(videoTempDir);
                if (!videoDirTemp.exists()) videoDirTemp.mkdir();
                File audioDirTemp = new File(audioTempDir);
                if (!audioDirTemp.exists()) audioDirTemp.mkdir();
                File filesDirTemp = new File(filesTempDir);
                if (!filesDirTemp.exists()) filesDirTemp.mkdir();
                File softwareDirTemp = new File(softwareTempDir);
                if (!softwareDirTemp.exists()) softwareDirTemp.mkdir();
                File databaseDirTemp = new File(databaseTempDir);
                if (!databaseDirTemp.exists()) databaseDirTemp.mkdir();

                // resolveClass accepts only the four listed class names, so any other class in the
                // stream makes readObject throw InvalidClassException before the object is built.
                ObjectInputStream inputStream = new ObjectInputStream(clientSocket.getInputStream()) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        String name = desc.getName();
                        if (!name.equals(FileEvent.class.getName())
                                && !name.equals(CatalogInfo.class.getName())
                                && !name.equals(byte[].class.getName())
                                && !name.equals(String.class.getName()))
                            throw new InvalidClassException(name, "Unexpected class in stream");
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                        // Dynamic proxy classes are refused outright.
                        throw new InvalidClassException("Proxy", "Unexpected class in stream");
                    }
                };

                FileEvent fileEvent;
                // Each pass reads one event; the loop ends at the index 1 event, at a return after
                // a failed check, or when an exception reaches the outer catch.
                while (clientSocket.isConnected()) {
                    try {
                        // The sender writes a single FileEvent per writeObject, so every object is
                        // read as a FileEvent.
                        fileEvent = (FileEvent) inputStream.readObject();
                        if (fileEvent == null)
                            continue;

                        // The version event carries the sender's version in FileName rather than a
                        // file name.
                        if (TextUtils.equals(fileEvent.FileType, "Version")) {
                            received = true;

                            // A sender reporting, for example, "5.2" produces "ErrorVersion_5.2",
                            // and onPostExecute shows both versions.
                            if (!TextUtils.equals(fileEvent.FileName, "6.0"))
                                return "ErrorVersion_" + fileEvent.FileName;

                        } else if (TextUtils.equals(fileEvent.FileType, "CatalogInfo")) {
                            received = true;

                            // A catalog info event without Info passes; when Info is present, both
                            // Applied and CompanyID must match this build's values.
                            if (fileEvent.Info != null) {
                                if (fileEvent.Info.Applied != Constants.Applied)
                                    return "ErrorVersion_";
                                // These failures return the bare prefix, which onPostExecute turns
                                // into the generic mismatch message.
                                if (!TextUtils.equals(fileEvent.Info.CompanyID, Constants.CompanyID))
                                    return "ErrorVersion_";
                            }

                        } else {
                            received = true;

                            File dstFile;

                            // Keep only the bare name so the peer cannot write outside the temp folders.
                            String fileName = fileEvent.FileName == null ? null : new File(fileEvent.FileName).getName();

                            // FileType picks the staging folder; any type not listed here,
                            // including the sender's "Others", goes to filesTempDir.
                            if (TextUtils.equals(fileEvent.FileType, "DB3"))
                                dstFile = new File(databaseDirTemp + "/" + fileName);
                            else if (TextUtils.equals(fileEvent.FileType, "Image"))
                                dstFile = new File(imageDirTemp + "/" + fileName);
                            else if (TextUtils.equals(fileEvent.FileType, "Icon"))
                                dstFile = new File(iconDirTemp + "/" + fileName);
                            else if (TextUtils.equals(fileEvent.FileType, "Video"))
                                dstFile = new File(videoDirTemp + "/" + fileName);
                            else if (TextUtils.equals(fileEvent.FileType, "Audio"))
                                dstFile = new File(audioDirTemp + "/" + fileName);
                            else if (TextUtils.equals(fileEvent.FileType, "Software"))
                                dstFile = new File(softwareDirTemp + "/" + fileName);
                            else
                                dstFile = new File(filesDirTemp + "/" + fileName);

                            // A staged file with the same name is overwritten, so a later file
                            // replaces an earlier one of that name and type.
                            FileOutputStream fileOutputStream = new FileOutputStream(dstFile);
                            fileOutputStream.write(fileEvent.FileData);
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        }

                        // Indices count down to 1 on the sender, so index 1 marks the final event
                        // and ends the loop.
                        if (fileEvent.Index == 1)
                            break;

                    } catch (Throwable e) {
                        inputStream.reset();
                        Log.e(e.getCause().toString(), "OOM");
                    }
                }
                // Closing the stream also closes the socket's input; the socket is then closed
                // explicitly.
                inputStream.close();

                clientSocket.close();
                return null;

            } catch (Exception e) {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // The result is dropped if the fragment was detached while the task ran.
            if (getActivity() != null) {
                // The connection is torn down first because resetViews clears the status text, so
                // any message set below stays visible.
                onInitiateDiscovery();
                ((DeviceActionListener) getActivity()).disconnect();

                // When nothing was read, the session ends silently.
                if (received) {
                    if (!TextUtils.isEmpty(s)) {
                        if (s.startsWith("ErrorVersion_")) {
                            String message;
                            try {
                                // "ErrorVersion_5.2".split("_") gives ["ErrorVersion", "5.2"]; the
                                // bare "ErrorVersion_" splits to ["ErrorVersion"], so index 1
                                // throws and the generic mismatch text is used.
                                String senderVersion = s.split("_")[1];
                                message = getString(R.string.sender_version) + " " + senderVersion + "\n" + getString(R.string.current_version) + " 6.0";
                            } catch (Exception e) {
                                message = getString(R.string.versions_is_mismatch);
                            }

                            final FragmentAlertDialog dialog = new FragmentAlertDialog();
                            dialog.setValue(getString(R.string.version_mismatch), message, -1, null, setting);
                            dialog.setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show(getFragmentManager(), null);
                        } else
                            statusText.setText(getString(R.string.error_receiving) + " " + s);

                        // On any error the staged files are left in place and the apply-or-delete
                        // prompt is not shown.
                        return;
                    }

                    // Counts every file in the seven staging folders, including any left by an
                    // earlier receive that was never applied or deleted.
                    int length = new File(databaseTempDir).listFiles().length + new File(imageTempDir).listFiles().length + new File(iconTempDir).listFiles().length +
                            new File(videoTempDir).listFiles().length + new File(audioTempDir).listFiles().length + new File(filesTempDir).listFiles().length +
                            new File(softwareTempDir).listFiles().length;
                    // With zero staged files there is nothing to offer, so no dialog appears.
                    if (length != 0) {
                        final FragmentAlertDialog dialog = new FragmentAlertDialog();
                        dialog.setValue(getString(R.string.files_number) + "  " + length, getString(R.string.is_apply_changes), -1, null, setting);
                        dialog.setPositiveButton(getString(R.string.yes), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Applying replaces the live databases and media and then finishes
                                // the activity.
                                new changeDbTask().execute();
                            }
                        });
                        dialog.setNegativeButton(getString(R.string.delete_file), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is passed along so that it closes only after the
                                // files are gone.
                                new deleteReceivedFileTask(dialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });
                        dialog.show(getFragmentManager(), null);
                    }
                }
            }
        }
    }

    /**
     * Empties all seven staging folders in the background and then closes the prompt that started
     * it.
     */
    public class deleteReceivedFileTask extends AsyncTask<Void, Void, String> {

        private FragmentAlertDialog dialog;

        public deleteReceivedFileTask(FragmentAlertDialog d) {
            dialog = d;
        }

        @Override
        protected String doInBackground(Void... params) {
            deleteDir(imageTempDir);
            deleteDir(iconTempDir);
            deleteDir(videoTempDir);
            deleteDir(audioTempDir);
            deleteDir(filesTempDir);

            // deleteDir removes only the entries directly inside each folder; the folders
            // themselves remain.
            deleteDir(databaseTempDir);
            deleteDir(softwareTempDir);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // The dialog may no longer be attached by the time deletion ends, so a failed
                // dismiss is ignored.
                if (dialog != null)
                    dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Set in onPreExecute and cleared in onPostExecute, both on the UI thread; the Send button
     * checks it to block overlapping sends.
     */
    private boolean inSending = false;

    public class SendTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // Set before the background work starts, so a second tap on Send during the transfer
            // is ignored.
            inSending = true;
            statusText.setText(getString(R.string.in_sending));
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            if (getActivity() == null)
                return "Error";

            try {
                // One object stream wraps the socket for the whole transfer; the receiver reads it
                // with a single ObjectInputStream.
                ObjectOutputStream outputStream = new ObjectOutputStream(clientSocket.getOutputStream());

                // Databases are collected first so they go out ahead of the media files.
                ArrayList<File> databases = getDatabaseFiles();

                // The sender reads from the live media folders; the receiver writes into its
                // matching staging folders.
                File imageDir = new File(Constants.ImageDir);
                File iconDir = new File(Constants.IconDir);
                File videoDir = new File(Constants.FileDir + "/Video");
                File audioDir = new File(Constants.FileDir + "/Audio");
                File filesDir = new File(Constants.FileDir + "/Files");
                File softwareDir = new File(Constants.FileDir + "/Software");

                File[] images = imageDir.listFiles();
                File[] icons = iconDir.listFiles();
                File[] videos = videoDir.listFiles();
                File[] audios = audioDir.listFiles();
                File[] otherFiles = filesDir.listFiles();
                File[] software = softwareDir.listFiles();

                // Indices count down so the receiver stops at the last one (index 1).
                int size = databases.size() + images.length + icons.length + videos.length + audios.length + otherFiles.length + software.length + 2;
                // For example, 1 database and 3 images give size 1 + 3 + 2 = 6: Version gets 6,
                // CatalogInfo 5, the database 4 and the images 3, 2 and 1. With no files at all,
                // CatalogInfo gets index 1.
                int i = size;
                // The version goes first so the receiver can reject an incompatible sender before
                // any file is written.
                sendVersion(outputStream, i--, "Version", "6.0");
                sendCatalogInfo(outputStream, i--, "CatalogInfo");

                // Each loop lowers i once per file, so the very last file sent carries index 1.
                for (int j = 0; j < databases.size(); j++, i--)
                    sendFile(outputStream, databases.get(j), i, "DB3");
                for (int j = 0; j < images.length; j++, i--)
                    sendFile(outputStream, images[j], i, "Image");
                for (int j = 0; j < icons.length; j++, i--)
                    sendFile(outputStream, icons[j], i, "Icon");
                for (int j = 0; j < videos.length; j++, i--)
                    sendFile(outputStream, videos[j], i, "Video");
                for (int j = 0; j < audios.length; j++, i--)
                    sendFile(outputStream, audios[j], i, "Audio");
                // The receiver has no "Others" branch, so these land in its general files folder.
                for (int j = 0; j < otherFiles.length; j++, i--)
                    sendFile(outputStream, otherFiles[j], i, "Others");
                for (int j = 0; j < software.length; j++, i--)
                    sendFile(outputStream, software[j], i, "Software");

                return null;

            } catch (Exception e) {
                return e.getMessage();
            }
        }

        /**
         * Lists the company database and then one catalog database per language that exists on
         * disk.
         */
        private ArrayList<File> getDatabaseFiles() {
            ArrayList<File> dbList = new ArrayList<>();

            // The company database is included only if the file is present.
            File f = new File(getActivity().getFilesDir().getAbsolutePath() + "/DecomCompany.db3");
            if (f.exists())
                dbList.add(f);

            TransactionLanguage dbLanguage = new TransactionLanguage(getActivity());
            ArrayList<Language> list = dbLanguage.selectLanguage(ActivityLauncher.dbAgentCompany);

            for (Language language : list) {
                // Catalog database names are built from each language code; a language whose file
                // is missing is skipped.
                String dbName = getActivity().getFilesDir().getAbsolutePath() + "/DecomCatalog" + language.LanguageCode + ".db3";
                f = new File(dbName);
                if (f.exists())
                    dbList.add(f);
            }

            return dbList;
        }

        /**
         * The version string is carried in FileName; write errors are logged and not passed on to
         * doInBackground.
         */
        private void sendVersion(ObjectOutputStream outputStream, int index, String fileType, String version) {
            FileEvent fileEvent = new FileEvent();
            fileEvent.FileType = fileType;
            fileEvent.FileName = version;
            fileEvent.Index = (short) index;

            try {
                outputStream.writeObject(fileEvent);
                // reset clears the stream's record of objects already written, so each event is
                // sent in full and earlier events and their byte arrays are not kept alive by the
                // stream.
                outputStream.reset();
            } catch (Exception e) {
                Log.e("sendVersion " + fileEvent.FileName, e.getMessage());
            }
        }

        /**
         * Sends this build's Applied and CompanyID values so the receiver can refuse a catalog
         * from a different company or release.
         */
        private void sendCatalogInfo(ObjectOutputStream outputStream, int index, String fileType) {
            CatalogInfo catalogInfo = new CatalogInfo();
            catalogInfo.Applied = Constants.Applied;
            catalogInfo.CompanyID = Constants.CompanyID;

            FileEvent fileEvent = new FileEvent();
            fileEvent.FileType = fileType;
            fileEvent.Index = (short) index;
            fileEvent.Info = catalogInfo;

            try {
                outputStream.writeObject(fileEvent);
                outputStream.reset();
            } catch (Exception e) {
                Log.e("sendCatalogInfo " + fileEvent.FileName, e.getMessage());
            }
        }

        /**
         * Loads the whole file into memory and sends it as one FileEvent with the given index and
         * type.
         */
        private void sendFile(ObjectOutputStream outputStream, File file, int index, String fileType) throws IOException {
            FileEvent fileEvent = new FileEvent();
            fileEvent.FileName = file.getName();
            fileEvent.FileType = fileType;
            fileEvent.Index = (short) index;

            try {
                DataInputStream tmpDIS = new DataInputStream(new FileInputStream(file));
                // The buffer is sized to the file's current length, so a file over
                // Integer.MAX_VALUE bytes cannot be held this way.
                byte[] fileBytes = new byte[(int) file.length()];

                int read = 0;
                int numRead;
                // read may return fewer bytes than asked for, so the loop continues until the
                // buffer is full or read returns -1 at end of file.
                while (read < fileBytes.length && (numRead = tmpDIS.read(fileBytes, read, fileBytes.length - read)) >= 0)
                    read += numRead;

                fileEvent.FileData = fileBytes;

                outputStream.writeObject(fileEvent);
                // Reset after every file so the stream does not keep references to the large byte
                // arrays already sent.
                outputStream.reset();

            } catch (Exception e) {
                Log.e("sendFile " + fileEvent.FileName, e.getMessage());
                // Ordinary exceptions are rethrown, which ends doInBackground and reports the
                // message as a send error.
                throw e;
            } catch (Throwable e) {
                // Errors that are not Exceptions, such as running out of memory, are only logged,
                // and sending goes on with the next file.
                Log.e("sendFile " + fileEvent.FileName, "OOM");
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // Clears the guard first so Send works again whatever the outcome.
            inSending = false;
            if (s != null)
                statusText.setText(getString(R.string.send_error) + " : " + s);
            else
                statusText.setText(getString(R.string.send_successful));
        }
    }

    /**
     * Replaces the app's live databases and media with the staged files, resets per-user tables,
     * and then finishes the activity with RESULT_OK.
     */
    public class changeDbTask extends AsyncTask<String, Void, String> {

        public changeDbTask() {
            // Shows a progress dialog as soon as the task is constructed, which happens on the UI
            // thread, before execute is called.
            dialogCreator.showProgressBar(getActivity(), getString(R.string.in_refresh_software), setting, false, null);
        }

        @Override
        protected String doInBackground(String... params) {
            if (getActivity() != null) {
                try {
                    // The shared database handles are closed before their files are deleted and
                    // replaced.
                    if (ActivityLauncher.dbAgentCompany != null && ActivityLauncher.dbAgentCompany.isOpen())
                        ActivityLauncher.dbAgentCompany.close();
                    if (ActivityLauncher.dbAgentLanguage != null && ActivityLauncher.dbAgentLanguage.isOpen())
                        ActivityLauncher.dbAgentLanguage.close();
                    // Removes every .db3 in the files directory, so catalog databases for
                    // languages the sender lacks do not survive.
                    deleteOldDatabases();

                    // Received databases are copied under the same names, so the company database
                    // ends up at the path opened below.
                    File[] files = new File(databaseTempDir).listFiles();
                    for (File file : files) {
                        copy(file, new File(getActivity().getFilesDir().getAbsolutePath() + "/" + file.getName()));
                    }

                    deleteDir(databaseTempDir);

                    // Parses the protocol version "6.0" and truncates it to the integer 6, which
                    // is passed as the database version.
                    int version = (int) Double.parseDouble("6.0");
                    DatabaseHelperCompany db = new DatabaseHelperCompany(getActivity(), getActivity().getFilesDir().getAbsolutePath() + "/DecomCompany.db3", version);
                    // Reopens the shared company handle on the new file so the transactions below
                    // work on the replaced data.
                    ActivityLauncher.dbAgentCompany = db.getWritableDatabase();

                    TransactionServiceLog dbServiceLog = new TransactionServiceLog(getActivity());
                    TransactionLanguage dbLanguage = new TransactionLanguage(getActivity());
                    TransactionOrder dbOrder = new TransactionOrder(getActivity());
                    TransactionMyOrderDetail dbOrderDetail = new TransactionMyOrderDetail(getActivity());
                    TransactionMyItemLike dbItemLike = new TransactionMyItemLike(getActivity());
                    TransactionAccount dbAccount = new TransactionAccount(getActivity());

                    // Orders, order details, likes and accounts are cleared, and the signed-in
                    // user is dropped along with them.
                    dbOrder.deleteTable();
                    dbOrderDetail.deleteTable();
                    dbItemLike.deleteTable();
                    dbAccount.deleteTable();
                    Constants.CurrentUser = null;

                    // The current language is restored from the new service log; an empty ID
                    // leaves no language selected.
                    String languageID = dbServiceLog.getLanguageID(ActivityLauncher.dbAgentCompany);
                    if (TextUtils.isEmpty(languageID))
                        Constants.CurrentLanguage = null;
                    else
                        Constants.CurrentLanguage = dbLanguage.getLanguageById(ActivityLauncher.dbAgentCompany, languageID);

                    // Each media type follows the same order: empty the live folder, copy the
                    // staged files in, and then empty the staging folder.
                    deleteDir(Constants.ImageDir);
                    files = new File(imageTempDir).listFiles();
                    for (File file : files) {
                        copy(file, new File(Constants.ImageDir + "/" + file.getName()));
                    }
                    deleteDir(imageTempDir);

                    deleteDir(Constants.IconDir);
                    files = new File(iconTempDir).listFiles();
                    for (File file : files)
                        copy(file, new File(Constants.IconDir + "/" + file.getName()));
                    deleteDir(iconTempDir);

                    deleteDir(Constants.FileDir + "/Video");
                    files = new File(videoTempDir).listFiles();
                    for (File file : files)
                        copy(file, new File(Constants.FileDir + "/Video/" + file.getName()));
                    deleteDir(videoTempDir);

                    deleteDir(Constants.FileDir + "/Audio");
                    files = new File(audioTempDir).listFiles();
                    for (File file : files)
                        copy(file, new File(Constants.FileDir + "/Audio/" + file.getName()));
                    deleteDir(audioTempDir);

                    deleteDir(Constants.FileDir + "/Files");
                    files = new File(filesTempDir).listFiles();
                    for (File file : files)
                        copy(file, new File(Constants.FileDir + "/Files/" + file.getName()));
                    deleteDir(filesTempDir);

                    deleteDir(Constants.FileDir + "/Software");
                    files = new File(softwareTempDir).listFiles();
                    for (File file : files)
                        copy(file, new File(Constants.FileDir + "/Software/" + file.getName()));
                    deleteDir(softwareTempDir);
                } catch (IOException e) {
                    return e.getMessage();
                }
            }
            return null;
        }

        /**
         * Deletes files whose names end in "db3"; directories are skipped.
         */
        public void deleteOldDatabases() {
            File[] files = new File(getActivity().getFilesDir().getAbsolutePath()).listFiles();
            for (File file : files) {
                Log.e("deleteOldDb_befor", file.getName());
                if (file.isFile() && file.getName().endsWith("db3")) {
                    Log.e("deleteOldDb_after", file.getName());
                    file.delete();
                }
            }
        }

        /**
         * Streams src into dest through the shared buf; dest is created or overwritten, and any
         * failure is logged and rethrown.
         */
        public void copy(File src, File dest) throws IOException {
            try {
                InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(dest);
                int len;

                // Only the first len bytes of buf are written, since the final read usually fills
                // it only in part.
                while ((len = in.read(buf)) > 0)
                    out.write(buf, 0, len);
                in.close();
                out.close();

            } catch (Exception e) {
                Log.e("copy", e.getMessage());
                throw e;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (getActivity() != null) {
                dialogCreator.dismissProgress();
                if (s != null)
                    dialogCreator.showToast(getActivity(), getString(R.string.error_receiving) + " " + s, setting);
                // Returns RESULT_OK and finishes even after an error, once the error toast has
                // been shown.
                Intent returnIntent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
                System.gc();
            }
        }
    }

    /**
     * Deletes only the direct children of the folder; a child that is a non-empty directory stays,
     * because File.delete fails on it.
     */
    private void deleteDir(String path) {
        File[] files = new File(path).listFiles();
        for (File file : files)
            file.delete();
    }

    /**
     * Shared 2048-byte copy buffer used by copy, so two copies must not run at the same time.
     */
    private byte[] buf = new byte[2048];
}
