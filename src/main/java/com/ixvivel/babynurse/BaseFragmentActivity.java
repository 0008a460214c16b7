/*
 * Base class for activities: onCreate registers a local broadcast receiver that finishes the
 * screen on the action jky_finishall, builds the shared frame with a MultiStateView and optional
 * title, and calls initData, initTitleView and initView in that order. Touches are inspected
 * before dispatch so that a tap outside the focused EditText hides the soft keyboard. Clicks,
 * toasts, state pages, a lazily built progress dialog and the ResponseCallback hooks behave as in
 * the fragment base class, with loadingFlags marking in-flight request codes. Analytics are
 * reported per activity in onResume and onPause, and onDestroy unregisters the receiver, cancels
 * tagged requests and closes the dialog.
 */
package com.ixvivel.babynurse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.ixvivel.babynurse.base.BaseView;
import com.ixvivel.babynurse.base.HttpResultHelper;
import com.ixvivel.babynurse.utils.StatusBarTintManager;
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

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener, ResponseCallback, BaseView {
    public BNApplication app;
    protected MultiStateView stateView;
    protected TitleView titleView;
    protected View rootView;
    protected ViewGroup contentContainer;
    protected ImageLoader imageLoader;
    /**
     * Indexed by reqCode in onBefore and onAfter, so request codes must lie in 0 to 9 or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    protected boolean[] loadingFlags = new boolean[]{false, false, false, false, false, false, false, false, false, false};     //加载数据标志，false为完成加载，true为正在加载
    private BNProgressDialog progressDialog;
    protected Preferences preferences = null;
    /**
     * Registered in onCreate and unregistered in onDestroy; each matching broadcast is passed on
     * to the overridable onFinishAllReceived.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onFinishAllReceived(intent);
        }
    };

    protected abstract void initView();

    protected abstract void initTitleView();

    protected abstract void initData();

    protected abstract int getLayoutResId();

    /**
     * Returning true leaves the title stub uninflated, so titleView stays null and initTitleView
     * is not called.
     */
    protected boolean isTitleHidden() {
        return false;
    }

    protected void onFinishAllReceived(Intent intent) {
        // 收到结束全部页面的广播时关闭当前页面
        finish();
    }

    protected void hideSoftInput(IBinder token) {
        // A detached view returns a null token, which is skipped; HIDE_NOT_ALWAYS leaves the
        // keyboard up if it was shown with SHOW_FORCED.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void hideKeyboardOnTouch(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so moves and lifts never hide the keyboard, and the test
        // uses the focused view rather than the view under the finger.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isTouchOutsideEditText(view, ev)) {
                hideSoftInput(view.getWindowToken());
            }
        }
    }

    protected boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // No focus, or focus on a view that is not an EditText, returns false, so nothing is
        // hidden.
        if (v != null && v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // Bounds are strict: for an EditText at (100, 200) sized 300 by 80, a touch at (150,
            // 250) is inside and gives false, while one at x = 100 or y = 280 lies on the edge and
            // counts as outside.
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before child views get the event, so the keyboard is hidden even when a button or
        // list consumes the touch.
        hideKeyboardOnTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 将状态栏颜色设为标题栏颜色
     */
    protected void setStatusBarColor() {
        // 设置透明状态栏,这样才能让 ContentView 向上
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Paints the status bar area with colorTitle so it matches the title bar; onCreate calls
        // this only on KitKat and later.
        StatusBarTintManager tintManager = new StatusBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(ContextCompat.getColor(this, R.color.colorTitle));
    }

    @Override
    public void click(int id) {
        // Searches the whole window, unlike the fragment version which searches only its content
        // container, and throws NullPointerException if the id is not present.
        findViewById(id).setOnClickListener(this);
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
        return findViewById(id);
    }

    @Override
    public <T extends View> T find(View v, int id) {
        return v.findViewById(id);
    }

    @Override
    public boolean disableListener() {
        return isFinishing();
    }

    @Override
    public void onClick(View view) {
        doClickAction(view.getId());
    }

    /*
     * 子类重新该方法后,需要调用super
     */
    @Override
    public void doClickAction(int id) {
        if (id == R.id.title_iv_left) {
            // The title's left icon closes the screen; its clicks arrive here because titleView is
            // given this activity as its click target in onCreate.
            finish();
        }
    }

    @Override
    public void showToast(String content) {
        ToastUtils.showToastShort(getApplicationContext(), content);
    }

    @Override
    public void showToast(int content) {
        ToastUtils.showToastShort(getApplicationContext(), content);
    }

    @Override
    public void showToastIcon(String content) {
        ToastUtils.showToastIconShort(getApplicationContext(), content, SuperToast.IconPosition.TOP, R.drawable.toast_icon_dark_info);
    }

    @Override
    public void showStateLoading() {
        if (stateView != null) {
            stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        }
    }

    @Override
    public void showStateHint(String hint) {
        // A null or empty hint is ignored and the current state page stays as it is.
        if (stateView != null && !TextUtils.isEmpty(hint)) {
            stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
            ((TextView) stateView.getView(MultiStateView.VIEW_STATE_EMPTY)).setText(hint);
        }
    }

    @Override
    public void showStateError() {
        if (stateView != null) {
            stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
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
        // Built once and reused on later calls; nothing is shown once the activity is finishing.
        if (progressDialog == null) {
            progressDialog = new BNProgressDialog(this);
        }
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    public void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every live subclass instance listens on the same action, so one local broadcast of
        // jky_finishall finishes them all.
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(finishReceiver, new IntentFilter("jky_finishall"));
        preferences = Preferences.make(this);

        app = (BNApplication) getApplication();
        imageLoader = app.imageLoader;

        // initData runs before setContentView, so find and the state views are not yet usable
        // inside it.
        initData();

        // A zero layout id skips setContentView entirely, so the content has to come from the
        // subclass and stateView, contentContainer and titleView remain null.
        if (getLayoutResId() != 0) {
            setContentView(R.layout.act_base_layout);
            rootView = find(R.id.base_layout);
            stateView = find(R.id.base_multiStateView);
            contentContainer = (ViewGroup) stateView.getView(MultiStateView.VIEW_STATE_CONTENT);
            getLayoutInflater().inflate(getLayoutResId(), contentContainer);
            if (!isTitleHidden()) {
                // Inflation is skipped if titleView was already assigned, for instance in
                // initData, because a ViewStub can be inflated only once; initTitleView runs
                // either way.
                if (titleView == null) {
                    titleView = (TitleView) ((ViewStub) find(R.id.base_title_layout)).inflate();
                    titleView.setClick(this);
                }
                initTitleView();
            }
        }
        initView();
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so older versions keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarColor();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An exception while unregistering is swallowed so that onDestroy still cancels requests
        // and closes the dialog.
        try {
            LocalBroadcastManager
                    .getInstance(this)
                    .unregisterReceiver(finishReceiver);
        } catch (Exception e) {
        }
        NetworkClient.getInstance().cancelTag(this);
        dismissLoading();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session-level analytics for the activity; unlike the fragment base class, no page name
        // is sent here.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void handleJson(String json, int msgId, boolean isCache) {
    }

    @Override
    public void handleNetErr(Call call, Response response, Exception e, int msgId) {
        // The activity itself is passed as the context for error handling.
        HttpResultHelper.error(this, response, e);
    }

    @Override
    public void handleResult400(String t, int msgId) {
        ToastUtils.showToastLong(this, t);
    }

    @Override
    public void handleBaseJsonException(int msgId) {
        showToastIcon("网络错误，请稍后重试");
    }

    @Override
    public void upProgress(long total, long current, float progress, long speed, int msgId) {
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
        // Runs after every request whatever its outcome, closing the progress dialog and clearing
        // the code's flag.
        dismissLoading();
        loadingFlags[reqCode] = false;
    }

    @Override
    public void onSuccess(String t, int reqCode) {
        HttpResultHelper.success(t, reqCode, this, false);
    }
}
