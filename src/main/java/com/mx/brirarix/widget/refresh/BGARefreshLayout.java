package com.mx.brirarix.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import refresh.RefreshViewHolder;

/**
 * Holds one RecyclerView. Pulling it down asks the delegate to refresh; reaching its end asks
 * for more, and the RefreshViewHolder's loading-more view shows under it until endLoadingMore().
 */
public class BGARefreshLayout extends LinearLayout {

    public interface Delegate {
        void onBeginRefreshing(BGARefreshLayout refreshLayout);

        /**
         * @return true when more is loading, so the loading-more view shows until endLoadingMore()
         */
        boolean onBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    public SwipeRefreshLayout swipeRefreshLayout;
    public Delegate delegate;
    public View loadingMoreView;
    public boolean loadingMore = false;

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Moves the list from the layout file into a SwipeRefreshLayout that carries the pull.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RecyclerView recyclerView = (RecyclerView) getChildAt(0);
        removeView(recyclerView);
        swipeRefreshLayout = new SwipeRefreshLayout(getContext());
        swipeRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                delegate.onBeginRefreshing(BGARefreshLayout.this);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                beginLoadingMore(recyclerView);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                beginLoadingMore(recyclerView);
            }
        });
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setRefreshViewHolder(RefreshViewHolder refreshViewHolder) {
        loadingMoreView = refreshViewHolder.getLoadingMoreView();
        if (loadingMoreView != null) {
            loadingMoreView.setVisibility(GONE);
            addView(loadingMoreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Asks the delegate for more once the list, laid out with its latest data, can't scroll
     * further down; not again while more is loading.
     */
    public void beginLoadingMore(RecyclerView recyclerView) {
        if (loadingMore || loadingMoreView == null
                || recyclerView.hasPendingAdapterUpdates() || recyclerView.canScrollVertically(1)) {
            return;
        }
        if (delegate.onBeginLoadingMore(this)) {
            loadingMore = true;
            loadingMoreView.setVisibility(VISIBLE);
        }
    }

    public void endRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    public void endLoadingMore() {
        loadingMore = false;
        loadingMoreView.setVisibility(GONE);
    }
}
