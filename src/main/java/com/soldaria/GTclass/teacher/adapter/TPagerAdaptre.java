/*
 * Pager adapter that serves a fixed list of fragments and their tab titles, index for index. A
 * null fragment list gives zero pages. A missing title list, or one shorter than the fragment
 * list, gives a null title for the pages it does not cover.
 */
package com.soldaria.GTclass.teacher.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a tabbed screen: fragment i with tab title i.
 */
public class TPagerAdaptre extends FragmentPagerAdapter {

    private List<Fragment> list;
    private ArrayList<String> titleList;

    public TPagerAdaptre(FragmentManager fm, List<Fragment> list, ArrayList<String> titleList) {
        super(fm);
        this.list = list;
        this.titleList = titleList;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions come from getCount, so they stay within the list.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList == null || position >= titleList.size() ? null : titleList.get(position);
    }
}
