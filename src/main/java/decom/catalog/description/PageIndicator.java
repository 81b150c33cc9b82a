/*
 * Interface for a pager indicator that binds to a ViewPager, selects pages and forwards
 * page-change events to a listener.
 */
package decom.catalog.description;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager viewPager);

	void setViewPager(ViewPager viewPager, int initialPosition);

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void notifyDataSetChanged();
}
