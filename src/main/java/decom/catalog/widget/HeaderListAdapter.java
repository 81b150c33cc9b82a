package decom.catalog.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a sectioned list, for HeaderListView. Subclasses describe sections and the rows in
 * them; this class lays them out as one list, each section's header (when it has one) followed by
 * its rows. Headers and rows are of different view types, so a recycled header is never handed to
 * getRowView, nor a row to getSectionHeaderView.
 */
public abstract class HeaderListAdapter extends BaseAdapter {

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public abstract Object getRowItem(int section, int row);

    /**
     * The number of header view types; the row views are of one more type.
     */
    public abstract int getSectionHeaderViewTypeCount();

    /**
     * The view type of a section's header, from 0 to getSectionHeaderViewTypeCount() - 1.
     */
    public abstract int getSectionHeaderItemViewType(int section);

    public abstract boolean hasSectionHeaderView(int section);

    /**
     * The number of list positions a section takes: its header and its rows.
     */
    private int sectionSize(int section) {
        return (hasSectionHeaderView(section) ? 1 : 0) + numberOfRows(section);
    }

    /**
     * The section a list position belongs to.
     */
    int getSection(int position) {
        int section = 0;
        while (position >= sectionSize(section))
            position -= sectionSize(section++);
        return section;
    }

    /**
     * The row of a list position within its section, or -1 where the position is the section's
     * header.
     */
    int getRow(int position) {
        int section = 0;
        while (position >= sectionSize(section))
            position -= sectionSize(section++);
        return hasSectionHeaderView(section) ? position - 1 : position;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < numberOfSections(); section++)
            count += sectionSize(section);
        return count;
    }

    @Override
    public Object getItem(int position) {
        final int row = getRow(position);
        return row < 0 ? null : getRowItem(getSection(position), row);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1 + getSectionHeaderViewTypeCount();
    }

    /**
     * Rows are of type 0 and headers of the types after it.
     */
    @Override
    public int getItemViewType(int position) {
        return getRow(position) < 0 ? 1 + getSectionHeaderItemViewType(getSection(position)) : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int section = getSection(position);
        final int row = getRow(position);
        return row < 0 ? getSectionHeaderView(section, convertView, parent)
                : getRowView(section, row, convertView, parent);
    }
}
