/*
 * Checks how HeaderListAdapter maps list positions onto sections. Each section takes its header
 * position first and then its rows, and a section with no rows still takes its header position.
 * The anonymous subclass answers from the rows array and builds TextViews labelled with the
 * section and row numbers. The test then reads the text and view type at every position.
 */
package decom.catalog.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeaderListAdapterTest {

    /**
     * Sections of 2, 0 and 1 rows, each with a header, as AdapterTableDetails gives them for
     * feature groups where one has no features.
     */
    private final int[] rows = {2, 0, 1};

    /**
     * Every section has a header and there is a single header view type, so the total view type
     * count is one row type plus one header type, 2.
     */
    private final HeaderListAdapter adapter = new HeaderListAdapter() {
        @Override
        public int numberOfSections() {
            return rows.length;
        }

        @Override
        public int numberOfRows(int section) {
            return rows[section];
        }

        @Override
        public View getRowView(int section, int row, View convertView, ViewGroup parent) {
            final TextView view = new TextView(RuntimeEnvironment.getApplication());
            view.setText("row " + section + "." + row);
            return view;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            final TextView view = new TextView(RuntimeEnvironment.getApplication());
            view.setText("header " + section);
            return view;
        }

        @Override
        public Object getRowItem(int section, int row) {
            return null;
        }

        @Override
        public int getSectionHeaderViewTypeCount() {
            return 1;
        }

        @Override
        public int getSectionHeaderItemViewType(int section) {
            return 0;
        }

        @Override
        public boolean hasSectionHeaderView(int section) {
            return true;
        }
    };

    @Test
    public void listPositionsMapToHeadersThenRowsWithTheirOwnViewTypes() {
        final String[] expected = {"header 0", "row 0.0", "row 0.1", "header 1", "header 2", "row 2.0"};
        // The count is 3 headers plus 2, 0 and 1 rows, 6 positions in all.
        assertEquals(expected.length, adapter.getCount());
        assertEquals(2, adapter.getViewTypeCount());
        for (int position = 0; position < expected.length; position++) {
            assertEquals(expected[position], ((TextView) adapter.getView(position, null, null)).getText().toString());
            // Rows take view type 0, and the single header type is numbered after them, as 1.
            assertEquals(expected[position].startsWith("header") ? 1 : 0, adapter.getItemViewType(position));
        }
    }
}
