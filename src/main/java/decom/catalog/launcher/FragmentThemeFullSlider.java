/*
 * Home-screen theme with a full slider whose current page recolors the action bar and a two-column
 * grid of main menu items. onCreateView relies on ThemeFragment to find views and load data, then
 * builds the slider, action bar and grid, and finally applies the first slider's colors.
 * designLayout must run after fillGridView because it updates the adapter created there. A page
 * change listener keeps the grid and its adapter in step with the selected slider while the grid
 * is shown.
 */
package decom.catalog.launcher;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import decom.catalog.R;
import decom.catalog.model.LauncherItem;
import decom.catalog.model.Setting;
import decom.catalog.model.Slider;
import decom.catalog.transaction.TransactionPermission;
import decom.catalog.util.Constants;
import decom.decomslider.Tricks.ViewPagerEx;

import java.util.ArrayList;

public class FragmentThemeFullSlider extends ThemeFragment {

    private AdapterThemeFullSlider adapter;
    private boolean gridViewIsVisible = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // view must be set before calling super, which finds the child views inside it.
        view = inflater.inflate(R.layout.fragment_theme_full_slider, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        // metrics is filled here, before fillGridView passes it to the grid adapter.
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Passing true hides the slider descriptions in this theme.
        setImagesToFlipper(setting,true);
        designActionBar(setting, languageCount);
        fillGridView(setting);
        this.designLayout(setting);

        sliderLayout.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Slider slider = sliders.get(position);
                actionBar.setForeColor(slider.ForeColor);
                // When there were no main menu items the grid is gone and adapter is null, so only
                // the action bar is recolored.
                if (gridViewIsVisible) {
                    gridView.setBackgroundColor(Color.parseColor(slider.BackColor));
                    adapter.setSlider(slider);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return view;
    }

    public void designLayout(Setting setting) {
        view.setBackgroundColor(Constants.parseColor(getResources(), setting.MainBackgroundColor, true));

        // BackColor goes through Color.parseColor, which throws IllegalArgumentException on an
        // unparseable string, so slider colors must be valid values such as "#FF8800".
        if (sliders.size() > 0) {
            Slider slider = sliders.get(0);
            gridView.setBackgroundColor(Color.parseColor(slider.BackColor));
            actionBar.setForeColor(slider.ForeColor);
            // the adapter only exists when there are main menu items
            if (adapter != null) {
                adapter.setSlider(slider);
            }
        } else {
            // With no sliders the grid gets no color of its own, and the action bar keeps the
            // colors set by designActionBar.
            gridView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void fillGridView(Setting setting) {
        if (getActivity() != null) {
            Resources res = getActivity().getResources();
            // فیلتر کردن آیکون ها بر اسا مجوزهای صادر شده
            TransactionPermission dbPermission = new TransactionPermission(getActivity());
            String accountGroupID = Constants.getAccountGroup(dbAccountGroup);
            ArrayList<String> list = dbPermission.getOrderPermissionList(accountGroupID);
            list.addAll(dbPermission.getLikePermissionList(accountGroupID));
            // The order and like permission lists are merged, so Order found in either one withholds
            // order items.
            boolean hasOrderPermission = !list.contains(Constants.PermissionType.Order.name());
            // hasOrderPermission is true only when Order is in neither merged list, and it is
            // passed to both item queries.
            ArrayList<LauncherItem> listMain = dbLauncher.selectMainMenuItem(this.permissionItemIdList, hasOrderPermission);
            ArrayList<LauncherItem> listRecycler = dbLauncher.selectRecyclerMenuItemThemFullSlider(permissionItemIdList, hasOrderPermission);

            // The grid always has two columns, with the same horizontal_spacing dimension between
            // rows and between columns.
            gridView.setNumColumns(2);
            gridView.setHorizontalSpacing((int) res.getDimension(R.dimen.horizontal_spacing));
            gridView.setVerticalSpacing((int) res.getDimension(R.dimen.horizontal_spacing));
            FragmentListener fragmentListener = null;
            if (getActivity() != null && getActivity() instanceof FragmentListener)
                fragmentListener = ((FragmentListener) getActivity());

            // An empty main list hides the grid and clears gridViewIsVisible so page changes skip
            // it; an empty recycler list hides the tab bar.
            if (listMain.size() > 0) {
                adapter = new AdapterThemeFullSlider(getContext(), setting, listMain, fragmentListener, metrics, gridView);
                gridView.setAdapter(adapter);
            } else {
                gridView.setVisibility(View.GONE);
                gridViewIsVisible = false;
            }
            if (listRecycler.size() > 0) {
                recyclerView.setAdapter(new AdapterTabBar(getActivity(), setting, listRecycler, dbImage, fragmentListener));
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }
}
