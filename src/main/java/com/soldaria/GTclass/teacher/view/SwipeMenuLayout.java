/*
 * Keeps the row's horizontal scroll offset between 0 (closed) and menuWidth (open). Measuring adds
 * up the menu children's widths, and layout places them past the content's right edge, so
 * scrolling the view reveals them. onInterceptTouchEvent and onTouchEvent share downX, downY,
 * lastX and dragging, and startDrag decides when a gesture becomes a swipe. On release,
 * smoothScrollTo starts the OverScroller, and computeScroll steps it each frame until the row
 * rests at 0 or menuWidth.
 */
package com.soldaria.GTclass.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.OverScroller;

/**
 * List row that slides left to show a menu. The first child is the row content and fills the
 * width; the other children are the menu (e.g. a delete button), laid out to its right at the
 * content's height. A drag past half the menu width opens it on release; a tap on the content of
 * an open row closes it. Sliding can be turned off with setSwipeEnable(false).
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Length in milliseconds of the settle animation that smoothScrollTo starts.
     */
    private static final int ANIM_TIME = 200;

    private boolean swipeEnable = true;
    /**
     * Sum of the measured widths of the visible menu children, recomputed on every measure. It is
     * the largest scroll offset, so 0 means the row cannot open.
     */
    private int menuWidth;
    private int touchSlop;
    /**
     * Where the gesture first touched, and where the last handled move was; lastX gives each
     * move's delta.
     */
    private float downX, downY, lastX;
    private boolean dragging;
    private OverScroller scroller;

    public SwipeMenuLayout(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new OverScroller(context);
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    /**
     * Closes the menu at once, without sliding.
     */
    public void quickClose() {
        // Stops a running settle first, or computeScroll would keep moving the row after the jump.
        scroller.forceFinished(true);
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
        int height = content.getMeasuredHeight();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
        // The menus are measured to the row's final height, so the buttons match the content even
        // when the parent's spec changed that height.
        int exactHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        // Measured a second time at exactly the row width, so the content fills the row even if it
        // asked for less.
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
        menuWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            int lpWidth = menu.getLayoutParams().width;
            // A fixed layout width is used as it is; MATCH_PARENT or WRAP_CONTENT (negative
            // values) let the menu take its natural width. For example, buttons of 80 and 60 px
            // give menuWidth 140.
            int widthSpec = lpWidth >= 0 ? MeasureSpec.makeMeasureSpec(lpWidth, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            menu.measure(widthSpec, exactHeight);
            menuWidth += menu.getMeasuredWidth();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // With a 720 px row and a 140 px menu, the menu spans 720..860, outside the view until
            // the row is scrolled.
            int childWidth = i == 0 ? width : child.getMeasuredWidth();
            child.layout(left, 0, left + childWidth, height);
            left += childWidth;
        }
        // If a relayout shrank the menu (say a button went GONE), an open row is pulled back to
        // the new full-open offset.
        if (getScrollX() > menuWidth) {
            scrollTo(menuWidth, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // The finger takes over from the current offset, halting any settle in progress.
                scroller.forceFinished(true);
                // A touch on the content of an open row only closes it.
                if (getScrollX() > 0 && ev.getX() < getWidth() - getScrollX()) {
                    // Intercepting hands the whole gesture to onTouchEvent, whose release without
                    // a drag closes the row; getWidth() - getScrollX() is the x where the visible
                    // menu begins.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    // Resets lastX so the first scrolling move in onTouchEvent is measured from
                    // here, not from the down position.
                    lastX = ev.getX();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down, because this view then receives the gesture
                // directly.
                downX = lastX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // When no child holds the touch, the drag starts here instead of in
                // onInterceptTouchEvent.
                startDrag(ev);
                if (dragging) {
                    // A finger moving left gives a positive delta and opens the row. The clamp
                    // keeps the offset in 0..menuWidth: offset 100, menuWidth 140 and a 60 px
                    // leftward move give 160, held at 140.
                    int x = getScrollX() + (int) (lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                }
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Past half opens fully: with menuWidth 140, offset 71 settles at 140 and
                    // offset 70 at 0.
                    smoothScrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0);
                } else if (getScrollX() > 0) {
                    smoothScrollTo(0);
                }
                dragging = false;
                // Lets the list intercept the next gesture again.
                disallowParentIntercept(false);
                break;
        }
        // Claiming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Starts a drag once the finger has moved sideways more than the touch slop and more than
     * up or down; the list then leaves the gesture to this row.
     */
    private boolean startDrag(MotionEvent ev) {
        if (!dragging) {
            float dx = Math.abs(ev.getX() - downX);
            // Sideways travel must exceed vertical travel, so a vertical list scroll never opens a
            // row.
            if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                dragging = true;
                disallowParentIntercept(true);
            }
        }
        return dragging;
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private void smoothScrollTo(int x) {
        scroller.forceFinished(true);
        // Starts from the current offset, so a half-open row settles from where the finger left
        // it.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, ANIM_TIME);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Returns false once the animation has ended, which stops the redraw loop.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }
}
