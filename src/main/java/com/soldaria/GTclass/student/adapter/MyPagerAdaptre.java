/*
 * Feeds a ViewPager a fixed list of fragments with a parallel list of tab titles. Both lists are
 * held by reference, and the page count follows the fragment list alone.
 */
package com.soldaria.GTclass.student.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments with their tab titles (TabLayout.setupWithViewPager reads the titles).
 */
public class MyPagerAdaptre extends FragmentPagerAdapter {

    private final List<Fragment> fragments;
    private final ArrayList<String> titles;

    public MyPagerAdaptre(FragmentManager fm, List<Fragment> fragments, ArrayList<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles pair with fragments by index. A missing list, or a position past its end, gives
        // null: three fragments with two titles leave the third tab untitled.
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }
}
