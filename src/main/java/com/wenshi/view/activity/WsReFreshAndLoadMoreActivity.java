/*
 * Wraps the list in a SwipeRefreshLayout through wrapList and adds a scroll listener that asks for
 * the next page. Two flags gate paging. loading is set when onLoadMore is called and is cleared by
 * every setWsAdapter or addAdapterData. noMore is set by an empty appended page and is cleared
 * when setWsAdapter installs new rows. Both paths also stop the refresh spinner.
 */
package com.wenshi.view.activity;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.wenshi.view.adapter.WsViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A header bar above a pull-to-refresh list. Pulling calls onRefresh(); reaching the last row calls
 * onLoadMore() once, and again only after the next adapter call. An appended page without rows
 * ends loading more until the rows are replaced. Every adapter call ends the refresh.
 */
public abstract class WsReFreshAndLoadMoreActivity extends WsListViewActivity {
    /**
     * On the main looper.
     */
    protected Handler getHtmlhandler = new Handler(Looper.getMainLooper());
    private SwipeRefreshLayout refreshLayout;
    private boolean loading;
    private boolean noMore;

    public abstract void onRefresh();

    public abstract void onLoadMore();

    @Override
    View wrapList(ListView list) {
        refreshLayout = new SwipeRefreshLayout(this);
        refreshLayout.addView(list);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                WsReFreshAndLoadMoreActivity.this.onRefresh();
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 20 items, first visible 15 and 5 visible gives 20 >= 20, so one page is
                // asked for. An empty adapter never triggers this, and neither does a scroll
                // during a pull refresh; totalItemCount includes headers and footers.
                if (!loading && !noMore && adapter != null && adapter.getCount() > 0
                        && !refreshLayout.isRefreshing() && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // Set before the call, so scroll events that arrive while the page is
                    // requested do not ask again.
                    loading = true;
                    onLoadMore();
                }
            }
        });
        return refreshLayout;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Replaces the rows with data (normally empty), keeping the row layout of the last
     * initAdapterData, so later pages can still be appended.
     */
    public void initAdapterData(ArrayList<HashMap<String, String>> data) {
        initAdapterData(data, adapter == null ? 0 : adapter.getLayoutId());
    }

    @Override
    void setWsAdapter(WsViewAdapter a) {
        super.setWsAdapter(a);
        // New rows mean a new first page, so paging may start over.
        noMore = false;
        endLoading();
    }

    /**
     * Appends a page of rows; null or empty means there is no further page.
     */
    public void addAdapterData(ArrayList<HashMap<String, String>> data) {
        if (adapter == null) {
            // With no adapter yet the page goes through initAdapterData, which leaves noMore false
            // even for an empty page.
            initAdapterData(data);
            return;
        }
        adapter.addData(data);
        noMore = data == null || data.isEmpty();
        getWsWiewDelegate().showContent();
        endLoading();
    }

    private void endLoading() {
        loading = false;
        stopRefreshing();
    }

    @Override
    void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }
}
