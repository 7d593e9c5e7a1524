/*
 * Tracks one refresh state and a loading flag, and makes room for each by growing the top or
 * bottom padding above the values saved at construction. onTouchEvent moves the refresh state with
 * the pull distance while the list is at its top. onScrollStateChanged sets loading when the list
 * rests on its last row. dispatchDraw paints a status line in whichever gap is open, and
 * onRefreshComplete or onLoadMoreComplete close the gaps again.
 */
package com.soldaria.GTclass.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView with pull-to-refresh and load-more. Pulling the list down at its top past the head
 * height and letting go calls OnRefreshListener.onRefresh; the caller ends it with
 * onRefreshComplete. Scrolling to the last row calls OnLoadMoreListener.onLoadMore (unless
 * setCanLoadMore(false)); the caller ends it with onLoadMoreComplete. The state lines are drawn
 * in the top and bottom padding, so no header or footer rows are added and positions stay those
 * of the adapter.
 */
public class TClassListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Refresh states. DONE draws no top status line, and while REFRESHING the pull handling in
     * onTouchEvent is skipped.
     */
    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;
    /**
     * Finger travel per pixel of pull.
     */
    private static final int RATIO = 2;

    private int state = DONE;
    /**
     * True from the onLoadMore call until onLoadMoreComplete; it blocks a second onLoadMore and
     * shows the bottom status line.
     */
    private boolean loading;
    private boolean canLoadMore = true;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Pull needed to arm a refresh, and the height of the gap held open during a refresh or load.
     */
    private int headHeight;
    /**
     * Padding before any gap is added; gaps are added to these values, so closing a gap restores
     * them.
     */
    private int basePaddingTop, basePaddingBottom;
    private float startY;
    /**
     * Whether the current gesture counts as a pull, because it began at the list's top or later
     * reached it.
     */
    private boolean recording;
    private Paint textPaint;

    public TClassListView(Context context) {
        super(context);
        init();
    }

    public TClassListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TClassListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 50 dp in pixels, e.g. 150 at density 3.
        headHeight = (int) (50 * getResources().getDisplayMetrics().density);
        basePaddingTop = getPaddingTop();
        basePaddingBottom = getPaddingBottom();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xff999999);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        // The list listens to its own scrolling; a caller's setOnScrollListener would replace this
        // listener and stop load-more.
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void onRefreshComplete() {
        state = DONE;
        setTopGap(0);
    }

    public void onLoadMoreComplete() {
        loading = false;
        setBottomGap(0);
    }

    private boolean isAtTop() {
        // An empty list counts as at the top. Otherwise row 0 must be first, with its top not
        // above the current top padding, so an open gap still counts.
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshListener != null && state != REFRESHING) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Only a finger that lands while the list is at its top starts a pull here.
                    recording = isAtTop();
                    startY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A gesture that starts mid-list becomes a pull once scrolling brings the top
                    // into view, measured from that point.
                    if (!recording && isAtTop()) {
                        recording = true;
                        startY = ev.getY();
                    }
                    if (recording) {
                        // Half the finger's travel: a 240 px drag opens a 120 px gap. At density 3
                        // (headHeight 150) a 300 px drag reaches RELEASE_TO_REFRESH.
                        int pull = (int) (ev.getY() - startY) / RATIO;
                        if (pull > 0) {
                            state = pull >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                            setTopGap(pull);
                            // The move is consumed, so the list does not scroll while the gap
                            // grows.
                            return true;
                        } else if (state != DONE) {
                            state = DONE;
                            setTopGap(0);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    recording = false;
                    if (state == RELEASE_TO_REFRESH || state == PULL_TO_REFRESH) {
                        // The list saw no moves of this pull, so it must not take it for a tap.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    if (state == RELEASE_TO_REFRESH) {
                        state = REFRESHING;
                        // The gap stays at headHeight, keeping room for the status line until
                        // onRefreshComplete.
                        setTopGap(headHeight);
                        refreshListener.onRefresh();
                    } else if (state == PULL_TO_REFRESH) {
                        state = DONE;
                        setTopGap(0);
                    }
                    break;
            }
        }
        // The list still gets every event, including the rewritten cancel, so its own touch state
        // is reset.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling comes to rest with the last adapter row visible, no refresh
        // running and no load pending. loading stays true until the caller ends it, so later idles
        // do nothing.
        if (scrollState == SCROLL_STATE_IDLE && canLoadMore && !loading && loadMoreListener != null
                && state == DONE && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            loading = true;
            setBottomGap(headHeight);
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void setTopGap(int gap) {
        // The bottom padding is read back unchanged, so a load gap open at the same time stays
        // open.
        setPadding(getPaddingLeft(), basePaddingTop + gap, getPaddingRight(), getPaddingBottom());
    }

    private void setBottomGap(int gap) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), basePaddingBottom + gap);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Half of descent plus ascent is negative, so subtracting it centres the text vertically
        // on the given y.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        if (state != DONE) {
            String text = state == REFRESHING ? "正在刷新..."
                    : state == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新";
            // Centred in the gap, midway between the base and current top padding: base 0 and a
            // 150 px gap put the text at 75.
            canvas.drawText(text, getWidth() / 2f, (basePaddingTop + getPaddingTop()) / 2f - textOffset, textPaint);
        }
        if (loading) {
            // Centred in the headHeight band just above the base bottom padding, which is where
            // the load gap is.
            float bottom = getHeight() - basePaddingBottom;
            canvas.drawText("正在加载...", getWidth() / 2f, bottom - headHeight / 2f - textOffset, textPaint);
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
