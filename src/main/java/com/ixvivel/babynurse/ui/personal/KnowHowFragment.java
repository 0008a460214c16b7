/*
 * Lists the user's saved knowledge articles, with paging, pull-to-refresh, tap to open and
 * long-press to remove. Requests use type 0 for the first page (replaces the list), type 1 for the
 * next page (appends) and type 2 for removing an item (then reloads page 1). The page counter is
 * raised before a load-more and lowered again when that page fails or comes back empty. Errors
 * from the JSON, network and 400 handlers all go through handlePageError, and onAfter stops the
 * refresh or load-more spinner by request type.
 */
package com.ixvivel.babynurse.ui.personal;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.babynurse.BaseFragment;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.adapter.forum.KnowhowAdapter;
import com.ixvivel.babynurse.model.PagedResult;
import com.ixvivel.babynurse.model.forum.CollectionItem;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.ui.APPWebActivity;
import com.ixvivel.dialog.DialogHelper;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.libs.views.MultiStateView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏 - 知识
 */
public class KnowHowFragment extends BaseFragment {
    /**
     * 1-based number of the last page requested; onLoadMore raises it before the request is sent.
     */
    private int page = 1;
    /**
     * Set on long-press and read when the dialog's OK button is clicked.
     */
    private int selectedPosition;// 取消收藏的position
    private List<CollectionItem> knowHowList;
    private KnowhowAdapter knowHowAdapter;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Becomes true after the first type-0 success, so later first-page failures keep the list
     * instead of switching to the error view.
     */
    private boolean hasLoaded;

    /**
     * 取消收藏
     */
    private void cancelCollection(int id) {
        // Nothing is sent while flag 2 is set.
        if (!loadingFlags[2]) {
            showLoading();

            HttpParams httpParams = new HttpParams();
            httpParams.put("id", id);
            httpParams.put("type", 2);
            HttpParams params = NetworkClient.customSignRequestParamsEC(httpParams);

            // Type 2: on success, handleJson reloads page 1 so the removed item goes away.
            NetworkClient.postCustomFixedParams(app.apiUrls.url_collection(), params, 2, this);
        }
    }

    /**
     * 加载第page页
     */
    private void loadPage(int page) {
        // Page 1 or lower uses type 0 (replace), and anything higher uses type 1 (append); for
        // example, page 3 gives type 1. A call whose type flag is set is dropped.
        int type = page <= 1 ? 0 : 1;
        if (loadingFlags[type]) {
            return;
        }

        HttpParams httpParams = new HttpParams();
        httpParams.put("page", page);

        HttpParams params = NetworkClient.customSignRequestParamsEC(httpParams);
        NetworkClient.getCustomFixedParams(app.apiUrls.url_my_collection_knowhow(), params, type, this);
    }

    @Override
    protected boolean isManualPageTracking() {
        return true;
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.common_refresh_layout;
    }

