/*
 * Fills a RecyclerView with one card per Branch, taken from a list the adapter shares with its
 * caller. Each bind colours the card from the branch's BackColor and TextColor, shows only the
 * text fields that have a value, adds the distance from an optional device location and loads the
 * branch picture from local storage with Glide. When a branch has no picture, a default image
 * looked up once per adapter is used, and failing that a bundled drawable. Tapping a row opens
 * ActivityBranchMap with that row's Branch as the "Branch" extra.
 */
package decom.catalog.branch;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import decom.catalog.R;
import decom.catalog.model.Branch;
import decom.catalog.model.Setting;
import decom.catalog.transaction.TransactionImage;
import decom.catalog.util.Constants;
import decom.catalog.util.GlideReadImageFromSD;
import decom.catalog.widget.DecomRoundedImageView;
import decom.catalog.widget.DecomTextView;

import java.io.File;
import java.util.ArrayList;

public class AdapterBranch extends RecyclerView.Adapter<AdapterBranch.ViewHolder> {

    private ArrayList<Branch> list;
    /**
     * Directory holding the downloaded images; the bind step looks for files in it named by image
     * name plus ".jpeg".
     */
    private File imageDir = new File(Constants.ImageDir);
    private TransactionImage dbImage;
    private Setting setting;
    private Location myLocation;
    /**
     * Looked up once from the setting's RecordID with the DefaultImageSmall type; when it is
     * empty, rows without their own image show the ic_default drawable.
     */
    private final String defaultImageName;

    public AdapterBranch(Setting setting, ArrayList<Branch> list, TransactionImage dbImage, Location myLocation, Context context) {
        this.setting = setting;
        // The caller's list object is kept as is, so addAll appends to that same list.
        this.list = list;
        this.dbImage = dbImage;
        this.myLocation = myLocation;
        defaultImageName = dbImage.getImageName(setting.RecordID, Constants.ImageType.DefaultImageSmall.name());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_branch, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Branch branch = list.get(position);
        // Adapter-wide values are passed in on every bind because the holder class is static and
        // has no reference to the adapter.
        holder.bind(branch, dbImage, imageDir, myLocation, defaultImageName);
    }

