package com.soldaria.GTclass.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView holding the shown courseware. While intercepting (the default) it takes every touch
 * from its children, so scrolling and page swipes work over the web page; with
 * setInterceptTouchEvent(false) touches go to the children, e.g. the drawing layer.
 */
public class TMyScrollView extends ScrollView {

    private boolean interceptTouchEvent = true;

    public TMyScrollView(Context context) {
        super(context);
    }

    public TMyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TMyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        this.interceptTouchEvent = interceptTouchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!interceptTouchEvent) {
            return false;
        }
        super.onInterceptTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!interceptTouchEvent) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
