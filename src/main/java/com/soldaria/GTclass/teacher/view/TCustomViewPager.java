package com.soldaria.GTclass.teacher.view;

import android.content.Context;
import android.util.AttributeSet;

import com.soldaria.GTclass.student.view.CustomViewPager;

/**
 * Home pager: pages change only through the tab bar. Swiping is off and setCurrentItem jumps
 * without the slide animation.
 */
public class TCustomViewPager extends CustomViewPager {

    public TCustomViewPager(Context context) {
        super(context);
    }

    public TCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }
}
