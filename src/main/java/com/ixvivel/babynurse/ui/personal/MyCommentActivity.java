/*
 * Shows the signed-in user's forum comments in a pull-to-refresh list, loaded page by page from
 * the server. A tap opens the comment's link in a web page, and a long press offers to delete it
 * after a confirm dialog. Each request carries a `what` code: 0 for the first page, 1 for a later
 * page, 2 for a delete. The callbacks branch on that code to replace the list, append to it, or
 * reload from page 1. `page`, `selectedIndex` and `comments` are shared between the click handlers
 * and those callbacks.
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
import com.ixvivel.babynurse.BaseActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.adapter.forum.CommentAdapter;
import com.ixvivel.babynurse.model.PagedResult;
import com.ixvivel.babynurse.model.forum.ForumPost;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.base.HttpResultHelper;
import com.ixvivel.dialog.DialogHelper;
import com.ixvivel.http.model.BaseResponse;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.libs.views.MultiStateView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的评论
 */

public class MyCommentActivity extends BaseActivity {




    private ListView listView;


    private TwinklingRefreshLayout refreshLayout;

    /**
     * Last page number requested. Load-more raises it before sending, and both an empty later page
     * and a failed later page lower it again, so the next load-more asks for the same number.
     */
    private int page = 1;
    /**
     * Set once a first page has been parsed. After that, a failed refresh keeps the old rows on
     * screen instead of switching to the error view.
     */
    private boolean loaded;
    private CommentAdapter commentAdapter;


    /**
     * Handed to the adapter in initData. Responses change it only in place with clear and addAll,
     * each followed by notifyDataSetChanged.
     */
    private List<ForumPost> comments;

    @Override
    protected int getLayoutRes() {
        return R.layout.common_refresh_layout;
    }

    @Override
    protected void initParams() {
        comments = new ArrayList<> ();
    }

    @Override
    protected void initViews() {
        titleView.setTitle("我的评论").addLeftImg();
    }

    @Override
    public void doClickAction(int resId) {
        super.doClickAction(resId);
        switch (resId) {
            // The retry button on the network-error view restarts from page 1 behind the loading
            // state.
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
                // `selectedIndex` was stored by the long-click listener when this dialog was
                // opened, and it indexes `comments` as it stood then.
                deleteComment(comments.get(selectedIndex).getId());
                break;
        }
    }

    @Override
    protected void initData() {
        listView = find(R.id.common_refresh_lv);
        refreshLayout = find(R.id.common_refresh_view);


        if (stateView != null) {

            // The empty view is inflated without a parent and registered for the empty state, so
            // handleJson can switch to it when the first page has no rows.
            View emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty_layout, null);
            stateView.setViewForState(emptyView, MultiStateView.VIEW_STATE_EMPTY);
            TextView tv = find(emptyView, R.id.view_empty_tv_hint);
            tv.setText("你还没评论过哦");
        }


        commentAdapter = new CommentAdapter(this, comments);
        listView.setAdapter(commentAdapter);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Pull-down always restarts at page 1 (what 0), and that reply clears the list
                // before filling it.
                page = 1;
                loadPage(page);

            }
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // The page is raised before the request, e.g. 1 to 2, so loadPage sends what 1 and
                // the reply is appended.
                page++;
                loadPage(page);

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                ActivityNavigator.toAppWeb(MyCommentActivity.this, comments.get(pos).getLink(),"");
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // This activity is passed as the dialog's click target, so the OK and Cancel
                // buttons come back through doClickAction.
                DialogHelper.showDialog(MyCommentActivity.this,"确定要删除该评论吗？","确定","取消",MyCommentActivity.this);

                selectedIndex = position;

                // Returning true consumes the long press, so the row's normal click does not also
                // open the link.
                return true;
            }
        });
        // The first request uses page 1, i.e. what 0.
        loadPage(page);

        showStateLoading();
    }

    /**
     * Row position of the last long press. It is read only when the delete dialog's OK button is
     * clicked.
     */
    private int selectedIndex;



    private void deleteComment(int id) {
        // While loadingFlags[2] is set, no second delete request is sent.
        if (!loadingFlags[2]) {
            showLoading();

            HttpParams params = new HttpParams();
            params.put("id", id);
            params = NetworkClient.customSignRequestParamsEC(params);


            // With code 2, a successful reply makes handleJson reload page 1, and onSuccess toasts
            // the server message when the code is 200.
            NetworkClient.postCustomFixedParams(app.apiUrls.url_delete_comment(), params, 2, this);

        }
    }

    private void loadPage(int page) {
        // Page 1 maps to what 0 (replace the list) and any higher page to what 1 (append); e.g.
        // page 3 gives what 1. The two codes use separate loadingFlags slots, so a refresh and a
        // load-more are guarded apart.
        int what = 0;
        if (page > 1) {
            what = 1;
        }
        if (!loadingFlags[what]) {
            HttpParams params = new HttpParams ();
            params.put("page", page);
            params = NetworkClient.customSignRequestParamsEC(params);


            NetworkClient.getCustomFixedParams(app.apiUrls.url_my_comment(), params, what, this);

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

            comments.clear();
            // A null list from the server leaves the just-cleared list empty instead of failing on
            // addAll.
            if(pageResult.getList()!=null){
                comments.addAll(pageResult.getList());
            }

            commentAdapter.notifyDataSetChanged();

            if (stateView != null) {
                // The empty view is shown only when the list is empty and `isFromCache` is
                // false; otherwise the content state is shown.
                if (!isFromCache &&comments.isEmpty()) {
                    stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
                } else {
                    stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                }
            }


        } else if (what == 1) {
            PagedResult<ForumPost> pageResult = JSONObject.parseObject(result, new TypeReference<PagedResult<ForumPost>>() {
            });

            // A null or empty later page means nothing more to load. `page` is rolled back, e.g. 4
            // to 3, so the next load-more asks for page 4 again.
            if (pageResult.getList()!=null&&!pageResult.getList().isEmpty()) {
                comments.addAll(pageResult.getList());
                commentAdapter.notifyDataSetChanged();
            } else {
                page--;
                showToast("已全部加载完毕");
            }
        } else if (what == 2) {
            // After a delete, the list is rebuilt from page 1 so row positions match the server
            // again. Any later pages loaded before are dropped by the what 0 clear.
            page=1;
            loadPage(page);
        }


    }

    @Override
    public void onSuccess(String result, int what) {
        // Here only a delete reply (what 2) with code 200 adds anything: a toast of the server's
        // message.
        BaseResponse baseResponse = HttpResultHelper.success(result, what, MyCommentActivity.this, false);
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
     * Shared by JSON, network and 400 failures. A failed first page shows the error view only if
     * nothing was ever loaded, and a failed later page undoes its page increment.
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
        // Only what 0 and 1 have a refresh or load-more spinner to stop; a delete (what 2) leaves
        // the refresh layout alone.
        super.onAfter(result, e, what);

        if (what == 0) {
            refreshLayout.finishRefreshing();
        } else if (what == 1) {
            refreshLayout.finishLoadmore();
        }
    }
}
