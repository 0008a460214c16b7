/*
 * Lists the forum posts the signed-in user wrote, with pull-down refresh and load-more paging. A
 * tap opens a post's link in a web page, and a long press asks whether to delete it. Request codes
 * keep the flows apart: 0 fetches page 1 and replaces the list, 1 fetches a later page and
 * appends, 2 deletes and then reloads page 1. The listeners and the network callbacks share
 * `page`, `selectedIndex` and `posts`, and `page` is stepped back whenever a later page fails or
 * returns nothing.
 */
package com.ixvivel.babynurse.ui.personal;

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
import com.ixvivel.http.NetworkClient;
import com.ixvivel.babynurse.BaseActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.adapter.forum.MyPostsAdapter;
import com.ixvivel.babynurse.forum.ForumPost;
import com.ixvivel.babynurse.model.PagedResult;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.base.HttpResultHelper;
import com.ixvivel.dialog.DialogHelper;
import com.ixvivel.http.model.BaseResponse;
import com.ixvivel.libs.views.MultiStateView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的发帖
 */

public class MyPostsActivity extends BaseActivity {




    private ListView listView;


    private TwinklingRefreshLayout refreshLayout;

    /**
     * Page most recently asked for. onLoadMore increments it first; handleJson and handleError
     * decrement it when that later page is empty or fails.
     */
    private int page = 1;
    /**
     * True after the first page has been parsed. A later refresh failure then leaves the existing
     * rows visible rather than the error state.
     */
    private boolean loaded;
    private MyPostsAdapter postAdapter;


    /**
     * Same list object the adapter gets. It is updated in place (clear, addAll) and each change is
     * followed by notifyDataSetChanged.
     */
    private List<ForumPost> posts;

    @Override
    protected int getLayoutRes() {
        return R.layout.common_refresh_layout;
    }

    @Override
    protected void initParams() {
        posts = new ArrayList<> ();
    }

    @Override
    protected void initViews() {
        titleView.setTitle("我的发帖").addLeftImg();
    }

    @Override
    public void doClickAction(int resId) {
        super.doClickAction(resId);
        switch (resId) {
            // Retry from the network-error view goes back to page 1 and shows the loading state.
            case R.id.view_neterror_tv_btn:
                showStateLoading();

                page = 1;
                loadPage(page);
                break;
            case R.id.dialog_prompt_btn_cancel:
                DialogHelper.cancelDialog();
                break;
            case R.id.dialog_prompt_btn_ok:
                DialogHelper.cancelDialog();
                // The row is taken from `selectedIndex`, stored when the long press opened this
                // dialog, against the current `posts`.
                deletePost(posts.get(selectedIndex).getId());
                break;
        }
    }

    @Override
    protected void initData() {
        listView = find(R.id.common_refresh_lv);
        refreshLayout = find(R.id.common_refresh_view);


        if (stateView != null) {

            // Registering this inflated view for the empty state lets handleJson show it when page
            // 1 comes back with no posts.
            View emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty_layout, null);
            stateView.setViewForState(emptyView, MultiStateView.VIEW_STATE_EMPTY);
            TextView tv = find(emptyView, R.id.view_empty_tv_hint);
            tv.setText("你还没发过帖子哦");
        }


