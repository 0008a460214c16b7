/*
 * Shows one circle's page: a RecyclerView with VirtualLayoutManager that stacks header, pinned
 * posts, a divider and the post list, one delegate adapter each. A pull-refresh sends three
 * requests: 0 for circle info, 1 for pinned posts and 2 for the first page of posts. All three are
 * served from cache first and then from the network; load-more uses request 3 without cache. Posts
 * are kept per sort mode ("all" or "new"), each with its own page counter and saved scroll
 * position. displayedPosts is refilled from whichever mode is current. postsSort remembers the
 * mode of the pending first-page request, so its reply lands in the right list, and onAfter
 * re-requests if the mode changed meanwhile.
 */
package com.ixvivel.babynurse.ui.circle;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Response;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.babynurse.BaseActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.circle.CircleHeaderAdapter;
import com.ixvivel.babynurse.circle.CirclePostsAdapter;
import com.ixvivel.babynurse.circle.DividerAdapter;
import com.ixvivel.babynurse.circle.StickTopAdapter;
import com.ixvivel.babynurse.model.PagedResult;
import com.ixvivel.babynurse.forum.ForumGroup;
import com.ixvivel.babynurse.forum.ForumPost;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.libs.utils.AnimUtils;
import com.ixvivel.libs.utils.DensityUtils;
import com.ixvivel.libs.utils.WindowUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CircleDetailActivity extends BaseActivity {

    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView postsRecycler;

    private VirtualLayoutManager layoutManager;

    private ForumGroup circle;//当前圈子

    /*-----Adapters------*/
    private DelegateAdapter delegateAdapter;
    /**
     * The order of this list is the order of the sections on screen. It is built in initParams and
     * handed to the DelegateAdapter in initData, so initParams must run first.
     */
    private List<DelegateAdapter.Adapter> adapters;
    private CircleHeaderAdapter headerAdapter;
    private CirclePostsAdapter postsAdapter;
    private StickTopAdapter topPostsAdapter;
    private DividerAdapter dividerAdapter;
    /*---帖子列表---*/
    private List<ForumPost> displayedPosts;//显示的帖子
    private List<ForumPost> allPosts;//全部帖子
    private List<ForumPost> newPosts;//最新帖子
    private List<ForumPost> topPosts;//置顶帖子

    //排序
    private String sortMode;//排序模式,"all"为全部帖子，"new"为最新帖子
    /** The sort mode of the last first-page request; its reply is stored under this mode. */
    private String postsSort;

    private RelativeLayout titleLayout;
    private PopupWindow sortPopup;
    private TextView allPostsTab;
    private TextView newPostsTab;
    private TextView titleText;

    /**
     * Both counters start at 1. They are incremented before a load-more request and decremented
     * again when it fails or returns no posts, so they name the last page that brought posts.
     */
    private int allPostsPage;
    private int newPostsPage;

    /**
     * Each mode's scroll position and pixel offset are saved when leaving that mode and restored
     * when returning to it.
     */
    private int allPostsScrollPos;//全部帖子的滚动位置
    private int allPostsScrollOffset;

    private int newPostsScrollPos;//最新帖子的滚动位置
    private int newPostsScrollOffset;

    @Override
    protected int getLayoutRes() {
        return R.layout.act_circle_detail_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes the window background drawable.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected boolean isNoTitle() {
        return true;
    }

    @Override
    protected void initParams() {
        sortMode = "all";
        allPostsPage = 1;
        newPostsPage = 1;

        // May be null when the extra is missing. The load methods and the publish button check for
        // that and then send nothing.
        circle = (ForumGroup) getIntent().getSerializableExtra("circle");

        allPosts = new ArrayList<>();
        newPosts = new ArrayList<>();
        displayedPosts = new ArrayList<>();
        topPosts = new ArrayList<>();

        adapters = new LinkedList<>();

        headerAdapter = new CircleHeaderAdapter(this, circle);
        adapters.add(headerAdapter);

        topPostsAdapter = new StickTopAdapter(this, topPosts);
        adapters.add(topPostsAdapter);

        dividerAdapter = new DividerAdapter(this);
        adapters.add(dividerAdapter);

        postsAdapter = new CirclePostsAdapter(this, displayedPosts);
        adapters.add(postsAdapter);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void doClickAction(int actionID) {
        super.doClickAction(actionID);
        switch (actionID) {
            case R.id.act_circle_detail_iv_back:
                finish();
                // Runs the exit animation right after finishing.
                AnimUtils.pushRightInAndOut(this);
                break;
            case R.id.act_circle_detail_tv_title:
                //排序菜单
                showSortMenu();
                break;
            case R.id.view_circle_detail_posts_sort_tv_all_posts:
                //全部帖子
                switchSort(100);
                if (sortPopup != null) {
                    sortPopup.dismiss();
                }
                break;
            case R.id.view_circle_detail_posts_sort_tv_new_posts:
                //最新帖子
                switchSort(101);
                if (sortPopup != null) {
                    sortPopup.dismiss();
                }
                break;
            case R.id.act_circle_detail_iv_publish_posts:
                //发表新帖子
                if (app.isLoggedIn) {
                    // Without a circle there is nowhere to publish.
                    if (circle != null) {
                        // The publish screen gets the circle's id.
                        ActivityNavigator.toPublishPosts(this, circle.getId());
                    }
                } else {
                    ActivityNavigator.toLogin(this, true);
                }
                break;
        }
    }

    @Override
    protected void initData() {
        refreshLayout = find(R.id.act_circle_detail_pull_refresh_layout);
        postsRecycler = find(R.id.act_circle_detail_rv_posts);

        layoutManager = new VirtualLayoutManager(this);

        postsRecycler.setLayoutManager(layoutManager);

        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        postsRecycler.setRecycledViewPool(pool);
        pool.setMaxRecycledViews(2, 10);

        delegateAdapter = new DelegateAdapter(layoutManager);
        // Adds the sections in the order they were put into adapters in initParams.
        delegateAdapter.addAdapters(adapters);

        postsRecycler.setAdapter(delegateAdapter);

        titleLayout = find(R.id.act_circle_detail_rl_title);
        titleText = find(R.id.act_circle_detail_tv_title);
        click(titleText);
        click(R.id.act_circle_detail_iv_back);
        click(R.id.act_circle_detail_iv_publish_posts);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                //下拉刷新
                if (sortMode.equals("all")) {
                    // A pull-refresh resets only the current mode's page to 1 and reloads all
                    // three parts of the page.
                    allPostsPage = 1;
                    reloadPosts(sortMode, allPostsPage);
                } else {
                    newPostsPage = 1;
                    reloadPosts(sortMode, newPostsPage);
                }

            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                //上拉加载
                if (sortMode.equals("all")) {
                    // The page is incremented before the request. For example, page 2 becomes 3;
                    // if page 3 fails or is empty, it goes back to 2.
                    allPostsPage++;
                    loadPosts(sortMode, allPostsPage);
                } else {
                    newPostsPage++;
                    loadPosts(sortMode, newPostsPage);
                }
            }
        });

        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first load goes through the refresh layout's own refresh, and so through
                // onRefresh like a manual pull.
                refreshLayout.startRefresh();
            }
        }, 500);
    }

    @Override
    public void handleBaseJsonException(int requestType) {
        super.handleBaseJsonException(requestType);
        // Undoes the page increment only when the failed request was a load-more.
        revertPage(requestType);
    }

    @Override
    public void handleJson(String json, int requestType, boolean fromCache) {
        if (requestType == 0) {
            //圈子信息
            ForumGroup info = JSONObject.parseObject(json, ForumGroup.class);
            // A null reply keeps the circle and the header as they were.
            if (info != null) {
                circle = info;
                headerAdapter.setData(circle);
            }
        } else if (requestType == 1) {
            //置顶帖子
            PagedResult<ForumPost> topPostData = JSONObject.parseObject(json, new TypeReference<PagedResult<ForumPost>>() {
            });

            // A null list keeps the pinned posts already shown, whereas the post list below is
            // cleared.
            if (topPostData.getList() != null) {
                topPosts.clear();
                topPosts.addAll(topPostData.getList());
                topPostsAdapter.notifyDataSetChanged();
            }
        } else if (requestType == 2) {
            //帖子列表
            PagedResult<ForumPost> postData = JSONObject.parseObject(json, new TypeReference<PagedResult<ForumPost>>() {
            });
            // The reply is stored under the mode it was requested for, and shown only while that
            // mode is current.
            if (postsSort.equals("all")) {
                // The stored list is rebuilt even when it is not shown, so switching back to this
                // mode later shows it without a request.
                allPosts.clear();
                if (postData.getList() != null) {
                    allPosts.addAll(postData.getList());
                }
                if (sortMode.equals("all")) {
                    updatePosts(allPosts, true);
                }
            } else {
                newPosts.clear();
                if (postData.getList() != null) {
                    newPosts.addAll(postData.getList());
                }
                if (sortMode.equals("new")) {
                    updatePosts(newPosts, true);
                }
            }
        } else if (requestType == 3) {
            //加载更多
            PagedResult<ForumPost> postData = JSONObject.parseObject(json, new TypeReference<PagedResult<ForumPost>>() {
            });
            // An empty or missing page ends paging: it shows a toast and undoes the increment, so
            // the next pull asks for the same page again.
            if (postData.getList() != null && !postData.getList().isEmpty()) {
                if (sortMode.equals("all")) {
                    allPosts.addAll(postData.getList());
                } else {
                    newPosts.addAll(postData.getList());
                }
                // Appends only the new page, since displayedPosts already holds the earlier ones.
                updatePosts(postData.getList(), false);
            } else {
                showToast("已全部加载完毕");
                if (sortMode.equals("all")) {
                    allPostsPage--;
                } else {
                    newPostsPage--;
                }
            }
        }
    }

    /**
     * 更新帖子列表
     *
     * @param posts    新的帖子
     * @param isSwitch 是否替换当前列表，否则追加到列表末尾（加载更多）
     */
    private void updatePosts(List<ForumPost> posts, boolean isSwitch) {
        // Replacing is used for first pages and mode switches; appending is used for load-more.
        if (isSwitch) {
            displayedPosts.clear();
            displayedPosts.addAll(posts);
            postsAdapter.notifyDataSetChanged();
        } else {
            displayedPosts.addAll(posts);
            postsAdapter.notifyDataSetChanged();
        }

        // When there are posts, the divider is 22dp high in light gray; with no posts it has zero
        // height, so no gap shows above an empty list.
        if (displayedPosts.size() > 0) {
            dividerAdapter.setHeightAndColor((int) DensityUtils.dip2px(this, 22), R.color.color_gray_ebebeb);
            dividerAdapter.notifyDataSetChanged();
        } else {
            dividerAdapter.setHeightAndColor(0, 0);
            dividerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 切换排序类型
     *
     * @param actionId 全部帖子：100，最新帖子：101
     */
    private void switchSort(int actionId) {
        // allPostsTab and newPostsTab exist only after showSortMenu has built the popup. This
        // method is reached only from clicks inside that popup.
        if (actionId == 100) {
            //全部帖子
            allPostsTab.setTextColor(ContextCompat.getColor(this, R.color.colorTitle));
            newPostsTab.setTextColor(ContextCompat.getColor(this, R.color.color_gray_text_666666));
            titleText.setText(allPostsTab.getText().toString());
            // Picking the mode already shown only recolors the tabs and the title; nothing is
            // saved, loaded or scrolled.
            if (sortMode.equals("new")) {
                //不是当前的排序类型则更新并加载
                sortMode = "all";

                // The leaving mode's position is saved before displayedPosts is replaced. If no
                // holder is found for that position, the previous offset is kept.
                newPostsScrollPos = layoutManager.findFirstVisibleItemPosition();
                RecyclerView.ViewHolder holder = postsRecycler.findViewHolderForAdapterPosition(newPostsScrollPos);
                if (holder != null) {
                    View view = holder.itemView;
                    if (view != null) {
                        newPostsScrollOffset = view.getTop();
                    }
                }

                // An empty list for the new mode starts a full refresh. Otherwise the kept list is
                // shown at once, without a request.
                if (allPosts.isEmpty()) {
                    //列表为0,则加载，不为0不需要加载
                    allPostsPage = 1;
                    refreshLayout.startRefresh();
                } else {
                    displayedPosts.clear();
                    displayedPosts.addAll(allPosts);
                    postsAdapter.notifyDataSetChanged();
                }
                // Posted so the scroll runs after the adapter change has been laid out.
                postsRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.scrollToPositionWithOffset(allPostsScrollPos, allPostsScrollOffset);
                    }
                });
            }
        } else {
            //最新帖子
            allPostsTab.setTextColor(ContextCompat.getColor(this, R.color.color_gray_text_666666));
            newPostsTab.setTextColor(ContextCompat.getColor(this, R.color.colorTitle));
            titleText.setText(newPostsTab.getText().toString());
            if (sortMode.equals("all")) {
                // The position is saved while the "all" list is still displayed, before sortMode
                // changes.
                allPostsScrollPos = layoutManager.findFirstVisibleItemPosition();
                RecyclerView.ViewHolder holder = postsRecycler.findViewHolderForAdapterPosition(allPostsScrollPos);
                if (holder != null) {
                    View view = holder.itemView;
                    if (view != null) {
                        allPostsScrollOffset = view.getTop();
                    }
                }

                sortMode = "new";
                // As in the other branch: an empty list starts a full refresh, otherwise the kept
                // list is shown.
                if (newPosts.isEmpty()) {
                    //列表为0,则加载，不为0不需要加载
                    newPostsPage = 1;
                    refreshLayout.startRefresh();
                } else {
                    displayedPosts.clear();
                    displayedPosts.addAll(newPosts);
                    postsAdapter.notifyDataSetChanged();
                }

                postsRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.scrollToPositionWithOffset(newPostsScrollPos, newPostsScrollOffset);
                    }
                });
            }
        }
    }

    @Override
    public void handleNetErr(Call call, Response response, Exception e,
                             int requestType) {
        super.handleNetErr(call, response, e, requestType);
        revertPage(requestType);
    }

    @Override
    public void handleResult400(String msg, int requestType) {
        super.handleResult400(msg, requestType);
        revertPage(requestType);
    }

    @Override
    public void onAfter(String httpResponse, Exception e, int requestType) {
        super.onAfter(httpResponse, e, requestType);
        if (requestType == 0 || requestType == 1 || requestType == 2) {
            // A mode switched to while the other mode's first page was loading gets its own now.
            if (requestType == 2 && !sortMode.equals(postsSort)) {
                loadPosts(sortMode, 1);
            }
            // The refresh indicator stops only when none of the requests 0, 1 and 2 is still
            // loading, so it covers the slowest of the three.
            if (!loadingFlags[0] && !loadingFlags[1] && !loadingFlags[2]) {
                refreshLayout.finishRefreshing();
            }
        } else if (requestType == 3) {
            // Load-more finishes on its own, whatever the first-page requests are doing.
            refreshLayout.finishLoadmore();
        }
    }

    /**
     * 失败恢复当前page
     *
     * @param requestType 请求类型
     */
    private void revertPage(int requestType) {
        // Only load-more moves a page counter forward, so only it is undone. A failed first page
        // stays at page 1.
        if (requestType == 3) {
            if (sortMode.equals("all")) {
                allPostsPage--;
            } else {
                newPostsPage--;
            }
        }
    }

    /**
     * 刷新帖子
     *
     * @param sortType 排序类型
     * @param page     页码
     */
    private void reloadPosts(String sortType, int page) {
        // Without a circle no request is sent, so no onAfter would end the refresh.
        if (circle == null) {
            refreshLayout.finishRefreshing();
        }
        //圈子详情
        loadCircleInfo();
        //置顶帖子
        loadStickTop();
        //加载帖子列表
        loadPosts(sortType, page);
    }

    /**
     * 加载帖子
     */
    private void loadPosts(String sortType, int page) {
        int requestType;
        // Page 1 uses request 2, which is cached and replaces the list; any later page uses
        // request 3, which is uncached and appends. onLoadMore increments from at least 1, so it
        // always sends request 3.
        if (page > 1) {
            requestType = 3;
        } else {
            requestType = 2;
        }
        // The flag for this request type prevents a second request of the same type while one is
        // pending.
        if (!loadingFlags[requestType]) {
            HttpParams params = new HttpParams();
            params.put("sort", sortType);
            params.put("page", page);
            if (circle != null) {
                params.put("type_id", circle.getId());
                params = NetworkClient.customSignRequestParamsEC(params);
                if (requestType == 2) {
                    //加载且非加载更多
                    postsSort = sortType;
                    NetworkClient.getCustomFixedParams(app.apiUrls.url_circle_posts(), params, requestType,
                            CacheMode.FIRST_CACHE_THEN_REQUEST, "get_circle_posts_" + circle.getId() + "_" + sortType, this);
                } else {
                    //加载更多
                    NetworkClient.getCustomFixedParams(app.apiUrls.url_circle_posts(), params, requestType, this);
                }
            }
        }
    }

    /**
     * 获取详情
     */
    private void loadCircleInfo() {
        if (!loadingFlags[0]) {
            HttpParams params = new HttpParams();
            if (circle != null) {
                params.put("type_id", circle.getId());
                params = NetworkClient.customSignRequestParamsEC(params);
                NetworkClient.getCustomFixedParams(app.apiUrls.url_circle_info(), params, 0,
                        CacheMode.FIRST_CACHE_THEN_REQUEST, "get_circle_info_" + circle.getId(), this);
            }
        }
    }

    /**
     * 加载置顶帖子
     */
    private void loadStickTop() {
        if (!loadingFlags[1]) {
            HttpParams params = new HttpParams();
            if (circle != null) {
                params.put("type_id", circle.getId());
                params = NetworkClient.customSignRequestParamsEC(params);
                NetworkClient.getCustomFixedParams(app.apiUrls.url_circle_stick_top(), params, 1,
                        CacheMode.FIRST_CACHE_THEN_REQUEST, "get_circle_stick_top_" + circle.getId(), this);
            }
        }
    }

    /**
     * 帖子排序菜单
     */
    private void showSortMenu() {
        // The popup and its two tabs are built once, on first use, and reused afterwards.
        if (sortPopup == null) {
            View sortMenu = LayoutInflater.from(this).inflate(R.layout.view_circle_detail_posts_sort_layout, null);
            allPostsTab = find(sortMenu, R.id.view_circle_detail_posts_sort_tv_all_posts);
            allPostsTab.setOnClickListener(this);
            newPostsTab = find(sortMenu, R.id.view_circle_detail_posts_sort_tv_new_posts);
            newPostsTab.setOnClickListener(this);

            sortPopup = new PopupWindow(sortMenu, ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.x100));
            sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    WindowUtils.setBackgroundAlpha(1.0f, CircleDetailActivity.this);
                }
            });
            sortPopup.setFocusable(true);
            sortPopup.setOutsideTouchable(true);
            // An empty background drawable, together with outside-touchable, lets a touch outside
            // the popup dismiss it.
            sortPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        sortPopup.showAsDropDown(titleLayout);
        // Dims the screen while the popup is open; the dismiss listener restores full alpha.
        WindowUtils.setBackgroundAlpha(0.5f, this);
    }
}
