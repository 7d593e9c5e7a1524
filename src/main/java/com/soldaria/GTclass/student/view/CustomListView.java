/*
 * Pull-to-refresh runs on a four-value state that also sets the header's top padding: minus the
 * header height hides the header, partial values reveal it while pulling, and 0 shows it fully
 * while refreshing. Touch events drive the state. Callers end a refresh with onRefreshComplete and
 * a load with onLoadMoreComplete. The view is its own scroll listener, which is where load-more
 * starts. Refresh and load-more exclude each other: pulling is ignored while loading, and loading
 * waits for state DONE.
 */
package com.soldaria.GTclass.student.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more. It has one header row (the refresh header), so
 * item positions are one more than the data index, and a footer shown while more is loading.
 * Load-more fires when the user scrolls up to the end of the list. Inside a scroll view (height
 * not limited) it takes the full height of its rows.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;
    /** Finger movement per pixel of header shown. */
    private static final int RATIO = 3;

    /** When false, reaching the end does not load more. */
    public boolean mCanLoadMore = true;

    protected String pullText = "下拉刷新";
    protected String refreshingText = "正在刷新...";
    protected String releaseText = "松开刷新";

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private LinearLayout headerView;
    private TextView headerText;
    private ProgressBar headerProgress;
    private int headerHeight;
    private View footerContent;

    private int state = DONE;
    private boolean loading;
    /**
     * recording means the current gesture started at the list top or reached it, and startY is the
     * point the pull distance counts from. downY is where the finger went down, used to detect an
     * upward drag.
     */
    private boolean recording;
    private float startY;
    private float downY;
    private boolean movedUp;

    public CustomListView(Context context) {
        this(context, null);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHeader(context);
        initFooter(context);
        // The list listens to its own scrolling to start load-more. A later setOnScrollListener
        // call replaces this listener, and load-more then stops.
        super.setOnScrollListener(this);
    }

    private void initHeader(Context context) {
        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        headerText = new TextView(context);
        headerText.setTextColor(Color.GRAY);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        headerText.setText(pullText);
        int pad = dp(15);
        headerText.setPadding(dp(8), pad, dp(8), pad);
        headerView.addView(headerProgress);
        headerView.addView(headerText);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measured with no limits before any layout, so headerHeight holds the header's natural
        // height. Both the hide offset and the release threshold use it.
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        setHeaderTop(-headerHeight);
        // The header is not selectable and takes position 0, so a first visible position of 0
        // means the list is at its top.
        addHeaderView(headerView, null, false);
    }

    private void initFooter(Context context) {
        LinearLayout footer = new LinearLayout(context);
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        content.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setTextColor(Color.GRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setText("正在加载...");
        int pad = dp(12);
        text.setPadding(dp(8), pad, dp(8), pad);
        content.addView(text);
        // Only this inner content toggles. The footer row itself stays, collapsed to no height
        // while its content is GONE.
        content.setVisibility(View.GONE);
        footer.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footerContent = content;
        addFooterView(footer, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Hides the refresh header again. */
    public void onRefreshComplete() {
        setState(DONE);
    }

    /** Hides the loading footer; the next scroll to the end may load again. */
    public void onLoadMoreComplete() {
        // Clearing loading also lets pull-to-refresh work again.
        loading = false;
        footerContent.setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // When the parent measures with no limit, an AT_MOST spec this large makes ListView
            // measure all its rows. The shift keeps the size within MeasureSpec's size bits, which
            // share the int with the mode.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                if (getFirstVisiblePosition() == 0) {
                    recording = true;
                    startY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began below the top starts recording once the list reaches its top,
                // counting from that point.
                if (!recording && getFirstVisiblePosition() == 0) {
                    recording = true;
                    startY = ev.getY();
                }
                if (recording && refreshListener != null && state != REFRESHING && !loading) {
                    // Example: the finger 180px below startY with RATIO 3 gives offset 60. With a
                    // 50px header that is past the threshold, so the state becomes
                    // RELEASE_TO_REFRESH and the header top is 60 - 50 = 10.
                    int offset = (int) ((ev.getY() - startY) / RATIO);
                    if (offset > 0) {
                        setState(offset >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
                        setHeaderTop(offset - headerHeight);
                        setSelection(0);
                    } else if (state != DONE) {
                        setState(DONE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Saved for onScrollStateChanged, which runs after this event once a fling
                // settles.
                movedUp = ev.getY() < downY;
                if (state == RELEASE_TO_REFRESH) {
                    setState(REFRESHING);
                    // RELEASE_TO_REFRESH is only set in the move branch, which requires a refresh
                    // listener. The header then stays shown until onRefreshComplete.
                    refreshListener.onRefresh();
                } else if (state == PULL_TO_REFRESH) {
                    setState(DONE);
                }
                recording = false;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setState(int newState) {
        state = newState;
        // Every state sets the spinner and the header text. REFRESHING and DONE also fix the
        // header position, while the two pull states leave the position to the touch code.
        switch (newState) {
            case PULL_TO_REFRESH:
                headerProgress.setVisibility(View.GONE);
                headerText.setText(pullText);
                break;
            case RELEASE_TO_REFRESH:
                headerProgress.setVisibility(View.GONE);
                headerText.setText(releaseText);
                break;
            case REFRESHING:
                headerProgress.setVisibility(View.VISIBLE);
                headerText.setText(refreshingText);
                setHeaderTop(0);
                break;
            default:
                headerProgress.setVisibility(View.GONE);
                headerText.setText(pullText);
                setHeaderTop(-headerHeight);
                break;
        }
    }

    /** Shows the current state's header text again (after the texts changed). */
    protected void updateHeader() {
        setState(state);
    }

    private void setHeaderTop(int top) {
        // Only the top padding moves the header: -headerHeight tucks it fully above the list, and
        // 0 shows all of it.
        headerView.setPadding(0, top, 0, 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The count includes the header and footer rows. So last position >= count - 1 means the
        // footer is on screen, and a count above header plus footer means there is at least one
        // data row. Example: 10 rows give count 12, which needs last visible position 11.
        if (scrollState == SCROLL_STATE_IDLE && movedUp && mCanLoadMore && loadMoreListener != null
                && !loading && state == DONE && getLastVisiblePosition() >= getCount() - 1
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            loading = true;
            footerContent.setVisibility(View.VISIBLE);
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 15dp at density 1.5 is 22.5 + 0.5 = 23.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
