/*
 * Shows the comment page and lets the user post a new comment, optionally with a picture. onCreate
 * builds the helpers and wires the action bar's left button to openCommentDialog, while
 * startFragment puts a FragmentComment into the club container, given the setting and language, to
 * list the comments. In the dialog, the attach icon opens the gallery picker; the result arrives
 * in onActivityResult, which updates the imgSend preview and the selectedImage flag. Send reads
 * that flag, shrinks and encodes the preview as Base64 JPEG when it is set, and passes text and
 * image to sendComment, which posts them and closes the dialog only when the server reports
 * success.
 */
package decom.catalog.comment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import decom.catalog.R;
import decom.catalog.launcher.ActivityClub;
import decom.catalog.transaction.ServerTransaction;
import decom.catalog.util.Constants;
import decom.catalog.util.DialogCreator;
import decom.catalog.util.FragmentAlertDialog;
import decom.catalog.widget.DecomButton;
import decom.catalog.widget.DecomImageView;
import decom.catalog.widget.DecomTextView;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class ActivityComment extends ActivityClub {

    // Save Attributes-------------------------------------------------------------------------------
    private ServerTransaction serverTransaction;
    /**
     * Last bitmap decoded from the gallery; it is only shown in the preview, since send reads the
     * preview view rather than this field.
     */
    private Bitmap bitmap;

    /**
     * Preview of the open dialog, reassigned each time a dialog opens, so gallery results always
     * update the newest dialog.
     */
    private DecomImageView imgSend;
    private DialogCreator dialogCreator;
    /**
     * Matched in onActivityResult to recognise the gallery pick started from the attach icon.
     */
    private final int REQUEST_CODE_LOAD_IMAGE = 1;


    /**
     * Set true only after the gallery returns OK with data, and cleared when a dialog opens;
     * decides whether send attaches an image.
     */
    private boolean selectedImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialogCreator = new DialogCreator();
        serverTransaction = new ServerTransaction();

        // This left action bar button is the only place here that opens the comment dialog.
        actionBar.setLeftAction(R.drawable.ic_comment, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentDialog();
            }
        });
    }

    @Override
    public void error() {

    }

    // Form View-------------------------------------------------------------------------------------
    @Override
    public void startFragment() {
        try {

            FragmentComment f = new FragmentComment();
            FragmentTransaction transaction = fm.beginTransaction();

            Bundle bundle = new Bundle();
            bundle.putSerializable("Setting", setting);
            bundle.putString("LanguageID", languageID);

            f.setArguments(bundle);
            transaction.replace(R.id.layout_container_club, f);
            transaction.commit();

        } catch (Exception e) {
            // A commit can throw, for example after the activity has saved its state, so the
            // failure is recorded in the inherited flag instead of crashing the activity.
            transactionCommitError = true;
        }
    }


    private void openCommentDialog() {

        selectedImage = false;
        final FragmentAlertDialog dialog = new FragmentAlertDialog();
        View v = getLayoutInflater().inflate(R.layout.dialog_comment_send_layout, null);

        DecomButton btnSend = (DecomButton) v.findViewById(R.id.btnSend);
        final EditText editText = (EditText) v.findViewById(R.id.editText_Comment);
        DecomButton btnCancel = (DecomButton) v.findViewById(R.id.btnCancel);

        imgSend = (DecomImageView) v.findViewById(R.id.img_send);
        DecomImageView imgAttach = (DecomImageView) v.findViewById(R.id.img_attach);


        // Dimmed, tinted placeholder look; onActivityResult restores full alpha and clears the
        // tint once a picture is set, and its else branch returns to this same look.
        imgSend.setAlpha(0.4f);
        imgSend.setColorFilter(Color.parseColor(setting.MainBackgroundColor));

        imgAttach.setColorFilter(Color.parseColor(setting.BaseTextColor));

        DecomTextView txtComment = (DecomTextView) v.findViewById(R.id.txtComment);

        editText.setBackgroundColor(Color.parseColor(setting.MainBackgroundColor));
        editText.setAlpha(0.5f);

        editText.setTextColor(Color.parseColor(setting.BaseTextColor));
        txtComment.setTextColor(Color.parseColor(setting.BaseTextColor));
        btnSend.setTextColor(Color.parseColor(setting.BaseTextColor));
        btnSend.setBackgroundColor(Color.TRANSPARENT);
        btnCancel.setTextColor(Color.parseColor(setting.BaseTextColor));
        btnCancel.setBackgroundColor(Color.TRANSPARENT);


        imgAttach.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Empties the preview before the picker opens; if the pick is cancelled,
                // onActivityResult puts the camera placeholder back.
                imgSend.setImageBitmap(null);

                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                i.setType("image/*");

                startActivityForResult(i, REQUEST_CODE_LOAD_IMAGE);
            }

        });

        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String text = editText.getText().toString();
                String pic = "";

                // Text that is empty or only whitespace is rejected with a toast and the dialog
                // stays open, so a picture alone cannot be sent.
                if (TextUtils.isEmpty(text.trim())) {
                    dialogCreator.showToast(getBaseContext(), getString(R.string.invalid), setting);
                } else {

                    if (selectedImage) {
                        // The picture is taken from the preview's drawing cache, so it is the
                        // bitmap as rendered at the view's on-screen size, not the full decoded
                        // image.
                        imgSend.buildDrawingCache();
                        Bitmap image = imgSend.getDrawingCache();

                        // Size is measured as a quality-100 JPEG, while the upload below
                        // compresses at quality 70.
                        float size_kb = (getImageSize(image) / 1024f);

                        // Shrink images larger than 600 KB before upload
                        if (size_kb > 600) {
                            image = ScalDown(image, size_kb, true);
                        }

                        // Without a chosen picture, pic stays empty and is sent that way.
                        pic = Base64.encodeToString(getBytesFromBitmap(image), Base64.DEFAULT);
                    }


                    // The dialog is passed on so that sendComment can dismiss it once the server
                    // confirms.
                    sendComment(text, pic, dialog);
                }
            }

        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setValue(null, null, 0, v, setting);
        dialog.show(getFragmentManager(), null);
    }


    /**
     * Divides each side by the square root of the size ratio, so the pixel count, and roughly the
     * JPEG size, falls toward 600 KB. Example: a 2400 KB measure gives ratio 4 and square root 2,
     * so a 1000 by 800 bitmap becomes 500 by 400, a quarter of the pixels.
     */
    private Bitmap ScalDown(Bitmap image, float imageSize, boolean filter) {
        float ratio = Math.min(imageSize / 600, imageSize / 600);

        int width = (int) Math.round(((float) image.getWidth() / Math.sqrt(ratio)));
        int height = (int) Math.round(((float) image.getHeight() / Math.sqrt(ratio)));

        return Bitmap.createScaledBitmap(image, width, height, filter);
    }

    /**
     * Compresses a throwaway JPEG at full quality only to count its bytes.
     */
    private long getImageSize(Bitmap image) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] imageInByte = stream.toByteArray();

        return imageInByte.length;
    }

    private byte[] getBytesFromBitmap(Bitmap image) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 70, stream);

        return stream.toByteArray();
    }


    /**
     * Posts the comment to the public room. Only an exact "Success" body shows the
     * awaiting-confirmation toast and dismisses the dialog; any other body or a transport error
     * shows the send-error toast and leaves the dialog open, so the text can be sent again.
     */
    private void sendComment(String comment, String image, final FragmentAlertDialog dialog) {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", languageID);
        params.put("AccountID", Constants.CurrentUser.RecordID);
        params.put("Comment", comment);
        params.put("RoomName", "Public");
        params.put("RoomID", "");
        params.put("image", image);

        serverTransaction.request(1, "sendComment", Constants.CurrentLanguage.ServerAddress, "Comment_SendComment",
                params, new ServerTransaction.OnResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        if (TextUtils.equals(response, "Success")) {
                            dialogCreator.showToast(getBaseContext(), getString(R.string.comment_is_send_wait_for_confirm),
                                    setting);

                            dialog.dismiss();

                        } else {
                            dialogCreator.showToast(getBaseContext(), getString(R.string.error_in_sending), setting);
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        dialogCreator.showToast(getBaseContext(), getString(R.string.error_in_sending), setting);
                    }
                });
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or missing data falls to the else branch, which resets the preview to
        // the placeholder. An image that cannot be read or decoded is handled as a cancelled pick.
        if (requestCode == REQUEST_CODE_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            selectedImage = true;

            // Removes the placeholder tint and dimming so the chosen picture shows in its own
            // colours.
            imgSend.clearColorFilter();
            imgSend.setAlpha(1f);
            Uri uri;

            uri = data.getData();
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            } catch (Exception e) {
                bitmap = null;
            }

            if (bitmap != null)
                imgSend.setImageBitmap(bitmap);
            else
                onActivityResult(requestCode, RESULT_CANCELED, null);


        } else {
            selectedImage = false;
            imgSend.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_camera));
            imgSend.setAlpha(0.4f);
            imgSend.setColorFilter(Color.parseColor(setting.MainBackgroundColor));
        }
    }
}
