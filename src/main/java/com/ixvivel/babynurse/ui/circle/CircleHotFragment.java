/*
 * Shows a paged list of hot forum posts in a RecyclerView with pull-to-refresh and load-more. The
 * first page is request type 0, fetched cache-first, and replaces the list; later pages are
 * request type 1, fetched without cache, and append. The page counter is advanced before a
 * load-more request and moved back when that page is empty or fails, so the next load-more asks
 * for the same page again. onAfter ends the refresh or load-more indicator that matches the
 * request type.
 */
package com.ixvivel.babynurse.ui.circle;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Response;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.babynurse.BaseFragment;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.circle.TypedPostsAdapter;
import com.ixvivel.babynurse.model.PagedResult;
import com.ixvivel.babynurse.forum.ForumPost;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.libs.views.MultiStateView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CircleHotFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;

    private VirtualLayoutManager layoutManager;
    private DelegateAdapter delegateAdapter;
    /**
     * The DelegateAdapter is fed this list, which holds only the posts adapter.
     */
    private List<DelegateAdapter.Adapter> adapterList;

    private TypedPostsAdapter hotCircleAdapter;

    /**
     * 当前请求的列表页码
     */
    private int page = 1;

    /**
     * 是否有加载过数据
     */
    private boolean hasLoaded;

    @Override
    protected int getLayoutResId() {
        return R.layout.common_refresh_recyclerview_layout;
    }

    @Override
    protected boolean isTitleHidden() {
        return true;
    }

    @Override
    protected boolean isManualPageTracking() {
        return true;
    }

    @Override
    protected void initData() {
        adapterList = new LinkedList<>();
        // The posts adapter starts with an empty list and is filled by handleJson.
        hotCircleAdapter = new TypedPostsAdapter(activity, new ArrayList<ForumPost>());
        adapterList.add(hotCircleAdapter);
    }

    @Override
    protected void initTitleView() {

    }

    @Override
    protected void initView() {
        recyclerView = find(R.id.common_refresh_recycler_view_rv);
        refreshLayout = find(R.id.common_refresh_view);

        // stateView can be null, so the custom empty view and its hint are set only when it
        // exists.
        if (stateView != null) {
            View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_empty_layout, null);
            stateView.setViewForState(emptyView, MultiStateView.VIEW_STATE_EMPTY);
            TextView tvHint = find(emptyView,R.id.view_empty_tv_hint);
            tvHint.setText("暂无热门数据哦");
        }

        layoutManager = new VirtualLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(recycledViewPool);
        // Keeps up to 10 recycled views of view type 0 in the pool.
        recycledViewPool.setMaxRecycledViews(0, 10);

        delegateAdapter = new DelegateAdapter(layoutManager);
        delegateAdapter.addAdapters(adapterList);
        recyclerView.setAdapter(delegateAdapter);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // The page is raised before the request, and handleJson or handleRequestError
                // moves it back if nothing new arrives.
                page++;
                loadPage(page);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Refreshing restarts at page 1, and that reply replaces the whole list.
                page = 1;
                loadPage(page);
            }
        });

        loadPage(page);
        showStateLoading();
    }

    /**
     * 加载列表数据
     */
    private void loadPage(int page) {
        // Page 1 maps to type 0 and any later page to type 1, so loadingFlags and onAfter
        // distinguish refresh from load-more.
        int requestType;
        if (page>1){
            requestType = 1;
        } else {
            requestType = 0;
        }

        if (!loadingFlags[requestType]) {
            HttpParams httpParams = new HttpParams();
            httpParams.put("page", page);
            httpParams = NetworkClient.customSignRequestParamsEC(httpParams);
            // Only the first page uses FIRST_CACHE_THEN_REQUEST, so handleJson may run for it
            // twice, once with fromCache true.
            if (requestType == 0) {
                NetworkClient.getCustomFixedParams(app.apiUrls.url_circle_hot(), httpParams, requestType, CacheMode.FIRST_CACHE_THEN_REQUEST, "get_circle_hot", this);
            } else {
                NetworkClient.getCustomFixedParams(app.apiUrls.url_circle_hot(), httpParams, requestType, this);
            }
        }
    }

    @Override
    public void doClickAction(int resourceId) {
        super.doClickAction(resourceId);
        switch (resourceId) {
            case R.id.view_neterror_tv_btn:
                showStateLoading();
                // The retry button of the error view resets to page 1 and reloads.
                page = 1;
                loadPage(page);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleJson(String result, int requestType, boolean fromCache) {
        if (requestType == 0) {
            PagedResult<ForumPost> hotCircleResult = JSONObject.parseObject(result, new TypeReference<PagedResult<ForumPost>>() {
            });
            hasLoaded = true;
            // After clear, getItemCount is 0, so the new page is inserted from the start. A cached
            // reply followed by a network reply therefore does not duplicate posts.
            hotCircleAdapter.clear();
            if (hotCircleResult.getList() != null) {
                hotCircleAdapter.addAll(hotCircleAdapter.getItemCount(), hotCircleResult.getList());
            }
            hotCircleAdapter.notifyDataSetChanged();

            if (stateView != null) {
                // The empty view, registered in initView, appears only for an empty
                // network reply. An empty cached reply keeps the content state until the live
                // reply arrives.
                if (!fromCache && hotCircleAdapter.getItemCount() == 0) {
                    stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
                } else {
                    stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                }
            }
        } else if (requestType == 1) {
            // A later page is appended at the current end of the adapter.
            PagedResult<ForumPost> hotCircleResult = JSONObject.parseObject(result, new TypeReference<PagedResult<ForumPost>>() {
            });
            if (hotCircleResult.getList() != null && !hotCircleResult.getList().isEmpty()) {
                hotCircleAdapter.addAll(hotCircleAdapter.getItemCount(), hotCircleResult.getList());
                hotCircleAdapter.notifyDataSetChanged();
            } else {
                // For example, if page 4 comes back empty, page returns to 3, so the next
                // load-more asks for page 4 again.
                page--;
                showToast("已全部加载完毕");
            }
        }
    }

    @Override
    public void onAfter(String result, Exception e, int requestType) {
        super.onAfter(result, e, requestType);
        if (requestType == 0){
            refreshLayout.finishRefreshing();
        } else if (requestType == 1){
            refreshLayout.finishLoadmore();
        }
    }

    /**
     * 请求出错的处理：首页请求且还没有界面数据时显示错误状态，加载更多失败时回退页码
     */
    private void handleRequestError(int requestType) {
        // A failed first page shows the error state only if nothing has loaded yet. A failed later
        // page undoes the page increment from onLoadMore.
        if (requestType == 0 && !hasLoaded) {
            showStateError();
        } else if (requestType == 1) {
            page--;
        }
    }

    @Override
    public void handleNetErr(Call call, Response response, Exception error, int requestType) {
        super.handleNetErr(call, response, error, requestType);
        handleRequestError(requestType);
    }

    @Override
    public void handleBaseJsonException(int requestType) {
        super.handleBaseJsonException(requestType);
        handleRequestError(requestType);
    }

    @Override
    public void handleResult400(String result, int requestType) {
        super.handleResult400(result, requestType);
        handleRequestError(requestType);
    }
}
