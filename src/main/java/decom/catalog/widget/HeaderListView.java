package decom.catalog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A ListView of the sections of a HeaderListAdapter, with the header of the section at the top
 * pinned over the list while its rows scroll under it. The next section's header pushes the pinned
 * one up and out as it arrives.
 */
public class HeaderListView extends FrameLayout {

    private final ListView listView;
    private HeaderListAdapter adapter;
    private AbsListView.OnScrollListener onScrollListener;
    /** The pinned copy of the top section's header, made by the adapter like any header. */
    private View pinnedHeader;
    private int pinnedHeaderType = -1;

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null)
                    onScrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updatePinnedHeader(firstVisibleItem);
                if (onScrollListener != null)
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    public void setAdapter(HeaderListAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    /**
     * The listener gets the scroll callbacks of the inner ListView, which is their AbsListView.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    private void updatePinnedHeader(int firstVisibleItem) {
        final int section = adapter == null || firstVisibleItem >= adapter.getCount() ? -1
                : adapter.getSection(firstVisibleItem);
        if (section < 0 || !adapter.hasSectionHeaderView(section)) {
            if (pinnedHeader != null)
                pinnedHeader.setVisibility(View.INVISIBLE);
            return;
        }
        final int type = adapter.getSectionHeaderItemViewType(section);
        // Only a header of the same type is handed back to the adapter for reuse.
        final View header = adapter.getSectionHeaderView(section, type == pinnedHeaderType ? pinnedHeader : null, this);
        if (header != pinnedHeader) {
            if (pinnedHeader != null)
                removeView(pinnedHeader);
            addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            pinnedHeader = header;
            pinnedHeaderType = type;
        }
        pinnedHeader.setVisibility(View.VISIBLE);
        // The first header below the top that overlaps the pinned one pushes it up.
        float offset = 0;
        for (int i = 1; i < listView.getChildCount(); i++) {
            final View child = listView.getChildAt(i);
            if (child.getTop() >= pinnedHeader.getHeight())
                break;
            if (adapter.getRow(firstVisibleItem + i) < 0) {
                offset = child.getTop() - pinnedHeader.getHeight();
                break;
            }
        }
        pinnedHeader.setTranslationY(offset);
    }
}
