/*
 * Loads and pages search results for one keyword into a ListView, leaving the URL, row adapter and
 * tap action to subclasses. initView builds the adapter, sends the first page as request flag 0,
 * listens for keyword broadcasts and hooks load-more to request flag 1. Flag-0 replies replace the
 * item list and flag-1 replies append to it, while a failed or empty flag-1 reply steps page back
 * so the next load-more asks for the same page again. onAfter closes the load-more footer and, if
 * the keyword moved on during a first-page load, starts another.
 */
package com.ixvivel.babynurse.ui.home.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.babynurse.BaseFragment;
import com.ixvivel.babynurse.R;
import com.ixvivel.libs.adapter.base.ItemAdapter;
import com.ixvivel.http.NetworkClient;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.lang.reflect.ParameterizedType;
import java.util.List;

public abstract class SearchResultBaseFragment<T> extends BaseFragment implements AdapterView.OnItemClickListener {
    ItemAdapter<T> adapter;
    ListView listView;

    List<T> items;
    /**
     * Number of the last page requested; raised before a next-page request and lowered again when
     * that request fails or returns nothing.
     */
    int page = 1;
    String keyword;
    /** The keyword that the last first-page request went out with. */
    String requestedKeyword;
    TwinklingRefreshLayout refreshLayout;

    protected abstract void onKeywordChanged();
    protected abstract String getSearchUrl();
    protected abstract ItemAdapter<T> createAdapter();
    protected abstract void onItemSelected(T item);

    /**
     * Fired by the activity's later searches: stores the keyword, lets the subclass update its
     * adapter, then restarts from page 1.
     */
    private BroadcastReceiver keywordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            keyword = intent.getStringExtra("home_search_keyword");
            onKeywordChanged();
            loadFirstPage();
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_home_search_result_listview;
    }

    @Override
    protected void initTitleView() {

    }

    @Override
    protected boolean isManualPageTracking() {
        return true;
    }

    @Override
    protected boolean isTitleHidden() {
        return true;
    }

    @Override
    protected void initData() {
        keyword = this.getArguments().getString("home_search_keyword");
    }

    @Override
    protected void initView() {

        refreshLayout = find(R.id.frag_tab_home_search_result_refreshLayout);
        listView = find(R.id.frag_home_search_result_listview);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        loadFirstPage();

        LocalBroadcastManager.getInstance(activity).registerReceiver(keywordReceiver, new IntentFilter("reciver_home_search_keyword"));

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadNextPage();
            }
        });
    }

    private void loadFirstPage() {
        // Skipped while loadingFlags[0] is set; requestedKeyword lets onAfter notice a keyword
        // that arrived meanwhile and send it then.
        if (!loadingFlags[0]) {
            showStateLoading();
            page = 1;
            requestedKeyword = keyword;
            HttpParams params = new HttpParams();
            params.put("kwd", keyword);
            params.put("page", page);
            NetworkClient.postCustomFixedParams(getSearchUrl(), NetworkClient.customSignRequestParamsEC(params), 0, this);
        }
    }
    private void loadNextPage() {
        // Before a first page has arrived there is nothing to append to; the footer just closes.
        if (items == null) {
            refreshLayout.finishLoadmore();
            return;
        }
        // Raised before sending, and each flag-1 failure handler lowers it back. Example: page 2
        // shown, load-more asks for 3, a network error returns page to 2, and the next attempt
        // asks for 3 again.
        page++;
        HttpParams params = new HttpParams();
        params.put("kwd", keyword);
        params.put("page", page);
        NetworkClient.postCustomFixedParams(getSearchUrl(), NetworkClient.customSignRequestParamsEC(params), 1, this);
    }

    @Override
    public void handleBaseJsonException(int requestCode) {
        super.handleBaseJsonException(requestCode);
        // A first-page parse failure replaces the list with a hint; a next-page one only undoes
        // the page step.
        if (requestCode == 0) {
            showStateHint("数据解析失败\n请稍后再试");
        } else if (requestCode == 1) {
            page--;
        }
    }

    @Override
    public void doClickAction(int id) {
        super.doClickAction(id);
        if (id == R.id.view_neterror_tv_btn) {
            loadFirstPage();
        }
    }

    /**
     * The reflective type lookup only works when the runtime class directly extends
     * SearchResultBaseFragment with a concrete type argument, as AskFragment (AnswerItem) and
     * KnowledgeFragment (QaItem) do; a deeper or raw subclass would fail the casts.
     */
    @Override
    public void handleJson(String json, int flag, boolean isFromCache) {
        super.handleJson(json, flag, isFromCache);
        // element type is taken from the concrete subclass's type argument
        Class targetClass = (Class) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (flag == 0) {
            // A first page replaces the list; a null reply leaves items null, so loadNextPage only
            // closes the footer until a real first page arrives.
            items = JSONArray.parseArray(json, targetClass);
            adapter.setData(items);
            if (items == null || items.size() == 0) {
                showStateEmpty();
            }
        } else if (flag == 1) {
            List<T> list = JSONArray.parseArray(json, targetClass);
            // An empty next page means the end was reached, so the page step is undone.
            if (list == null || list.size() == 0) {
                showToast("已全部加载完毕");
                page--;
            } else {
                items.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleNetErr(Call call, Response response, Exception exception, int flag) {
        super.handleNetErr(call, response, exception, flag);
        // Only a first-page failure takes over the screen with the error state, whose retry button
        // calls loadFirstPage through doClickAction.
        if (flag == 0) {
            showStateError();
        } else if (flag == 1) {
            page--;
        }
    }

    @Override
    public void handleResult400(String result, int flag) {
        super.handleResult400(result, flag);
        if (flag == 0) {
            showStateHint(result);
        } else if (flag == 1) {
            page--;
        }
    }

    @Override
    public void onAfter(String source, Exception e, int flag) {
        super.onAfter(source, e, flag);
        // The load-more footer stays open until the flag-1 request finishes, whatever its outcome.
        if (flag == 1) {
            refreshLayout.finishLoadmore();
        }
        // A keyword that came while the previous one's first page was loading is loaded now.
        if (flag == 0 && !TextUtils.equals(keyword, requestedKeyword)) {
            loadFirstPage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (keywordReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(keywordReceiver);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemSelected(items.get(position));

    }
}
