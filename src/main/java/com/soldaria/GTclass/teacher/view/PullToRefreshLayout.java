/*
 * Touches pass through dispatchTouchEvent, and the content gets them as usual until a vertical
 * move past the touch slop goes in a direction the content allows. From then on the layout takes
 * the gesture and cancels it in the content. The whole layout then scrolls by offset to show the
 * head, laid out above the content, or the foot, laid out below it. The state field goes from INIT
 * through RELEASE_TO_* to REFRESHING or LOADING, then to DONE after the listener's finish call. It
 * comes back to INIT only when the slide-back to offset 0 ends. offset is written both by the
 * finger and by the animator, and applyOffset turns it into the scroll position.
 */
package com.soldaria.GTclass.teacher.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Pull-to-refresh container. Its one child from the layout is the content (best a Pullable such as
 * PullListView, which says when it may be pulled). Pulling the content down past the head height
 * and letting go calls onRefresh; pulling it up likewise calls onLoadMore. The head and foot
 * lines show the state texts. The listener ends the run with refreshFinish / loadmoreFinish
 * (SUCCEED or FAIL), which shows the result briefly and then slides back.
 */
public class PullToRefreshLayout extends ViewGroup {

    /**
     * Result codes passed to refreshFinish and loadmoreFinish; any value other than SUCCEED shows
     * the failure text.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * RELEASE_TO_* hold while the finger is down past the head height, REFRESHING and LOADING keep
     * the head or foot open until finish is called, and DONE keeps the result text showing until
     * hideRunnable slides back.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    /**
     * Finger travel per pixel of pull.
     */
    private static final float RATIO = 2f;
    /**
     * Both times are in milliseconds: ANIM_TIME for each slide, RESULT_TIME for how long the
     * result text stays before the slide-back.
     */
    private static final int ANIM_TIME = 200;
    private static final int RESULT_TIME = 800;

    private int state = INIT;
    private OnRefreshListener mListener;
    private View pullableView;
    private TextView refreshView;
    private TextView loadmoreView;
    private int headHeight;
    private int touchSlop;
    /**
     * Shift of the content: above 0 the head shows, below 0 the foot.
     */
    private float offset;
    /**
     * downY is kept from the down event for the slop check, while lastY is updated on each move to
     * give that move's delta.
     */
    private float downY, lastY;
    /**
     * pulling is true from startPull until the finger lifts or the gesture is cancelled; pullDown
     * gives its direction.
     */
    private boolean pulling, pullDown;
    private ValueAnimator animator;

    // pull, refreshing, release, succeed, fail
    private String[] refreshTexts = {"下拉刷新", "正在刷新", "释放立即刷新", "刷新成功", "刷新失败"};
    private String[] loadmoreTexts = {"上拉加载更多", "正在加载", "释放立即加载", "加载成功", "加载失败"};

    /**
     * After RESULT_TIME this slides back to 0; the end listener in animateTo then resets state and
     * texts.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            animateTo(0);
        }
    };

    public PullToRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // 50 dp gives both the height of the head and foot and the pull distance needed before
        // release starts a run.
        headHeight = (int) (50 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshView = makeStateView(context, refreshTexts[0]);
        loadmoreView = makeStateView(context, loadmoreTexts[0]);
    }

    private TextView makeStateView(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTextColor(0xff999999);
        view.setText(text);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content is taken before the two state views are added, so it must be the first child
        // from the layout; the head and foot become the later children.
        pullableView = getChildAt(0);
        addView(refreshView);
        addView(loadmoreView);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Texts of the head line: pulling, refreshing, release to refresh, success, failure.
     */
    public void setRefreshText(String pull, String refreshing, String release, String succeed, String fail) {
        refreshTexts = new String[]{pull, refreshing, release, succeed, fail};
        // While not idle the shown text is left alone; the next reset reads the new array.
        if (state == INIT) {
            refreshView.setText(pull);
        }
    }

    /**
     * Ends a refresh: result SUCCEED (0) or FAIL (1) shows briefly, then the head slides away.
     * Without a refresh under way it only resets.
     */
    public void refreshFinish(int result) {
        finish(refreshView, refreshTexts, result, REFRESHING);
    }

    /**
     * Ends a load-more the same way as refreshFinish.
     */
    public void loadmoreFinish(int result) {
        finish(loadmoreView, loadmoreTexts, result, LOADING);
    }

