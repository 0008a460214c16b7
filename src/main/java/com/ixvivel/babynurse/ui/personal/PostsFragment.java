/*
 * Shows the user's collected forum posts in a pull-to-refresh list, loading them page by page, and
 * lets a long press remove a post from the collection. Each request carries a type that the base
 * fragment's callbacks pass back: 0 loads the first page, 1 loads a further page and 2 removes a
 * post. handleJson merges results according to that type. The error callbacks all end in
 * handleLoadError, and onAfter stops the matching refresh animation. The page field is raised
 * before a load-more request and lowered again when that page fails or comes back empty.
 */
package com.ixvivel.babynurse.ui.personal;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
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
import com.ixvivel.dialog.DialogHelper;
import com.ixvivel.babynurse.BaseFragment;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.adapter.forum.MyPostsAdapter;
import com.ixvivel.babynurse.model.PagedResult;
import com.ixvivel.babynurse.forum.ForumPost;
import com.ixvivel.babynurse.ui.APPWebActivity;
import com.ixvivel.libs.views.MultiStateView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PostsFragment extends BaseFragment {

    private TwinklingRefreshLayout refreshLayout;           // 刷新布局
    private MyPostsAdapter adapter;
    private List<ForumPost> posts;
    /**
     * Last page requested, starting at 1. onLoadMore raises it before sending, and a failed or
     * empty load-more lowers it again, so it ends up matching the last page actually shown.
     */
    private int page = 1;

    /**
     * Set by the long-press listener and read when the dialog's confirm button comes back through
     * doClickAction.
     */
    private int selectedPosition;                           // 长按选中的帖子下标
    private boolean loaded;                                 // 是否已经加载过，若没有，首次请求失败时显示错误页

    /**
     * 取消帖子的收藏
     */
    private void cancelCollection(int postsId) {
        // Uses request type 2, so a removal is skipped while that flag is set, and a successful
        // answer arrives in handleJson's type 2 branch.
        if (!loadingFlags[2]) {
            showLoading();
            HttpParams params = new HttpParams();
            params.put("id", postsId);
            params.put("type", 1);
            params = NetworkClient.customSignRequestParamsEC(params);
            NetworkClient.postCustomFixedParams(app.apiUrls.url_collection(), params, 2, PostsFragment.this);
        }
    }

    /**
     * 请求收藏的帖子数据
     */
    private void loadPosts(int page) {
        // The request type follows the page number. Page 1 (first load, refresh, retry) is type 0
        // and replaces the list, while page 2 and above is type 1 and appends; for example, the
        // first onLoadMore raises page to 2 and sends type 1.
        int type = 0;
        if (page > 1) {
            type = 1;
        }
        // Nothing is sent while the loading flag for this request type is set.
        if (!loadingFlags[type]) {
            HttpParams params = new HttpParams();
            params.put("page",page);
            params = NetworkClient.customSignRequestParamsEC(params);
            NetworkClient.getCustomFixedParams(app.apiUrls.url_my_collection_posts(),
                    params, type, PostsFragment.this);
        }
    }

    /**
     * 请求失败时统一处理：首次加载失败显示错误页，加载更多失败则回退页码
     */
    private void handleLoadError(int type) {
        // Only a first-page failure before any success switches to the error page; once data has
        // loaded, the old list stays visible. A failed load-more lowers page so the next pull asks
        // for the same page again: a failure on page 3 leaves page at 2. A failed removal (type 2)
        // changes nothing here.
        if (type == 0 && !loaded) {
            showStateError();
        } else if (type == 1) {
            page--;
        }
    }


    @Override
    protected boolean isManualPageTracking() {
        return true;
    }

    @Override
    public void doClickAction(int viewId) {
        super.doClickAction(viewId);
        switch (viewId) {
            case R.id.view_empty_tv_action: // 空视图点击对应去逛圈子
                // Asks the main screen, through a local broadcast, to switch to tab position 2,
                // then closes the host activity.
                Intent intent = new Intent("intent_action_main_tab_changed");
                intent.putExtra("tab_pos", 2);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                activity.finish();
                break;

            case R.id.view_neterror_tv_btn:
                // Retrying from the error page restarts at page 1, so the answer replaces the list
                // instead of appending to it.
                showStateLoading();
                page = 1;
                loadPosts(page);
                break;

            case R.id.dialog_prompt_btn_ok:
                DialogHelper.cancelDialog();
                // selectedPosition was stored by the long press that opened this dialog.
                cancelCollection(posts.get(selectedPosition).getId());
                break;

            case R.id.dialog_prompt_btn_cancel:
                DialogHelper.cancelDialog();
                break;
        }
    }

    @Override
    public void handleBaseJsonException(int type) {
        super.handleBaseJsonException(type);
        // Parse failures, network errors and 400 results all run the base handling first and then
        // this shared rollback.
        handleLoadError(type);
    }

    @Override
    public void handleJson(String json, int type, boolean isFromCache) {
        if (type == 0) {
            // Records that a first page has arrived, so later first-page failures keep the list
            // instead of showing the error page.
            loaded = true;
            PagedResult<ForumPost> result = JSONObject.parseObject(json, new TypeReference<PagedResult<ForumPost>>() {
            });

            // A first-page answer replaces the list rather than appending, so a refresh never
            // duplicates posts; a null list leaves the list empty.
            posts.clear();
            if (result.getList() != null) {
                posts.addAll(result.getList());
            }
            adapter.notifyDataSetChanged();

            if (stateView != null) {
                // An empty list shows the empty view only for a network answer; an empty cached
                // answer still shows the content view.
                if (!isFromCache && posts.isEmpty())
                    stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
                else
                    stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
            }
        } else if (type == 1) { //加载更多
            PagedResult<ForumPost> result = JSONObject.parseObject(json, new TypeReference<PagedResult<ForumPost>>() {
            });
            if (result.getList() != null && !result.getList().isEmpty()) {
                posts.addAll(result.getList());
                adapter.notifyDataSetChanged();
            } else {
                // An empty page means there is nothing more, so page is rolled back and the next
                // pull asks for that same page again.
                page--;
                showToast("已全部加载完毕");
            }
        } else if (type == 2) { //取消收藏
            // After a removal the list is reloaded from page 1, which replaces every loaded page
            // with a fresh first page.
            page = 1;
            loadPosts(page);
            showToast("取消收藏成功");
        }
    }

    @Override
    public void handleNetErr(Call call, Response response, Exception e, int type) {
        super.handleNetErr(call, response, e, type);
        handleLoadError(type);
    }

    @Override
    public void handleResult400(String message, int type) {
        super.handleResult400(message,type);
        handleLoadError(type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the one the item click uses to open a post; a RESULT_OK from that
        // screen reloads the first page.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            page = 1;
            loadPosts(page);
        }
    }

    @Override
    public void onAfter(String response, Exception e, int type) {
        super.onAfter(response, e, type);
        // Stops the spinner that matches the request type; type 2 has no spinner to stop here.
        if (type == 0) {
            refreshLayout.finishRefreshing();
        } else if (type == 1) {
            refreshLayout.finishLoadmore();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.common_refresh_layout;
    }

    @Override
    protected void initData() {
        posts = new ArrayList<>();
    }

    @Override
    protected void initTitleView() {
        titleView.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        ListView refreshLv = find(R.id.common_refresh_lv);
        refreshLayout = find(R.id.common_refresh_view);

        // stateView may be null; in that case no empty page is set up, and handleJson skips its
        // state changes too.
        if (stateView != null) {
            View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_empty_layout, null);
            stateView.setViewForState(emptyView, MultiStateView.VIEW_STATE_EMPTY);
            TextView hintTv = find(emptyView, R.id.view_empty_tv_hint);
            TextView actionTv = find(emptyView, R.id.view_empty_tv_action);
            hintTv.setText("你还没收藏过哦");
            actionTv.setVisibility(View.VISIBLE);
            actionTv.setText("去圈子逛逛 >>");
            actionTv.setOnClickListener(PostsFragment.this);
        }

        adapter = new MyPostsAdapter(activity, posts);
        refreshLv.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A pull-down always restarts at page 1.
                page = 1;
                loadPosts(page);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // page is raised first, so loadPosts sees a value above 1 and sends type 1.
                page++;
                loadPosts(page);
            }
        });

        refreshLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, APPWebActivity.class);
                // Opens the post's link in the web activity with request code 100, which
                // onActivityResult checks for.
                intent.putExtra("link",posts.get(position).getLink());
                intent.putExtra("title","");
                startActivityForResult(intent,100);
            }
        });

        refreshLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog's buttons report back through doClickAction. Returning true consumes
                // the long press, so no item click follows it.
                DialogHelper.showDialog(activity, "确定要取消收藏该帖子吗？", "确定", "取消", PostsFragment.this);
                selectedPosition = position;
                return true;
            }
        });

        // The first load uses page 1 (type 0); the loading state stays until handleJson or an
        // error callback replaces it.
        loadPosts(page);
        showStateLoading();
    }
}