    @Override
    protected void initTitleView() {
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void doClickAction(int id) {
        super.doClickAction(id);

        switch (id) {
            case R.id.dialog_prompt_btn_cancel:
                DialogHelper.cancelDialog();
                break;
            // OK in the confirm dialog removes the item that the long-press recorded.
            case R.id.dialog_prompt_btn_ok:
                DialogHelper.cancelDialog();
                cancelCollection(knowHowList.get(selectedPosition).getId());
                break;
            // The retry button on the error view restarts from page 1.
            case R.id.view_neterror_tv_btn:
                showStateLoading();
                page = 1;
                loadPage(page);
                break;
            case R.id.view_empty_tv_action:
                ActivityNavigator.toInfoKnowledge(activity);
                break;
        }
    }

    @Override
    protected void initData() {
        knowHowList = new ArrayList<>();
    }

    @Override
    protected void initView() {
        ListView listView = find(R.id.common_refresh_lv);
        refreshLayout = find(R.id.common_refresh_view);

        // The empty view is set up only when stateView exists; handleJson applies the same check.
        if (null != stateView) {
            View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_empty_layout, null);
            stateView.setViewForState(emptyView, MultiStateView.VIEW_STATE_EMPTY);
            TextView hintView = find(emptyView, R.id.view_empty_tv_hint);
            TextView actionView = find(emptyView, R.id.view_empty_tv_action);
            hintView.setText("你还没收藏过哦");
            actionView.setVisibility(View.VISIBLE);
            actionView.setText("去看看文章 >>");
            actionView.setOnClickListener(this);
        }

        knowHowAdapter = new KnowhowAdapter(activity, knowHowList);
        listView.setAdapter(knowHowAdapter);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshView) {
                // Raised first; handlePageError or an empty page lowers it again.
                page++;
                loadPage(page);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshView) {
                page = 1;
                loadPage(page);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, APPWebActivity.class);
                intent.putExtra("link", knowHowList.get(position).getLink_url());
                intent.putExtra("title", "");
                // Request code 100: onActivityResult reloads page 1 when the web page returns
                // RESULT_OK.
                startActivityForResult(intent, 100);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog's buttons are routed to this fragment's doClickAction.
                DialogHelper.showDialog(activity, "确定要取消收藏该知识吗？", "确定", "取消", KnowHowFragment.this);
                selectedPosition = position;
                return true;
            }
        });

        loadPage(page);
        showStateLoading();
    }

    @Override
    public void handleBaseJsonException(int type) {
        super.handleBaseJsonException(type);
        handlePageError(type);
    }

    /**
     * 处理分页加载的错误
     */
    private void handlePageError(int type) {
        // A type-0 error shows the error view only before any success. A type-1 error lowers page,
        // so a failed page 3 sets page back to 2 and the next load-more asks for 3 again. Type 2
        // errors change nothing here.
        if (type == 0 && !hasLoaded) {
            showStateError();
        } else if (type == 1) {
            page--;
        }
    }

    @Override
    public void handleJson(String content, int type, boolean isFromCache) {
        if (type == 0) {
            hasLoaded = true;
            PagedResult<CollectionItem> baseResult = JSONObject.parseObject(content, new TypeReference<PagedResult<CollectionItem>>() {
            });
            // The first page replaces everything shown so far.
            knowHowList.clear();
            if (null != baseResult.getList()) {
                knowHowList.addAll(baseResult.getList());
            }

            knowHowAdapter.notifyDataSetChanged();

            if (null != stateView) {
                // When isFromCache is true, the content view is shown even for an empty list.
                if (isFromCache || !knowHowList.isEmpty()) {
                    stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                } else {
                    stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
                }
            }
        } else if (type == 1) {
            PagedResult<CollectionItem> baseResult = JSONObject.parseObject(content, new TypeReference<PagedResult<CollectionItem>>() {
            });
            // An empty page lowers page again, so the counter stays on the last page that had
            // items.
            if (null != baseResult.getList() && !baseResult.getList().isEmpty()) {
                knowHowList.addAll(baseResult.getList());
                knowHowAdapter.notifyDataSetChanged();
            } else {
                page--;
                showToast("已全部加载完毕");
            }
        } else if (type == 2) {
            // After a removal the list is rebuilt from page 1, not edited in place.
            page = 1;
            loadPage(page);

            showToast("取消收藏成功");
        }
    }

    @Override
    public void handleNetErr(Call call, Response response, Exception exception, int type) {
        super.handleNetErr(call, response, exception, type);
        handlePageError(type);
    }

    @Override
    public void handleResult400(String content, int type) {
        super.handleResult400(content, type);
        handlePageError(type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            page = 1;
            loadPage(page);
        }
    }

    @Override
    public void onAfter(String content, Exception error, int type) {
        super.onAfter(content, error, type);
        // Only types 0 and 1 have a spinner to stop; type 2 needs nothing here.
        if (type == 0) {
            refreshLayout.finishRefreshing();
        } else if (type == 1) {
            refreshLayout.finishLoadmore();
        }
    }
}
