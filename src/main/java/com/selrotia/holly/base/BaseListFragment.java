/*
 * Abstract list screen that loads pages of T with Volley into a RecyclerView wrapped in a
 * SwipeRefreshLayout. Subclasses supply the request and the adapter. loadData queues the request,
 * and the outcome is reported back through onLoadSuccess or onLoadFailed, which clear the loading
 * flag. Loads are started by the first attach when there is no content, by pull-to-refresh, by the
 * empty view's retry and by scrolling to the end. The loading and endReached flags keep these
 * loads from overlapping or going past the last page.
 */
package com.selrotia.holly.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.selrotia.holly.R;
import com.selrotia.holly.model.GsonResponse;
import com.selrotia.holly.net.GsonRequest;
import com.selrotia.holly.net.VolleyManager;
import com.selrotia.holly.player.ShortVideoPlayer;
import com.selrotia.holly.widget.ErrorView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseListFragment<T extends GsonResponse> extends BaseFragment {
    private static final Logger log = LoggerFactory.getLogger(BaseListFragment.class);

    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    private ErrorView emptyView;

    private BaseRecyclerAdapter adapter;

    /**
     * If disabled, the data will not be loaded when reaching the end of the
     * list.
     */
    public boolean loadMoreEnabled = true;

    /**
     * Set when a load returned zero items. While content exists it blocks further loads, and
     * pull-to-refresh resets it.
     */
    private boolean endReached;
    /**
     * True from queueing a request until onLoadSuccess or onLoadFailed runs; it prevents
     * concurrent loads.
     */
    private boolean loading;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Created in onCreate rather than onViewCreated, so the same adapter and its items survive
        // the view being destroyed and recreated.
        adapter = createAdapter(); // create it early
        loading = false;
    }

    protected abstract GsonRequest<T> createRequest();

    protected abstract BaseRecyclerAdapter createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return inflater.inflate(R.layout.fragment_refreshable_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);

        emptyView = (ErrorView) findView(R.id.empty_view);
        emptyView.setOnRefreshListener(emptyRetryListener);

        swipeRefresh = (SwipeRefreshLayout) findView(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(refreshListener);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(scrollListener);

        // The subclass hooks run before setAdapter, so headers or listeners they add are in place
        // when the list first binds.
        initViews();
        initListeners();
        recyclerView.setAdapter(adapter);
    }

    protected void onScrollState(int scrollState){
    }
    protected void initViews() {}

    protected void initListeners() {}

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        // Emptiness counts content items only. Headers do not count, so a list holding only
        // headers still starts the first load.
        boolean empty = adapter.getContentCount() == 0;
        if (adapter.getHeaderCount() > 0) {
            empty &= adapter.getContentCount() == 0;
        }

        if (empty) {
            showEmptyState(ErrorView.STATE_LOADING);
            loadData();
        } else {
            showContent();
        }
    }

    private void showEmptyState(int state) {
        swipeRefresh.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showState(state);
    }

    private void showContent() {
        swipeRefresh.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    ErrorView.OnRefreshListener emptyRetryListener = new ErrorView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            emptyView.showState(ErrorView.STATE_LOADING);
            loadData();
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            log.debug("onRefresh.");
            endReached = false;
            loadData();
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // After the pre-decrement, lastIndex is contentCount - 1, and it is compared with an
            // adapter position that includes headers. Example: with 2 headers and 10 items,
            // lastIndex is 9, so a load starts once position 9 (the eighth item) is visible when
            // scrolling stops. With no content lastIndex is -1, so any idle state qualifies.
            int lastIndex = adapter.getContentCount();
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && loadMoreEnabled
                    && layoutManager.findLastVisibleItemPosition() >= --lastIndex) {
                loadData();
            }
            onScrollState(newState);
        }
    };

    protected void onBeforeLoad() {}

    private void loadData() {
        // Skips while a request is pending. After the end was reached it also skips, unless the
        // list is still empty, in which case a retry is allowed.
        if (!loading && !(endReached && adapter.getContentCount() > 0)) {
            log.debug("load data.");
            loading = true;
            onBeforeLoad();
            GsonRequest<T> r = createRequest();
            // createRequest may return null, in which case nothing is queued.
            if (r != null) {
                VolleyManager.getInstance(getActivity().getApplicationContext()).
                        addToRequestQueue(r);
            }
        } else {
            log.debug("loading or it's end. mLoading = {}, mEnd = {}", loading, endReached);
        }
    }

    @Override
    public final void onLoadFailed(VolleyError error) {
        log.warn("error = {}", error.toString());
        log.debug("onResponseFailed. isRefreshing = {}", swipeRefresh.isRefreshing());

        // The failure screen only replaces an empty list; when content is present the existing
        // items stay visible.
        if (adapter.getContentCount() == 0) {
            showEmptyState(ErrorView.STATE_DATA_LOAD_FAIL);
        }

        // A failed pull-to-refresh stops the spinner and shows a toast.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
            showToast(getString(R.string.refresh_failed));
        }

        loading = false;
    }

    public final void onLoadSuccess(int dataLen) {
        log.debug("onResponseSuccess. dataLen = {}, isRefreshing = {}", dataLen,
                swipeRefresh.isRefreshing());

        // Zero items marks the last page. The empty check uses getItemCount, which includes
        // headers and footers, so a list with only headers shows content rather than the no-data
        // view.
        endReached = (dataLen == 0);
        if (dataLen == 0 && adapter.getItemCount() == 0) {
            showEmptyState(ErrorView.STATE_NO_DATA);
        } else {
            showContent();
        }

        // On a pull-to-refresh the spinner stops and the shared player is told that playback
        // finished. The old items are cleared only when the new page has data, so an empty refresh
        // keeps what was shown.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
            ShortVideoPlayer.getInstance().onPlaybackFinished();
            if (dataLen > 0) {
                adapter.clearItems();
            }
        }

        // no longer in loading
        loading = false;
    }
}
