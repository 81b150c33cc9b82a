/*
 * Binds each Software entry to a card row, colouring it from the shared setting and the item's own
 * colours, and picks the row's icon and status suffix by asking the listener for the package
 * status. Taps on a row's ripple view are passed back through the same listener, so the activity
 * decides what a tap does and what state each row shows.
 */
package decom.catalog.software;

import android.graphics.PorterDuff;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import decom.catalog.R;
import decom.catalog.model.Setting;
import decom.catalog.model.Software;
import decom.catalog.software.ActivitySoftware.SoftWareStatus;
import decom.catalog.software.ActivitySoftware.SoftwareListener;
import decom.catalog.util.Constants;
import decom.catalog.widget.DecomTextView;
import decom.catalog.widget.RippleDecoratorView;

import java.util.ArrayList;

public class AdapterGridViewSoftware extends RecyclerView.Adapter<AdapterGridViewSoftware.ViewHolder> {

    private Setting setting;
    private SoftwareListener softwareListener;
    /**
     * Held by reference as passed in; getItemCount and onBindViewHolder read it directly.
     */
    private ArrayList<Software> list;

    public AdapterGridViewSoftware(Setting setting, ArrayList<Software> list, SoftwareListener softwareListener) {
        this.setting = setting;
        this.list = list;
        this.softwareListener = softwareListener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public AdapterGridViewSoftware.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AdapterGridViewSoftware.ViewHolder(LayoutInflater.from(
                parent.getContext()).inflate(R.layout.row_software, parent, false));
    }

    /**
     * Status is asked for on every bind, so a notifyDataSetChanged from the activity rechecks the
     * package and file of each visible row.
     */
    @Override
    public void onBindViewHolder(AdapterGridViewSoftware.ViewHolder holder, int position) {
        Software item = list.get(position);
        holder.bind(softwareListener, item, setting);
    }


    /**
     * Looks up the row's views once; bind runs again each time the holder is reused for another
     * item.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        private RippleDecoratorView decoratorView;
        private CardView cardView;
        private ImageView imageView;
        private DecomTextView textViewName, textViewDesc;

        public ViewHolder(View v) {
            super(v);
            decoratorView = (RippleDecoratorView) v.findViewById(R.id.RippleDecoratorView);
            cardView = (CardView) v.findViewById(R.id.cardView1);
            imageView = (ImageView) v.findViewById(R.id.imageView);
            textViewName = (DecomTextView) v.findViewById(R.id.textViewName);
            textViewDesc = (DecomTextView) v.findViewById(R.id.textViewDesc);
        }

        public void bind(final SoftwareListener softwareListener, final Software item, Setting setting) {
            // The click handler reads the item from the tag, which each bind overwrites, so a
            // recycled row reports the item last bound to it.
            decoratorView.setTag(item);
            decoratorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Software item = (Software) view.getTag();
                    if (softwareListener != null && item != null)
                        softwareListener.onItemSelected(item);
                }
            });
            decoratorView.setRippleColor(Constants.parseColor(decoratorView.getResources(), setting.RippleColor, true));
            decoratorView.setHighlightColor(Constants.parseColor(decoratorView.getResources(), setting.RippleColor, true));
            textViewName.setTextColor(Constants.parseColor(decoratorView.getResources(), item.TextColor, false));
            textViewDesc.setTextColor(Constants.parseColor(decoratorView.getResources(), item.TextColor, false));
            // SRC_ATOP tints the icon's visible pixels in the item's text colour, matching the
            // name and description.
            imageView.setColorFilter(Constants.parseColor(decoratorView.getResources(), item.TextColor, false), PorterDuff.Mode.SRC_ATOP);
            cardView.setCardBackgroundColor(Constants.parseColor(decoratorView.getResources(), item.BackColor, true));

            textViewName.setText(item.Title);
            // The null description is replaced on the item itself, so the concatenation below
            // shows an empty prefix instead of the text "null".
            if (item.Description == null)
                item.Description = "";
            // The status picks the icon and suffix: Installed gives a play icon, DownLoaded an
            // install icon, anything else a download icon. For example, "Maps app" in the
            // DownLoaded state reads "Maps app : " plus the ready-for-install string; without a
            // listener, the download state is shown.
            if (softwareListener != null) {
                SoftWareStatus status = softwareListener.getPackageStatus(item);
                if (status == SoftWareStatus.Installed)  {
                    imageView.setImageResource(R.drawable.ic_play);
                    textViewDesc.setText(item.Description+" : " + textViewDesc.getResources().getString(R.string.installed));
                } else if (status == SoftWareStatus.DownLoaded) {
                    imageView.setImageResource(R.drawable.ic_play_install);
                    textViewDesc.setText(item.Description+" : " + textViewDesc.getResources().getString(R.string.readey_for_install));
                } else {
                    imageView.setImageResource(R.drawable.ic_download);
                    textViewDesc.setText(item.Description+" : " + textViewDesc.getResources().getString(R.string.download));
                }
            } else {
                imageView.setImageResource(R.drawable.ic_download);
                textViewDesc.setText(item.Description+" : " + textViewDesc.getResources().getString(R.string.download));
            }
        }
    }
}