        postAdapter = new MyPostsAdapter(this, posts);
        listView.setAdapter(postAdapter);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Refresh resets to page 1, whose reply (what 0) clears and refills the list.
                page = 1;
                loadPage(page);

            }
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Incrementing first, e.g. 2 to 3, makes loadPage send what 1, so the reply is
                // appended.
                page++;
                loadPage(page);

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                ActivityNavigator.toAppWeb(MyPostsActivity.this, posts.get(pos).getLink(),"");
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Passing this activity as the listener sends the dialog's OK and Cancel clicks to
                // doClickAction.
                DialogHelper.showDialog(MyPostsActivity.this,"确定要删除该帖子吗？","确定","取消",MyPostsActivity.this);

                selectedIndex = position;

                // True marks the long press as handled, so no item click follows it.
                return true;
            }
        });
        // The initial load is page 1, i.e. request code 0.
        loadPage(page);

        showStateLoading();
    }

    /**
     * Position of the long-pressed row; only the OK branch of doClickAction reads it.
     */
    private int selectedIndex;



    private void deletePost(int tid) {
        // No new delete request goes out while loadingFlags[2] is set. The post id is sent under
        // the key tid.
        if (!loadingFlags[2]) {
            showLoading();

            HttpParams params = new HttpParams();
            params.put("tid", tid);
            params = NetworkClient.customSignRequestParamsEC(params);


            // Code 2 makes a successful reply reload page 1 in handleJson and show the server
            // message in onSuccess when the code is 200.
            NetworkClient.postCustomFixedParams(app.apiUrls.url_delete_posts(), params, 2, this);

        }
    }

    private void loadPage(int page) {
        // Page 1 gives what 0, any later page gives what 1; e.g. page 2 gives what 1. Each code
        // checks its own loadingFlags slot.
        int what = 0;
        if (page > 1) {
            what = 1;
        }
        if (!loadingFlags[what]) {
            HttpParams params = new HttpParams ();
            params.put("page", page);
            params = NetworkClient.customSignRequestParamsEC(params);


            NetworkClient.getCustomFixedParams(app.apiUrls.url_my_posts(), params, what, this);

        }
    }



    @Override
    public void handleBaseJsonException(int what) {
        super.handleBaseJsonException(what);
        handleError(what);
    }

    @Override
    public void handleJson(String result, int what,final boolean isFromCache) {
        if (what == 0) {
            loaded = true;

            PagedResult<ForumPost> pageResult = JSONObject.parseObject(result, new TypeReference<PagedResult<ForumPost>>() {
            });

            posts.clear();
            // If the server's list is null, the cleared list simply stays empty.
            if(pageResult.getList()!=null){
                posts.addAll(pageResult.getList());
            }

            postAdapter.notifyDataSetChanged();

            if (stateView != null) {
                // The empty view is used only for an empty list when `isFromCache` is
                // false.
                if (!isFromCache &&posts.isEmpty()) {
                    stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
                } else {
                    stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                }
            }


        } else if (what == 1) {
            PagedResult<ForumPost> pageResult = JSONObject.parseObject(result, new TypeReference<PagedResult<ForumPost>>() {
            });

            // An empty or missing later page ends paging: `page` goes back by one, e.g. 3 to 2, so
            // a repeat load-more asks for page 3 again.
            if (pageResult.getList()!=null&&!pageResult.getList().isEmpty()) {
                posts.addAll(pageResult.getList());
                postAdapter.notifyDataSetChanged();
            } else {
                page--;
                showToast("已全部加载完毕");
            }
        } else if (what == 2) {
            // Reloading from page 1 after a delete realigns row positions with the server and
            // discards pages appended earlier.
            page=1;
            loadPage(page);
        }


    }

    @Override
    public void onSuccess(String result, int what) {
        // Only a delete reply (what 2) whose code is 200 triggers a toast of the server message.
        BaseResponse baseResponse = HttpResultHelper.success(result, what, MyPostsActivity.this, false);
        if(baseResponse!=null){
            if(what==2){
                if(baseResponse.getCode()==200){
                    showToast(baseResponse.getMsg());
                }
            }
        }
    }

    @Override
    public void handleNetErr(Call call, Response response, Exception e, int what) {
        super.handleNetErr(call, response, e, what);
        handleError(what);
    }

    @Override
    public void handleResult400(String result, int what) {
        super.handleResult400(result, what);
        handleError(what);
    }


    /**
     * Failure handling for JSON, network and 400 errors alike. For page 1 the error view appears
     * only if no page was ever loaded; for a later page the increment is undone.
     */
    private void handleError(int what) {
        if (what == 0) {
            if (!loaded) {
                showStateError();
            }
        } else if (what == 1) {
            page--;
        }
    }

    @Override
    public void onAfter(String result, Exception e, int what) {
        // Stops the spinner matching the request: refresh for what 0, load-more for what 1; what 2
        // has none.
        super.onAfter(result, e, what);

        if (what == 0) {
            refreshLayout.finishRefreshing();
        } else if (what == 1) {
            refreshLayout.finishLoadmore();
        }
    }
}
