/*
 * The pager and the ScrollIndicatorView keep each other in step through two listeners registered
 * in the constructor. A tap on a tab jumps the pager to that page. The pager's scroll and
 * selection events then drive the indicator's bar and tab styling. setAdapter must be called after
 * construction to fill both the pages and the tab row from the same adapter.
 */
package com.soldaria.GTclass.student.pagerutil;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Ties a ScrollIndicatorView to a ViewPager: a tab tap shows its page, and paging moves the tab
 * bar and styling.
 */
public class IndicatorViewPager {

    private final ScrollIndicatorView indicatorView;
    private final ViewPager viewPager;

    public IndicatorViewPager(ScrollIndicatorView indicatorView, ViewPager viewPager) {
        this.indicatorView = indicatorView;
        this.viewPager = viewPager;
        indicatorView.setOnItemSelectListener(new ScrollIndicatorView.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // false skips the page animation; the jump still fires onPageSelected below, which
                // marks the tapped tab current and scrolls it into view.
                IndicatorViewPager.this.viewPager.setCurrentItem(position, false);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Forwards live drag progress, e.g. position 1 with offset 0.25 while moving
                // toward page 2, so the bar and text styling slide between the two tabs.
                IndicatorViewPager.this.indicatorView.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                IndicatorViewPager.this.indicatorView.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        List<View> views = new ArrayList<View>();
        // The indicator is handed to getViewForTab as the parent, which an implementation can use
        // to inflate the tab with proper layout params.
        ViewGroup container = indicatorView;
        // Tab views are built once, from getCount() at this moment and with no view to reuse; the
        // tab row does not follow later changes to the count.
        for (int i = 0; i < adapter.getCount(); i++) {
            views.add(adapter.getViewForTab(i, null, container));
        }
        indicatorView.setTabViews(views);
        // Syncs selection, styling and scroll of the new tab row to whichever page the pager now
        // shows.
        indicatorView.setCurrentItem(viewPager.getCurrentItem());
    }

    /**
     * Pages are fragments; each page also has a tab view.
     */
    public static abstract class IndicatorFragmentPagerAdapter extends FragmentPagerAdapter {

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its FragmentManager does not already hold
            // a fragment for the position, so a fresh fragment should be returned each time.
            return getFragmentForPage(position);
        }
    }
}
