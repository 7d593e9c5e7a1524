// Stand-in for the haibin CalendarView library (not served by any registry): only the members this app calls.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Month grid. It opens on today, moves between months (scrollToNext/scrollToPre), marks the scheme
 * dates it is given and reports the selected day; setting the date listener reports the current
 * selection once. Months count from 1.
 */
public class CalendarView extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final int mCurYear, mCurMonth, mCurDay;
    private int mYear, mMonth, mDay;
    private final List<Calendar> mSchemes = new ArrayList<>();
    private final LinearLayout mGrid;
    private OnDateSelectedListener mDateSelectedListener;
    private OnMonthChangeListener mMonthChangeListener;
    private OnYearChangeListener mYearChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar today = java.util.Calendar.getInstance();
        mCurYear = mYear = today.get(java.util.Calendar.YEAR);
        mCurMonth = mMonth = today.get(java.util.Calendar.MONTH) + 1;
        mCurDay = mDay = today.get(java.util.Calendar.DAY_OF_MONTH);
        LinearLayout week = new LinearLayout(context);
        for (String w : WEEK) {
            week.addView(cell(w), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(week);
        mGrid = new LinearLayout(context);
        mGrid.setOrientation(VERTICAL);
        addView(mGrid);
        showMonth();
    }

    public int getCurYear() {
        return mCurYear;
    }

    public int getCurMonth() {
        return mCurMonth;
    }

    public int getCurDay() {
        return mCurDay;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mDateSelectedListener = listener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifySelected(false);
                }
            });
        }
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        mYearChangeListener = listener;
    }

    /** Marks these dates. */
    public void setSchemeDate(List<Calendar> schemes) {
        mSchemes.clear();
        if (schemes != null) {
            mSchemes.addAll(schemes);
        }
        showMonth();
    }

    public void scrollToNext() {
        moveMonth(1);
    }

    public void scrollToPre() {
        moveMonth(-1);
    }

    /** Selects a day (month from 1), moving to its month if needed. */
    public void scrollToCalendar(int year, int month, int day) {
        int oldYear = mYear, oldMonth = mMonth;
        mYear = year;
        mMonth = month;
        mDay = Math.min(day, daysIn(year, month));
        selected(oldYear, oldMonth, false);
    }

    private void moveMonth(int by) {
        int oldYear = mYear, oldMonth = mMonth;
        int m = mYear * 12 + (mMonth - 1) + by;
        mYear = m / 12;
        mMonth = m % 12 + 1;
        mDay = (mYear == mCurYear && mMonth == mCurMonth) ? mCurDay : 1;
        selected(oldYear, oldMonth, false);
    }

    private void selected(int oldYear, int oldMonth, boolean isClick) {
        showMonth();
        if (oldYear != mYear && mYearChangeListener != null) {
            mYearChangeListener.onYearChange(mYear);
        }
        if ((oldYear != mYear || oldMonth != mMonth) && mMonthChangeListener != null) {
            mMonthChangeListener.onMonthChange(mYear, mMonth);
        }
        notifySelected(isClick);
    }

    private void notifySelected(boolean isClick) {
        if (mDateSelectedListener != null) {
            Calendar calendar = new Calendar();
            calendar.setYear(mYear);
            calendar.setMonth(mMonth);
            calendar.setDay(mDay);
            Calendar scheme = schemeOf(mDay);
            if (scheme != null) {
                calendar.setScheme(scheme.getScheme());
                calendar.setSchemeColor(scheme.getSchemeColor());
            }
            mDateSelectedListener.onDateSelected(calendar, isClick);
        }
    }

    private void showMonth() {
        mGrid.removeAllViews();
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(mYear, mMonth - 1, 1);
        int lead = first.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int days = daysIn(mYear, mMonth);
        LinearLayout row = null;
        for (int i = 0; i < lead + days; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                mGrid.addView(row);
            }
            final int day = i - lead + 1;
            // Days before the 1st are blank cells, and the grid has only as many rows as the month
            // needs, while the library by default fills six rows with days of the adjacent months.
            TextView cell = cell(day > 0 ? String.valueOf(day) : "");
            if (day > 0) {
                Calendar scheme = schemeOf(day);
                if (scheme != null) {
                    // Here a scheme only recolours the day number, while the library's default
                    // month view draws the scheme's text in a coloured mark on the day.
                    cell.setTextColor(scheme.getSchemeColor());
                }
                if (day == mDay) {
                    cell.setBackgroundColor(0x220081FF);
                }
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDay = day;
                        selected(mYear, mMonth, true);
                    }
                });
            }
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        for (int i = (lead + days) % 7; i > 0 && i < 7; i++) {
            row.addView(cell(""), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private Calendar schemeOf(int day) {
        for (Calendar c : mSchemes) {
            if (c.getYear() == mYear && c.getMonth() == mMonth && c.getDay() == day) {
                return c;
            }
        }
        return null;
    }

    private TextView cell(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.DKGRAY);
        tv.setPadding(0, 12, 0, 12);
        return tv;
    }

    private static int daysIn(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }
}