    /**
     * Appends a page of branches and redraws all rows; rows already shown keep their positions
     * because items are only added at the end.
     */
    public void addAll(ArrayList<Branch> _list) {
        list.addAll(_list);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final CardView cardView;
        private final View linearRow;
        private DecomRoundedImageView imageView;
        private DecomTextView text_name, text_address, text_tel, text_mobile, textEmail, textFax, textDesc, textDistance;

        /**
         * Looks up all row views once; the click listener is attached here, not in bind, so it has
         * to read the current branch from the row's tag.
         */
        public ViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.cardView1);
            imageView = (DecomRoundedImageView) v.findViewById(R.id.image_item);
            text_name = (DecomTextView) v.findViewById(R.id.text_name);
            text_address = (DecomTextView) v.findViewById(R.id.text_address);
            text_tel = (DecomTextView) v.findViewById(R.id.text_tel);
            text_mobile = (DecomTextView) v.findViewById(R.id.text_mobile);
            textEmail = (DecomTextView) v.findViewById(R.id.text_email);
            textFax = (DecomTextView) v.findViewById(R.id.text_fax);
            textDesc = (DecomTextView) v.findViewById(R.id.text_desc);
            textDistance = (DecomTextView) v.findViewById(R.id.text_distance);
            linearRow = v.findViewById(R.id.linear_row1);
            linearRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is whatever bind stored last, so a recycled holder opens the branch
                    // it currently shows.
                    Branch branch = (Branch) view.getTag();
                    Intent i = new Intent(view.getContext(), ActivityBranchMap.class);
                    i.putExtra("Branch", branch);
                    view.getContext().startActivity(i);
                }
            });
        }

        public void bind(Branch branch, TransactionImage dbImage, File imageDir, Location myLocation, String defaultImageName) {

            Resources res = cardView.getResources();

            // Every colour is parsed again from the branch's strings on each bind; the background
            // uses the parse flag true, text colours use false.
            cardView.setCardBackgroundColor(Constants.parseColor(res, branch.BackColor, true));
            text_name.setTextColor(Constants.parseColor(res, branch.TextColor, false));
            text_address.setTextColor(Constants.parseColor(res, branch.TextColor, false));
            text_tel.setTextColor(Constants.parseColor(res, branch.TextColor, false));
            text_mobile.setTextColor(Constants.parseColor(res, branch.TextColor, false));
            textEmail.setTextColor(Constants.parseColor(res, branch.TextColor, false));
            textEmail.setLinkTextColor(Constants.parseColor(res, branch.TextColor, false));
            textFax.setTextColor(Constants.parseColor(res, branch.TextColor, false));
            textDesc.setTextColor(Constants.parseColor(res, branch.TextColor, false));
            textDistance.setTextColor(Constants.parseColor(res, branch.TextColor, false));

            // Refreshed on each bind because holders are reused for other positions and the click
            // handler reads it.
            linearRow.setTag(branch);
            text_name.setText(branch.Name);
            // Each setter sets visibility in both cases, since a recycled row may still be hidden
            // or shown from its previous branch.
            setAddress(branch);
            setEmail(branch);
            setFax(branch);
            setDescription(branch);
            setTel(branch);
            setMobile(branch);
            setDistance(branch, myLocation);

            // Per-branch image name, keyed by the branch RecordID and the Image type; an empty
            // result selects one of the fallbacks below.
            String imageName = dbImage.getImageName(branch.RecordID, Constants.ImageType.Image.name());

            if (!TextUtils.isEmpty(imageName)) {
                // Memory cache is skipped and disk caching is off, so the file is read from
                // storage on each bind; the custom target also receives defaultImageName.
                Glide.with(imageView.getContext()).load(new File(imageDir, imageName + ".jpeg")).asBitmap().placeholder(R.drawable.ic_default).animate(R.anim.scale_in_2).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new GlideReadImageFromSD(null, imageView, imageName, defaultImageName));
            } else if (!TextUtils.isEmpty(defaultImageName)) {
                Glide.with(imageView.getContext()).load(new File(imageDir, defaultImageName + ".jpeg")).placeholder(R.drawable.ic_default).animate(R.anim.scale_in_2).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
            } else {
                // Neither image name exists, so the bundled drawable is set directly.
                imageView.setImageResource(R.drawable.ic_default);
            }

        }


        /**
         * Shows the address, or hides the view when Address is null or empty; the email, fax,
         * description and telephone setters follow the same pattern.
         */
        private void setAddress(Branch branch) {

            if (TextUtils.isEmpty(branch.Address)) {
                text_address.setVisibility(View.GONE);
            } else {
                text_address.setVisibility(View.VISIBLE);
                text_address.setText(branch.Address);
            }

        }

        private void setEmail(Branch branch) {
            if (TextUtils.isEmpty(branch.Email)) {
                textEmail.setVisibility(View.GONE);
            } else {
                textEmail.setVisibility(View.VISIBLE);
                textEmail.setText(branch.Email);
            }
        }

        private void setFax(Branch branch) {
            if (TextUtils.isEmpty(branch.Fax)) {
                textFax.setVisibility(View.GONE);
            } else {
                textFax.setVisibility(View.VISIBLE);
                textFax.setText(branch.Fax);
            }
        }

        private void setDescription(Branch branch) {
            if (TextUtils.isEmpty(branch.Description)) {
                textDesc.setVisibility(View.GONE);
            } else {
                textDesc.setVisibility(View.VISIBLE);
                textDesc.setText(branch.Description);
            }
        }


        private void setTel(Branch branch) {
            if (TextUtils.isEmpty(branch.Telephone)) {
                text_tel.setVisibility(View.GONE);
            } else {
                text_tel.setVisibility(View.VISIBLE);
                text_tel.setText(branch.Telephone);
            }
        }

        private void setMobile(Branch branch) {
            // The raw Mobile value is stored as the tag, null or empty included, before the
            // visibility check.
            text_mobile.setTag(branch.Mobile);
            if (TextUtils.isEmpty(branch.Mobile)) {
                text_mobile.setVisibility(View.GONE);
            } else {
                text_mobile.setVisibility(View.VISIBLE);
                text_mobile.setText(branch.Mobile);
            }
        }

        /**
         * Shows the straight-line distance to the branch; it stays hidden when there is no device
         * location or either coordinate string is empty.
         */
        private void setDistance(Branch branch, Location myLocation) {

            if (myLocation == null || TextUtils.isEmpty(branch.Latitude) || TextUtils.isEmpty(branch.Longitude)) {
                textDistance.setVisibility(View.GONE);
            } else {
                try {
                    Location loc = new Location("");
                    // Double.valueOf throws on a non-numeric coordinate, which the catch below
                    // turns into a hidden distance field.
                    loc.setLatitude(Double.valueOf(branch.Latitude));
                    loc.setLongitude(Double.valueOf(branch.Longitude));

                    textDistance.setVisibility(View.VISIBLE);
                    float distanceInMeters = myLocation.distanceTo(loc);
                    // Under 1000 m the float is printed unformatted, so 850.5 gives "850.5" plus
                    // the meter string. From 1000 m it is divided by 1000, so 2345 m becomes 2.345
                    // and is formatted with the pattern "#,###.#".
                    if (distanceInMeters < 1000)
                        textDistance.setText(distanceInMeters + " " + textDistance.getResources().getString(R.string.meter));
                    else
                        textDistance.setText(Constants.doubleToString(distanceInMeters / 1000, "#,###.#") + " " + textDistance.getResources().getString(R.string.km));
                } catch (Exception e) {
                    textDistance.setVisibility(View.GONE);
                }
            }
        }


    }
}
