/*
 * Shows one level of item groups as a grid, built from the arguments the host activity packs: the
 * parent group, its children and the theme name. The Album theme gets the column count from a
 * dimension, and any other theme uses one column. On each view creation it asks the host to update
 * the action bar, then builds the adapter with the host as click listener. The host must implement
 * OnItemGroupListener, or the cast fails.
 */
package decom.catalog.itemgroup;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import decom.catalog.R;
import decom.catalog.model.ItemGroup;
import decom.catalog.model.Setting;
import decom.catalog.transaction.TransactionSetting;
import decom.catalog.util.Constants;

import java.util.ArrayList;

public class FragmentGridView extends Fragment {

    private Resources res;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is kept across configuration changes, but its view is still
        // rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        TransactionSetting dbSetting = new TransactionSetting(getActivity());
        Setting setting = dbSetting.getSetting();

        View rootView = inflater.inflate(R.layout.fragment_gridview, container, false);

        res = getActivity().getResources();

        GridView gridView = (GridView) rootView.findViewById(R.id.gridView_ItemGroup);

        Bundle arguments = getArguments();

        if(arguments != null) {

            ItemGroup group = (ItemGroup) arguments.getSerializable("ItemGroup");
            ArrayList<ItemGroup> childs = (ArrayList<ItemGroup>) arguments.getSerializable("ItemGroupList");
            String theme = arguments.getString("ItemGroupTheme");

            DisplayMetrics metrics = new DisplayMetrics();
            // The real display size is passed to the adapter, which sizes Album cells from the
            // shorter side.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            float scale = res.getDisplayMetrics().density;

            if (TextUtils.equals(theme, Constants.ItemTheme.Album.name())) {
                // Converting pixels back to dp matches the adapter's own column count, so cell
                // widths fit the grid.
                int columnNumber = (int) (res.getDimension(R.dimen.gridview_columnNumber) / scale);
                gridView.setNumColumns(columnNumber);
            } else {
                gridView.setNumColumns(1);
            }

            OnItemGroupListener listener = (OnItemGroupListener) getActivity();

            if (listener != null)
                listener.setActionBar(group);


            AdapterItemGroup adaptor = new AdapterItemGroup(getActivity(), childs, group, setting, (OnItemGroupListener) getActivity(), theme, metrics);
            gridView.setAdapter(adaptor);
        }
        return rootView;
    }


}
