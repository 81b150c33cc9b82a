/*
 * Shows feature groups as a sectioned table. Each FeatureGroup is a section with a colored title
 * header, and its rows are the Features stored in the map under that section's index. getRowView
 * chooses how to render a feature's Values from its InputType: a joined text list, a ColorView, a
 * tick or cross icon, or parsed numbers with an optional unit. Header and row views share one
 * ViewHolder class, and each fills only the fields that exist in its own layout.
 */
package decom.catalog.description;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import decom.catalog.R;
import decom.catalog.model.Feature;
import decom.catalog.model.FeatureGroup;
import decom.catalog.util.Constants;
import decom.catalog.widget.ColorView;
import decom.catalog.widget.DecomRoundedImageView;
import decom.catalog.widget.DecomTextView;
import decom.catalog.widget.HeaderListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdapterTableDetails extends HeaderListAdapter {

    private Context context;

    /**
     * Keyed by section index rather than by a group field: section 0 reads map.get(0).
     */
    private Map<Integer, ArrayList<Feature>> map;
    private List<FeatureGroup> list;

    private final LayoutInflater inflater;

    private final Resources res;

    public AdapterTableDetails(Context context, ArrayList<FeatureGroup> list, Map<Integer, ArrayList<Feature>> map) {
        this.context = context;
        this.list = list;
        this.map = map;

        res = context.getResources();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int numberOfSections() {
        return list.size();
    }

    @Override
    public int numberOfRows(int section) {
        // A section with no map entry gets zero rows, but hasSectionHeaderView still gives it a
        // header.
        return map.get(section) == null ? 0 : map.get(section).size();
    }

    @Override
    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    @Override
    public int getSectionHeaderItemViewType(int section) {
        // With a type count of 1 this is 0 for every section.
        return section % getSectionHeaderViewTypeCount();
    }

    @Override
    public Object getRowItem(int section, int row) {
        // Returns null for every row; rows are rendered only through getRowView.
        return null;
    }


    @Override
    public boolean hasSectionHeaderView(int section) {
        return true;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getRowView(int section, int row, View convertView, ViewGroup parent) {

        ViewHolder view;
        if (convertView == null) {
            view = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_table_detail, null);

            view.linear_table_detail = (LinearLayout) convertView.findViewById(R.id.linear_table_detail);
            view.name = (DecomTextView) convertView.findViewById(R.id.name);
            view.value = (DecomTextView) convertView.findViewById(R.id.unitName);
            view.colorView = (ColorView) convertView.findViewById(R.id.colorView);
            view.imageView_detail = (DecomRoundedImageView) convertView.findViewById(R.id.imageView_detail);
            convertView.setTag(view);

        } else {
            view = (ViewHolder) convertView.getTag();
        }
        // A null Feature stored in the list skips all binding below, and the view is returned as
        // it came.
        Feature item = map.get(section).get(row);
        if (item != null) {

            int backColor = Constants.parseColor(context.getResources(), item.BackColor, true);
            int textColor = Constants.parseColor(context.getResources(), item.TextColor, false);

            // The row container and both text views get the same background, so the whole row
            // shows one color.
            view.linear_table_detail.setVisibility(View.VISIBLE);
            view.linear_table_detail.setBackgroundColor(backColor);
            view.name.setBackgroundColor(backColor);
            view.value.setBackgroundColor(backColor);

            view.name.setTextColor(textColor);
            view.value.setTextColor(textColor);

            view.name.setText(item.Name);

            // Each branch sets the visibility of all three value widgets, because a recycled row
            // may still show the widgets of another type; an InputType that matches no branch
            // changes none of them.
            if (TextUtils.equals(Constants.FeatureTypes.TEXT.name(), item.InputType)) {
                view.value.setVisibility(View.VISIBLE);
                String str = "";
                for (String value : item.Values) {
                    str = str + value + " , ";
                }
                // Values are joined with " , " and the last two characters cut off. With no values
                // str stays empty and nothing is cut, while ["a","b"] gives "a , b ".
                if (str.length() >= 2)
                    str = str.substring(0, str.length() - 2);
                view.value.setText(str);
                view.imageView_detail.setVisibility(View.GONE);
                view.colorView.setVisibility(View.GONE);

            } else if (TextUtils.equals(Constants.FeatureTypes.COLOR.name(), item.InputType)) {
                view.value.setVisibility(View.GONE);
                view.imageView_detail.setVisibility(View.GONE);
                view.colorView.setVisibility(View.VISIBLE);
                // The ColorView gets the row's colors together with the raw values and renders
                // them itself.
                view.colorView.setValues(context, textColor, backColor, item.Values);

            } else if (TextUtils.equals(Constants.FeatureTypes.BOOLEAN.name(), item.InputType)) {
                view.imageView_detail.setVisibility(View.VISIBLE);
                view.value.setVisibility(View.GONE);
                view.colorView.setVisibility(View.GONE);
                // Only the first value decides: if it equals the name of BooleanType.True, a green
                // tick is shown, and any other value gives a red cross. With no values, neither
                // the image nor the filter is set here.
                if (item.Values.size() > 0) {
                    if (TextUtils.equals(item.Values.get(0), Constants.BooleanType.True.name())) {
                        view.imageView_detail.setImageResource(R.drawable.ic_tick);
                        view.imageView_detail.setColorFilter(Color.GREEN);
                    } else {
                        view.imageView_detail.setImageResource(R.drawable.ic_cross);
                        view.imageView_detail.setColorFilter(Color.RED);
                    }
                }

            } else if (TextUtils.equals(Constants.FeatureTypes.INT.name(), item.InputType) ||
                    TextUtils.equals(Constants.FeatureTypes.DOUBLE.name(), item.InputType)) {
                String str = "";
                // valueCount counts the values shown. Each parsed value adds "<number> , ", or
                // "<number> kg , " with UnitName "kg", and the trailing two characters are cut
                // when at least one was added: ["1","2"] without a unit becomes "1 , 2 ".
                int valueCount = 0;
                if (TextUtils.equals(Constants.FeatureTypes.DOUBLE.name(), item.InputType)) {
                    double number;
                    for (String value : item.Values) {
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                // A value that fails to parse is skipped by continue and not
                                // counted. So ["2.5","abc"] with UnitName "m" keeps only the entry
                                // for 2.5, ending as "<number> m " after the cut.
                                number = Constants.stringToDouble(value);
                            } catch (Exception e) {
                                continue;
                            }
                            str = str + Constants.doubleToString(number) ;
                            if (!TextUtils.isEmpty(item.UnitName)) {
                                str = str +  " " + item.UnitName;
                            }
                            str = str + " , ";
                            valueCount++;
                        }
                    }
                    if (valueCount > 0)
                        str = str.substring(0, str.length() - 2);
                    view.value.setText(str);
                } else if (TextUtils.equals(Constants.FeatureTypes.INT.name(), item.InputType)) {

                    int number;
                    for (String value : item.Values) {
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                // Parsed as int, so "2.5" or a value outside the int range throws
                                // and is skipped; the int is widened to double for
                                // Constants.doubleToString.
                                number = Integer.parseInt(value);
                            } catch (Exception e) {
                                continue;
                            }
                            str = str + Constants.doubleToString(number);
                            if (!TextUtils.isEmpty(item.UnitName)) {
                                str = str + " " + item.UnitName;
                            }
                            str = str + " , ";
                            valueCount++;
                        }
                    }
                    if (valueCount > 0)
                        str = str.substring(0, str.length() - 2);
                    view.value.setText(str);
                }
                // Reached for both INT and DOUBLE after the text has been set, so the text view
                // shows and the other two widgets hide.
                view.value.setVisibility(View.VISIBLE);
                view.imageView_detail.setVisibility(View.GONE);
                view.colorView.setVisibility(View.GONE);
            }
        }
        return convertView; // this is needed by the interface
    }


    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        // Headers inflate their own layout and fill only title, so a header's ViewHolder leaves
        // the row fields null.
        FeatureGroup item = list.get(section);

        ViewHolder view;
        if (convertView == null) {
            view = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_header_table_detail, null);
            view.title = (DecomTextView) convertView.findViewById(R.id.title);
            convertView.setTag(view);
        } else {
            view = (ViewHolder) convertView.getTag();
        }
        // Group colors are applied to the title view only, each time a header is bound.
        view.title.setBackgroundColor(Constants.parseColor(context.getResources(), item.BackColor, true));
        view.title.setTextColor(Constants.parseColor(context.getResources(), item.TextColor, false));
        view.title.setText(item.Title);

        return convertView;
    }


    /**
     * Shared by rows and headers: title belongs to the header layout and the other fields to the
     * row layout.
     */
    public static class ViewHolder {
        public LinearLayout linear_table_detail;
        public DecomTextView name;
        public DecomTextView value;
        public ColorView colorView;
        public DecomTextView title;
        public DecomRoundedImageView imageView_detail;
    }
}
