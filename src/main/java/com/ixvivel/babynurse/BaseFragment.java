/*
 * Base class for screens built as support fragments: on view creation it wraps the subclass layout
 * in a shared frame holding a MultiStateView and an optional title stub, then calls initData,
 * initTitleView and initView in that order. Clicks on every registered view pass through onClick
 * to doClickAction. Toasts, state pages and a lazily built progress dialog are shown on request.
 * As a ResponseCallback it hands success bodies to HttpResultHelper, and loadingFlags marks which
 * request codes are in flight between onBefore and onAfter. Page analytics through MobclickAgent
 * follow resume, pause and hidden changes, or setUserVisibleHint when isManualPageTracking returns
 * true.
 */
package com.ixvivel.babynurse;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.ixvivel.babynurse.base.BaseView;
import com.ixvivel.babynurse.base.HttpResultHelper;
import com.ixvivel.babynurse.views.BNProgressDialog;
import com.ixvivel.babynurse.views.TitleView;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.http.callback.ResponseCallback;
import com.ixvivel.jkyimage.loader.ImageLoader;
import com.ixvivel.libs.utils.Preferences;
import com.ixvivel.libs.utils.ToastUtils;
import com.ixvivel.libs.views.MultiStateView;
import com.ixvivel.libs.views.supertoast.SuperToast;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, ResponseCallback, BaseView {
    protected Activity activity;
    protected ViewGroup contentContainer;

    protected ImageLoader imageLoader;
    /**
     * Indexed by reqCode in onBefore and onAfter, so request codes must lie in 0 to 9; a code of
     * 10 or a negative code throws ArrayIndexOutOfBoundsException.
     */
    protected boolean[] loadingFlags = new boolean[]{false, false, false, false, false, false, false, false, false, false};     //加载数据标志，false为完成加载，true为正在加载
    protected MultiStateView stateView;
    protected TitleView titleView;
    protected View rootView;
    /**
     * Set in onCreateView from the host activity's application, and the toast helpers pass it as
     * their context, so they need the view to have been created first.
     */
    public BNApplication app;

    private BNProgressDialog progressDialog;
    protected Preferences preferences = null;
    protected abstract void initView();

    protected abstract void initTitleView();
    protected abstract void initData();
    protected abstract int getLayoutResId();

    /**
     * Set in onCreate and never cleared; setUserVisibleHint reads it so that a false hint arriving
     * before onCreate does not call trackPageEnd.
     */
    private boolean created = false;

    /**
     * Returning true moves page start tracking out of onResume and onHiddenChanged and into
     * setUserVisibleHint.
     */
    protected boolean isManualPageTracking() {
        return false;
    }

    /**
     * The page name is the subclass's simple class name, so each subclass is reported under its
     * own name and start and end calls pair on that name.
     */
    protected void trackPageStart() {
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    protected void trackPageEnd() {
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    protected boolean isTitleHidden() {
        return false;
    }

    @Override
    public void click(int id) {
        // Looks the id up inside contentContainer only, so it needs onCreateView to have run with
        // a non-zero layout id, and it throws NullPointerException when the id is absent.
        contentContainer.findViewById(id).setOnClickListener(this);
    }

    @Override
    public void click(View v) {
        v.setOnClickListener(this);
    }

    @Override
    public void click(View v, int id) {
        v.findViewById(id).setOnClickListener(this);
    }

    @Override
    public <T extends View> T find(int id) {
        // Searches only inside contentContainer, so it needs a non-zero layout id. T is
        // unchecked, so a wrong T fails with ClassCastException at the caller.
        return contentContainer.findViewById(id);
    }

    @Override
    public <T extends View> T find(View v, int id) {
        return v.findViewById(id);
    }

    @Override
    public boolean disableListener() {
        // True before onAttach, while the host is finishing, or after the fragment is detached.
        return activity == null || activity.isFinishing() || isDetached();
    }

    @Override
    public void onClick(View view) {
        // Every view registered through a click method ends up here, so subclasses branch on the
        // view id in doClickAction.
        doClickAction(view.getId());
    }

    @Override
    public void doClickAction(int id) {
    }

    @Override
    public void showToast(String content) {
        ToastUtils.showToastShort(app, content);
    }

    @Override
    public void showToast(int content) {
        ToastUtils.showToastShort(app, content);
    }

    @Override
    public void showToastIcon(String content) {
        ToastUtils.showToastIconShort(app, content, SuperToast.IconPosition.TOP, R.drawable.toast_icon_dark_info);
    }

    @Override
    public void showStateLoading() {
        if (stateView != null) {
            stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        }
    }

    @Override
    public void showStateHint(String hint) {
        if (stateView != null) {
            // Unlike the activity version, a null or empty hint is not filtered out and still
            // switches to the empty page.
            stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
            ((TextView) stateView.getView(MultiStateView.VIEW_STATE_EMPTY)).setText(hint);
        }
    }

    @Override
    public void showStateError() {
        if (stateView != null) {
            stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
            // Registers the retry button each time the error page is shown, so a tap on it reaches
            // doClickAction with R.id.view_neterror_tv_btn.
            click(stateView.getView(MultiStateView.VIEW_STATE_ERROR), R.id.view_neterror_tv_btn);
        }
    }

    @Override
    public void showStateContentView() {
        if (stateView != null) {
            stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
        }
    }

    @Override
    public void showStateEmpty() {

        if (stateView != null) {
            stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
            ((TextView) stateView.getView(MultiStateView.VIEW_STATE_EMPTY)).setText("Σ( ° △ °|||)\n暂无数据");
        }
    }

    @Override
    public void showLoading() {
        // Does nothing before onAttach; the dialog is built once, reused on later calls, and not
        // shown while the host activity is finishing.
        if (activity != null) {
            if (progressDialog == null) {
                progressDialog = new BNProgressDialog(activity);
            }
            if (!activity.isFinishing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the context is not an Activity; the stored reference feeds
        // preferences, app and the progress dialog.
        this.activity = (Activity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = Preferences.make(activity);

        app = (BNApplication) activity.getApplication();
        imageLoader = app.imageLoader;

        // initData runs before any view is inflated, so it cannot use find, click or the state
        // views.
        initData();

        // With a zero layout id no base frame is built, so stateView, contentContainer and
        // titleView stay unset and the method returns whatever rootView holds after initView,
        // which is null unless initView assigns it.
        if (getLayoutResId() != 0) {
            rootView = inflater.inflate(R.layout.act_base_layout, container, false);
            stateView = rootView.findViewById(R.id.base_multiStateView);
            contentContainer = (ViewGroup) stateView.getView(MultiStateView.VIEW_STATE_CONTENT);      //childview的container  直接在这个地方取到了
            inflater.inflate(getLayoutResId(), contentContainer);   //增加childview
            if (!isTitleHidden()) {
                // Each new view has its own title stub, so the title is inflated again whenever the
                // view is created again, as when the fragment comes back from the back stack.
                titleView = (TitleView) ((ViewStub) find(rootView, R.id.base_title_layout)).inflate();
                titleView.setClick(this);
                initTitleView();
            }
        }
        // initView runs last, after the content and title exist, so it can use find and click on
        // the inflated layout.
        initView();
        return rootView;
    }

    @Override
    public void handleResult400(String t, int msgId) {
        ToastUtils.showToastLong(app, t);
    }

    @Override
    public void handleJson(String json, int msgId, boolean isCache) {
    }

    @Override
    public void handleNetErr(Call call, Response response, Exception e, int msgId) {
        HttpResultHelper.error(activity, response, e);
    }

    @Override
    public void handleBaseJsonException(int msgId) {
        showToastIcon("网络错误，请稍后重试");
    }

    @Override
    public void upProgress(long total, long current, float progress, long speed, int msgId) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isManualPageTracking()) {
            trackPageStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs in both tracking modes, unlike the start call in onResume.
        trackPageEnd();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // In automatic mode, hiding the fragment through a transaction ends the page and showing
        // it starts it again, because those changes do not pass through onResume or onPause.
        if (!isManualPageTracking()) {
            if (hidden) {
                trackPageEnd();
            } else {
                trackPageStart();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isManualPageTracking()) {
            if (isVisibleToUser) {
                trackPageStart();
            } else if (created) {
                trackPageEnd();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks NetworkClient to cancel requests tagged with this fragment, then closes any dialog
        // still showing.
        NetworkClient.getInstance().cancelTag(this);
        dismissLoading();
    }

    @Override
    public void onCacheSuccess(String t, Call call, int reqCode) {
        // Cached bodies go to HttpResultHelper with true and network bodies in onSuccess with
        // false, so the two sources can be told apart.
        HttpResultHelper.success(t, reqCode, this, true);
    }

    @Override
    public void onCacheError(Call call, Exception e, int reqCode) {
    }

    @Override
    public void onBefore(com.lzy.okgo.request.BaseRequest request, int reqCode) {
        loadingFlags[reqCode] = true;
    }

    @Override
    public void onAfter(String t, Exception e, int reqCode) {
        // Runs after every request whatever its outcome, so the progress dialog is closed and the
        // code's flag cleared on success and failure alike.
        dismissLoading();
        loadingFlags[reqCode] = false;
    }

    @Override
    public void onSuccess(String t, int reqCode) {
        HttpResultHelper.success(t, reqCode, this, false);
    }

}
