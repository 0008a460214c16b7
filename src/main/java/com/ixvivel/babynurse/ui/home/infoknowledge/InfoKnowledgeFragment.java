/*
 * Shows one subclass's article list with paged loading. newInstance stores the category id in the
 * arguments, initData reads it, and initView sets up the list, requests page 1 (request id 0) and
 * wires load-more to request the next page (id 1). The page counter is advanced before each
 * next-page request and stepped back whenever that request gives nothing: an empty result, a
 * network error, a 400 or a parse failure. It therefore always names the last page that arrived.
 * onAfter closes the load-more footer for every id 1 request.
 */
package com.ixvivel.babynurse.ui.home.infoknowledge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import okhttp3.Call;
import okhttp3.Response;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.babynurse.BaseFragment;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.home.category.CategoryPage;
import com.ixvivel.babynurse.home.search.adapter.HomeArticleAdapter;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.http.NetworkClient;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class InfoKnowledgeFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    ListView listView;
    TwinklingRefreshLayout refreshLayout;
    HomeArticleAdapter adapter;
    String categoryId;
    CategoryPage listResult;
    /**
     * Number of the last page loaded; 1 after the first request.
     */
    int page = 1;

    /**
     * The id travels in the fragment's arguments under "cid", which initData reads back.
     */
    public static InfoKnowledgeFragment newInstance(String categoryId) {
        InfoKnowledgeFragment fragment = new InfoKnowledgeFragment();
        Bundle args = new Bundle();
        args.putString("cid", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isTitleHidden() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_home_search_result_listview;
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        categoryId = args.getString("cid");
    }

    @Override
    protected void initTitleView() {

    }

    @Override
    protected void initView() {
        listView = find(R.id.frag_home_search_result_listview);
        refreshLayout = find(R.id
                .frag_tab_home_search_result_refreshLayout);
        listView.setOnItemClickListener(this);
        adapter = new HomeArticleAdapter(activity);
        listView.setAdapter(adapter);


        // The first page is requested before the load-more listener is attached.
        requestFirstPage();
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadNextPage();
            }
        });
    }

    private void requestFirstPage() {
        if (loadingFlags[0]) return;
        // Retrying from the error view restarts at page 1; this request sends no page parameter,
        // only the category id.
        page = 1;
        showStateLoading();
        HttpParams params = new HttpParams();
        params.put("cid", categoryId);
        params = NetworkClient.customSignRequestParamsEC(params);
        NetworkClient.postCustomFixedParams(app.apiUrls.infoKnowledgeList(),
                params, 0, this);
    }

    private void loadNextPage() {
        // Before a first page has arrived there is nothing to append to; the footer just closes.
        if (listResult == null || listResult.getList() == null) {
            refreshLayout.finishLoadmore();
            return;
        }
        // Example: after pages 1 and 2 have loaded, page becomes 3 here; if that reply is empty or
        // fails, it drops back to 2, so the next pull asks for page 3 again.
        page++;
        HttpParams params = new HttpParams();
        params.put("cid", categoryId);
        params.put("page", page);
        params = NetworkClient.customSignRequestParamsEC(params);
        NetworkClient.postCustomFixedParams(app.apiUrls.infoKnowledgeList(),
                params, 1,  this);
    }

    @Override
    public void doClickAction(int id) {
        switch (id) {
            case R.id.view_neterror_tv_btn: {
                requestFirstPage();
                break;
            }
        }
    }

    @Override
    public void handleJson(final String json, final int id, boolean isCache) {
        super.handleJson(json, id, isCache);
        switch (id) {
            case 0: {
                // listResult is replaced even when its list is empty, and an empty or missing list
                // shows the empty state instead of list items.
                listResult = JSONObject.parseObject(json, CategoryPage.class);
                if (listResult == null || listResult.getList() == null || listResult.getList().size
                        () == 0) {
                    showStateEmpty();
                } else {
                    adapter.setData(listResult.getList());
                }
                break;
            }
            case 1: {
                // New items are appended to the list held in listResult.
                CategoryPage nextPage = JSONObject.parseObject(json, CategoryPage.class);
                // An empty next page means nothing more to load: a toast says so and the counter
                // is stepped back.
                if (nextPage == null || nextPage.getList() == null || nextPage.getList().size
                        () == 0) {
                    showToast("已全部加载完毕");
                    page--;
                } else {
                    listResult.getList().addAll(nextPage.getList());
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    public void handleNetErr(Call call, Response response, Exception e, int id) {
        super.handleNetErr(call, response, e, id);
        switch (id) {
            // Only a first-page failure replaces the screen with the error state; a next-page
            // failure just undoes the increment.
            case 0: {
                showStateError();
                break;
            }
            case 1: {
                page--;
                break;
            }
        }
    }

    @Override
    public void handleResult400(String msg, int id) {
        super.handleResult400(msg, id);
        switch (id) {
            case 0: {
                showStateHint(msg);
                break;
            }
            case 1: {
                page--;
                break;
            }
        }
    }

    @Override
    public void onAfter(String result, Exception e, int id) {
        super.onAfter(result, e, id);
        switch (id) {
            case 0: {
                break;
            }
            case 1: {
                // The footer is closed here for every next-page outcome, success or failure alike,
                // which is why the result handlers do not close it themselves.
                refreshLayout.finishLoadmore();
                break;
            }
        }
    }

    @Override
    public void handleBaseJsonException(int id) {
        super.handleBaseJsonException(id);
        switch (id) {
            case 0: {
                // 数据解析失败
                showStateHint("数据解析失败\n请稍后再试");
                break;
            }
            case 1: {
                page--;
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is looked up in listResult's list, which next pages are appended to; an
        // item without a link opens nothing.
        CategoryPage.CategoryItem item = listResult.getList().get(position);
        if (!TextUtils.isEmpty(item.getLink_url())) {
            ActivityNavigator.toAppWeb(activity, item.getLink_url(), item.getTitle());
        }
    }
}