    private void finish(TextView view, String[] texts, int result, int runningState) {
        if (state != runningState) {
            // A finish with no matching run under way resets to INIT only when nothing is pulled
            // or shifted, so a pull in progress keeps its state.
            if (!pulling && offset == 0) {
                state = INIT;
            }
            return;
        }
        // This clears any earlier pending slide-back, so only one delayed slide-back is left
        // queued.
        removeCallbacks(hideRunnable);
        state = DONE;
        view.setText(result == SUCCEED ? texts[3] : texts[4]);
        postDelayed(hideRunnable, RESULT_TIME);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (pullableView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                pulling = false;
                // The rest of the gesture must come here even if the content does not want it.
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // A pull starts only from rest (INIT, offset 0) once the finger has moved more
                // than touchSlop from the down point. The sign of this move's dy picks the
                // direction, and the content must allow it.
                if (!pulling && state == INIT && offset == 0 && Math.abs(ev.getY() - downY) > touchSlop) {
                    if (dy > 0 && canPullDown()) {
                        startPull(ev, true);
                    } else if (dy < 0 && canPullUp()) {
                        startPull(ev, false);
                    }
                }
                if (pulling) {
                    // The finger travel is halved by RATIO: 200 px of finger gives 100 px of
                    // offset. The clamp keeps the offset on the side of the pull, so moving back
                    // stops at 0 and never crosses over to the foot.
                    offset += dy / RATIO;
                    offset = pullDown ? Math.max(0, offset) : Math.min(0, offset);
                    applyOffset();
                    if (pullDown) {
                        // The state flips as offset crosses headHeight. At density 2 that is 100
                        // px of offset, or 200 px of finger travel.
                        setPullState(offset >= headHeight ? RELEASE_TO_REFRESH : INIT, refreshView, refreshTexts);
                    } else {
                        setPullState(-offset >= headHeight ? RELEASE_TO_LOAD : INIT, loadmoreView, loadmoreTexts);
                    }
                    // The move is used here and not passed on, so the content gets no moves while
                    // the layout is pulled.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // release acts on the state left by the last move: a release past the
                    // threshold starts a run, and anything else slides back.
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startPull(MotionEvent ev, boolean down) {
        pulling = true;
        pullDown = down;
        // The content stops tracking this gesture, so it neither scrolls nor takes a click.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void setPullState(int newState, TextView view, String[] texts) {
        state = newState;
        view.setText(newState == INIT ? texts[0] : texts[2]);
    }

    private void release() {
        if (state == RELEASE_TO_REFRESH) {
            state = REFRESHING;
            refreshView.setText(refreshTexts[1]);
            // The head is held open at exactly headHeight while the refresh runs.
            animateTo(headHeight);
            if (mListener != null) {
                mListener.onRefresh(this);
            }
        } else if (state == RELEASE_TO_LOAD) {
            state = LOADING;
            loadmoreView.setText(loadmoreTexts[1]);
            animateTo(-headHeight);
            if (mListener != null) {
                mListener.onLoadMore(this);
            }
        } else {
            animateTo(0);
        }
    }

    private boolean canPullDown() {
        if (pullableView instanceof Pullable) {
            return ((Pullable) pullableView).canPullDown();
        }
        // A content view that is not Pullable may be pulled down once it cannot scroll further up,
        // and up once it cannot scroll further down.
        return !pullableView.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        if (pullableView instanceof Pullable) {
            return ((Pullable) pullableView).canPullUp();
        }
        return !pullableView.canScrollVertically(1);
    }

    private void animateTo(final float target) {
        if (animator != null) {
            animator.cancel();
        }
        // The animation starts from the current offset, so a newer animateTo carries on from
        // wherever the cancelled one stopped.
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIM_TIME);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                applyOffset();
            }
        });
        // Only a slide-back to 0 resets the state. The canceled flag keeps an interrupted
        // slide-back from resetting the state after a newer animation or a detach.
        if (target == 0) {
            animator.addListener(new AnimatorListenerAdapter() {
                private boolean canceled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    canceled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!canceled) {
                        state = INIT;
                        refreshView.setText(refreshTexts[0]);
                        loadmoreView.setText(loadmoreTexts[0]);
                    }
                }
            });
        }
        animator.start();
    }

    private void applyOffset() {
        // The scroll is the negative of offset: offset 100 gives scrollY -100, which moves the
        // content down and shows the head laid out from -headHeight to 0.
        scrollTo(0, -(int) offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (pullableView != null) {
            // The content is measured twice: first to learn its own size, then exactly at the
            // resolved size of the layout so that it fills it.
            measureChild(pullableView, widthMeasureSpec, heightMeasureSpec);
            width = pullableView.getMeasuredWidth();
            height = pullableView.getMeasuredHeight();
        }
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (pullableView != null) {
            pullableView.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        int exactHead = MeasureSpec.makeMeasureSpec(headHeight, MeasureSpec.EXACTLY);
        refreshView.measure(exactWidth, exactHead);
        loadmoreView.measure(exactWidth, exactHead);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // The head sits above the top edge and the foot below the bottom edge, so both stay out of
        // view until the layout is scrolled.
        refreshView.layout(0, -headHeight, width, 0);
        if (pullableView != null) {
            pullableView.layout(0, 0, width, height);
        }
        loadmoreView.layout(0, height, width, height + headHeight);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending slide-backs and the running animation are stopped. REFRESHING and LOADING are
        // kept, so a later finish call from the listener still matches its run.
        removeCallbacks(hideRunnable);
        if (animator != null) {
            animator.cancel();
        }
        // A result line still showing or a slide-back under way is dropped, so the layout is usable again when reattached.
        if (state == DONE || state == INIT) {
            offset = 0;
            applyOffset();
            state = INIT;
            refreshView.setText(refreshTexts[0]);
            loadmoreView.setText(loadmoreTexts[0]);
        }
        super.onDetachedFromWindow();
    }

    public interface OnRefreshListener {
        /**
         * Pulled down and released: fetch, then call refreshFinish.
         */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /**
         * Pulled up and released: fetch, then call loadmoreFinish.
         */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
