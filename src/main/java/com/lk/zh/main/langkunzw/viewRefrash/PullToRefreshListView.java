/*
 * Supplies a ListView to the pull-down container and adds scroll-triggered paging. The list
 * reports its scroll state changes to this class. A page load starts when scroll loading is on,
 * more data is expected, no load or pull refresh is running, and the list stops or flings with its
 * last position visible. It sets the footer to REFRESHING and calls onPullUpToRefresh. The caller
 * ends the load with onPullUpRefreshComplete and reports the end of data with setHasMoreData.
 */
package com.lk.zh.main.langkunzw.viewRefrash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 下拉刷新的ListView。开启滚动加载时，列表底部加一条"加载更多"，滚到底自动加载下一页。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    /**
     * Null until setScrollLoadEnabled runs. Its REFRESHING state marks a page load in progress.
     */
    private LoadingLayout mLoadMoreFooter;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView listView = new ListView(context);
        listView.setOnScrollListener(this);
        return listView;
    }

    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        // 调用方都传 true，每个列表只调一次
        super.setScrollLoadEnabled(scrollLoadEnabled);
        mLoadMoreFooter = new LoadingLayout(getContext(), false);
        // ListView children need AbsListView.LayoutParams. The footer is as tall as the header.
        mLoadMoreFooter.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, mLoadMoreFooter.getContentSize()));
        // Added on every call whatever the flag is, so the footer exists whenever scroll loading
        // is enabled. It is not selectable.
        mRefreshableView.addFooterView(mLoadMoreFooter, null, false);
    }

    @Override
    public void setHasMoreData(boolean hasMoreData) {
        super.setHasMoreData(hasMoreData);
        // A load in progress keeps its REFRESHING label, and onPullUpRefreshComplete applies the
        // new value when the load ends.
        if (mLoadMoreFooter != null && mLoadMoreFooter.getState() != ILoadingLayout.State.REFRESHING) {
            mLoadMoreFooter.setState(hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
        }
    }

    public void onPullUpRefreshComplete() {
        if (mLoadMoreFooter != null) {
            mLoadMoreFooter.setState(hasMoreData() ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
        }
    }

    @Override
    protected boolean isReadyForPullDown() {
        Adapter adapter = mRefreshableView.getAdapter();
        // With no adapter, no items or no laid-out rows, there is nothing to scroll back to, so
        // pulling is allowed.
        if (adapter == null || adapter.isEmpty() || mRefreshableView.getChildCount() == 0) {
            return true;
        }
        View first = mRefreshableView.getChildAt(0);
        // The list counts as at the top only when row 0 is the first visible one and its top is
        // not above the list's top padding.
        return mRefreshableView.getFirstVisiblePosition() == 0 && first.getTop() >= mRefreshableView.getPaddingTop();
    }

    private boolean isLoadingMore() {
        return mLoadMoreFooter != null && mLoadMoreFooter.getState() == ILoadingLayout.State.REFRESHING;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚到最后一条时加载下一页
        if (isScrollLoadEnabled() && hasMoreData() && !isLoadingMore() && !isPullRefreshing()
                && (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                && mRefreshableView.getAdapter() != null
                && mRefreshableView.getLastVisiblePosition() >= mRefreshableView.getAdapter().getCount() - 1) {
            // The footer turns REFRESHING before the listener runs, which blocks repeat loads
            // until onPullUpRefreshComplete. With a footer added, getAdapter returns a wrapping
            // adapter whose count includes the footer. So 20 rows give a count of 21, and loading
            // starts once position 20, the footer, is visible.
            mLoadMoreFooter.setState(ILoadingLayout.State.REFRESHING);
            if (mRefreshListener != null) {
                mRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
