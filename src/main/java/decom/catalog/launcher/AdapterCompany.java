/*
 * List adapter that shows each Language's name in a single text row, with colors taken from the
 * setting.
 */
package decom.catalog.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import decom.catalog.R;
import decom.catalog.model.Language;
import decom.catalog.model.Setting;
import decom.catalog.util.Constants;
import decom.catalog.widget.DecomTextView;

import java.util.ArrayList;

public class AdapterCompany extends ArrayAdapter<Language> {

    private ArrayList<Language> list;
    private Setting setting;
    private LayoutInflater layoutInflater;

    /**
     * The list given to the superclass is kept here as well, so getView and the base count read
     * the same backing list.
     */
    public AdapterCompany(Context context, ArrayList<Language> objects, Setting setting) {
        super(context, 0, objects);
        this.list = objects;
        this.setting = setting;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Language item = list.get(position);

        // Colors are applied only when a row is inflated, because recycled rows already carry
        // them; the row layout's root must be a DecomTextView for the casts to succeed.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.row_company, null);
            convertView.setBackgroundColor(Constants.parseColor(convertView.getResources(), setting.MainBackgroundColor, true));
            ((DecomTextView) convertView).setTextColor(Constants.parseColor(convertView.getResources(), setting.BaseTextColor, false));
        }

        ((DecomTextView) convertView).setText(item.LanguageName);

        return convertView;
    }
}
