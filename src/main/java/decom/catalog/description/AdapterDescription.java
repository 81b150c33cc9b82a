/*
 * Binds a list of PageDescription entries to RecyclerView rows of four kinds: HTML text, a single
 * image, an image with text, and a table built from database rows. getItemViewType maps each
 * entry's Type and TextPosition to a code, onCreateViewHolder inflates the matching layout and
 * holder, and onBindViewHolder hands the entry to that holder's bind. The holders share the
 * adapter's resources, the image and table transaction objects, and setImage. The image holders
 * open ActivityTouchImage with the tapped row's image name. The itemId field is rewritten on every
 * bind and read at click time.
 */
package decom.catalog.description;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import decom.catalog.R;
import decom.catalog.model.DescriptionTable;
import decom.catalog.model.PageDescription;
import decom.catalog.transaction.TransactionDescriptionTable;
import decom.catalog.transaction.TransactionImage;
import decom.catalog.util.Constants;
import decom.catalog.util.GlideReadImageFromSD;
import decom.catalog.widget.DecomTextView;

import java.io.File;
import java.util.ArrayList;

public class AdapterDescription extends RecyclerView.Adapter<AdapterDescription.GeneralViewHolder> {
    private final Resources res;
    private final LayoutInflater inflater;
    private ArrayList<PageDescription> list;
    private Activity activity;
    private final TransactionDescriptionTable dbTable;
    private final TransactionImage dbImage;
    /**
     * Folder from which setImage reads every description image.
     */
    private File imageDir = new File(Constants.ImageDir);
    /**
     * Holds the ItemID of the most recently bound entry, not of any particular row; both image
     * click listeners send this value as the ItemId extra.
     */
    private String itemId;

    public AdapterDescription(Activity activity, ArrayList<PageDescription> list) {
        this.activity = activity;
        this.list = list;
        res = activity.getResources();
        inflater = LayoutInflater.from(activity);
        dbTable = new TransactionDescriptionTable(activity);
        dbImage = new TransactionImage(activity);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        PageDescription desc = list.get(position);
        // Table gives 0, Image 1 and Text 2. Any other Type is treated as image with text and
        // gives 4 when TextPosition is Bottom, otherwise 5, so a missing TextPosition also yields
        // 5. Code 3 is never produced.
        return (TextUtils.equals(desc.Type, Constants.DescriptionType.Table.name())) ? 0
                : (TextUtils.equals(desc.Type, Constants.DescriptionType.Image.name())) ? 1
                : (TextUtils.equals(desc.Type, Constants.DescriptionType.Text.name())) ? 2
                : TextUtils.equals(desc.TextPosition, Constants.TextPosition.Bottom.name()) ? 4 : 5;
    }

