package com.soldaria.GTclass.teacher.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Home pager: pages change only through the tab bar. Swiping is off and setCurrentItem jumps
 * without the slide animation.
 */
public class TCustomViewPager extends ViewPager {

    public TCustomViewPager(Context context) {
        super(context);
    }

    public TCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }
}
