/*
 * Keeps two kinds of state. currentItem is the selected page. scrollPosition and scrollOffset are
 * the pager's live drag position. Every change funnels through updateTabs, which restyles each tab
 * and redraws. dispatchDraw reads the same drag fields to place the bar, so both follow one finger
 * movement. setTabViews must run before selection and scrolling can have any visible effect.
 */
package com.soldaria.GTclass.student.pagerutil;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Scrollable row of tabs with a bar under the selected one; driven by an IndicatorViewPager.
 * With split-auto on, tabs that fit share the whole width equally.
 */
public class ScrollIndicatorView extends HorizontalScrollView {

    interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    /**
     * Single horizontal row holding every tab view; the scroll view scrolls this row.
     */
    private final LinearLayout tabs;
    private OnTransitionTextListener transitionListener;
    private ColorBar scrollBar;
    private boolean splitAuto;
    private OnItemSelectListener itemSelectListener;
    private int currentItem;
    /**
     * Left page of the current drag; with scrollOffset it locates the bar between tabs
     * scrollPosition and scrollPosition + 1.
     */
    private int scrollPosition;
    private float scrollOffset;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the tab row to the full width when it is narrower, which gives
        // split-auto weights room to share.
        setFillViewport(true);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnTransitionListener(OnTransitionTextListener listener) {
        transitionListener = listener;
        updateTabs();
    }

    public void setScrollBar(ColorBar bar) {
        scrollBar = bar;
        invalidate();
    }

    public void setSplitAuto(boolean splitAuto) {
        this.splitAuto = splitAuto;
        requestLayout();
    }

    void setOnItemSelectListener(OnItemSelectListener listener) {
        itemSelectListener = listener;
    }

    void setTabViews(List<View> views) {
        tabs.removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            final int position = i;
            View view = views.get(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemSelectListener != null) {
                        // The listener is the one set by IndicatorViewPager; without it a tap does
                        // nothing.
                        itemSelectListener.onItemSelected(position);
                    }
                }
            });
            tabs.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Keeps the selection inside the new tab range: currentItem 5 with 3 views becomes 2, and
        // no views give 0.
        currentItem = Math.min(currentItem, Math.max(0, views.size() - 1));
        scrollPosition = currentItem;
        scrollOffset = 0;
        updateTabs();
        requestLayout();
    }

    void setCurrentItem(int position) {
        currentItem = position;
        scrollPosition = position;
        scrollOffset = 0;
        updateTabs();
        View tab = tabs.getChildAt(position);
        if (tab != null) {
            // Scrolls so the tab's centre lines up with the view's centre; HorizontalScrollView
            // clamps the target at both ends of the row.
            smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
        }
    }

    void onPageScrolled(int position, float offset) {
        scrollPosition = position;
        scrollOffset = offset;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            float percent = 0;
            // Splits selection between the two tabs under the drag: at position 2 with offset 0.3,
            // tab 2 gets 0.7, tab 3 gets 0.3 and every other tab gets 0.
            if (i == scrollPosition) {
                percent = 1 - scrollOffset;
            } else if (i == scrollPosition + 1) {
                percent = scrollOffset;
            }
            View tab = tabs.getChildAt(i);
            // The selected state follows only the settled page, so selector drawables do not
            // flicker mid-drag.
            tab.setSelected(i == currentItem);
            if (transitionListener != null) {
                transitionListener.onTransition(tab, i, percent);
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (splitAuto && tabs.getChildCount() > 0) {
            // Sums the tabs' natural widths to decide the layout: with 1080 px available and tabs
            // of 200, 300 and 250 px (750 in all), they fit, and each gets weight 1 and a share of
            // 360 px.
            int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int total = 0;
            for (int i = 0; i < tabs.getChildCount(); i++) {
                View tab = tabs.getChildAt(i);
                tab.measure(unspecified, unspecified);
                total += tab.getMeasuredWidth();
            }
            boolean fits = total <= available;
            for (int i = 0; i < tabs.getChildCount(); i++) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabs.getChildAt(i).getLayoutParams();
                // When they do not fit, width and weight are reset so tabs wrap their content and
                // the row scrolls.
                lp.width = fits ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.weight = fits ? 1 : 0;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The bar follows the drag, not currentItem, so it moves while a page is being swiped.
        View tab = tabs.getChildAt(scrollPosition);
        if (scrollBar == null || tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabs.getChildAt(scrollPosition + 1);
        if (next != null && scrollOffset > 0) {
            // Interpolates both edges toward the next tab: left 0 and next left 200 at offset 0.25
            // give a bar starting at 50.
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        // Tab coordinates are relative to the inner row, so the row's own left is added to place
        // the bar in this view's drawing space.
        float x = tabs.getLeft();
        scrollBar.draw(canvas, x + left, x + right, getHeight() - getPaddingBottom());
    }
}
