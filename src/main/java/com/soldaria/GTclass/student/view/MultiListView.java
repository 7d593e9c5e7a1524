package com.soldaria.GTclass.student.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * The message lists' CustomListView: two header rows (the refresh header and an empty one), so
 * item positions are two more than the data index; rows may be swipe-to-delete (SliteDelete),
 * which turnToNormal closes. Load-more is on unless setCanLoadMore(false).
 */
public class MultiListView extends CustomListView {

    public MultiListView(Context context) {
        this(context, null);
    }

    public MultiListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public MultiListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View spacer = new View(context);
        spacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(spacer, null, false);
    }

    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
    }

    /** Texts of the header while pulling, while refreshing and when release will refresh. */
    public void setRefreshText(String pull, String refreshing, String release) {
        pullText = pull;
        refreshingText = refreshing;
        releaseText = release;
        updateHeader();
    }

    /** Closes every row whose delete button is swiped open. */
    public void turnToNormal() {
        for (int i = 0; i < getChildCount(); i++) {
            closeRows(getChildAt(i));
        }
    }

    private static void closeRows(View view) {
        if (view instanceof SliteDelete) {
            ((SliteDelete) view).isShowDelete(false);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                closeRows(group.getChildAt(i));
            }
        }
    }
}
