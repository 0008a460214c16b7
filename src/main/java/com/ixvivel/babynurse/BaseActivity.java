/*
 * Base screen for the app's activities, built on a template flow in onCreate: receiver
 * registration, preferences and application lookup, then initParams, then (when getLayoutRes is
 * non-zero) the subclass layout placed inside a multi-state container with an optional title bar
 * and initViews, then initData and status-bar tinting. The showState methods switch that container
 * between loading, error, empty and content views. As the network ResponseCallback it marks
 * requests in flight by request code, hides the loading dialog when each one ends, and passes
 * results and errors to HttpResultHelper. On destroy it unregisters the finish-all receiver,
 * cancels requests tagged with the activity and closes the dialog.
 */
package com.ixvivel.babynurse;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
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

import okhttp3.Call;
import okhttp3.Response;

import com.lzy.okgo.request.BaseRequest;
import com.ixvivel.babynurse.base.BaseView;
import com.ixvivel.babynurse.base.HttpResultHelper;
import com.ixvivel.babynurse.utils.StatusBarTintManager;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.http.callback.ResponseCallback;
import com.ixvivel.babynurse.views.BNProgressDialog;
import com.ixvivel.babynurse.views.TitleView;
import com.ixvivel.libs.utils.Preferences;
import com.ixvivel.libs.utils.ToastUtils;
import com.ixvivel.libs.views.MultiStateView;
import com.ixvivel.libs.views.supertoast.SuperToast;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity implements View.OnClickListener, ResponseCallback, BaseView {
    public BNApplication app;
    protected View baseLayout;
    protected MultiStateView stateView;
    private BNProgressDialog progressDialog;
    protected com.ixvivel.jkyimage.loader.ImageLoader imageLoader;
    // in-flight flags, indexed by request code
    protected boolean[] loadingFlags = new boolean[]{false, false, false, false, false, false, false, false, false, false};
    protected Preferences preferences = null;
    protected TitleView titleView;
    protected ViewGroup bodyContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any local broadcast with the finish-all action reaches every live subclass instance;
        // onDestroy removes the registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.finishReceiver, new IntentFilter("jky_finishall"));
        this.preferences = Preferences.make(this);
        this.app = (BNApplication) getApplication();
        this.imageLoader = this.app.imageLoader;
        // initParams runs before any layout exists, so subclass code here must not look up views.
        initParams();
        // With a layout resource of 0 no content view is set, stateView, bodyContainer and
        // titleView stay null, and initViews is skipped, but initData below still runs.
        if (getLayoutRes() != 0) {
            setContentView(R.layout.act_base_layout);
            this.baseLayout = find(R.id.base_layout);
            this.stateView = find(R.id.base_multiStateView);
            this.bodyContainer = (ViewGroup) this.stateView.getView(MultiStateView.VIEW_STATE_CONTENT);
            // The subclass layout becomes a child of the content-state view, so switching the
            // state view to loading, error or empty hides it.
            getLayoutInflater().inflate(getLayoutRes(), this.bodyContainer);
            if (!isNoTitle()) {
                // The title stub is inflated once; clicks on the title view are delivered to this
                // activity's onClick.
                if (this.titleView == null) {
                    this.titleView = (TitleView) ((ViewStub) find(R.id.base_title_layout)).inflate();
                    this.titleView.setClick(this);
                }
            }
            initViews();
        }
        initData();
        // The translucent status flag and tint manager are used only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            applyStatusBarTint();
        }
    }

    protected void applyStatusBarTint() {
        // The translucent flag lets content draw under the status bar; the tint manager then
        // paints the colorTitle color behind it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        StatusBarTintManager tintManager = new StatusBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(ContextCompat.getColor(this, R.color.colorTitle));
    }

    protected abstract void initParams();

    protected boolean isNoTitle() {
        return false;
    }

    protected abstract int getLayoutRes();

    protected abstract void initData();

    protected abstract void initViews();

    // closes this activity when the finish-all broadcast arrives
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            BaseActivity.this.onFinishBroadcast(intent);
        }
    };

    /**
     * Subclasses can override this to react to the finish-all broadcast; the isFinishing check
     * avoids calling finish twice.
     */
    protected void onFinishBroadcast(Intent intent) {
        if (!isFinishing()) {
            finish();
        }
    }

    protected void hideSoftKeyboard(IBinder token) {
        if (token != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void hideKeyboardOnTouch(MotionEvent ev) {
        // Checking only ACTION_DOWN means a single gesture hides the keyboard at most once.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isTouchOutsideEdit(view, ev)) {
                hideSoftKeyboard(view.getWindowToken());
            }
        }
    }

    /**
     * Only an EditText with focus counts. Example: an edit at window position (100, 200) sized 300
     * by 50 spans x 100 to 400 and y 200 to 250; a tap at (50, 220) has x not above 100, so it is
     * outside.
     */
    protected boolean isTouchOutsideEdit(View view, MotionEvent ev) {
        if (view == null || !(view instanceof EditText)) {
            return false;
        }
        int[] location = new int[]{0, 0};
        view.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        // Points exactly on an edge count as outside, because the comparisons are inclusive.
        if (ev.getX() <= left || ev.getX() >= right || ev.getY() <= top || ev.getY() >= bottom) {
            return true;
        }
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The keyboard check runs before normal dispatch and never consumes the event; the result
        // of the super call is returned unchanged.
        hideKeyboardOnTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Exceptions from unregistering are swallowed so the rest of the teardown still runs.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.finishReceiver);
        } catch (Exception e) {
        }
        // Cancels requests that NetworkClient holds under this activity as tag, so their callbacks
        // do not arrive after destroy.
        NetworkClient.getInstance().cancelTag(this);
        dismissLoading();
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    public void doClickAction(int id) {
        // Only the title's left icon is handled here; subclasses extend this by overriding and
        // calling super.
        if (id == R.id.title_iv_left) {
            finish();
        }
    }

    public void onClick(View v) {
        doClickAction(v.getId());
    }

    public void click(int viewId) {
        findViewById(viewId).setOnClickListener(this);
    }

    public void click(View view) {
        view.setOnClickListener(this);
    }

    public void click(View layoutView, int viewId) {
        layoutView.findViewById(viewId).setOnClickListener(this);
    }

    public <T extends View> T find(int viewId) {
        return findViewById(viewId);
    }

    public <T extends View> T find(View view, int viewId) {
        return view.findViewById(viewId);
    }

    public void showToast(String msg) {
        ToastUtils.showToastShort(getApplicationContext(), msg);
    }

    public void finish() {
        super.finish();
    }

    public void showToast(int res) {
        ToastUtils.showToastShort(getApplicationContext(), res);
    }

    public void showToastIcon(String msg) {
        ToastUtils.showToastIconShort(getApplicationContext(), msg, SuperToast.IconPosition.TOP, R.drawable.toast_icon_dark_info);
    }

    public void showStateLoading() {
        // Each showState method does nothing when stateView is null, which is the case for a
        // layout resource of 0.
        if (this.stateView != null) {
            this.stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        }
    }

    public void showStateError() {
        if (this.stateView != null) {
            this.stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
            // Clicks on the error view's retry button are routed to doClickAction with
            // R.id.view_neterror_tv_btn.
            click(this.stateView.getView(MultiStateView.VIEW_STATE_ERROR), R.id.view_neterror_tv_btn);
        }
    }

    public void showStateHint(String msg) {
        // A null or empty message leaves the current state unchanged.
        if (this.stateView != null && !TextUtils.isEmpty(msg)) {
            this.stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
            ((TextView) this.stateView.getView(MultiStateView.VIEW_STATE_EMPTY)).setText(msg);
            click(this.stateView.getView(MultiStateView.VIEW_STATE_EMPTY));
        }
    }

    public void showStateEmpty() {
        if (this.stateView != null) {
            this.stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
            ((TextView) this.stateView.getView(MultiStateView.VIEW_STATE_EMPTY)).setText("Σ( ° △ °|||)\n暂无数据");
            click(this.stateView.getView(MultiStateView.VIEW_STATE_EMPTY));
        }
    }

    public void showStateContentView() {
        if (this.stateView != null) {
            this.stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
        }
    }

    public void showLoading() {
        // One dialog is created lazily and reused; it is not shown once the activity is finishing.
        if (this.progressDialog == null) {
            this.progressDialog = new BNProgressDialog(this);
        }
        if (!isFinishing()) {
            this.progressDialog.show();
        }
    }

    public void dismissLoading() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    public boolean disableListener() {
        // Reports true as soon as the activity is finishing.
        return isFinishing();
    }

    public void onBefore(BaseRequest request, int what) {
        this.loadingFlags[what] = true;
    }

    public void onAfter(String url, Exception e, int what) {
        // The loading dialog is dismissed when any request ends, even if other request slots are
        // still marked in flight.
        dismissLoading();
        this.loadingFlags[what] = false;
    }

    public void onCacheError(Call call, Exception e, int what) {
    }

    public void onCacheSuccess(String url, Call call, int what) {
        // Passes true as the cache flag so HttpResultHelper can tell cached results from network
        // results, which onSuccess marks false.
        HttpResultHelper.success(url, what, this, true);
    }

    public void onSuccess(String url, int what) {
        HttpResultHelper.success(url, what, this, false);
    }

    public void handleBaseJsonException(int what) {
        showToastIcon("网络错误，请稍后重试");
    }

    public void handleNetErr(Call call, Response response, Exception e, int what) {
        HttpResultHelper.error(this, response, e);
    }

    public void upProgress(long total, long current, float networkSpeed, long percent, int what) {
    }

    public void handleJson(String url, int what, boolean isCache) {
    }

    public void handleResult400(String errinfo, int what) {
        // The server's error text is shown as a long toast using the activity context.
        ToastUtils.showToastLong(this, errinfo);
    }
}