    @Override
    public GeneralViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GeneralViewHolder holder;
        Context context = parent.getContext();
        // Codes 1, 4, 5 and 0 get their own layouts; code 2 and any unexpected code fall through
        // to the text row.
        if (viewType == 1) {
            View v = LayoutInflater.from(context).inflate(R.layout.row_description_image, parent, false);
            holder = new ViewHolderImage(v);
        } else if (viewType == 4) {
            View v = LayoutInflater.from(context).inflate(R.layout.row_description_imagetext_bottom, parent, false);
            holder = new ViewHolderImageText(v);
        } else if (viewType == 5) {
            View v = LayoutInflater.from(context).inflate(R.layout.row_description_imagetext_top, parent, false);
            holder = new ViewHolderImageText(v);
        } else if (viewType == 0) {
            View v = LayoutInflater.from(context).inflate(R.layout.row_description_table, parent, false);
            holder = new ViewHolderTable(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.row_description_text, parent, false);
            holder = new ViewHolderText(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(GeneralViewHolder holder, int position) {
        PageDescription description = list.get(position);
        // Overwrites the shared itemId before binding; see that field for what the click listeners
        // then receive.
        itemId = description.ItemID;
        holder.bind(description);
    }

    private void setImage(ImageView imageView, String imageName) {
        // An empty name clears any picture a recycled row still shows by setting resource 0;
        // otherwise the .jpeg in ImageDir is loaded through GlideReadImageFromSD with Glide's disk
        // cache off.
        if (TextUtils.isEmpty(imageName)) {
            imageView.setImageResource(0);
        } else {
            Glide.with(activity).load(new File(imageDir, imageName + ".jpeg")).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new GlideReadImageFromSD(imageView, imageName));
        }
    }

    public class ViewHolderText extends GeneralViewHolder {
        private final CardView cardView;
        private DecomTextView textView;

        public ViewHolderText(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.cardView);
            textView = (DecomTextView) v.findViewById(R.id.textView);
        }

        @Override
        public void bind(PageDescription description) {
            cardView.setCardBackgroundColor(Constants.parseColor(res, description.BackColor, true));
            try {
                // Text is parsed as HTML, and LinkMovementMethod makes its links clickable; empty
                // text or a parse error blanks the view, so no text from a recycled row stays
                // behind.
                if (!TextUtils.isEmpty(description.Text)) {
                    textView.setText(Html.fromHtml(description.Text), Constants.FontType.DESCRIPTION.name());
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                else textView.setText("");
            } catch (Exception e) {
                textView.setText("");
            }
        }
    }

    public class ViewHolderImage extends GeneralViewHolder {
        public LinearLayout layoutRow;
        private ImageView imageView;

        public ViewHolderImage(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.image_desc);
            layoutRow = (LinearLayout) v.findViewById(R.id.linear_row);
            // The listener is set once per holder and reads the image name from the row's tag,
            // which bind refreshes, so a tap opens the image of the entry currently bound; a row
            // with an empty name ignores taps.
            layoutRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String imageName = (String) v.getTag();
                    if (!TextUtils.isEmpty(imageName)) {
                        final Intent i = new Intent(activity, ActivityTouchImage.class);
                        i.putExtra("ImageName", imageName);
                        i.putExtra("ItemId", itemId);
                        activity.startActivity(i);
                        activity.overridePendingTransition(R.anim.scale_in, R.anim.fade_out);
                        System.gc();
                    }
                }
            });
        }

        @Override
        public void bind(PageDescription description) {
            layoutRow.setBackgroundColor(Constants.parseColor(res, description.BackColor, true));
            String imageName = dbImage.getImageName(description.RecordID, Constants.ImageType.Image.name());
            // Stores the looked-up name for the click listener; it may be empty when the record
            // has no image.
            layoutRow.setTag(imageName);
            setImage(imageView, imageName);
        }
    }

    public class ViewHolderTable extends GeneralViewHolder {
        private final CardView cardView;
        private final LinearLayout linearTable;

        public ViewHolderTable(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.cardView);
            linearTable = (LinearLayout) v.findViewById(R.id.linear_table);
        }

        @Override
        public void bind(PageDescription description) {
            linearTable.setBackgroundColor(Constants.parseColor(res, description.BackColor, true));
            createRows(linearTable, description);
        }

        private void createRows(LinearLayout linearLayout, PageDescription item) {
            // Clears the rows left by a previous binding, since holders are reused for other
            // entries.
            linearLayout.removeAllViews();
            float textSize = calculateTableTextSize(item.ColumnCount);
            // The header comes from a separate lookup and is drawn first in its own color. Data
            // rows follow, starting with the even color at index 0, so they run even, odd, even.
            final ArrayList<DescriptionTable> rows = dbTable.selectRows(item.RecordID);
            final DescriptionTable header = dbTable.getHeader(item.RecordID);
            final LinearLayout headerLayout = createCellTable(header, res.getColor(R.color.table_row_header), textSize, item);
            linearLayout.addView(headerLayout);
            for (int j = 0; j < rows.size(); j++) {
                DescriptionTable row = rows.get(j);
                int backColor;
                if (j % 2 == 0) backColor = res.getColor(R.color.table_row_even);
                else backColor = res.getColor(R.color.table_row_odd);
                linearLayout.addView(createCellTable(row, backColor, textSize, item));
            }
        }

        private LinearLayout createCellTable(DescriptionTable row, int backColor, float textSize, PageDescription item) {
            final LinearLayout rowLayout = new LinearLayout(activity);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setBackgroundColor(backColor);
            // Columns are added from last to first
            for (int i = item.ColumnCount - 1; i >= 0; i--) {
                // Width 0 with weight 1 splits the row into ColumnCount equal cells, whatever the
                // length of their text.
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.weight = 1;
                // Inflated with no parent, so the layout params set next are the only ones the
                // cell carries.
                DecomTextView textView = (DecomTextView) inflater.inflate(R.layout.table_custom_cell_layout, null);
                textView.setTextSize(textSize);
                textView.setLayoutParams(lp);
                textView.setText(row.getByColumnIndex(i), Constants.FontType.DESCRIPTION.name());
                rowLayout.addView(textView);
            }
            return rowLayout;
        }

        private float calculateTableTextSize(int columnCount) {
            // One or two columns use textSize3 scaled by 1 - (columnCount - 1)/80. One column
            // keeps it unchanged, and two columns use 79/80 of it, so a 16px base gives 15.8px.
            // Three or more columns, and zero, use textSize4.
            if (columnCount == 1 || columnCount == 2) return res.getDimension(R.dimen.textSize3) * (1 - (columnCount - 1) / 80f);
            return res.getDimension(R.dimen.textSize4);
        }
    }

    public class ViewHolderImageText extends GeneralViewHolder {
        private final CardView cardView;
        public LinearLayout layoutRow;
        private ImageView imageView;
        private DecomTextView textView;

        public ViewHolderImageText(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.cardView);
            layoutRow = (LinearLayout) v.findViewById(R.id.linear_row);
            imageView = (ImageView) v.findViewById(R.id.image_desc);
            textView = (DecomTextView) v.findViewById(R.id.textView);
            // Same tag-based tap handling as ViewHolderImage; the top and bottom variants differ
            // only in the layout inflated for them.
            layoutRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String imageName = (String) v.getTag();
                    if (!TextUtils.isEmpty(imageName)) {
                        final Intent i = new Intent(activity, ActivityTouchImage.class);
                        i.putExtra("ImageName", imageName);
                        i.putExtra("ItemId", itemId);
                        activity.startActivity(i);
                        activity.overridePendingTransition(R.anim.scale_in, R.anim.fade_out);
                        System.gc();
                    }
                }
            });
        }

        @Override
        public void bind(PageDescription description) {
            cardView.setCardBackgroundColor(Constants.parseColor(res, description.BackColor, true));
            // Image and text are bound independently, so an entry may show text beside an empty
            // image, or an image with blank text.
            String imageName = dbImage.getImageName(description.RecordID, Constants.ImageType.Image.name());
            layoutRow.setTag(imageName);
            setImage(imageView, imageName);
            try {
                if (!TextUtils.isEmpty(description.Text)) {
                    textView.setText(Html.fromHtml(description.Text), Constants.FontType.DESCRIPTION.name());
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                else textView.setText("");
            } catch (Exception e) {
                textView.setText("");
            }
        }
    }

    /**
     * Common base that lets the adapter bind any row kind through one abstract call.
     */
    public static abstract class GeneralViewHolder extends RecyclerView.ViewHolder {
        public GeneralViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Called again each time a holder is reused, so implementations reset the views they fill
         * rather than relying on earlier state.
         */
        public abstract void bind(PageDescription description);
    }
}
