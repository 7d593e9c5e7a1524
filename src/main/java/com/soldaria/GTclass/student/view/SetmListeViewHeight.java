package com.soldaria.GTclass.student.view;

import android.widget.ListView;

import com.soldaria.GTclass.student.util.CommonUtil;

/**
 * Gives a ListView the full height of its rows (for lists inside a scroll view).
 */
public class SetmListeViewHeight {

    public void setHegiht(ListView listView) {
        CommonUtil.setListViewHeightBasedOnChildren(listView);
    }
}
