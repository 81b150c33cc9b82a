/*
 * Builds rows for the quick-action popup list, inflating action_item_row only when no recycled
 * view is offered. The icon, title and description views are cached in a holder stored as the
 * row's tag. Styling (typeface, pixel text sizes, colors, icon tint) is fixed at construction and
 * applied only when a row is first inflated. Each getView call then fills in the item's text and
 * hides the description or icon when it is absent.
 */
package decom.quickaction;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterActionItem extends ArrayAdapter<ActionItem> {

	/**
	 * Same list handed to super; getView reads items from it by position.
	 */
	private final ArrayList<ActionItem> list;
	private LayoutInflater inflater;
	private Typeface typeFace;
	/**
	 * Sizes are pixel values, applied with COMPLEX_UNIT_PX rather than as sp.
	 */
	private int titleTextSize;
	private int descTextSize;
	private int titleColor;
	private int descColor;
	private int iconColor;

	private static class ViewHolder {
		ImageView imageView;
		TextView textTitle;
		TextView textDesc;

	}

	/**
	 * QuickAction passes 0 for resource, because getView inflates action_item_row itself.
	 */
	public AdapterActionItem(Context context, int resource, ArrayList<ActionItem> list, LayoutInflater inflater,
	                         Typeface typeFace, int titleTextSize, int descTextSize, int titleColor, int descColor,
	                         int iconColor) {
		super(context, resource, list);
		this.list = list;
		this.inflater = inflater;
		this.typeFace = typeFace;
		this.titleTextSize = titleTextSize;
		this.descTextSize = descTextSize;
		this.titleColor = titleColor;
		this.descColor = descColor;
		this.iconColor = iconColor;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View rowView = convertView;

		ActionItem item = list.get(position);


		// reuse views
		if (rowView == null) {
			// configure view holder
			holder = new ViewHolder();
			// With a null root, layout attributes on the row's root element are not turned into
			// layout params here.
			rowView = inflater.inflate(R.layout.action_item_row, null);

			holder.imageView = (ImageView) rowView.findViewById(R.id.icon);
			holder.textTitle = (TextView) rowView.findViewById(R.id.title);
			holder.textDesc = (TextView) rowView.findViewById(R.id.description);


			// SRC_ATOP paints iconColor only over the icon's opaque pixels, so its shape is kept.
			holder.imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);


			// Styling is applied only on first inflation; recycled rows keep it, since every row
			// shares the same settings.
			holder.textTitle.setTypeface(typeFace);
			holder.textDesc.setTypeface(typeFace);


			holder.textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
			holder.textDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTextSize);

			holder.textTitle.setTextColor(titleColor);
			holder.textDesc.setTextColor(descColor);


			// Storing the holder as the tag lets recycled rows skip the findViewById lookups.
			rowView.setTag(holder);
		} else {
			// A recycled view must come from this adapter, or the tag cast fails.
			holder = (ViewHolder) rowView.getTag();
		}

		setText(holder.textTitle, item.Title);

		// A null or empty description hides the second line with GONE, so it takes no space.
		if (!TextUtils.isEmpty(item.Description)) {
			holder.textDesc.setVisibility(View.VISIBLE);
			setText(holder.textDesc, item.Description);
		} else {
			holder.textDesc.setVisibility(View.GONE);

		}

		// An ImageRes of 0 means no icon. The view is set GONE, so a recycled row does not show
		// the previous item's image.
		if (item.ImageRes != 0) {
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setImageResource(item.ImageRes);


		} else {
			holder.imageView.setVisibility(View.GONE);

		}


		return rowView;
	}


	/**
	 * Removes a trailing #*#*EN or #*#*FA, so "Open#*#*EN" shows as "Open". Text with the marker
	 * anywhere else is shown unchanged.
	 */
	public void setText(TextView textView, String text) {
		if (TextUtils.isEmpty(text)) {
			// Null or empty input clears the field, which also wipes text left on a recycled row.
			textView.setText("");
		} else {
			// strip the 6-character language marker suffix
			if (text.endsWith("#*#*EN") || text.endsWith("#*#*FA"))
				textView.setText(text.substring(0, text.length() - 6));
			else
				textView.setText(text);
		}
	}
}
