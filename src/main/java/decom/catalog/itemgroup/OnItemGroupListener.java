/*
 * Callbacks a host activity gives item-group grids: taps and titles.
 */
package decom.catalog.itemgroup;

import decom.catalog.model.ItemGroup;

public interface OnItemGroupListener {

    void itemGroupClicked(ItemGroup group);
    void setActionBar(ItemGroup group);
}
