/*
 * Builds a swipe-to-reveal row from two inflated children, content first and a delete view second.
 * A horizontal drag slides the content left and pulls the delete view in from the right. Touches
 * go to a ViewDragHelper, whose callback clamps each child, moves the other child in step, and on
 * release snaps both open or closed via isShowDelete, notifying the listener. The widths cached in
 * onLayout drive every later position, so layout must run before any drag or isShowDelete call.
 */
package com.soldaria.GTclass.student.view;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SliteDelete extends ViewGroup {

    ViewDragHelper viewDragHelper;
    private View mContent;
    private View mDelete;
    private int mContentWidth;
    private int mContentHeight;
    private int mDeleteWidth;
    /**
     * Optional; when null, open and close happen without callbacks.
     */
    private onSliteDeleteListeren deleteListeren;

    public void SetonSliteDeleteListeren(onSliteDeleteListeren sliteDeleteListeren) {
        deleteListeren = sliteDeleteListeren;
    }

    public SliteDelete(Context context) {
        super(context);
    }

    public SliteDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SliteDelete(Context context, AttributeSet attrs, int defstyleAttr) {
        super(context, attrs, defstyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mContentWidth = mContent.getMeasuredWidth();
        mContentHeight = mContent.getMeasuredHeight();
        mContent.layout(0, 0, mContentWidth, mContentHeight);
        mDeleteWidth = mDelete.getMeasuredWidth();
        // Top and bottom are both mContentHeight, so the delete view has zero height until a drag
        // or isShowDelete lays it out again at full height.
        mDelete.layout(mContentWidth, mContentHeight, mDeleteWidth + mContentWidth, mContentHeight);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
        // Child order matters: index 0 is the sliding content and index 1 the delete view; any
        // further children are ignored.
        mDelete = getChildAt(1);

        viewDragHelper = ViewDragHelper.create(this, new MyDragHelper());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mContent.measure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams layoutParams = mDelete.getLayoutParams();
        // The delete view's layout params are used as exact pixel sizes, so it needs fixed width
        // and height in its layout.
        int mDeleteWidth = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);
        int mDeleteHeight = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
        mDelete.measure(mDeleteWidth, mDeleteHeight);
        // The row takes the content's size; the specs themselves carry mode bits.
        setMeasuredDimension(mContent.getMeasuredWidth(), mContent.getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        viewDragHelper.processTouchEvent(event);
        // Returning true claims the gesture after the down event, so the helper also receives the
        // moves and the release.
        return true;
    }

    class MyDragHelper extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            //拖动child
            return mContent == child || mDelete == child;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Content left is held within [-mDeleteWidth, 0]; with a 200 px delete view, a drag to
            // -260 stops at -200 and a drag to 30 stops at 0.
            if (child == mContent) {
                if (left > 0) {
                    return 0;
                } else if (-left > mDeleteWidth) {
                    return -mDeleteWidth;
                }
            }
            if (child == mDelete) {
                // Delete left is held within [mContentWidth - mDeleteWidth, mContentWidth]; for
                // 1000 and 200 px that is [800, 1000].
                if (left < mContentWidth - mDeleteWidth) {
                    return mContentWidth - mDeleteWidth;
                } else if (left > mContentWidth) {
                    return mContentWidth;
                }
            }
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return super.clampViewPositionVertical(child, top, dy);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            invalidate();
            int tempContextLeft;
            int tempDeleteLeft;
            int tempDeleteRight;
            if (changedView == mContent) {
                // The delete view follows the content's right edge; content left -120 with widths
                // 1000 and 200 puts it at 880 to 1080.
                tempDeleteLeft = mContentWidth + left;
                tempDeleteRight = tempDeleteLeft + mDeleteWidth;
                mDelete.layout(tempDeleteLeft, 0, tempDeleteRight, mContentHeight);
            } else {
                // Dragging the delete view moves the content so its right edge meets the delete
                // view's left edge.
                tempContextLeft = left - mContentWidth;
                tempDeleteRight = left;
                mContent.layout(tempContextLeft, 0, tempDeleteRight, mContentHeight);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int mConLeft = mContent.getLeft();

            // Opens past half the delete width; with 200 px, content left -101 opens and -100
            // closes.
            if (-mConLeft > mDeleteWidth / 2) {
                isShowDelete(true);
                if (deleteListeren != null) deleteListeren.onOpen(SliteDelete.this);
            } else {
                isShowDelete(false);
                if (deleteListeren != null) deleteListeren.onClose(SliteDelete.this);
            }
            super.onViewReleased(releasedChild, xvel, yvel);
        }
    }

    /**
     * Jumps straight to the final positions without animating and without calling the listener.
     * Open puts the delete view flush with the right edge.
     */
    public void isShowDelete(boolean bool) {
        if (bool) {
            mContent.layout(-mDeleteWidth, 0, mContentWidth - mDeleteWidth, mContentHeight);
            mDelete.layout(mContentWidth - mDeleteWidth, 0, mContentWidth, mContentHeight);
        } else {
            mContent.layout(0, 0, mContentWidth, mContentHeight);
            mDelete.layout(mContentWidth, 0, mContentWidth + mDeleteWidth, mContentHeight);
        }
    }

    /**
     * Called only from a drag release, after the row has snapped open or closed.
     */
    public interface onSliteDeleteListeren {
        void onOpen(SliteDelete sliteDelete);
        void onClose(SliteDelete sliteDelete);
    }

}
