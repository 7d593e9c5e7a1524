/*
 * Measures every adapter row at the list's content width with no height limit, then writes the
 * summed row heights, the dividers and the vertical padding into the ListView's layout params, so
 * the list shows all rows at once.
 */
package com.soldaria.GTclass.student.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class CommonUtil {

    /** Sets the ListView's height to that of all its rows and dividers, for lists that must not scroll. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = listView.getWidth();
        if (width <= 0) {
            // Not laid out yet: the screen width is the best guess for wrapping rows.
            width = listView.getResources().getDisplayMetrics().widthPixels;
        }
        width -= listView.getPaddingLeft() + listView.getPaddingRight();
        // AT_MOST lets wrapping rows take up to the content width. The max keeps a negative
        // remainder, when padding exceeds the width, out of the spec.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, listView);
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            return;
        }
        // Example: three rows of 100px, 2px dividers and 8px top and bottom padding give 300 + 2*2
        // + 16 = 320. An empty adapter gives only the padding.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, count - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }
}
