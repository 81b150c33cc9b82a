/*
 * Shows the images of one catalog Item in a Gallery and opens a tapped image full screen. The Item
 * and the Setting arrive as serializable arguments, and without arguments the inflated layout is
 * returned empty. setViews reads the default large image name and the permitted item ids through
 * TransactionImage, selects the item's images with them, and hands the list to an AdapterImage.
 * The click listener then reads the tapped image name and item id back from that adapter.
 */
package decom.catalog.description;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import decom.catalog.R;
import decom.catalog.model.Image;
import decom.catalog.model.Item;
import decom.catalog.model.Setting;
import decom.catalog.transaction.TransactionAccountGroup;
import decom.catalog.transaction.TransactionImage;
import decom.catalog.util.Constants;

import java.io.File;
import java.util.ArrayList;

public class FragmentImages extends Fragment {

    private String defaultImageLarge;

    /**
     * Set only by the gallery click listener, from the tapped position.
     */
    private String selectedImageName, selectedItemId;
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_item_images, container, false);
        // get bundle
        Bundle b = getArguments();
        // With no arguments the gallery gets neither an adapter nor a click listener.
        if (b != null)
            setViews(view, b);
        return view;
    }

    private void setViews(View view, Bundle args) {
        // Images are read from Constants.ImageDir, and the adapter gets this folder along with the
        // default image name.
        File imageDir = new File(Constants.ImageDir);

        Item item = (Item) args.getSerializable("Item");
        Setting setting = (Setting) args.getSerializable("Setting");

        final Gallery gallery = (Gallery) view.findViewById(R.id.gallery);
        gallery.setBackgroundColor(Constants.parseColor(getResources(), setting.MainBackgroundColor, true));
        int imagePadding = (int) getResources().getDimension(R.dimen.activity_demand_gallery_image_padding);
        int selectedColor = Color.parseColor("#AAFF8888");

        final TransactionImage dbImage = new TransactionImage(getActivity());
        final TransactionAccountGroup dbAccountGroup = new TransactionAccountGroup(getContext());

        // Looked up by the Setting's RecordID with the DefaultImageLarge type, then passed to the
        // adapter.
        defaultImageLarge = dbImage.getImageName(setting.RecordID, Constants.ImageType.DefaultImageLarge.name());

        // Item ids permitted for images, resolved through the account groups; they limit which of
        // the item's images are selected.
        String permissionItemIdList = dbImage.getPermissionsItemID(dbAccountGroup, Constants.PermissionType.IMAGE.name());
        ArrayList<Image> imageList = dbImage.selectItemImage(item.RecordID, Constants.ImageType.Image.name(), permissionItemIdList);
        final AdapterImage adapter = new AdapterImage(getActivity(), imageList, imageDir, imagePadding, selectedColor, defaultImageLarge);

        gallery.setAdapter(adapter);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                selectedImageName = adapter.getImageName(position);
                selectedItemId = adapter.getItem(position).ItemID;
                // An entry without an image name opens nothing, but it is still marked as selected
                // below.
                if (!TextUtils.isEmpty(selectedImageName)) {
                    Intent i = new Intent(getActivity(), ActivityTouchImage.class);
                    i.putExtra("ImageName", selectedImageName);
                    i.putExtra("ItemId", selectedItemId);
                    startActivity(i);
                    // Must come right after startActivity so that the scale_in and fade_out
                    // animations apply to this transition.
                    getActivity().overridePendingTransition(R.anim.scale_in, R.anim.fade_out);
                    System.gc();
                }
                // Runs for every tap, after any launch, so the adapter always records the last
                // tapped position.
                adapter.setSelection(position);
            }
        });

    }

}
