/*
 * A vertical container that puts a pull-down header above a view supplied by the subclass and
 * hides the header with a negative top padding. A gesture first passes through
 * onInterceptTouchEvent, which takes it over when the child is at its top. onTouchEvent then
 * scrolls the whole container to a negative scrollY through pullHeaderLayout, which also updates
 * the header state. On lift, releaseHeader either starts a refresh and calls the listener or
 * animates the header away. Whether a refresh is running is read from the header's state. Callers
 * end a refresh with onPullDownRefreshComplete.
 */
package com.lk.zh.main.langkunzw.viewRefrash;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新的容器：头部、可刷新的View依次竖排。
 * 头部藏在上边界外，下拉时整个容器滚动把它露出来；加载更多由子类在滚到底时触发。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Of these two callbacks, this class itself calls only onPullDownToRefresh.
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger travel is divided by this before scrolling, so a 100 px drag exposes 40 px of header.
     */
    private static final float FRICTION = 2.5f;

    protected LoadingLayout mHeaderLayout;
    protected T mRefreshableView;
    protected OnRefreshListener<T> mRefreshListener;

    private boolean mScrollLoadEnabled = false;
    private boolean mHasMoreData = true;

    private int mTouchSlop;
    /**
     * The Y of the last touch handled; movement deltas are measured from it.
     */
    private float mLastMotionY = -1;
    private boolean mIsBeingDragged = false;
    /**
     * Kept so that a new smooth scroll can cancel one still running.
     */
    private ValueAnimator mAnimator;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = new LoadingLayout(context, true);
        // Called from this constructor, before any subclass field initializers run, so
        // implementations must not depend on their own fields.
        mRefreshableView = createRefreshableView(context);
        // The header is exactly getContentSize tall, and the top padding set below is minus that
        // height, so at scrollY 0 the header sits just above the visible area.
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderLayout.getContentSize()));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 头部藏在上边界之外
        setPadding(0, -mHeaderLayout.getContentSize(), 0, 0);
    }

    protected abstract T createRefreshableView(Context context);

    /** 可刷新的View已经到顶，可以下拉 */
    protected abstract boolean isReadyForPullDown();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mRefreshListener = listener;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        // 只用滚动加载，调用方都传 false
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
    }

    protected boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
    }

    protected boolean hasMoreData() {
        return mHasMoreData;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mHeaderLayout.setLastUpdatedLabel(label);
    }

    protected boolean isPullRefreshing() {
        // A pull refresh counts as running exactly while the header is REFRESHING.
        return mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING;
    }

    public void onPullDownRefreshComplete() {
        // When no refresh is running, the call leaves both state and scroll unchanged.
        if (isPullRefreshing()) {
            mHeaderLayout.setState(ILoadingLayout.State.RESET);
            smoothScrollTo(0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 中间的View正好占满容器
        ViewGroup.LayoutParams lp = mRefreshableView.getLayoutParams();
        // Gives the child the container's own height, so the child fills the view while the header
        // stays above it. requestLayout is posted because this size change arrives during a layout
        // pass.
        if (lp.height != h) {
            lp.height = h;
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Lift or cancel ends any drag and is never intercepted, so taps reach the child.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Records the start point. DOWN itself is never intercepted, so the child still
                // sees the gesture begin.
                mLastMotionY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getY() - mLastMotionY;
                // Moves within the touch slop are ignored unless the header is already away from
                // its rest position. mLastMotionY advances only once this check passes, so the
                // first delta in onTouchEvent counts from here.
                if (Math.abs(deltaY) > mTouchSlop || getScrollY() != 0) {
                    mLastMotionY = ev.getY();
                    // Takes over when the header is showing, or when pulling down while the child
                    // is at its top. Upward scrolls of the child stay with the child.
                    if (getScrollY() < 0 || (deltaY > 0 && isReadyForPullDown())) {
                        // 头部已露出，或在顶部往下拉
                        mIsBeingDragged = true;
                    }
                }
                break;
        }
        // Returning true sends the rest of the gesture to this view's onTouchEvent and sends the
        // child a cancel.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = ev.getY();
                // Claiming DOWN brings the later events of a gesture the child did not consume
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getY() - mLastMotionY;
                mLastMotionY = ev.getY();
                // Keeps pulling in either direction while any of the header shows. From rest, it
                // starts a pull only when moving down at the top. For example, a 50 px move down
                // shifts the header 20 px.
                if (getScrollY() < 0 || (getScrollY() == 0 && deltaY > 0 && isReadyForPullDown())) {
                    mIsBeingDragged = true;
                    pullHeaderLayout(deltaY / FRICTION);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Only a header that is still showing needs release handling; at scrollY 0
                    // there is nothing to animate.
                    if (getScrollY() < 0) {
                        releaseHeader();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void pullHeaderLayout(float delta) {
        // A downward move (positive delta) lowers scrollY and exposes more header. The int cast
        // drops fractions, so 20.8 becomes 20.
        int scrollY = getScrollY() - (int) delta;
        // Clamped so the container never scrolls its content upward past the rest position.
        if (scrollY > 0) {
            scrollY = 0;
        }
        scrollTo(0, scrollY);
        int size = mHeaderLayout.getContentSize();
        // The scale is the exposed fraction of the header, and goes above 1 once the header is
        // pulled past its height.
        mHeaderLayout.onPull(Math.abs(scrollY) / (float) size);
        // During a refresh the state stays REFRESHING. Otherwise, pulling past the full header
        // height arms RELEASE_TO_REFRESH (for example, 200 px of a 180 px header), and anything up
        // to that height shows PULL_TO_REFRESH.
        if (!isPullRefreshing()) {
            mHeaderLayout.setState(Math.abs(scrollY) > size ? ILoadingLayout.State.RELEASE_TO_REFRESH
                    : ILoadingLayout.State.PULL_TO_REFRESH);
        }
    }

    private void releaseHeader() {
        // An armed release starts a refresh and parks the header fully shown. The listener runs
        // after the state change, so isPullRefreshing is already true inside it.
        if (mHeaderLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
            mHeaderLayout.setState(ILoadingLayout.State.REFRESHING);
            smoothScrollTo(-mHeaderLayout.getContentSize());
            if (mRefreshListener != null) {
                mRefreshListener.onPullDownToRefresh(this);
            }
        } else if (isPullRefreshing()) {
            // A refresh already running keeps the header parked at full height.
            smoothScrollTo(-mHeaderLayout.getContentSize());
        } else {
            // A short pull is dropped, and the header slides back out of view.
            mHeaderLayout.setState(ILoadingLayout.State.RESET);
            smoothScrollTo(0);
        }
    }

    private void smoothScrollTo(int y) {
        // Cancelling first keeps two animators from scrolling against each other.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Animates from the current scrollY to y over 200 ms (for example, -200 to -180), calling
        // scrollTo on each frame.
        mAnimator = ValueAnimator.ofInt(getScrollY(), y);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /**
     * 头部（下拉刷新/释放立即刷新/正在刷新…）和底部（加载更多/没有更多数据了）的提示条
     */
    public static class LoadingLayout extends LinearLayout implements ILoadingLayout {
        /**
         * True selects the header texts and allows the time line; false selects the footer texts.
         */
        private final boolean mIsHeader;
        private final TextView mHintView;
        private final TextView mTimeView;
        /**
         * 60 dp converted to pixels, for example 180 at density 3. It serves as the header's
         * height and hidden offset and as the footer's height.
         */
        private final int mContentSize;
        /**
         * NONE lasts only until the constructor sets RESET.
         */
        private State mState = State.NONE;

        public LoadingLayout(Context context, boolean isHeader) {
            super(context);
            mIsHeader = isHeader;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            mContentSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    context.getResources().getDisplayMetrics());
            mHintView = new TextView(context);
            mHintView.setTextColor(Color.GRAY);
            mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            addView(mHintView);
            mTimeView = new TextView(context);
            mTimeView.setTextColor(Color.GRAY);
            mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mTimeView.setVisibility(GONE);
            addView(mTimeView);
            setState(State.RESET);
        }

        public void setLastUpdatedLabel(CharSequence label) {
            mTimeView.setText("最后更新：" + label);
            // The time line shows only for a header with a non-empty label, although the text is
            // set even when hidden.
            mTimeView.setVisibility(mIsHeader && label != null && label.length() > 0 ? VISIBLE : GONE);
        }

        @Override
        public int getContentSize() {
            return mContentSize;
        }

        @Override
        public void onPull(float scale) {
        }

        @Override
        public void setState(State state) {
            mState = state;
            switch (state) {
                case RELEASE_TO_REFRESH:
                    mHintView.setText(mIsHeader ? "释放立即刷新" : "松开加载更多");
                    break;
                case REFRESHING:
                    mHintView.setText(mIsHeader ? "正在刷新…" : "正在加载…");
                    break;
                // The same text for header and footer.
                case NO_MORE_DATA:
                    mHintView.setText("没有更多数据了");
                    break;
                // Every other state, such as RESET, PULL_TO_REFRESH or NONE, shows the idle hint.
                default:
                    mHintView.setText(mIsHeader ? "下拉刷新" : "加载更多");
                    break;
            }
        }

        @Override
        public State getState() {
            return mState;
        }
    }
}
