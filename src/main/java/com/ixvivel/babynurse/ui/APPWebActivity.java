package com.ixvivel.babynurse.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Response;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.babynurse.BaseActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.db.AlarmNoticeDao;
import com.ixvivel.babynurse.util.AlarmHelper;
import com.ixvivel.babynurse.util.ChatRoomJoiner;
import com.ixvivel.babynurse.helper.alipay.AlipayManager;
import com.ixvivel.babynurse.helper.alipay.PayResult;
import com.ixvivel.babynurse.model.message.AlarmNotice;
import com.ixvivel.babynurse.ui.account.LoginActivity;
import com.ixvivel.babynurse.ui.messagecenter.ChatRoomHistoryActivity;
import com.ixvivel.babynurse.wxapi.WeChatPayManager;
import com.ixvivel.dialog.DialogHelper;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.libs.utils.AnimUtils;
import com.ixvivel.libs.utils.ChannelUtils;
import com.ixvivel.libs.utils.DeviceUtils;
import com.ixvivel.libs.utils.DisplayUtils;
import com.ixvivel.libs.utils.FileUtils;
import com.ixvivel.libs.utils.ImageUtils;
import com.ixvivel.libs.utils.ImageViewer;
import com.ixvivel.libs.utils.KeyboardUtils;
import com.ixvivel.libs.utils.Logger;
import com.ixvivel.libs.utils.NetworkUtils;
import com.ixvivel.libs.utils.AppUtils;
import com.ixvivel.libs.utils.BitmapSaver;
import com.ixvivel.libs.utils.ToastUtils;
import com.ixvivel.libs.photos.PhotoDialogHelper;
import com.ixvivel.libs.photos.PhotoUtils;
import com.ixvivel.libs.share.ShareManager;
import com.ixvivel.libs.views.pullableview.PullableWebView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class APPWebActivity extends BaseActivity {

    /**
     * Saved page images go here so the media scanner can add them to the gallery.
     */
    private static final String dcimDir = Environment.getExternalStorageDirectory() + "/DCIM";
    /**
     * Scratch folder for every compressed or rescaled image produced before upload or before
     * handing a file to the page.
     */
    public final String cameraDir = Environment.getExternalStorageDirectory().toString() + "/jky/webusecamera";
    /**
     * Request code for LoginActivity; a RESULT_OK with it re-syncs cookies and reloads the page or
     * goalUrl.
     */
    protected final int loginRequestCode = 10000;
    private final int pickRequestCode = 1001;
    /**
     * Request code for the system content chooser opened when a file input accepts something other
     * than images.
     */
    private final int fileChooserRequestCode = 2201;

    /**
     * Any URL starting with this prefix is consumed by handleUrlScheme and never loaded by the
     * WebView.
     */
    final String protocolPrefix = "jkyprotocol://";

    private PullableWebView webView;
    private MyWebChromeClient chromeClient;
    private PageWebViewClient webViewClient;
    private LinearLayout errorLayout;

    /**
     * Set before a history step so onWebPageStarted picks the close-button rule for going back;
     * cleared again on the next touch.
     */
    private boolean goingBack;
    /**
     * True while the error layout is shown, so progress over 60 does not hide it again.
     */
    private boolean loadError;
    private int screenWidth;

    /**
     * Up to two title-bar actions set by a show_right_btn request; slot 0 drives the first icon or
     * text, slot 1 the second.
     */
    private WebMenuItem[] rightButtons = new WebMenuItem[2];

    private TextView titleLeftTab;
    private TextView titleRightTab;
    private ImageView titleRightImage;

    /**
     * The two segment tabs from show_tab_bar; the one with checked == 1 is the selected tab.
     */
    private WebMenuItem[] tabItems = new WebMenuItem[2];

    /**
     * Page to open after a login started by a user/login URL; null means reload the current page
     * instead.
     */
    private String goalUrl;
    private String currentUrl;

    private ProgressDialog saveProgressDialog;
    private String initialLink;

    /**
     * Non-empty only while a page-requested upload is pending; onActivityResult uses it to tell an
     * upload pick from a file-input pick.
     */
    private String uploadUrl;
    /**
     * Optional endpoint asked with each image's MD5 before uploading, so images the server already
     * has can be skipped.
     */
    private String checkUrl;

    /**
     * Set just before a tab's URL is loaded so the next page start keeps the tab header instead of
     * resetting the title.
     */
    private boolean tabSwitching;

    /**
     * Queue of local image paths still to check or upload; the head is removed once its result is
     * known.
     */
    private ArrayList<String> uploadPaths;
    /**
     * Server replies for each uploaded image, kept as JSON text, in upload order.
     */
    private ArrayList<String> uploadResults;

    private View progressBar;

    //chatRoom
    private boolean pickingImage;
    /**
     * Chat attachment state: null for none, "select_pic" while the picker is open, otherwise the
     * upload reply used as img_url.
     */
    private String pendingImage;

    private LinearLayout chatInputLayout;
    private EditText chatEditText;
    private boolean wechatReceiverRegistered;
    private ImageView photoButton;
    private TextView sendButton;
    private ImageView photoDeleteButton;

    private Dialog reviewDialog;
    private View reviewView;
    private TextView reviewTitle;
    private EditText reviewEditText;

    /**
     * Either "topic" (inline chat bar) or "user" (bottom review dialog), taken from the last
     * showEditText request.
     */
    private String editTextType;

    /**
     * Non-null while the segmented tab header replaces the plain title; several methods switch on
     * this.
     */
    private View titleTabView;

    private Dialog picDialog;

    private String pendingResult;

    private int cropWidth;
    private int cropHeight;

    /**
     * When the page sets is_receipt, sending keeps the input open and shows loading until
     * receiptEditText reports back.
     */
    private boolean receiptRequired;

    /**
     * Maximum number of images the page allows in one upload; 1 enables single pick and optional
     * cropping.
     */
    private int uploadLimit;

    /**
     * Name of the page's JavaScript handler, passed back as the first argument of callbackEditText
     * and callbackUploadImage.
     */
    private String callbackName;

    /**
     * Called by PageWebViewClient when a page finishes; only closes the loading indicator, the
     * title comes from onReceivedTitle.
     */
    protected void onWebPageFinished(WebView view, String url) {

        Logger.i("onPageFinished Url =" + url);
        dismissLoading();
    }

    /**
     * Resets the title bar for a new page, chooses between the close button and none from the
     * history position, and arms a 30-second timeout that loadTimeoutHandler turns into the error
     * screen unless onProgressChanged passes 60 first.
     */
    protected void onWebPageStarted(WebView view, String url, Bitmap favicon) {

        Logger.i("onPageStarted isGoback=" + goingBack);
        Logger.i("onPageStarted Url =" + url);
        // A tab switch loads a new URL but should keep the tab header built by updateTitleTabs.
        if (!tabSwitching) { //为tab切换，则不清空tab头
            if (titleTabView != null) {
                titleView.removeView(titleTabView);
                titleView.getTvTitle().setVisibility(View.VISIBLE);
                titleView.setTitle("加载中...");
                titleTabView = null;
            }
        }
        tabSwitching = false;
        // Right buttons belong to the old page; the new page re-sends show_right_btn if it wants
        // them.
        titleView.removeRight();
        // The chat bar also belongs to the previous page, so it is hidden and any attachment
        // forgotten.
        if (chatInputLayout != null) {
            chatInputLayout.setVisibility(View.GONE);
            pendingImage = null;
        }
        WebBackForwardList mWebBackForwardList = view.copyBackForwardList();
        Logger.e("mWebBackForwardList.getCurrentIndex() = "+mWebBackForwardList.getCurrentIndex());
        // Going back, the close button appears only when there is still history behind the new
        // entry, so index 0 removes it.
        if (goingBack) {
            if (mWebBackForwardList.getCurrentIndex() > 0) {
                titleView.addClose();
            } else {
                titleView.removeLeft2();
            }
        } else {
            // With no network the page is not loaded further: the error layout replaces the
            // WebView and no timeout is armed.
            if(!NetworkUtils.isAvailable(APPWebActivity.this)){
                loadError = true;
                errorLayout.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
                return;
            }
            if (mWebBackForwardList.getCurrentIndex() >= 0) {
                titleView.addClose();
            } else {
                titleView.removeLeft2();
            }
        }
        currentUrl = url;
        Logger.i("onPageStarted url=" + url);
        // Each page start queues one more timeout message; onProgressChanged removes all of them
        // at once.
        loadTimeoutHandler.sendEmptyMessageDelayed(0, 30000);

        ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
        // The bar starts at 5 percent of the screen, e.g. 54 pixels on a 1080-pixel wide screen,
        // until the first progress report.
        layoutParams.width = (int) (screenWidth * 0.05f);
        progressBar.setLayoutParams(layoutParams);

        progressBar.setVisibility(View.VISIBLE);
        loadError = false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.act_webview_layout;
    }

    @Override
    protected void initParams() {

        // Start URL passed by the caller under the "link" extra; initData closes the screen if it
        // is empty.
        initialLink = getIntent().getStringExtra("link");

        screenWidth = DisplayUtils.getInstance(this).screenWidth;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Lifts the main-thread policy so disk or network access on the UI thread, as in the
            // upload helpers, is not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Forces hardware acceleration on this window, which the WebView needs for video and
            // smooth rendering.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    @Override
    protected boolean isNoTitle() {
        return false;
    }

    @Override
    protected void initViews() {
        titleView.setTitle("加载中...").addLeftImg();
    }

    /**
     * Back is taken over on key down so it first closes a full-screen video, then walks web
     * history, and only then leaves.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBackOrFinish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void goBackOrFinish() {
        // Each step runs only when the earlier one did nothing, giving the order custom view, web
        // history, finish.
        if (!hideCustomViewIfShown() && !getWebGoBack()) {
            finish();
        }
    }

    @Override
    public void doClickAction(int viewId) {

        switch (viewId) {
            case R.id.title_iv_left:
            case R.id.view_title_tab_iv_back:
                goBackOrFinish();
                break;
            // The close button leaves the screen at once, skipping any web history.
            case R.id.title_iv_left2:
                finish();
                break;
            case R.id.title_iv_right:
                if (rightButtons[0].type.equals("share")) {
                    String shareUrl = protocolPrefix+"share?"+rightButtons[0].data;
                    handleUrlScheme(webView, shareUrl);
                } else if (rightButtons[0].type.equals("collect")) {
                    if (app.isLoggedIn) {
                        // Request type 4 both guards against repeated taps in postCollect and
                        // tells handleJson to update the first button.
                        postCollect(rightButtons[0].data, 4);
                    } else {
                        ToastUtils.showToastShort(this, "登录后才能继续操作哟");
                        startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), loginRequestCode);
                    }
                }
                break;
            case R.id.title_iv_right2:
                if (rightButtons[1].type.equals("share")) {
                    String shareUrl = protocolPrefix+"share?"+rightButtons[1].data;
                    handleUrlScheme(webView, shareUrl);
                } else if (rightButtons[1].type.equals("collect")) {
                    if (app.isLoggedIn) {
                        // Type 5 updates the second title image when the reply arrives.
                        postCollect(rightButtons[1].data, 5);
                    } else {
                        ToastUtils.showToastShort(this, "登录后才能继续操作哟");
                        startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), loginRequestCode);
                    }
                }
                break;
            case R.id.title_tv_right:
                if (rightButtons[0].type.equals("ext")) {
                    // For "ext" buttons the data is a URL that the WebView opens in place.
                    webView.loadUrl(rightButtons[0].data);
                }
                break;
            case R.id.title_tv_right2:
                if (rightButtons[1].type.equals("ext")) {
                    webView.loadUrl(rightButtons[1].data);
                }
                break;

            // chatRoom
            case R.id.view_chat_btn_send:

                String sendText = chatEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(sendText)) {
                    // img_url is inserted without quotes: null while no upload finished or the
                    // picker is still open, otherwise the upload reply text as it came from the
                    // server.
                    String ret = "{\"is_send\":true, \"text\":" + JSONObject.quote(sendText) + ",\"img_url\":" + ("select_pic".equals(pendingImage) ? null : pendingImage) + "}";
                    Logger.i("review send text2 = " + ret);
                    callbackEditText(ret);

                    // Without a receipt the bar is reset at once; with one, loading stays until
                    // receiptEditText arrives with is_close.
                    if (!receiptRequired) {
                        photoButton.setImageResource(R.drawable.ic_icon_photo);
                        photoDeleteButton.setVisibility(View.GONE);
                        chatEditText.setText("");
                        pendingImage = null;
                        KeyboardUtils.hideKeyBoard(this, chatEditText);
                    } else {
                        showLoading();
                    }
                }
                break;
            case R.id.view_chat_layout_photo:

                if (app.isLoggedIn) {
                    // Tapping the photo button with an uploaded image removes it; otherwise it
                    // opens the picker and marks the pick as a chat attachment.
                    if (!TextUtils.isEmpty(pendingImage) && !pendingImage.equals("select_pic")) {
                        photoButton.setImageResource(R.drawable.ic_icon_photo);
                        photoDeleteButton.setVisibility(View.GONE);
                        pendingImage = null;

                    } else {
                        pendingImage = "select_pic";
                        picDialog = PhotoDialogHelper.makeDialogForGetPic(this, picChooserListener, null);
                        picDialog.show();
                    }
                } else {
                    ActivityNavigator.toLogin(this, true);
                }
                break;
            case R.id.act_webview_error_btn:
                Logger.e("act_webview_error_btn");
                webView.reload();
                break;
            case R.id.dialog_web_review_tv_cancel:
                reviewDialog.dismiss();
                break;
            case R.id.dialog_web_review_tv_send:
                String sendText2 = reviewEditText.getText().toString().trim();
                if (TextUtils.isEmpty(sendText2)) {
                    ToastUtils.showToastShort(this, "请输入内容");
                    break;
                }
                // Reuses pickingImage so the dialog's dismiss listener does not send a second,
                // unsent reply.
                pickingImage = true;
                // For a receipt dialog the dialog stays until the page answers through
                // receiptEditText.
                if (!receiptRequired) { //非对话，直接关掉对话框
                    reviewDialog.dismiss();
                }
                String ret = "{\"is_send\":true, \"text\":" + JSONObject.quote(sendText2) + "}";
                Logger.i("review send text = " + ret);
                callbackEditText(ret);
                break;
            case R.id.page_tv_hint:
                Logger.e("page_tv_hint");
                if(!getWebGoBack()){
                    goBackOrFinish();
                }
                break;

            case R.id.view_title_tab_iv_right:

                if (rightButtons[0].type.equals("share")) {
                    String shareUrl = protocolPrefix+"share?"+rightButtons[0].data;
                    handleUrlScheme(webView, shareUrl);
                } else if (rightButtons[0].type.equals("collect")) {
                    if (app.isLoggedIn) {
                        postCollect(rightButtons[0].data, 4);
                    } else {
                        ToastUtils.showToastShort(this, "登录后才能继续操作哟");
                        startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), loginRequestCode);
                    }
                }
                break;
            case R.id.view_title_tab_tv_left:

                // Only a tap on the unselected tab does anything; the current history size minus
                // one is recorded so getWebGoBack jumps over this tab page.
                if (tabItems[0].checked == 0){

                    tabSwitching = true;
                    tabItems[0].checked = 1;
                    tabItems[1].checked = 0;
                    Logger.e("doclick size = "+webView.copyBackForwardList().getSize());
                    // Example: history of three entries at index 2; 2 is stored, the tab loads as
                    // index 3, and one back press lands on index 1.
                    skippedHistoryIndexes.add(webView.copyBackForwardList().getSize() - 1);
                    webView.loadUrl(tabItems[0].data);
                    titleRightTab.setTextColor(getResources().getColor(R.color.color_white_ffffff));
                    titleLeftTab.setTextColor(getResources().getColor(R.color.colorTitle));
                    titleRightTab.setBackgroundResource(R.drawable.bg_posts_detail_title_right_app_red);
                    titleLeftTab.setBackgroundResource(R.drawable.bg_posts_detail_title_left_white);

                }
                break;
            case R.id.view_title_tab_tv_right:

                if(tabItems[1].checked == 0){

                    tabSwitching = true;
                    tabItems[1].checked = 1;
                    tabItems[0].checked = 0;
                    Logger.e("doclick size = "+webView.copyBackForwardList().getSize());
                    skippedHistoryIndexes.add(webView.copyBackForwardList().getSize() - 1);
                    webView.loadUrl(tabItems[1].data);
                    titleLeftTab.setTextColor(getResources().getColor(R.color.color_white_ffffff));
                    titleRightTab.setTextColor(getResources().getColor(R.color.colorTitle));
                    titleLeftTab.setBackgroundResource(R.drawable.bg_posts_detail_title_left_app_red);
                    titleRightTab.setBackgroundResource(R.drawable.bg_posts_detail_title_right_white);
                }
                break;
        }
    }

    @Override
    protected void hideKeyboardOnTouch(MotionEvent event) {

        // With the chat bar shown, only touches above its top edge may hide the keyboard, so
        // tapping inside the bar keeps it up.
        if (chatInputLayout != null) { //有输入框则顶部点击失效
            int[] location = new int[2];
            chatInputLayout.getLocationInWindow(location);
            if (event.getY() <= location[1]) {
                super.hideKeyboardOnTouch(event);
            }
        } else {
            super.hideKeyboardOnTouch(event);
        }
        // Any touch means the next page start is treated as forward navigation.
        goingBack = false;
    }

    @Override
    protected void initData() {

        webView = find(R.id.activity_main_webview);
        progressBar = find(R.id.activity_main_webview_tv_progress);

        errorLayout = find(R.id.act_webview_error);
        click(R.id.act_webview_error_btn);

        // Pull-to-load and pull-to-refresh are both turned off for this page.
        webView.setLoad(false);
        webView.setRefresh(false);

        // Settings, cookies, clients and the JavaScript bridge must all be set before the first
        // loadUrl below.
        initWebSettings();

        if (TextUtils.isEmpty(initialLink)) {
            ToastUtils.showToastShort(this, "错误加载的地址");
            finish();
        } else {
            // A start link that is itself a native command is run and the screen closes without
            // showing a page.
            if (handleUrlScheme(webView, initialLink)) {
                finish();
            } else {
                webView.loadUrl(initialLink);
                // The load is still issued offline; the error layout gives the user the retry
                // button.
                if(!NetworkUtils.isAvailable(getApplicationContext())){
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    protected void syncCookies() {

        try {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            try {
                // Third-party cookie control exists from Lollipop on; it lets pages on these
                // domains send the cookies inside frames.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                }
            } catch (Exception e) {

                Logger.e("cookie manager setAcceptThirdPartyCookies error:\n" + e.getMessage());
            }
            ArrayList<String> domains = new ArrayList<>();
            domains.add(".site-one.example");
            domains.add(".site-two.example");

            String domain_cookie = app.appConfig.getDomain_cookie();

            if (domain_cookie != null) {

                String[] cookies = domain_cookie.split(",");

                if (cookies.length > 0) {
                    for (String domain : cookies) {
                        domains.add(domain);
                    }
                }
            }

            String channel = ChannelUtils.getUmengChanel(this);

            for (String domain : domains) {

                if (app.isLoggedIn) {

                    try {
                        if (!TextUtils.isEmpty(app.userProfile.getCookies())) {

                            JSONArray cookies = new JSONArray(app.userProfile.getCookies());

                            for (int i = 0; i < cookies.length(); i++) {

                                JSONObject login_cookie = cookies.getJSONObject(i);
                                // Example: {"key":"sid","val":"x1"} on ".a.example" becomes
                                // "sid=x1; ...; domain=.a.example".
                                cookieManager.setCookie(domain, login_cookie.optString("key") + "=" + login_cookie.optString("val") + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
                            }

                        }
                    } catch (Exception e) {
                        // A malformed cookie array skips only the login cookies for this domain;
                        // channel and uuid are still written below.
                        e.printStackTrace();
                    }

                }
                //拼接cookie cookie_str
                String cookie_channel = "app_channel=" + channel + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain;
                String cookie_uuid = "app_uuid=" + app.uuid + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain;

                cookieManager.setCookie(domain, cookie_channel);
                cookieManager.setCookie(domain, cookie_uuid);
            }
            // On older WebViews cookies reach storage only after this sync.
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every cookie from the process-wide CookieManager, so other WebViews in the app lose
     * theirs too.
     */
    private void clearCookies() {

        try {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @SuppressWarnings("deprecation")
    private void initWebSettings() {

        final WebSettings webSettings = webView.getSettings();
        // JavaScript is needed for both the jkyjs bridge and the javascript: callbacks this screen
        // loads.
        webSettings.setJavaScriptEnabled(true);// 设置使用够执行JS脚本
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pages may load http resources inside https pages without being blocked.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDatabaseEnabled(true);
        // Private app folder used below as the geolocation permission database.
        String dir = this.getDir("database",
                Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);

        // The user agent is changed before any load so the first request already carries the app
        // marker.
        appendUserAgent(webSettings);

        syncCookies();
        initWebViewClient();
        initChromeClient();
        initDownloadListener();
        // Exposes JavaScriptInterfaceJKY to page scripts as window.jkyjs.
        webView.addJavascriptInterface(new JavaScriptInterfaceJKY(), "jkyjs");
    }

    /**
     * Builds the tab header once and reuses it, then sets titles and colours from tabItems; the
     * checked tab gets the white background and title colour, the other the red one. Click
     * listeners route back through doClickAction.
     */
    private void updateTitleTabs() {

        Logger.e("update title bar");

        if (titleTabView == null) {
            titleTabView = LayoutInflater.from(this).inflate(R.layout.view_title_tab_layout, null);
            titleTabView.findViewById(R.id.view_title_tab_iv_back).setOnClickListener(this);
            titleRightImage = titleTabView.findViewById(R.id.view_title_tab_iv_right);
            titleLeftTab = titleTabView.findViewById(R.id.view_title_tab_tv_left);
            titleRightTab = titleTabView.findViewById(R.id.view_title_tab_tv_right);
        }

        titleLeftTab.setText(tabItems[0].title);
        titleRightTab.setText(tabItems[1].title);

        if (tabItems[0].checked == 1) {
            titleLeftTab.setTextColor(getResources().getColor(R.color.colorTitle));
            titleLeftTab.setBackgroundResource(R.drawable.bg_posts_detail_title_left_white);
            titleRightTab.setBackgroundResource(R.drawable.bg_posts_detail_title_right_app_red);
            titleRightTab.setTextColor(getResources().getColor(R.color.color_white_ffffff));
        } else {
            titleLeftTab.setTextColor(getResources().getColor(R.color.color_white_ffffff));
            titleLeftTab.setBackgroundResource(R.drawable.bg_posts_detail_title_left_app_red);
            titleRightTab.setTextColor(getResources().getColor(R.color.colorTitle));
            titleRightTab.setBackgroundResource(R.drawable.bg_posts_detail_title_right_white);
        }
        titleRightImage.setOnClickListener(this);

        titleLeftTab.setOnClickListener(this);
        titleRightTab.setOnClickListener(this);

        titleView.addCustomTitle(titleTabView);
    }

    /**
     * Without tabs, each button title is matched against the three known icon names and shown as
     * that image, while titles not starting with "icon_" show as text; unknown icon names show
     * nothing. With tabs only the first button is shown, and only as an image.
     */
    private void updateRightButtons() {
        if (titleTabView == null) {
            if (rightButtons[0] != null) {
                if (rightButtons[0].title.equals("icon_v200_share")) {
                    titleView.addRightImg(R.drawable.ic_title_share);
                } else if (rightButtons[0].title.equals("icon_v200_collected")) {
                    titleView.addRightImg(R.drawable.ic_title_collected);
                } else if (rightButtons[0].title.equals("icon_v200_uncollected")) {
                    titleView.addRightImg(R.drawable.ic_title_uncollected);
                } else if (!rightButtons[0].title.startsWith("icon_")) {
                    titleView.addRightText(rightButtons[0].title);
                }
            }
            if (rightButtons[1] != null) {
                if (rightButtons[1].title.equals("icon_v200_share")) {
                    titleView.addRightImg2(R.drawable.ic_title_share);
                } else if (rightButtons[1].title.equals("icon_v200_collected")) {
                    titleView.addRightImg2(R.drawable.ic_title_collected);
                } else if (rightButtons[1].title.equals("icon_v200_uncollected")) {
                    titleView.addRightImg2(R.drawable.ic_title_uncollected);
                } else if (!rightButtons[1].title.startsWith("icon_")) {
                    titleView.addRightText2(rightButtons[1].title);
                }
            }
        } else {
            if (rightButtons[0] != null) {
                if (rightButtons[0].title.equals("icon_v200_share")) {
                    titleRightImage.setVisibility(View.VISIBLE);
                    titleRightImage.setImageResource(R.drawable.ic_title_share);
                } else if (rightButtons[0].title.equals("icon_v200_collected")) {
                    titleRightImage.setVisibility(View.VISIBLE);
                    titleRightImage.setImageResource(R.drawable.ic_title_collected);
                } else if (rightButtons[0].title.equals("icon_v200_uncollected")) {
                    titleRightImage.setVisibility(View.VISIBLE);
                    titleRightImage.setImageResource(R.drawable.ic_title_uncollected);
                } else if (rightButtons[0].title.startsWith("icon_")) {

                }
            }
        }
    }

    /**
     * Steps back once, then keeps stepping while the landing index is one recorded by a tab
     * switch, removing each index it passes. Returns false if a skip needs history that does not
     * exist. The title is set from the history item because no onReceivedTitle may follow a cached
     * back step.
     */
    public boolean getWebGoBack() {

        if (webView != null && webView.canGoBack()) {
            goingBack = true;
            webView.goBack();

            WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
            Logger.e("mWebBackForwardList.getSize() = " + mWebBackForwardList.getSize());
            Logger.e("mWebBackForwardList.getCurrentIndex() = " + mWebBackForwardList.getCurrentIndex());
            while (skippedHistoryIndexes.contains(mWebBackForwardList.getCurrentIndex())) {
                Logger.e("getback while action");
                skippedHistoryIndexes.remove((Integer) mWebBackForwardList.getCurrentIndex());
                if (!webView.canGoBack()) {
                    return false;
                }
                webView.goBack();
                mWebBackForwardList = webView.copyBackForwardList();
            }

            String title = mWebBackForwardList.getCurrentItem().getTitle();
            Logger.e("title11=" + title);
            titleView.setTitle(title);

            webView.setVisibility(View.VISIBLE);

            return true;
        }

        return false;
    }

    /**
     * Used when the page asks goBack("0"): jumps straight to the first history entry, e.g. from
     * index 3 by -3 to index 0.
     */
    public boolean getWebGoBackIndex() {

        if (webView != null && webView.canGoBack()) {
            goingBack = true;

            WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();

            webView.goBackOrForward(-mWebBackForwardList.getCurrentIndex());

            WebBackForwardList mWebBackForwardList2 = webView.copyBackForwardList();

            String title = mWebBackForwardList2.getCurrentItem().getTitle();
            Logger.e("title index = " + title);
            titleView.setTitle(title);

            webView.setVisibility(View.VISIBLE);

            return true;
        }
        return false;
    }

    protected void initWebViewClient() {

        webViewClient = new PageWebViewClient();
        webView.setWebViewClient(webViewClient);
    }

    protected void initChromeClient() {
        chromeClient = new MyWebChromeClient();
        webView.setWebChromeClient(chromeClient);
    }

    protected void initDownloadListener() {
        // Any download link is handed to the system as an ACTION_VIEW intent, usually opening a
        // browser to fetch it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true when a full-screen video view was shown and has now been closed, so back does
     * nothing else.
     */
    protected boolean hideCustomViewIfShown() {
        if (chromeClient.myView != null) {
            chromeClient.onHideCustomView();
            return true;
        }
        return false;
    }

    /**
     * Bridge object exposed to page JavaScript. Its methods run on a WebView background thread, so
     * each one only wraps its argument in a Message and posts it to jsMessageHandler, which does
     * the UI work on the main thread. callbackName is stored directly here before posting, so the
     * main-thread code later answers the right page function.
     */
    public class JavaScriptInterfaceJKY {

        @JavascriptInterface
        public void showEditText(String methodName, String jsonParams) {
            Logger.i("showEdittext " + jsonParams);
            callbackName = methodName;
            Message message = new Message();
            message.obj = jsonParams;
            message.what = 181;
            jsMessageHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void receiptEditText(String jsonParams) {
            Logger.i("receiptEditText " + jsonParams);
            Message message = new Message();
            message.obj = jsonParams;
            message.what = 182;
            jsMessageHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void nativeUploadImage(String methodName, String jsonParams) {
            Logger.i("nativeUploadImage " + jsonParams);
            callbackName = methodName;
            Message message = new Message();
            message.obj = jsonParams;
            message.what = 180;
            jsMessageHandler.sendMessage(message);
        }



        @JavascriptInterface
        public void img_to_big(String url) {

            Message message = new Message();
            message.what = 6;
            message.obj = url;
            jsMessageHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void image_save(String url) {

            Logger.i("image_save:" + url);
            Message message = new Message();
            message.obj = url;
            message.what = 25;
            jsMessageHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void pay_wechat(String payInfo) {

            Logger.i("wechat payInfo = " + payInfo);
            Message message = new Message();
            message.what = 21;
            message.obj = payInfo;
            jsMessageHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void pay_alipay(String payInfo) {

            Logger.i("alipay payInfo = " + payInfo);
            Message message = new Message();
            message.what = 20;
            message.obj = payInfo;
            jsMessageHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void native_push(String eventInfo) {

            Logger.i("native_push info = " + eventInfo);
            Message message = new Message();
            message.what = 200;
            message.obj = eventInfo;
            jsMessageHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void refresh() {
            jsMessageHandler.sendEmptyMessage(12);
        }

        @JavascriptInterface
        public void logout() {
            jsMessageHandler.sendEmptyMessage(8);
        }

        @JavascriptInterface
        public void goBack(String step) {

            Logger.i("js goback " + step);
            Message message = new Message();
            message.what = 1;
            message.obj = step;
            jsMessageHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void copyText(String text) {

            Logger.i("copy text = " + text);
            Message message = new Message();
            message.what = 2;
            message.obj = text;
            jsMessageHandler.sendMessage(message);
        }

    }

    /**
     * Main-thread dispatcher for bridge calls, keyed by message.what: 1 back, 2 copy, 6 image
     * viewer, 8 logout, 12 reload, 20 and 21 payment, 25 save image, 180 upload, 181 text input,
     * 182 text receipt, 200 alarms. Created with the activity, so it runs on the main looper.
     */
    @SuppressLint("HandlerLeak")
    Handler jsMessageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                String step = (String) msg.obj;
                if ("0".equals(step)) {
                    getWebGoBackIndex();
                } else {
                    getWebGoBack();
                }
            } else if (msg.what == 2) {

                String text = (String) msg.obj;
                // The content ClipboardManager is used above Honeycomb, the older text one below.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(text);
                } else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(text);
                }
                ToastUtils.showToastShort(getApplicationContext(), "内容已复制到剪切板上");
            } else if (msg.what == 6) {
                String jsonPhoto = (String) msg.obj;
                new ImageViewer(APPWebActivity.this, jsonPhoto);
            } else if (msg.what == 8) {
                Logger.i("js logout");

                // Cookies are wiped before the app session ends so the page loses its login too;
                // the broadcast tells other screens the user is logged out.
                clearCookies();
                app.logout();

                Intent intent = new Intent("intent_login_status_for_babynurse");
                intent.putExtra("key_login_status", false);
                LocalBroadcastManager.getInstance(APPWebActivity.this.getApplication()).sendBroadcast(intent);

            } else if (msg.what == 12) {
                Logger.i("js refresh");
                webView.reload();
            } else if (msg.what == 200) {

                // Expects {"type":..., "id":[...], "time":[...], "msg":[...]} with parallel arrays
                // and times in seconds; e.g. time 60 becomes 60000 ms. Only future times get an
                // alarm clock, but every entry is stored for the current uid.
                String eventInfo = (String) msg.obj;
                try {
                    JSONObject jsonObject = new JSONObject(eventInfo);
                    String type = jsonObject.optString("type");
                    String uid = app.userProfile.getUid();

                    JSONArray alarmidArray = jsonObject.optJSONArray("id");
                    JSONArray timeArray = jsonObject.optJSONArray("time");
                    JSONArray msgArray = jsonObject.optJSONArray("msg");

                    List<AlarmNotice> alarms = new ArrayList<>();

                    for (int i = 0; i < alarmidArray.length(); i++) {

                        AlarmNotice alarm = new AlarmNotice();
                        alarm.setType(type);
                        alarm.setUid(uid);
                        alarm.setAlarmid(alarmidArray.getInt(i));
                        alarm.setTime(timeArray.getLong(i) * 1000);
                        alarm.setMsg(msgArray.getString(i));

                        if (alarm.getTime() > System.currentTimeMillis()) {
                            AlarmHelper.setAlarmClock(APPWebActivity.this, alarm.getMsg(), alarm.getTime(), alarm.getAlarmid());
                        }
                        alarms.add(alarm);
                    }

                    // Stores the whole batch for this user, replacing or adding by alarm id.
                    AlarmNoticeDao.getInstance(getApplicationContext()).addOrUpdateAlarms(uid, alarms);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 20) {

                String payInfo = (String) msg.obj;
                // The result comes back through payResultHandler as message 10.
                AlipayManager.getInstance(APPWebActivity.this).pay(payInfo, payResultHandler);
            } else if (msg.what == 21) {

                // The pay receiver is registered only once per screen, on the first payment, and
                // removed in onDestroy.
                if (!wechatReceiverRegistered) {
                    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(wechatPayReceiver, new IntentFilter("intent_action_wechat_pay_result"));
                    wechatReceiverRegistered = true;
                }
                // When the payment cannot start the page is reloaded to reset its state.
                if (!WeChatPayManager.getInstance(getApplicationContext()).wxPay((String) msg.obj)) {
                    webView.reload();
                }
            } else if (msg.what == 25) {

                String url = (String) msg.obj;
                saveImageToAlbum(url);
            } else if (msg.what == 181) {

                String jsonParams = (String) msg.obj;

                try {
                    JSONObject object = new JSONObject(jsonParams);
                    // Type decides the UI: "topic" opens the inline chat bar, "user" the bottom
                    // dialog, and any other type shows nothing.
                    receiptRequired = object.optBoolean("is_receipt");
                    editTextType = object.optString("type");
                    if ("topic".equals(editTextType)) {
                        showChatInput(object.optString("title"), object.optString("default_content"), object.optString("hint"));
                    } else if ("user".equals(editTextType)) {
                        showReviewDialog(object.optString("title"), object.optString("default_content"), object.optString("hint"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (msg.what == 182) {
                try {

                    // The receipt ends the wait started when a receipt-required text was sent.
                    dismissLoading();
                    String jsonParams = (String) msg.obj;
                    Logger.e("show edittext jsonParams = " + jsonParams);
                    JSONObject object = new JSONObject(jsonParams);
                    boolean is_close = object.optBoolean("is_close");
                    String tip_content = object.optString("tip_content");

                    if (!TextUtils.isEmpty(tip_content)) {
                        ToastUtils.showToastLong(getApplicationContext(), tip_content);
                    }
                    if (is_close) {
                        if ("topic".equals(editTextType)) {
                            photoButton.setImageResource(R.drawable.ic_icon_photo);
                            photoDeleteButton.setVisibility(View.GONE);
                            chatEditText.setText("");
                            pendingImage = null;
                            KeyboardUtils.hideKeyBoard(APPWebActivity.this, chatEditText);
                        } else if ("user".equals(editTextType)) {
                            reviewDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a malformed receipt a review dialog is still closed so the user is not
                    // left waiting.
                    if("user".equals(editTextType)){
                        reviewDialog.dismiss();
                    }
                }

            } else if (msg.what == 180) {

                String jsonParams = (String) msg.obj;
                showUploadDialog(jsonParams);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler payResultHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11: {

                    ToastUtils.showToastShort(APPWebActivity.this, "检查结果为：" + msg.obj);
                    break;
                }

                case 10: {

                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    Logger.i("payResult = " + payResult.toString());


                    String resultStatus = payResult.getResultStatus();

                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showToastShort(APPWebActivity.this, "支付成功");

                        webView.loadUrl("javascript: pay_success()");
                    } else {

                        webView.loadUrl("javascript: pay_fail('" + resultStatus + "')");
                    }

                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Receives the WeChat pay outcome broadcast; flag 0 means success, any other value is passed
     * as the failure code, and a missing flag counts as success.
     */
    private BroadcastReceiver wechatPayReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            int ret = intent.getIntExtra("flag", 0);

            if (ret == 0) { //成功

                webView.loadUrl("javascript: pay_success()");

            } else { //失败

                webView.loadUrl("javascript: pay_fail('" + ret + "')");
            }
        }
    };

    private BroadcastReceiver wechatAuthReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String code = intent.getStringExtra("code");
            webView.loadUrl("javascript: appWxAuth2('" + code + "')");
        }
    };

    @SuppressLint("HandlerLeak")
    Handler loadTimeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                dismissLoading();
                loadError = true;
                errorLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Validates the page's upload request and opens the matching picker dialog. An empty
     * upload_url ends the request silently. A limit of 1 with positive crop_width and crop_height
     * uses the crop chooser; every other case uses the plain chooser, which allows several photos
     * when limit is not 1. All choosers share cropCancelListener, which drops the request if the
     * dialog closes without a choice.
     */
    private void showUploadDialog(String jsonParams) {

        try {
            JSONObject object = new JSONObject(jsonParams);
            uploadUrl = object.optString("upload_url");

            if (!TextUtils.isEmpty(uploadUrl)) { //有uploadUrl才能继续显示dialog，否则类似取消操作
                uploadLimit = object.optInt("limit");
                checkUrl = object.optString("check_url");

                if (uploadLimit == 1) { //单个

                    cropWidth = object.optInt("crop_width");
                    cropHeight = object.optInt("crop_height");

                    if (cropWidth > 0 && cropHeight > 0) { //有宽度和高度则裁剪

                        picDialog = PhotoDialogHelper.makeDialogForGetPic(this, cropPicChooserListener, cropCancelListener);
                    } else {

                        picDialog = PhotoDialogHelper.makeDialogForGetPic(this, limitPicChooserListener, cropCancelListener);
                    }
                } else { //多个

                    picDialog = PhotoDialogHelper.makeDialogForGetPic(this, limitPicChooserListener, cropCancelListener);
                }
                picDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            picDialog.dismiss();
        }
    }

    /**
     * Sends a collect or uncollect request for a title button. msgtype is both the request type
     * and the index into loadingFlags, so a second tap is ignored until the first request
     * finishes. data must be JSON with "id" and "type"; a parse failure shows the server-error
     * toast.
     */
    private void postCollect(String data, int msgtype) {

        if (loadingFlags[msgtype]) {
            return;
        }

        try {
            loadingFlags[msgtype] = true;
            showLoading();

            HttpParams params = new HttpParams();

            JSONObject collectInfo = new JSONObject(data);
            String id = collectInfo.optString("id");
            params.put("type", collectInfo.optString("type"));
            params.put("id", id);

            HttpParams signedParams = NetworkClient.customSignRequestParamsEC(params);
            NetworkClient.postCustomFixedParams(app.apiUrls.url_collect(), signedParams, msgtype, this);

        } catch (Exception e) {
            ToastUtils.showToastShort(this, "服务器异常，请稍后重试");
            e.printStackTrace();
        }
    }

    /**
     * History indices recorded on tab switches; getWebGoBack skips and removes them.
     */
    private List<Integer> skippedHistoryIndexes = new ArrayList<>();

    /**
     * 显示回复输入框
     */
    @SuppressLint("InflateParams")
    private void showChatInput(String title, String content, String hint) {

        // Views and listeners are bound only on the first call; later calls only reset the text.
        if (chatInputLayout == null) {
            chatInputLayout = find(R.id.view_chat_layout_input_show);
            sendButton = find(R.id.view_chat_btn_send);
            chatEditText = find(R.id.view_chat_et_text_input);
            photoButton = find(R.id.view_chat_btn_photo);
            photoDeleteButton = find(R.id.view_chat_btn_photo_del);
            click(R.id.view_chat_layout_photo);

            sendButton.setOnClickListener(this);
            chatEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Logged-out users cannot focus the field: every touch is consumed and lifting
                    // the finger opens login.
                    if (!app.isLoggedIn) { //未登录，取消touch事件，抬起时进入登录界面
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ActivityNavigator.toLogin(APPWebActivity.this, true);
                        }
                        return true;
                    }
                    return false;
                }
            });
            chatEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    Logger.e("et input text changed...");
                    String text = chatEditText.getText().toString().trim();
                    // The send button looks enabled only while trimmed text is present; taps are
                    // still checked in doClickAction.
                    if (text.length() > 0) {
                        sendButton.setBackgroundResource(R.drawable.bg_cornor_3_red_send_enable);
                    } else {
                        sendButton.setBackgroundResource(R.drawable.bg_cornor_3_red_send_disenable);
                    }
                }
            });
        }

        // Cleared first so default_content or the hint starts from an empty field.
        chatEditText.setText("");
        if (!TextUtils.isEmpty(content)) {

            chatEditText.setText(content);
            chatEditText.setSelection(content.length());
        } else if (!TextUtils.isEmpty(hint)) {
            chatEditText.setHint(hint);
        }
        chatInputLayout.setVisibility(View.VISIBLE);
    }

    /** A page asks for the location, here or in the mall: it gets it only when the user allows it. */
    public static void askLocation(Activity activity, final String origin, final GeolocationPermissions.Callback callback) {
        DialogHelper.showDialog(activity, origin + " 请求获取您的位置", "允许", "拒绝", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission is granted only for the OK button; the last argument false means
                // the choice is not remembered for the next request.
                callback.invoke(origin, v.getId() == R.id.dialog_prompt_btn_ok, false);
            }
        }, false);
    }

    /** Hands the JSON to the page's callbackEditText, escaped for its JavaScript string. */
    private void callbackEditText(String json) {
        // Example: {"text":"it's"} is sent as '{"text":"it\'s"}' so the single quote does not end
        // the argument.
        webView.loadUrl("javascript: callbackEditText('" + callbackName + "', '" + json.replace("\\", "\\\\").replace("'", "\\'") + "')");
    }

    /**
     * 显示回复对话框
     */
    @SuppressLint("InflateParams")
    private void showReviewDialog(String title, String content, String hint) {

        // The dialog and its views are built once and reused for later requests.
        if (reviewView == null) {
            reviewView = LayoutInflater.from(this).inflate(R.layout.dialog_web_review, null);
            reviewView.findViewById(R.id.dialog_web_review_tv_cancel).setOnClickListener(this);
            reviewView.findViewById(R.id.dialog_web_review_tv_send).setOnClickListener(this);
            reviewTitle = reviewView.findViewById(R.id.dialog_web_review_tv_title);
            reviewEditText = reviewView.findViewById(R.id.dialog_web_review_et_content);

            reviewDialog = new Dialog(this, R.style.DialogStyleNoFullBGChange);
            reviewDialog.setContentView(reviewView);
            reviewDialog.setCanceledOnTouchOutside(true);
            reviewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    Logger.e("dialogBtnClicked review = " + pickingImage);
                    // Closing without sending still reports the typed text with is_send false, so
                    // the page can keep a draft.
                    if (!pickingImage) { //未发送，回传当前输入内容
                        String ret = "{\"is_send\":false, \"text\":" + JSONObject.quote(reviewEditText.getText().toString().trim()) + "}";
                        callbackEditText(ret);
                    }
                    pickingImage = false;
                    reviewEditText.setText("");
                }
            });

            Window window = reviewDialog.getWindow();
            window.setWindowAnimations(R.style.AnimBottom);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Attributes are changed on the live LayoutParams object, placing the dialog at the
            // bottom at full width.
            attributes.gravity = Gravity.BOTTOM;
        }

        reviewTitle.setText(title);
        if (!TextUtils.isEmpty(content)) {

            reviewEditText.setText(content);
            reviewEditText.setSelection(content.length());
        } else if (!TextUtils.isEmpty(hint)) {
            reviewEditText.setHint(hint);
        }
        reviewDialog.show();
        // The keyboard is opened after 300 ms, when the dialog window is in place, through
        // uploadHandler message 0.
        uploadHandler.sendEmptyMessageDelayed(0, 300);
    }

    /**
     * Starts a new upload batch with either the picked list or one path, dropping results from any
     * earlier batch.
     */
    private void startUpload(ArrayList<String> pathList, String path) {

        uploadPaths = new ArrayList<>();
        uploadResults = new ArrayList<>();

        if (TextUtils.isEmpty(path)) {
            uploadPaths.addAll(pathList);
        } else {
            uploadPaths.add(path);
        }
        uploadHandler.sendEmptyMessage(1);
    }

    @SuppressLint("HandlerLeak")
    Handler uploadHandler = new Handler() {

        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                KeyboardUtils.showKeyBoard(getApplicationContext(), reviewEditText);
            } else if (msg.what == 1) {

                if (TextUtils.isEmpty(checkUrl)) {
                    sendEmptyMessage(2);
                } else {

                    if (uploadPaths.size() > 0) {
                        uploadImageForCheck(uploadPaths.get(0));
                    } else {
                        sendEmptyMessage(2);
                    }
                }
            }

            // 多个上传，每次只能上传一张
            else if (msg.what == 2) {// 可以直接上传

                if (uploadPaths.size() > 0) {

                    uploadImage(uploadPaths.remove(0));
                } else { //上传完毕

                    dismissLoading();
                    // The collected replies are joined into a bracketed list, each followed by a
                    // comma, and passed as the second callbackUploadImage argument.
                    StringBuilder str = new StringBuilder("[");
                    for (String r : uploadResults) {

                        str.append(r);
                        str.append(",");
                    }
                    str.append("]");

                    webView.loadUrl("javascript: callbackUploadImage('" + callbackName + "','" + str.toString() + "')");
                    // Clearing the request lets later picks go to file inputs instead of this
                    // upload.
                    uploadUrl = null;

                    cropWidth = 0;
                    cropHeight = 0;
                    uploadLimit = 0;
                }
            }
        }
    };

    private PopupWindow popupWindow;

    @SuppressLint("HandlerLeak")
    Handler popupDismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                if (!isFinishing() && popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        }
    };

    /**
     * Dismiss listener of the image dialog opened for a page file input. If no option was picked
     * and it is not a chat pick, the pending file-chooser callback gets null, because WebView does
     * not open another chooser until the previous one is answered. The cancel is also logged to
     * analytics.
     */
    private DialogInterface.OnDismissListener picCancelListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {

            if (!"select_pic".equals(pendingImage) && !pickingImage) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    chromeClient.setOnReceiveValue5(null);
                } else {
                    chromeClient.setOnReceiveValue(null);
                }

                Map<String, String> map = new HashMap<>();
                map.put("view", "appweb");
                map.put("version", "5.0+");
                map.put("appversion", "->" + Build.VERSION.SDK_INT);
                map.put("uuid", "->" + DeviceUtils.getDeviceUniqueId(getApplicationContext()));
                MobclickAgent.onEvent(APPWebActivity.this, "webgetImageCancel", map);
            }
            pickingImage = false;
        }
    };
    /**
     * Chooser for file inputs and chat attachments: camera or a single album photo. The flag is
     * set before dismiss so the dismiss listener does not cancel.
     */
    private View.OnClickListener picChooserListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dialog_for_getpic_btn_camera) { // 拍照
                pickingImage = true;
                PhotoUtils.getInstance().startCamera(APPWebActivity.this);

            } else if (v.getId() == R.id.dialog_for_getpic_btn_photos) { // 相册

                pickingImage = true;
                PhotoUtils.getInstance().selectPictrue(APPWebActivity.this, false, 1, false, null);

            }
            picDialog.dismiss();
        }
    };

    /**
     * If the upload chooser closes without a choice, the upload request and crop size are dropped.
     */
    private DialogInterface.OnDismissListener cropCancelListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {

            if (!pickingImage) {

                uploadUrl = null;
                cropWidth = 0;
                cropHeight = 0;
                uploadLimit = 0;
            }

            pickingImage = false;
        }
    };
    private View.OnClickListener limitPicChooserListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dialog_for_getpic_btn_camera) { // 拍照
                pickingImage = true;
                PhotoUtils.getInstance().startCamera(APPWebActivity.this);

            } else if (v.getId() == R.id.dialog_for_getpic_btn_photos) { // 相册

                pickingImage = true;

                //每次最多选uploadLimit张
                PhotoUtils.getInstance().selectPictrue(APPWebActivity.this, false, uploadLimit, uploadLimit != 1, null);
            }
            picDialog.dismiss();
        }
    };

    /**
     * Used for single uploads with a crop size; onActivityResult then runs the crop with cropWidth
     * and cropHeight.
     */
    private View.OnClickListener cropPicChooserListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dialog_for_getpic_btn_camera) { // 拍照
                pickingImage = true;
                PhotoUtils.getInstance().startCameraForCut(APPWebActivity.this);

            } else if (v.getId() == R.id.dialog_for_getpic_btn_photos) { // 相册

                pickingImage = true;
                PhotoUtils.getInstance().selectPictrueForCut(APPWebActivity.this);
            }
            picDialog.dismiss();
        }
    };

    /**
     * Compresses the head image to at most 800x800, writes it to one fixed cache file, and posts
     * its MD5 to checkUrl as request type 1. An image that cannot be read is dropped from the
     * queue and the next one is checked. The reply decides in handleJson whether the real upload
     * is still needed.
     */
    private void uploadImageForCheck(String path) {

        // 某张图片正在上传
        Logger.i("upload img md5 path = " + path);
        // Flag 1 is cleared in onAfter when the check request ends.
        if (loadingFlags[1]) {
            return;
        }

        InputStream inputStream = ImageUtils.BitmapToStream(800, 800, path);

        if (inputStream == null) {

            ToastUtils.showToastShort(this, "图片可能过大或已经损坏");
            uploadPaths.remove(0);
            uploadHandler.sendEmptyMessage(1);
            return;
        }

        loadingFlags[1] = true;
        showLoading();

        File file = FileUtils.Stream2File(inputStream, cameraDir + "/upload_cache_image.jpg");
        try {
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        long md5Time = System.currentTimeMillis();
        String md5_str = FileUtils.calculateMD5(file);
        Logger.e("压缩文件时间2：" + (System.currentTimeMillis() - md5Time));

        HttpParams params = new HttpParams();

        params.put("file_sign", md5_str);

        HttpParams signedParams = NetworkClient.customSignRequestParamsEC(params);

        NetworkClient.postCustomFixedParams(checkUrl, signedParams, 1, this);
    }

    /**
     * Uploads one already-dequeued image to uploadUrl as request type 3, compressed to at most
     * 800x800 and saved under a timestamped name. On a bad image the queue simply moves on with
     * message 1, since the path was removed by the caller.
     */
    private void uploadImage(String path) {

        // 某张图片正在上传
        Logger.i("upload img path = " + path);
        if (loadingFlags[3]) {
            return;
        }

        InputStream inputStream = ImageUtils.BitmapToStream(800, 800, path);

        if (inputStream == null) {

            ToastUtils.showToastShort(this, "图片可能过大或已经损坏");
            uploadHandler.sendEmptyMessage(1);
            return;
        }

        loadingFlags[3] = true;
        showLoading();

        // Signed parameters are built from an empty set, and the file is added afterwards.
        HttpParams rootParams = NetworkClient.customSignRequestParamsEC(new HttpParams());

        File file = FileUtils.Stream2File(inputStream, cameraDir + "/imgcache_" + System.currentTimeMillis() + ".jpg");
        try {
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        rootParams.put("img", file);

        NetworkClient.postCustomFixedParams(uploadUrl, rootParams, 3, this);
    }

    /**
     * Uploads a chat attachment as request type 6 to the app's image endpoint; the preview is
     * shown before the reply, and the reply becomes pendingImage. The type field is signed and the
     * file is added after signing.
     */
    private void uploadChatImage(String path) {

        // 某张图片正在上传
        Logger.i("upload img path = " + path);

        // Unlike flags 1 and 3, flag 6 is cleared by the base class's onAfter.
        if (loadingFlags[6]) {
            return;
        }

        InputStream inputStream = ImageUtils.BitmapToStream(800, 800, path);

        if (inputStream == null) {

            ToastUtils.showToastShort(this, "图片可能过大或已经损坏");

            return;
        }

        loadingFlags[6] = true;
        showLoading();

        photoButton.setImageBitmap(BitmapFactory.decodeFile(path));
        photoDeleteButton.setVisibility(View.VISIBLE);

        HttpParams rootParams = new HttpParams();

        File file = FileUtils.Stream2File(inputStream, cameraDir + "/imgcache_" + System.currentTimeMillis() + ".jpg");
        try {
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        rootParams.put("type", "app_topic_image");

        HttpParams signedParams = NetworkClient.customSignRequestParamsEC(rootParams);

        signedParams.put("img", file);
        NetworkClient.postCustomFixedParams(app.apiUrls.url_image_upload(), signedParams, 6, this);
    }

    /**
     * Routes picker, camera, crop, login and file results. Image results go one of three ways:
     * "select_pic" means a chat attachment, an empty uploadUrl means a page file input, otherwise
     * a page-requested upload batch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.e("resultCode = " + resultCode);

        if (resultCode != RESULT_OK) { // 打开页面错误

            // && binds tighter than ||, so a cancelled file chooser always releases the callback,
            // while a cancelled camera or album does so only when no upload or chat pick is
            // pending.
            if ((requestCode == PhotoUtils.REQUEST_CAMERA || requestCode == PhotoUtils.REQUEST_PICK) && TextUtils.isEmpty(uploadUrl) && pendingImage == null
                    || requestCode == fileChooserRequestCode) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    chromeClient.setOnReceiveValue5(null);
                } else {
                    chromeClient.setOnReceiveValue(null);
                }
            }
            // Any cancelled result also ends a pending chat pick or upload request.
            pendingImage = null;
            uploadUrl = null;

        } else { //打开页面正常

            if (requestCode == loginRequestCode) {

                syncCookies();
                if (!TextUtils.isEmpty(goalUrl)) {
                    webView.loadUrl(goalUrl);
                } else {

                    // Without a goal URL the current page is loaded again so it sees the new login
                    // cookies.
                    webView.loadUrl(webView.getUrl());
                }
            } else if (requestCode == PhotoUtils.REQUEST_PICK) {

                // The picker returns its paths under "select_result"; only the first is used for
                // chat and file inputs.
                ArrayList<String> pathList = data.getStringArrayListExtra("select_result");
                Logger.i("picture = " + pathList.get(0));

                if ("select_pic".equals(pendingImage)) { //发帖上传的图片

                    uploadPickedImage(pathList.get(0));
                    pendingImage = null;

                } else if (TextUtils.isEmpty(uploadUrl)) {
                    setPickedImageResult(data, pathList.get(0));

                } else {

                    startUpload(pathList, null);
                }
            } else if (requestCode == PhotoUtils.REQUEST_CAMERA) {

                if ("select_pic".equals(pendingImage)) { //发帖上传的图片

                    uploadPickedImage(PhotoUtils.getInstance().getCameraPath());
                    pendingImage = null;
                } else if (TextUtils.isEmpty(uploadUrl)) {

                    if (!TextUtils.isEmpty(PhotoUtils.getInstance().getCameraPath())) {
                        setPickedImageResult(data, PhotoUtils.getInstance().getCameraPath());
                    }
                } else {

                    startUpload(new ArrayList<String>(), PhotoUtils.getInstance().getCameraPath());
                }
            } else if (requestCode == PhotoUtils.REQUEST_PICK_FOR_CUT) {

                // Crop requests chain: the picked or shot image is sent to the cropper, and its
                // result comes back as REQUEST_CUT.
                PhotoUtils.getInstance().CutPicFormPictrue(this, data, cropWidth, cropHeight);
            } else if (requestCode == PhotoUtils.REQUEST_CAMERA_FOR_CUT) {

                PhotoUtils.getInstance().CutPicFormCamera(this, data, cropWidth, cropHeight);

            } else if (requestCode == PhotoUtils.REQUEST_CUT) {

                // The cropped file becomes a one-image upload batch.
                File file = PhotoUtils.getInstance().getCutPic();

                if (file != null) {
                    startUpload(new ArrayList<String>(), file.getAbsolutePath());
                } else {

                    showToast("图片裁剪失败");
                }

            } else if (requestCode == fileChooserRequestCode) {

                // Both API paths need data from the intent; without it the chooser is answered
                // with null so the page can try again.
                if ( data != null && data.getData() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        chromeClient.setOnReceiveValue5(data);
                    } else {
                        chromeClient.setOnReceiveValue(data.getData());
                    }
                } else {
                    ToastUtils.showToastShort(this, "文件读取失败");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        chromeClient.setOnReceiveValue5(null);
                    } else {
                        chromeClient.setOnReceiveValue(null);
                    }
                }
            }
        }
    }

    private void onRetValue(String ret) {


    }

    /**
     * Opens the system chooser for any openable file type; if no app can handle it, the pending
     * callback is answered with null at once.
     */
    private void startFileChooser() {

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("*/*");
        i.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(i, "请选择"), fileChooserRequestCode);
        } catch (Exception ex) {
            ToastUtils.showToastShort(APPWebActivity.this, "暂未安装文件选择工具");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                chromeClient.setOnReceiveValue5(null);

            } else {
                chromeClient.setOnReceiveValue(null);
            }
        }
    }

    /**
     * Chrome client holding the full-screen video state and the pending file-chooser callbacks.
     * myView being non-null means a custom view has replaced the WebView in its parent.
     * mUploadMessage serves WebViews before 5.0 and mUploadMessages later ones; the activity
     * answers them through setOnReceiveValue and setOnReceiveValue5.
     */
    @SuppressLint("NewApi")
    public class MyWebChromeClient extends WebChromeClient {

        public View myView = null;
        private CustomViewCallback myCallback = null;
        private ValueCallback<Uri> mUploadMessage; //5.0以下使用
        private ValueCallback<Uri[]> mUploadMessages; //5.0以上使用

        public ValueCallback<Uri> getUploadMessage() {
            return mUploadMessage;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            askLocation(APPWebActivity.this, origin, callback);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

            // The page is expected to pass URL-encoded JSON, e.g.
            // confirm(encodeURIComponent(JSON.stringify({msg:"Delete?",btn_ok:"Yes",btn_cancel:"No"})));
            // a plain message fails to parse and gets the default dialog.
            try {
                message = URLDecoder.decode(message, "utf-8");

                JSONObject object = new JSONObject(message);

                String msg = object.optString("msg");
                String btn_ok = object.optString("btn_ok");
                String btn_cancel = object.optString("btn_cancel");
                DialogHelper.showDialog(APPWebActivity.this, null, msg, btn_ok, btn_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.dialog_prompt_btn_ok) {

                            //confirm 即确定操作，点击确定时回调
                            result.confirm();
                        }
                    }
                }, true, false, false, false, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        //cancel 即取消操作，点击取消时回调
                        result.cancel();
                    }
                });

            } catch (Exception e) {
                return super.onJsConfirm(view, url, message, result);
            }

            // Returning true tells WebView the app will settle the JsResult from the dialog.
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            Logger.i("message = " + message);
            try {
                // Alert expects URL-encoded JSON with msg and btn; other text falls back to the
                // default alert.
                message = URLDecoder.decode(message, "utf-8");

                JSONObject object = new JSONObject(message);

                String msg = object.optString("msg");
                String btn = object.optString("btn");
                DialogHelper.showDialog(APPWebActivity.this, null, msg, btn, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.dialog_prompt_btn_ok) {

                            Logger.i("alert btn onclick");
                            result.confirm();
                        }
                    }
                }, false);

            } catch (Exception e) {
                return super.onJsAlert(view, url, message, result);

            }

            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url,
                                  String message, String defaultValue, JsPromptResult result) {

            // Prompt accepts either the JSON form or a plain message: a failed parse leaves the
            // fields null and the defaults below fill them.
            String msg = null;
            String btn_ok = null;
            String btn_cancel = null;
            try {
                message = URLDecoder.decode(message, "utf-8");

                JSONObject object = new JSONObject(message);

                msg = object.optString("msg");
                btn_ok = object.optString("btn_ok");
                btn_cancel = object.optString("btn_cancel");

            } catch (Exception e) {
                e.printStackTrace();
            }

            final JsPromptResult res = result;
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

            if (TextUtils.isEmpty(msg)) {
                msg = message;
            }
            if (TextUtils.isEmpty(btn_ok)) {
                btn_ok = "确定";
            }
            if (TextUtils.isEmpty(btn_cancel)) {
                btn_cancel = "取消";
            }

            builder.setTitle(app.getString(R.string.app_name)).setMessage(msg);

            final EditText et = new EditText(view.getContext());
            et.setSingleLine();
            et.setText(defaultValue);
            // The neutral button and back-cancel both cancel, so the page gets null; OK returns
            // the typed text.
            builder.setView(et)
                    .setPositiveButton(btn_ok, new AlertDialog.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            res.confirm(et.getText().toString());
                        }

                    }).setNeutralButton(btn_cancel, new AlertDialog.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            res.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            res.cancel();

                        }

                    });
            builder.create().show();

            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            Logger.i("url = " + view.getUrl());
            Logger.i("newProgress = " + newProgress);
            ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
            // Width tracks progress, e.g. 40 percent of a 1080-pixel screen gives 432 pixels.
            layoutParams.width = (int) ((newProgress / 100.0f) * screenWidth);
            progressBar.setLayoutParams(layoutParams);

            if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }

            // Past 60 percent the page counts as loaded: the error screen is hidden and every
            // pending timeout removed.
            if (newProgress > 60 && !loadError) {
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                loadTimeoutHandler.removeMessages(0);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            Logger.i("receivered title = " + title);
            // Empty titles or ones starting with "http", which are URLs shown before the real
            // title, keep the loading text.
            if (TextUtils.isEmpty(title) || title.startsWith("http")) {
                titleView.setTitle("加载中...");
            } else {
                titleView.setTitle(title);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // If a view is already held, the held callback is told it is hidden and the new view
            // is not shown.
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
                return;
            }

            Logger.d("WidgetChromeClient", "rong debug in showCustomView Ex: "
                    + Thread.currentThread().getId());
            ViewGroup parent = (ViewGroup) webView.getParent();
            Logger.d("WidgetChromeClient", "rong debug Ex: "
                    + parent.getClass().getName());

            // The video view takes the WebView's place in the same parent until onHideCustomView
            // swaps them back.
            parent.removeView(webView);
            parent.addView(view);
            myView = view;
            myCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            Logger.d("WidgetChromeClient", "rong debug in hideCustom Ex: "
                    + Thread.currentThread().getId());
            if (myView != null) {

                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                }

                // If the swap back fails, the state is cleared and the page steps back.
                try {

                    ViewGroup parent = (ViewGroup) myView.getParent();
                    parent.removeView(myView);
                    parent.addView(webView);
                    myView = null;
                } catch (Exception e) {

                    myView = null;
                    webView.goBack();
                }
            }
        }

        // For Android 3.0+
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            Logger.i("openFileChooser 3.0--4.0 acceptType = " + acceptType);

            try {
                Map<String, String> map = new HashMap<>();
                map.put("view", "appweb");
                map.put("version", "3.0+");
                map.put("appversion", "->" + Build.VERSION.SDK_INT);
                map.put("acceptType", "->" + acceptType);
                map.put("uuid", "->" + DeviceUtils.getDeviceUniqueId(getApplicationContext()));
                MobclickAgent.onEvent(APPWebActivity.this, "webgetImage", map);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mUploadMessage = uploadMsg;
            if (acceptType != null && acceptType.startsWith("image/")) {

                picDialog = PhotoDialogHelper.makeDialogForGetPic(APPWebActivity.this, picChooserListener, picCancelListener);
                picDialog.show();
            } else {
                startFileChooser();
            }
        }

        // For Android 5.0+
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Logger.i("openFileChooser 5.0++");
            // With no accept types the input is treated as an image input; only the first accept
            // type is used.
            String acceptType = "image/*";
            if (fileChooserParams != null) {
                Logger.i("fileChooserParams is not null");
                String[] acceptTypes = fileChooserParams.getAcceptTypes();

                if (acceptTypes != null && acceptTypes.length > 0) {
                    acceptType = acceptTypes[0];
                }
            }

            Logger.i("openFileChooser 5.0++execute acceptType = " + acceptType);

            mUploadMessages = filePathCallback;

            try {
                Map<String, String> map = new HashMap<>();
                map.put("view", "appweb");
                map.put("version", "5.0+");
                map.put("appversion", "->" + Build.VERSION.SDK_INT);
                map.put("uuid", "->" + DeviceUtils.getDeviceUniqueId(getApplicationContext()));
                map.put("acceptType", "->" + acceptType);
                MobclickAgent.onEvent(APPWebActivity.this, "webgetImage", map);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (acceptType != null && acceptType.startsWith("image/")) {

                picDialog = PhotoDialogHelper.makeDialogForGetPic(APPWebActivity.this, picChooserListener, picCancelListener);
                picDialog.show();
            } else {
                startFileChooser();
            }

            // true means the app owns filePathCallback and will answer it through
            // setOnReceiveValue5.
            return true;
        }

        // For Android 4.1+
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Logger.i("openFileChooser 4.0++ acceptType = " + acceptType);

            Logger.i("openFileChooser 4.0++execute" + acceptType);
            try {
                Map<String, String> map = new HashMap<>();
                map.put("view", "appweb");
                map.put("version", "4.0+");
                map.put("appversion", "->" + Build.VERSION.SDK_INT);
                map.put("acceptType", "->" + acceptType);
                map.put("uuid", "->" + DeviceUtils.getDeviceUniqueId(getApplicationContext()));
                MobclickAgent.onEvent(APPWebActivity.this, "webgetImage", map);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mUploadMessage = uploadMsg;
            if (acceptType != null && acceptType.startsWith("image/")) {

                picDialog = PhotoDialogHelper.makeDialogForGetPic(APPWebActivity.this, picChooserListener, picCancelListener);
                picDialog.show();
            } else {
                startFileChooser();
            }
        }

        public void setOnReceiveValue(Uri result) {

            Logger.e("setOnReceiveValue" + mUploadMessage);
            // A null result answers the callback with null and clears it, so the input can be used
            // again.
            if (mUploadMessage != null) {
                if (result != null) {
                    mUploadMessage.onReceiveValue(result);
                } else {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }

            }
        }

        public void setOnReceiveValue5(Intent intent) {

            Logger.e("setOnReceiveValue5" + mUploadMessages);

            if (mUploadMessages != null) {
                if (intent != null) {
                    // parseResult turns the intent's data URI into the one-element array WebView
                    // expects.
                    mUploadMessages.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(Activity.RESULT_OK, intent)); //调用file chooser
                } else {

                    // Cancel is reported as an empty array and the callback is cleared.
                    mUploadMessages.onReceiveValue(new Uri[0]);
                    mUploadMessages = null;
                }
            }
        }
    }

    private boolean handleUrlScheme(WebView view, String url) {

        Logger.e("url = " + url);
        boolean isHandled = false;
        if (url.startsWith(protocolPrefix)) {

            String urlTail = url.substring(protocolPrefix.length());
            if (urlTail.startsWith("user/login")) { //登录

                if (urlTail.contains("goal_url")) {

                    goalUrl = urlTail.substring(urlTail.indexOf("goal_url") + "goal_url".length() + 1);
                    goalUrl = URLDecoder.decode(goalUrl);
                } else {
                    goalUrl = null;
                }
                ToastUtils.showToastShort(this, "登录后才能继续操作哟");
                startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), loginRequestCode);
            } else if (urlTail.startsWith("show_tab_bar")) { //显示tab

                try {
                    // Text after '?' is a URL-encoded JSON array such as
                    // [{"name":"A","link":"...","checked":1},{"name":"B","link":"...","checked":0}].
                    urlTail = urlTail.substring(urlTail.indexOf("?") + 1);
                    urlTail = URLDecoder.decode(urlTail, "utf-8");
                    Logger.i("show tab bar decode = " + urlTail);
                    JSONArray array = new JSONArray(urlTail);
                    // Exactly two tabs are needed; any other count leaves the header as it is.
                    if (array.length() == 2) {

                        tabItems[0] = new WebMenuItem();

                        JSONObject object1 = array.getJSONObject(0);
                        tabItems[0].title = object1.optString("name");
                        tabItems[0].data = object1.optString("link");
                        tabItems[0].checked = object1.optInt("checked");

                        tabItems[1] = new WebMenuItem();

                        JSONObject object2 = array.getJSONObject(1);
                        tabItems[1].title = object2.optString("name");
                        tabItems[1].data = object2.optString("link");
                        tabItems[1].checked = object2.optInt("checked");

                        updateTitleTabs();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (urlTail.startsWith("show_right_btn")) { //显示右侧按钮
                try {
                    urlTail = urlTail.substring(urlTail.indexOf("?") + 1);
                    urlTail = URLDecoder.decode(urlTail, "utf-8");

                    Logger.i("show right btn decode = " + urlTail);
                    JSONArray array = new JSONArray(urlTail);
                    // Extra entries beyond two are ignored, and both slots are cleared first so a
                    // shorter list removes old buttons.
                    int len = Math.min(array.length(), 2);

                    rightButtons[0] = null;
                    rightButtons[1] = null;

                    for (int i = 0; i < len; i++) {
                        JSONObject object = array.getJSONObject(i);
                        rightButtons[i] = new WebMenuItem();
                        rightButtons[i].type = object.optString("type");
                        rightButtons[i].title = object.optString("title");
                        rightButtons[i].data = object.optString("data");
                    }

                    updateRightButtons();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (urlTail.startsWith("enter_chatroom")) { //进入聊天室
                if(app.isLoggedIn && app.isMessageEnabled){
                    // The room id is the last path segment, e.g. "enter_chatroom/123" gives "123".
                    String roomid = urlTail.substring(urlTail.lastIndexOf("/") + 1);
                    ChatRoomJoiner.getInstance().enterChatRoom(this, roomid);
                }else {
                    ToastUtils.showToastShort(this, "登录后才能继续操作哟");
                    startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), loginRequestCode);
                }
            } else if (urlTail.startsWith("chatroom_history")) {
                // chatroom_history/房间id/标题/admin/speaker
                try {
                    String roomPath = urlTail.substring("chatroom_history/".length());
                    Logger.i("room history u=" + roomPath);
                    // Expects roomid/title/admin/speaker; a missing segment throws and the catch
                    // skips opening the history.
                    String[] params = roomPath.split("/");
                    Intent i = new Intent(this, ChatRoomHistoryActivity.class);
                    i.putExtra("roomid", params[0]);
                    i.putExtra("title", URLDecoder.decode(params[1], "utf-8"));
                    i.putExtra("admin", params[2]);
                    i.putExtra("speaker", params[3]);
                    startActivity(i);
                    AnimUtils.pushLeftInAndOut(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (urlTail.startsWith("share")) {
                try {

                    // The part after '?' is URL-encoded JSON with platform, title, intro, link and
                    // image for the share dialog.
                    urlTail = urlTail.substring(urlTail.indexOf("?") + 1);

                    Logger.i("share inf 1 = "+urlTail);
                    urlTail = URLDecoder.decode(urlTail, "utf-8");
                    Logger.i("share inf 2 = "+urlTail);
                    JSONObject object = new JSONObject(urlTail);
                    String platform = object.optString("platform");
                    String title = object.optString("title");
                    String intro = object.optString("intro");
                    String link = object.optString("link");
                    String image = object.optString("image");

                    ShareManager.getInstance().setShareType(platform).showShareDialog(this,
                            link, title, intro, image, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            isHandled = true;
        } else {
            if (url.startsWith("tel:")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                } catch (Exception e) {

                    e.printStackTrace();
                }
                isHandled = true;
            } else if (url.startsWith("sms:")) {
                try {
                    // Keeps what follows "sms:" under the smsto scheme, e.g. "sms:123" becomes
                    // "smsto:123", which opens a compose screen.
                    Uri uri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + 4));
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isHandled = true;
            }
        }
        return isHandled;
    }

    /**
     * Forwards page start and finish to the activity, shows the error screen on load errors, and
     * decides which URLs the WebView may load itself.
     */
    class PageWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onWebPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            onWebPageStarted(view, url, favicon);
        }

        @Override
        @SuppressLint("NewApi")
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Logger.e("onReceivedError：" + description);
            dismissLoading();
            // Marking the error keeps onProgressChanged from bringing the WebView back for this
            // load.
            loadError = true;
            errorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // true stops the WebView from loading the URL; only http and https links reach the
            // super call, which returns false so the WebView loads them in place.
            boolean isHandled = true;
            if (TextUtils.isEmpty(url) || "about:blank".equals(url)) {

                // Empty or about:blank navigations are treated as a request to go back.
                getWebGoBack();
            } else if (handleUrlScheme(view, url)) { // 自处理协议

            } else if (url.startsWith("http://") || url.startsWith("https://")) { // 普通网络协议

                isHandled = super.shouldOverrideUrlLoading(view, url);
            } else {

                // Other schemes are given to the system, which opens the matching app if one
                // exists.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return isHandled;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时交由默认处理（取消加载）
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * One title-bar button or tab: type is share, collect or ext for buttons; title is an icon
     * name or text; data is the command payload or URL; checked is 1 for the selected tab.
     */
    class WebMenuItem {

        String type;
        String title;
        String data;

        int checked;
    }

    /**
     * Downloads the image into DCIM under a millisecond timestamp name, then asks the media
     * scanner to index it so the gallery shows it; the blocking progress dialog closes on either
     * outcome.
     */
    private void saveImageToAlbum(String url) {

        saveProgressDialog = ProgressDialog.show(this, null, "正在保存图片...", true);

        final String fileName = System.currentTimeMillis() + ".jpg";

        NetworkClient.download(url, null, new FileCallback(dcimDir, fileName) {

            @Override
            public void onError(Call call, Response response, Exception e) {

                ToastUtils.showToastShort(getApplicationContext(), "图片保存失败");
                saveProgressDialog.dismiss();
            }

            @Override
            public void onSuccess(File file, Call call, Response response) {

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + dcimDir + "/" + fileName));
                APPWebActivity.this.sendBroadcast(intent);

                ToastUtils.showToastShort(getApplicationContext(), "已保存到手机相册");
                saveProgressDialog.dismiss();
            }
        }, 0);
    }

    /**
     * 选择图片/拍照后对结果进行处理
     *
     * @param data
     * @param picStr
     */
    private void setPickedImageResult(final Intent data, final String picStr) {

        // Rescales the chosen image to at most 800x800, saves it over one fixed cache file and
        // hands that file's URI to the pending file chooser. An existing result intent is reused
        // with its data replaced, so setOnReceiveValue5 reads the new URI. Any failure answers the
        // chooser with null so the page input works again.
        try {

            if (!TextUtils.isEmpty(picStr)) {

                Bitmap pickedImage = ImageUtils.getSizedBitmap(800, 800, picStr);
                BitmapSaver.saveBmpToSDCard(pickedImage, 100, cameraDir, "upload_image_cache_small.jpg");
                pickedImage.recycle();
                Uri uri = Uri.fromFile(new File(cameraDir + File.separator + "upload_image_cache_small.jpg"));

                Intent intent = null;

                if (data == null) { //无意图，新建Intent
                    intent = new Intent();
                    intent.setData(uri);

                } else {

                    data.setData(uri);
                    intent = data;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    chromeClient.setOnReceiveValue5(intent);
                } else {
                    chromeClient.setOnReceiveValue(uri);

                }

            } else {
                ToastUtils.showToastShort(this, "图片加载失败，请重试");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    chromeClient.setOnReceiveValue5(null);
                } else {
                    chromeClient.setOnReceiveValue(null);
                }
            }

        } catch (Exception e) {

            ToastUtils.showToastShort(this, "图片加载失败，请重试");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                chromeClient.setOnReceiveValue5(null);
            } else {
                chromeClient.setOnReceiveValue(null);
            }
            e.printStackTrace();
        }
    }

    private void appendUserAgent(WebSettings webSettings) {

        String currentUA = webSettings.getUserAgentString();
        int versionCode = AppUtils.getCurrentVersionCode(this);
        // Lets pages detect the app and its version, e.g. version code 57 appends "
        // zhjky_120kid_57 safari webkit;".
        String newUA = currentUA + " zhjky_120kid_" + versionCode + " safari webkit;";
        Logger.e("user agent : " + newUA);
        webSettings.setUserAgentString(newUA);
    }

    private void uploadPickedImage(String picStr) {

        uploadChatImage(picStr);
    }

    @Override
    public void onAfter(String result, Exception e, int requestType) {

        // Types 1 and 3 clear their own guard here without calling the base class, leaving the
        // loading indicator to the upload queue's end.
        if (requestType == 1 || requestType == 3) {

            loadingFlags[requestType] = false;
        } else {
            super.onAfter(result, e, requestType);
        }
    }

    @Override
    public void handleJson(String result, int requestType, boolean isCache) {

        super.handleJson(result, requestType, isCache);

        Logger.i("handle json = " + result);

        // Check reply: empty means the server lacks this image, so message 2 uploads it; any other
        // reply is stored as the result and the image dropped without upload.
        if (requestType == 1) {
            // 开始实际上传
            if (TextUtils.isEmpty(result)) {

                uploadHandler.sendEmptyMessage(2);
            } else {

                // Replies that are not JSON objects or arrays are wrapped in quotes so the final
                // list stays valid JSON text.
                if (result.startsWith("{") || result.startsWith("[")) {

                    uploadResults.add(result);
                } else {
                    uploadResults.add("\"" + result + "\""); //字符添加引号，否则解析错误
                }
                uploadPaths.remove(0);
                uploadHandler.sendEmptyMessage(1);
            }
        } else if (requestType == 3) {
            if (result.startsWith("{") || result.startsWith("[")) {

                uploadResults.add(result);
            } else {
                uploadResults.add("\"" + result + "\""); //字符添加引号，否则解析错误
            }
            // After each upload the queue restarts at the check step for the next image.
            uploadHandler.sendEmptyMessage(1);

        } else if (requestType == 2) {

            pendingResult = null;
            try {
                JSONObject jsonObject = new JSONObject(result);
                float cost = KeyboardUtils.string2float(jsonObject.optString("ret"));
                if (cost == 0) {

                    return;
                }
                onRetValue("" + cost);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType == 4 || requestType == 5) {

            try {
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.optInt("status");

                // Type 4 updates the first button, in the tab header or the plain title bar; any
                // status other than 1 shows the uncollected state.
                if (requestType == 4) { // 改变标题收藏按钮

                    if (titleTabView != null) {
                        if (status == 1) {
                            ToastUtils.showToastShort(this, "收藏成功");
                            titleRightImage.setImageResource(R.drawable.ic_title_collected);
                        } else {
                            ToastUtils.showToastShort(this, "取消收藏成功");
                            titleRightImage.setImageResource(R.drawable.ic_title_uncollected);
                        }
                    } else {

                        if (status == 1) {
                            ToastUtils.showToastShort(this, "收藏成功");
                            titleView.addRightImg(R.drawable.ic_title_collected);
                        } else {
                            titleView.addRightImg(R.drawable.ic_title_uncollected);
                            ToastUtils.showToastShort(this, "取消收藏成功");
                        }
                    }


                } else {

                    // Type 5 changes the second button only for status 1 or 2.
                    if (status == 1) {
                        ToastUtils.showToastShort(this, "收藏成功");
                        titleView.addRightImg2(R.drawable.ic_title_collected);
                    } else if (status == 2) {
                        ToastUtils.showToastShort(this, "取消收藏成功");
                        titleView.addRightImg2(R.drawable.ic_title_uncollected);
                    }
                }
                // Tells the calling screen that a collection changed, so it can refresh when this
                // one closes.
                setResult(RESULT_OK);


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType == 6) {

            try {
                // The raw reply is kept and later inserted unquoted as img_url when the chat text
                // is sent.
                pendingImage = result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleNetErr(Call call, Response response, Exception e, int requestType) {

        if (requestType == 1) { //继续上传
            uploadHandler.sendEmptyMessage(2);
        } else if (requestType == 2) {

            pendingResult = null;
        } else if (requestType == 3) { //继续询问检查
            uploadHandler.sendEmptyMessage(1);
        } else {
            if (requestType == 6) {
                photoButton.setImageResource(R.drawable.ic_icon_photo);
                photoDeleteButton.setVisibility(View.GONE);
            }
            super.handleNetErr(call, response, e, requestType);
        }
    }

    @Override
    public void handleResult400(String result, int requestType) {

        if (requestType == 1) { //继续上传
            uploadHandler.sendEmptyMessage(2);
        } else if (requestType == 2) {

            pendingResult = null;
        } else if (requestType == 3) { //继续询问检查
            uploadHandler.sendEmptyMessage(1);
        } else {
            if (requestType == 6) {
                photoButton.setImageResource(R.drawable.ic_icon_photo);
                photoDeleteButton.setVisibility(View.GONE);
            }
            super.handleResult400(result, requestType);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cookies are wiped from the shared store when the screen closes, so the next web screen
        // syncs them again.
        clearCookies();
        try {
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Unregistered unconditionally, inside a try, since the receiver is registered only if
            // a WeChat payment was started.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatPayReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
