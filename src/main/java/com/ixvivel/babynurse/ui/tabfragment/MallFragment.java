/*
 * Shows a shop web page in a WebView inside a fragment and connects it to native features. Page
 * loads go through MallWebViewClient into startPageLoad and finishPageLoad. Those drive a
 * width-based progress bar, a 30-second timeout handler and an error view. URLs with the custom
 * protocol prefix, and tel: and sms: links, are routed by handleProtocolUrl to login, title tabs
 * and buttons, chat rooms and sharing. JavaScript calls on JsBridge are only packed into messages
 * for jsHandler, which does the work on the main thread. Image picking and upload share state
 * (uploadUrl, checkUrl, the two image lists, pickerHandled) across the picker dialogs,
 * onActivityResult, uploadHandler and the network callbacks, which are told apart by request code;
 * results return to the page as loaded javascript: URLs.
 */
package com.ixvivel.babynurse.ui.tabfragment;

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
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Response;

import com.ixvivel.babynurse.BaseFragment;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.util.ChatRoomJoiner;
import com.ixvivel.babynurse.helper.pay.PayHelper;
import com.ixvivel.babynurse.helper.pay.PayResult;
import com.ixvivel.babynurse.ui.APPWebActivity;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.ui.account.LoginActivity;
import com.ixvivel.babynurse.ui.messagecenter.ChatRoomHistoryActivity;
import com.ixvivel.dialog.DialogHelper;
import com.ixvivel.libs.photos.PhotoDialogHelper;
import com.ixvivel.libs.photos.PhotoUtils;
import com.ixvivel.libs.share.ShareManager;
import com.ixvivel.libs.utils.AnimUtils;
import com.ixvivel.libs.utils.AppUtils;
import com.ixvivel.libs.utils.BitmapUtils;
import com.ixvivel.libs.utils.ChannelUtils;
import com.ixvivel.libs.utils.DeviceUtils;
import com.ixvivel.libs.utils.FileUtils;
import com.ixvivel.libs.utils.ImageUtils;
import com.ixvivel.libs.utils.ImageViewer;
import com.ixvivel.libs.utils.KeyboardUtils;
import com.ixvivel.libs.utils.Logger;
import com.ixvivel.libs.utils.NetworkUtils;
import com.ixvivel.libs.utils.ScreenUtils;
import com.ixvivel.libs.utils.ToastUtils;
import com.ixvivel.libs.views.pullableview.PullableWebView;
import com.ixvivel.http.NetworkClient;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MallFragment extends BaseFragment {

	/**
	 * Bar whose width is set to a share of screenWidth to show load progress: 5% when a page
	 * starts, then the reported percentage.
	 */
	private View progressView;

	private PullableWebView webView;
	/** 当前正在请求的网络地址 */
	private String currentUrl;

	/**
	 * pendingImages is a queue of local paths consumed from index 0; uploadedImages collects one
	 * JSON value per finished image, and both are recreated by startUpload.
	 */
	private ArrayList<String> pendingImages, uploadedImages;

	/**
	 * Request code for LoginActivity; a successful return resyncs cookies and reloads the goal or
	 * current page.
	 */
	protected final int REQUEST_LOGIN = 10000;
	private final int REQUEST_PICK_CODE = 1001;

	/**
	 * Folder on external storage that holds the resized images written for upload or for the file
	 * chooser; its path is built once, when the fragment is constructed.
	 */
	public final String cacheDir = Environment.getExternalStorageDirectory()
			.toString()
			+ "/jky" + "/" + "webusecamera";

	private PopupWindow popup;

	/**
	 * Kept as a field so activity results and picker dismissals can complete the page's pending
	 * file-chooser callback.
	 */
	private MallChromeClient chromeClient;

	/**
	 * These views live in titleTabView and are only valid while that custom tab header is shown.
	 */
	private ImageView rightImage;
	private TextView leftTab, rightTab;

	/**
	 * Non-null while the two-tab header replaces the plain title; startPageLoad removes it on the
	 * next page unless a tab click started that load.
	 */
	private View titleTabView;

	/**
	 * Set when the device is offline, on a load error or on timeout; while set, onProgressChanged
	 * will not show the web view again past 60%.
	 */
	private boolean pageError;
	private LinearLayout errorView;


	final String protocolPrefix = "jkyprotocol://";

	/**
	 * Page to open after login, taken from the goal_url part of a user/login protocol URL; null
	 * means reload the current page.
	 */
	private String loginGoalUrl;
	/**
	 * Assigned in initData and loaded by initView, so initData has to run first or the first load
	 * gets a null URL.
	 */
	private String homeUrl;

	/**
	 * Width in pixels used to scale the progress bar, e.g. 1080 at 45% gives 486.
	 */
	private int screenWidth; // 屏幕的宽度，动态计算进度条宽度用

	/**
	 * Up to two right-hand title buttons described by the page through show_right_btn; a null slot
	 * means no button.
	 */
	private TitleButton[] rightButtons = new TitleButton[2];
	/**
	 * Exactly two tabs set by show_tab_bar; the one with checked == 1 is drawn as selected.
	 */
	private TitleButton[] tabButtons = new TitleButton[2];

	/**
	 * Cleared whenever request 2 answers or fails.
	 */
	private String pendingValue;

	/**
	 * A title button or tab sent by the page: title is either display text or an icon key, type
	 * picks the action ("share", "collect", "ext"), and link holds a URL or a JSON payload
	 * depending on type.
	 */
	class TitleButton {
		String title, link, type;
		int checked;
	}

	/**
	 * Listens for the login-status broadcast. Clearing and then resyncing means the user cookies
	 * come back only if the app is still logged in; the reload then shows the page under the new
	 * state.
	 */
	private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			clearCookies();
			syncCookies();
			webView.reload();
		}
	};

	@Override
	protected boolean isTitleHidden() {
		return false;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.act_webview_layout;
	}

	@Override
	protected void initTitleView() {
		titleView.setTitle("商城");
	}

	/**
	 * Looks up the web view, progress bar and error panel, then configures the web view before the
	 * first load.
	 */
	@Override
	protected void initView() {
		webView = find(R.id.activity_main_webview);
		progressView = find(R.id.activity_main_webview_tv_progress);
		errorView = find(R.id.act_webview_error);
		click(R.id.act_webview_error_btn);

		webView.setLoad(false);
		webView.setRefresh(false);

		// Must come before the first loadUrl so that clients, cookies, user agent and the JS
		// bridge are in place for the home page.
		initWebSettings();
		webView.loadUrl(homeUrl);

		// Offline at start: the error panel is shown at once; startPageLoad also hides the web
		// view in this case.
		if (!NetworkUtils.isAvailable(activity)) {
			errorView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initData() {

		homeUrl = "https://kid.clinic.example/mall/goods";
		screenWidth = ScreenUtils.getInstance(activity).screenWidth;
		// Lifts StrictMode thread checks so disk or network work on the main thread is not
		// flagged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Turns on hardware acceleration for the whole host window, which video and full-screen
		// web content rely on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		// Local broadcast that login and logout send; the receiver is unregistered in
		// onDestroyView.
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_login_status_for_babynurse");
		LocalBroadcastManager.getInstance(activity).registerReceiver(
				logoutReceiver, filter);
	}

	@Override
	public void doClickAction(int id) {
		switch (id) {
		case R.id.title_iv_left:
		case R.id.view_title_tab_iv_back:
			getWebGoBack();
			break;

		case R.id.view_title_tab_iv_right:
		case R.id.title_iv_right:
			// A share button builds a protocol URL from its JSON link, so the same share branch in
			// handleProtocolUrl serves both page links and title buttons.
			if (rightButtons[0].type.equals("share")) {
				String pro = protocolPrefix + "share?" + rightButtons[0].link;
				handleProtocolUrl(webView, pro);
			} else if (rightButtons[0].type.equals("collect")) {
				// Collect needs a logged-in user; request codes 4 and 5 tell handleJson which
				// button's response it is.
				if (app.isLoggedIn) {
					requestCollect(rightButtons[0].link, 4);
				} else {
					ActivityNavigator.toLogin(activity, true);
				}
			}
			break;

		case R.id.title_iv_right2:
			if (rightButtons[1].type.equals("share")) {
				String pro = protocolPrefix + "share?" + rightButtons[1].link;
				handleProtocolUrl(webView, pro);
			} else if (rightButtons[1].type.equals("collect")) {
				if (app.isLoggedIn) {
					requestCollect(rightButtons[1].link, 5);
				} else {
					ActivityNavigator.toLogin(activity, true);
				}
			}
			break;

		case R.id.title_tv_right:
			// Text buttons of type "ext" navigate in this web view, but only to http or https
			// links.
			if (rightButtons[0].type.equals("ext")
					&& isWebUrl(rightButtons[0].link)) {
				webView.loadUrl(rightButtons[0].link);
			}

			break;

		case R.id.title_tv_right2:
			if (rightButtons[1].type.equals("ext")
					&& isWebUrl(rightButtons[1].link)) {
				webView.loadUrl(rightButtons[1].link);
			}
			break;

		case R.id.act_webview_error_btn:
			webView.reload();
			break;

		case R.id.dialog_web_review_tv_cancel:
			reviewDialog.dismiss();
			break;

		// Send from the review dialog: empty text only shows a toast and keeps the dialog open.
		case R.id.dialog_web_review_tv_send:
			String reviewText = reviewEdit.getText().toString().trim();
			if (TextUtils.isEmpty(reviewText)) {
				ToastUtils.showToastShort(activity, "请输入内容");
			} else {
				// Marks the input as handled so the dismiss listener does not also report is_send
				// false.
				pickerHandled = true;
				// For a receipt-style input the dialog stays open until the page answers through
				// receiptEditText (message 182).
				if (!isReceipt) {
					reviewDialog.dismiss();
				}
				// JSONObject.quote escapes the text for JSON; then backslashes and single quotes
				// are escaped so the payload survives inside a single-quoted JS literal, e.g. It's
				// becomes "It\'s".
				String js = "{\"is_send\":true, \"text\":" + JSONObject.quote(reviewText)
						+ "}";
				webView.loadUrl("javascript: callbackEditText('" + callbackId
						+ "', '" + js.replace("\\", "\\\\").replace("'", "\\'") + "')");
			}

			break;

		case R.id.page_tv_hint:
			if (getWebGoBack()) {

			}
			break;

		case R.id.view_title_tab_tv_left:
			// Only reacts when this tab is not already selected; tabSwitching keeps the tab header
			// alive through the coming page start.
			if (tabButtons[0].checked == 0) {
				tabSwitching = true;
				tabButtons[0].checked = 1;
				tabButtons[1].checked = 0;
				webView.loadUrl(tabButtons[0].link);
				leftTab.setTextColor(getResources().getColor(
						R.color.color_white_ffffff));
				rightTab.setTextColor(getResources().getColor(
						R.color.colorTitle));
				leftTab.setBackgroundResource(R.drawable.bg_posts_detail_title_right_app_red);
				rightTab.setBackgroundResource(R.drawable.bg_posts_detail_title_right_white);
			}

			break;

		case R.id.view_title_tab_tv_right:
			if (tabButtons[1].checked == 0) {
				tabSwitching = true;
				tabButtons[1].checked = 1;
				tabButtons[0].checked = 0;
				webView.loadUrl(tabButtons[1].link);
				rightTab.setTextColor(getResources().getColor(
						R.color.color_white_ffffff));
				leftTab.setTextColor(getResources()
						.getColor(R.color.colorTitle));
				rightTab.setBackgroundResource(R.drawable.bg_posts_detail_title_right_app_red);
				leftTab.setBackgroundResource(R.drawable.bg_posts_detail_title_right_white);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 点击返回上一个页面
	 */
	public boolean getWebGoBack() {

		// Returns true only when history allowed a step back; the title bar takes the title of the
		// current history item, and the web view is shown again in case an error had hidden it.
		boolean webGoBack = false;
		if (webView != null && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			String webTitle = webView.copyBackForwardList().getCurrentItem()
					.getTitle();
			Logger.e("title11=" + webTitle);
			titleView.setTitle(webTitle);
			webView.setVisibility(View.VISIBLE);
			webGoBack = true;

		}
		return webGoBack;
	}

	/**
	 * Jumps straight back to the first history entry: the offset is minus the current index, e.g.
	 * at index 3 it calls goBackOrForward(-3) and lands on entry 0.
	 */
	public boolean getWebGoBackIndex() {

		boolean webGoBack = false;
		if (webView != null && webView.canGoBack()) {
			WebBackForwardList mWebBackForwardList = webView
					.copyBackForwardList();
			int backIndex = -mWebBackForwardList.getCurrentIndex();

			webView.goBackOrForward(backIndex);

			// The title comes from the list copied before the jump.
			String webTitle = mWebBackForwardList.getCurrentItem().getTitle();
			Logger.e("title11=" + webTitle);
			titleView.setTitle(webTitle);
			webView.setVisibility(View.VISIBLE);
			webGoBack = true;
		}
		return webGoBack;
	}

	@Override
	public void handleJson(String json, int what, boolean isCache) {
		super.handleJson(json, what, isCache);
		Logger.i("handle json = " + json);
		if (what == 1) {
			// An empty check response means the server does not have this image yet, so message 2
			// uploads the queue head.
			if (TextUtils.isEmpty(json)) {
				uploadHandler.sendEmptyMessage(2);
			} else {
				// A non-empty check response means the image is already known: its value is
				// recorded as the result, the head is dropped without uploading, and message 1
				// checks the next image.
				if (json.startsWith("{") || json.startsWith("[")) {
					uploadedImages.add(json);
				} else {
					// Non-JSON answers are wrapped in double quotes so they can sit in the JSON
					// array sent back to the page, e.g. abc becomes "abc".
					uploadedImages.add("\"" + json + "\"");
				}

				pendingImages.remove(0);
				uploadHandler.sendEmptyMessage(1);
			}
		} else if (what == 2) {
			// Reads "ret" as a float; zero or a parse error ends handling without calling
			// onRetValue.
			pendingValue = null;
			float fReturn = 0;
			try {
				JSONObject obRet = new JSONObject(json);
				fReturn = KeyboardUtils.string2float(obRet.optString("ret"));
				if (fReturn == 0) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			onRetValue("" + fReturn);
		} else if (what == 3) {
			// Upload response for an image that uploadHandler already removed from the queue;
			// message 1 moves on to the next one.
			if (json.startsWith("{") || json.startsWith("[")) {
				uploadedImages.add(json);
			} else {
				uploadedImages.add("\"" + json + "\"");
			}

			uploadHandler.sendEmptyMessage(1);
		} else if (what == 4 || what == 5) {
			try {
				JSONObject jo = new JSONObject(json);
				// Status 1 updates the first right icon (in the tab header if shown, else the
				// title bar) and status 2 the second; code 4 sets the collected icon, code 5 the
				// uncollected one.
				int status = jo.optInt("status");
				if (status == 1) {
					if (titleTabView != null) {
						if (what == 4) {
							rightImage
									.setImageResource(R.drawable.ic_title_collected);
						} else {
							rightImage
									.setImageResource(R.drawable.ic_title_uncollected);
						}

					} else {
						if (what == 4) {
							titleView.addRightImg(R.drawable.ic_title_collected);
						} else {
							titleView
									.addRightImg(R.drawable.ic_title_uncollected);
						}
					}
				} else if (status == 2) {
					if (what == 4) {
						titleView
								.addRightImg2(R.drawable.ic_title_collected);
					} else {
						titleView
								.addRightImg2(R.drawable.ic_title_uncollected);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 网络错误时的处理
	 */
	@Override
	public void handleNetErr(okhttp3.Call call, Response response,
			Exception e, int what) {
		// Failures in the upload chain still move it forward: a failed check (1) falls back to
		// uploading (2), and a failed upload (3) goes on to the next image (1), so one bad image
		// does not stall the queue.
		if (what == 1) {
			uploadHandler.sendEmptyMessage(2);
		} else if (what == 2) {
			pendingValue = null;
		} else if (what == 3) {
			uploadHandler.sendEmptyMessage(1);
		} else {
			super.handleNetErr(call, response, e, what);
		}
	}

	/**
	 * 返回码不为200时的处理
	 */
	@Override
	public void handleResult400(String err, int what) {
		// Same routing as for network errors, so a non-200 answer never leaves the upload chain
		// waiting.
		if (what == 1) {
			uploadHandler.sendEmptyMessage(2);
		} else if (what == 2) {
			pendingValue = null;
		} else if (what == 3) {
			uploadHandler.sendEmptyMessage(1);
		} else {
			super.handleResult400(err, what);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// On cancel or failure, a pending chooser callback gets null so the page's file input can
		// be used again.
		if (resultCode != Activity.RESULT_OK) {
			// Grouping is (camera or pick, with no uploadUrl) or file chooser: camera and pick
			// results belong to the chooser only when no native upload is running.
			if ((requestCode == PhotoUtils.REQUEST_CAMERA || requestCode == PhotoUtils.REQUEST_PICK)
					&& TextUtils.isEmpty(uploadUrl)
					|| requestCode == REQUEST_FILE_CHOOSER) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					chromeClient.setOnReceiveValue5(null);
				} else {
					chromeClient.setOnReceiveValue(null);
				}
			}
			// Any result other than OK also ends a native upload request.
			uploadUrl = null;

			return;
		}

		if (requestCode == REQUEST_LOGIN) {
			syncCookies();
			if (!TextUtils.isEmpty(loginGoalUrl)) {
				webView.loadUrl(loginGoalUrl);
			} else {
				webView.loadUrl(webView.getUrl());
			}
		} else if (requestCode == PhotoUtils.REQUEST_PICK) {
			ArrayList<String> result = data
					.getStringArrayListExtra("select_result");

			if (TextUtils.isEmpty(uploadUrl)) {
				Logger.i("picture = " + result.get(0));
				handlePickedImage(data, result.get(0));
			} else {
				startUpload(result, null);
			}
		} else if (requestCode == PhotoUtils.REQUEST_CAMERA) {
			// The camera writes to a path kept by PhotoUtils; with no uploadUrl an empty path is
			// ignored.
			if (TextUtils.isEmpty(uploadUrl)) {
				if (!TextUtils.isEmpty(PhotoUtils.getInstance().getCameraPath())) {
					handlePickedImage(data, PhotoUtils.getInstance()
							.getCameraPath());
				}
			} else {
				startUpload(new ArrayList<String>(), PhotoUtils.getInstance()
						.getCameraPath());
			}
		} else if (requestCode == PhotoUtils.REQUEST_PICK_FOR_CUT) {
			PhotoUtils.getInstance().CutPicFormPictrue(activity, data,
					cropWidth, cropHeight);
		} else if (requestCode == PhotoUtils.REQUEST_CAMERA_FOR_CUT) {
			PhotoUtils.getInstance().CutPicFormCamera(activity, data,
					cropWidth, cropHeight);
		} else if (requestCode == PhotoUtils.REQUEST_CUT) {
			// A null cut file means cropping failed, so nothing is uploaded and a toast is shown.
			File file = PhotoUtils.getInstance().getCutPic();
			if (file != null) {
				startUpload(new ArrayList<String>(), file.getAbsolutePath());
			} else {
				showToast("图片裁剪失败");
			}
		} else if (requestCode == REQUEST_FILE_CHOOSER) {
			// A chooser result without a data URI is treated as a read failure and releases the
			// callback with null.
			if (data != null && data.getData() != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					chromeClient.setOnReceiveValue5(data);
				} else {
					chromeClient.setOnReceiveValue(data.getData());
				}
			} else {
				ToastUtils.showToastShort(activity, "文件读取失败");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					chromeClient.setOnReceiveValue5(null);
				} else {
					chromeClient.setOnReceiveValue(null);
				}
			}

		}
	}

	private void onRetValue(String value) {

	}

	private boolean isWebUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String scheme = Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme)
				|| "https".equalsIgnoreCase(scheme);
	}

	/**
	 * A "flag" extra of 0 calls the page's pay_success(); any other value is passed to pay_fail.
	 */
	private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int result = intent.getIntExtra("flag", 0);

			if (result == 0) {
				webView.loadUrl("javascript: pay_success()");
			} else {
				webView.loadUrl("javascript: pay_fail('" + result + "')");
			}
		}
	};

	/**
	 * Passes the "code" extra to the page function appWxAuth2; unregistered in onDestroyView.
	 */
	private BroadcastReceiver wxAuthReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String code = intent.getStringExtra("code");

			webView.loadUrl("javascript: appWxAuth2('" + code + "')");

		}
	};

	/**
	 * 将cookie值同步给webview
	 */
	@SuppressLint("NewApi")
	protected void syncCookies() {
		// Writes cookies for two fixed domains plus any comma-separated domains from app config.
		// Logged-in users get their saved key/val pairs; every domain gets app_channel and
		// app_uuid.
		try {
			CookieSyncManager.createInstance(activity);
			CookieManager myCookieManager = CookieManager.getInstance();
			myCookieManager.setAcceptCookie(true);

			try {
				// KITKAT_WATCH is API 20, so this runs on API 21 and up, where the third-party
				// cookie switch exists.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
					myCookieManager.setAcceptThirdPartyCookies(webView, true);
				}
			} catch (Exception e) {
				Logger.e("cookie manager setAcceptThirdPartyCookies error:\n"
						+ e.getMessage());
			}

			ArrayList<String> cookieDomain = new ArrayList<String>();
			cookieDomain.add(".health.example");
			cookieDomain.add(".clinic.example");

			String domain = app.appConfig.getDomain_cookie();
			if (domain != null) {
				// e.g. a config value "a.com,b.com" adds two domains after the fixed ones.
				String[] domainStr = domain.split(",");
				if (domainStr.length > 0) {
					for (String domainCookie : domainStr) {
						cookieDomain.add(domainCookie);
					}
				}
			}

			String channel = ChannelUtils.getUmengChanel(activity);

			for (String cookies_url : cookieDomain) {
				// Saved cookies are a JSON array of objects with "key" and "val"; a bad array is
				// logged and skipped, and the channel and uuid cookies are still set.
				if (app.isLoggedIn) {

							JSONArray jArr;
							try {
								jArr = new JSONArray(
										app.userProfile.getCookies());
								for (int i = 0; i < jArr.length(); i++) {
									JSONObject jobj = jArr.getJSONObject(i);
									// When both are given, Max-Age wins over expires, so these
									// cookies last one hour.
									String value = jobj.optString("key") + "="
											+ jobj.optString("val")
											+ "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain="
											+ cookies_url;

									myCookieManager.setCookie(cookies_url,
											value);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

				}
					myCookieManager
							.setCookie(
									cookies_url,
									"app_channel="
											+ channel
											+ "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain="
											+ cookies_url);
					myCookieManager
							.setCookie(
									cookies_url,
									"app_uuid="
											+ app.uuid
											+ "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain="
											+ cookies_url);
			}

			// Flushes the cookie store so the next load sends the new cookies.
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void initWebViewClient() {
		webView.setWebViewClient(new MallWebViewClient());
	}

	protected void initChromeClient() {
		chromeClient = new MallChromeClient();
		webView.setWebChromeClient(chromeClient);
	}

	protected void initDownloadListener() {
		// Downloads are handed to whatever app handles ACTION_VIEW for the URL; if none does, the
		// error is only logged.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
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

	protected void finishPageLoad(WebView view, String url) {

		dismissLoading();
	}

	/**
	 * Set by a tab click and cleared by the very next startPageLoad, so it covers just one load.
	 */
	private boolean tabSwitching;

	protected void startPageLoad(WebView view, String url, Bitmap favicon) {
		Logger.i("onPageStarted Url =" + url);

		// A normal navigation drops the tab header and puts back the plain title, showing a
		// loading title until the page sets one.
		if (!tabSwitching && titleTabView != null) {
			titleView.removeView(titleTabView);
			titleView.getTvTitle().setVisibility(View.VISIBLE);
			titleView.setTitle("加载中...");
			titleTabView = null;
		}
		tabSwitching = false;

		// Right buttons are cleared on every page start, so each page must send show_right_btn
		// again to keep them.
		titleView.removeRight();

		// With no network the load is treated as failed at once, and no timeout is armed.
		if (!NetworkUtils.isAvailable(activity)) {
			// 没有网络直接显示错误信息
			pageError = true;
			errorView.setVisibility(View.VISIBLE);
			view.setVisibility(View.GONE);
		} else {
			currentUrl = url;
			Logger.i("onPageStarted url=" + url);
			// Arms a 30-second timeout; onProgressChanged cancels it once progress passes 60%
			// without an error.
			loadTimeoutHandler.sendEmptyMessageDelayed(0, 30000);
			ViewGroup.LayoutParams lp = progressView.getLayoutParams();
			// Starts the bar at 5% width, e.g. 54 px on a 1080 px wide screen.
			lp.width = (int) (screenWidth * 0.05f);
			progressView.setLayoutParams(lp);
			progressView.setVisibility(View.VISIBLE);
			pageError = false;
		}
	}

	/**
	 * Message 0 means the load timed out: it shows the error panel and hides the bar and the web
	 * view.
	 */
	Handler loadTimeoutHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 0) {
				dismissLoading();
				pageError = true;
				errorView.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
				webView.setVisibility(View.GONE);

			}
		}
	};

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initWebSettings() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(
					WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);

		webSettings.setDatabaseEnabled(true);
		final String dir = activity.getDir("database", Context.MODE_PRIVATE)
				.getPath();
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(dir);
		webSettings.setDomStorageEnabled(true);
		// Called before syncCookies and client setup, so the first request already carries the app
		// token.
		appendUserAgent(webSettings);

		syncCookies();

		initWebViewClient();
		initChromeClient();
		initDownloadListener();

		// Exposes JsBridge to page scripts under the name jkyjs.
		webView.addJavascriptInterface(new JsBridge(), "jkyjs");
	}

	class MallWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			finishPageLoad(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			startPageLoad(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Any load error hides the page behind the error panel until the retry button reloads
			// it.
			super.onReceivedError(view, errorCode, description, failingUrl);
			Logger.e("onReceivedError：" + description);
			dismissLoading();

			pageError = true;
			errorView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
									   SslError error) {
			Logger.e("onReceiver ssl Error " + error.getPrimaryError());
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (!TextUtils.isEmpty(url) && !"about:blank".equals(url)) {
				// 在当前页面加载参数中的地址
				if (url.startsWith("jkyprotocol://curpageload")) {
					String loadUrl = url.substring(url.indexOf("?") + 1);
					Logger.i("shouldOverrideUrlLoading loadUrl1 = " + loadUrl);
					try {
						loadUrl = URLDecoder.decode(loadUrl, "utf-8");
					} catch (Exception e) {
						e.printStackTrace();
					}

					Logger.i("shouldOverrideUrlLoading loadUrl2 = " + loadUrl);

					if (isWebUrl(loadUrl)) {
						view.loadUrl(loadUrl);
					}

				} else if (handleProtocolUrl(view, url)) {

				} else {
					if (url.startsWith("http://") || url.startsWith("https://")) {
						ActivityNavigator.toAppWeb(activity, url, null);
					} else {
						try {
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				// 处理跳转页面是空白页面的情况
				getWebGoBack();
			}

			return true;
		}
	}

	@SuppressLint("NewApi")
	public class MallChromeClient extends WebChromeClient {

		private ValueCallback<Uri> uploadCallback;
		private ValueCallback<Uri[]> uploadCallback5;
		public View customView = null;
		private CustomViewCallback customViewCallback = null;

		public ValueCallback<Uri> getUploadMessage() {
			return uploadCallback;
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			// The prompt helper in APPWebActivity gets the request and callback first, then the
			// default handling runs.
			APPWebActivity.askLocation(activity, origin, callback);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			Logger.d(
					"WidgetChromeClient",
					"dev debug in hideCustom"
							+ " Ex: " + Thread.currentThread().getId());
			// Puts the web view back in place of the full-screen view; if the view has no parent
			// any more, the state is cleared and the page steps back.
			if (customView != null) {
				if (customViewCallback != null) {
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
				}
				try {
					ViewGroup parent = (ViewGroup) customView.getParent();
					parent.removeView(customView);
					parent.addView(webView);
					customView = null;
				} catch (Exception e) {
					customView = null;
					webView.goBack();
				}
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			Logger.i("message = " + message);
			boolean flag = false;
			// The message is URL-encoded JSON with "msg" and "btn"; anything else falls back to
			// the default alert. The result is confirmed only by the OK button.
			try {
				message = URLDecoder.decode(message, "utf-8");
				JSONObject jo = new JSONObject(message);
				String msg = jo.optString("msg");
				String btn_ok = jo.optString("btn");
				DialogHelper.showDialog(activity, null, msg, btn_ok, null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.dialog_prompt_btn_ok) {
							Logger.i("alert btn onclick");
							result.confirm();
						}
					}
				}, false);
				flag = true;
			} catch (Exception e) {
				flag = super.onJsAlert(view, url, message, result);
			}

			return flag;

		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			boolean flag = false;
			try {
				// Expects URL-encoded JSON with "msg", "btn_ok" and "btn_cancel"; OK confirms,
				// cancelling the dialog cancels, and text that does not parse uses the default
				// dialog.
				message = URLDecoder.decode(message, "utf-8");
				JSONObject jo = new JSONObject(message);
				String msg = jo.optString("msg");
				String btn_ok = jo.optString("btn_ok");
				String btn_cancel = jo.optString("btn_cancel");
				DialogHelper.showDialog(activity, null, msg, btn_ok, btn_cancel, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.dialog_prompt_btn_ok) {
							result.confirm();
						}

					}
				}, true, false, false, false, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				flag = true;
			} catch (Exception e) {
				flag = super.onJsConfirm(view, url, message, result);
			}

			return flag;

		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, final JsPromptResult result) {
			// Always handled here with a native dialog whose field starts with the default value;
			// OK returns the text, and both the neutral button and back cancel.
			AlertDialog.Builder ad = new AlertDialog.Builder(view.getContext());
			ad.setTitle("温馨提示").setMessage(message);

			final EditText et = new EditText(view.getContext());
			et.setSingleLine();
			et.setText(defaultValue);

			ad.setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm(et.getText().toString());
				}

			}).setNeutralButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});

			ad.create().show();

			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			Logger.i("url = " + view.getUrl());
			Logger.i("newProgress = " + newProgress);
			ViewGroup.LayoutParams lp = progressView.getLayoutParams();
			// Scales the bar to the page's progress, e.g. 1080 px at 45 gives 486; at 100 it is
			// hidden.
			lp.width = (int) (screenWidth * (newProgress / 100f));
			progressView.setLayoutParams(lp);
			if (newProgress >= 100) {
				progressView.setVisibility(View.GONE);
			} else {
				progressView.setVisibility(View.VISIBLE);
			}

			// Past 60% with no error the page counts as loaded: error panel hidden, web view
			// shown, timeout removed.
			if (newProgress > 60 && !pageError) {
				errorView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				loadTimeoutHandler.removeMessages(0);
			}

		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			Logger.i("receivered title = " + title);
		}

		@Override
		public void onShowCustomView(View view,
				final CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			// If a callback is still pending, that session is ended and the new view is not shown;
			// otherwise the web view is swapped out of its parent for the full-screen view.
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			} else {

				Logger.d("WidgetChromeClient",
						"dev debug in showCustomView" + " Ex: "
								+ Thread.currentThread().getId());
				ViewGroup parent = (ViewGroup) webView.getParent();
				Logger.d("WidgetChromeClient",
						"dev debug" + " Ex: " + parent.getClass().getName());
				parent.removeView(webView);
				parent.addView(view);
				customView = view;
				customViewCallback = callback;
			}
		}

		@Override
		public boolean onShowFileChooser(WebView mWebView,
				ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			Logger.i("openFileChooser 5.0++");
			String mimeType = "image/*";
			if (fileChooserParams != null) {
				Logger.i("fileChooserParams is not null");
				String[] acceptTypes = fileChooserParams.getAcceptTypes();
				if (acceptTypes != null && acceptTypes.length > 0)
					mimeType = acceptTypes[0];
			}

			Logger.i("openFileChooser 5.0++execute acceptType = "
					+ mimeType);

			// Kept until setOnReceiveValue5 answers; returning true tells the WebView to wait for
			// that answer.
			uploadCallback5 = filePathCallback;

			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("view", "appweb");
				map.put("version", "5.0+");
				map.put("appversion",
						"->" + Build.VERSION.SDK_INT);
				map.put("uuid",
						"->" + DeviceUtils.getDeviceUniqueId(activity));
				map.put("acceptType", "->" + mimeType);
				MobclickAgent
						.onEvent(activity, "webgetImage", map);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (mimeType != null && mimeType.startsWith("image/")) {
				pictureDialog = PhotoDialogHelper.makeDialogForGetPic(activity,
						pictureClickListener, pictureDismissListener);
				pictureDialog.show();
			} else {
				openFileChooserIntent();
			}

			return true;
		}

		public void openFileChooser(ValueCallback<Uri> filePathCallback,
				String acceptType) {
			Logger.i("openFileChooser 3.0--4.0 acceptType = " + acceptType);

			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("view", "appweb");
				map.put("version", "3.0+");
				map.put("appversion",
						"->" + Build.VERSION.SDK_INT);
				map.put("acceptType", "->" + acceptType);
				map.put("uuid",
						"->" + DeviceUtils.getDeviceUniqueId(activity));
				MobclickAgent
						.onEvent(activity, "webgetImage", map);
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.uploadCallback = filePathCallback;

			if (acceptType != null && acceptType.startsWith("image/")) {
				pictureDialog = PhotoDialogHelper.makeDialogForGetPic(activity,
						pictureClickListener, pictureDismissListener);
				pictureDialog.show();

			} else {
				openFileChooserIntent();
			}

		}

		public void openFileChooser(ValueCallback<Uri> filePathCallback,
				String acceptType, String capture) {
			Logger.i("openFileChooser 4.0++ acceptType = " + acceptType);
			Logger.i("openFileChooser 4.0++execute" + acceptType);

			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("view", "appweb");
				map.put("version", "4.0+");
				map.put("appversion",
						"->" + Build.VERSION.SDK_INT);
				map.put("acceptType", "->" + acceptType);
				map.put("uuid",
						"->" + DeviceUtils.getDeviceUniqueId(activity));
				MobclickAgent
						.onEvent(activity, "webgetImage", map);
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.uploadCallback = filePathCallback;
			if (acceptType != null && acceptType.startsWith("image/")) {
				pictureDialog = PhotoDialogHelper.makeDialogForGetPic(activity,
						pictureClickListener, pictureDismissListener);
				pictureDialog.show();
			} else {
				openFileChooserIntent();
			}
		}

		/**
		 * A non-null result is delivered but the callback is kept; null is delivered as well and
		 * then the callback is dropped.
		 */
		public void setOnReceiveValue(Uri result) {
			Logger.e("setOnReceiveValue" + uploadCallback);
			if (uploadCallback != null) {
				if (result != null) {
					uploadCallback.onReceiveValue(result);
				} else {
					uploadCallback.onReceiveValue(null);
					uploadCallback = null;
				}
			}
		}

		public void setOnReceiveValue5(Intent result) {
			Logger.e("setOnReceiveValue5" + uploadCallback5);
			if (uploadCallback5 != null) {
				if (result != null) {
					// parseResult with RESULT_OK pulls the chosen URIs out of the intent; null
					// sends an empty array, which tells the page nothing was picked.
					uploadCallback5
							.onReceiveValue(WebChromeClient.FileChooserParams
									.parseResult(Activity.RESULT_OK, result));

				} else {
					uploadCallback5.onReceiveValue(new Uri[] {});
					uploadCallback5 = null;
				}
			}
		}

	}

	private void showTitleTabs() {
		// Builds the two-tab header, styles the checked tab as selected, and routes its clicks
		// through doClickAction.
		titleTabView = LayoutInflater.from(activity).inflate(
				R.layout.view_title_tab_layout, null);
		titleTabView.findViewById(R.id.view_title_tab_iv_back).setOnClickListener(this);
		rightImage = titleTabView
				.findViewById(R.id.view_title_tab_iv_right);
		leftTab = titleTabView
				.findViewById(R.id.view_title_tab_tv_left);
		rightTab = titleTabView
				.findViewById(R.id.view_title_tab_tv_right);
		leftTab.setText(tabButtons[0].title);
		rightTab.setText(tabButtons[1].title);

		if (tabButtons[0].checked == 1) {
			leftTab.setBackgroundResource(R.drawable.bg_posts_detail_title_right_app_red);
			leftTab.setTextColor(getResources().getColor(
					R.color.color_white_ffffff));

			rightTab.setTextColor(getResources()
					.getColor(R.color.colorTitle));
			rightTab.setBackgroundResource(R.drawable.bg_posts_detail_title_right_white);
		} else {
			rightTab.setTextColor(getResources().getColor(
					R.color.color_white_ffffff));
			leftTab.setTextColor(getResources()
					.getColor(R.color.colorTitle));
			rightTab.setBackgroundResource(R.drawable.bg_posts_detail_title_right_app_red);
			leftTab.setBackgroundResource(R.drawable.bg_posts_detail_title_right_white);
		}

		rightImage.setOnClickListener(this);
		leftTab.setOnClickListener(this);
		rightTab.setOnClickListener(this);

		titleView.addCustomTitle(titleTabView);
	}

	/**
	 * Without the tab header, known icon keys map to drawables, other "icon_" keys show nothing
	 * and plain titles become text buttons; with the header only the first slot is used, and only
	 * as an icon.
	 */
	private void showRightButtons() {
		if (titleTabView == null) {
			if (rightButtons[0] != null) {
				if (rightButtons[0].title.equals("icon_v200_share")) {
					titleView.addRightImg(R.drawable.ic_title_share);
				} else if (rightButtons[0].title.equals("icon_v200_collected")) {
					titleView.addRightImg(R.drawable.ic_title_collected);
				} else if (rightButtons[0].title
						.equals("icon_v200_uncollected")) {
					titleView.addRightImg(R.drawable.ic_title_uncollected);
				} else if (rightButtons[0].title.startsWith("icon_")) {

				} else {
					titleView.addRightText(rightButtons[0].title);
				}
			}

			if (rightButtons[1] != null) {
				if (rightButtons[1].title.equals("icon_v200_share")) {
					titleView.addRightImg2(R.drawable.ic_title_share);
				} else if (rightButtons[1].title.equals("icon_v200_collected")) {
					titleView.addRightImg2(R.drawable.ic_title_collected);
				} else if (rightButtons[1].title
						.equals("icon_v200_uncollected")) {
					titleView.addRightImg2(R.drawable.ic_title_uncollected);
				} else if (rightButtons[1].title.startsWith("icon_")) {

				} else {
					titleView.addRightText2(rightButtons[1].title);
				}
			}
		} else {
			if (rightButtons[0] != null) {
				if (rightButtons[0].title.equals("icon_v200_share")) {
					rightImage.setVisibility(View.VISIBLE);
					rightImage.setImageResource(R.drawable.ic_title_share);
				} else if (rightButtons[0].title.equals("icon_v200_collected")) {
					rightImage.setVisibility(View.VISIBLE);
					rightImage.setImageResource(R.drawable.ic_title_collected);
				} else if (rightButtons[0].title
						.equals("icon_v200_uncollected")) {
					rightImage.setVisibility(View.VISIBLE);
					rightImage.setImageResource(R.drawable.ic_title_uncollected);
				} else if (rightButtons[0].title.startsWith("icon_")) {

				}

			}
		}
	}

	private void openFileChooserIntent() {
		// Accepts any openable file; if no app can pick one, a toast is shown and the page's
		// callback is released with null.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(Intent.createChooser(intent, "请选择"),
					REQUEST_FILE_CHOOSER);
		} catch (Exception e) {
			ToastUtils.showToastShort(activity, "暂未安装文件选择工具");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				chromeClient.setOnReceiveValue5(null);
			} else {
				chromeClient.setOnReceiveValue(null);
			}
		}
	}

	private final int REQUEST_FILE_CHOOSER = 2201;

	/**
	 * Drops session and persistent cookies, then flushes, so the next load carries no user
	 * cookies.
	 */
	private void clearCookies() {
		try {
			CookieSyncManager.createInstance(activity);
			CookieManager.getInstance().removeSessionCookie();
			CookieManager.getInstance().removeAllCookie();
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 剪切图片的宽度 */
	private int cropWidth;
	/** 剪切图片的高度 */
	private int cropHeight;
	/** 图片上传地址 */
	private String uploadUrl;
	/** 上传张数 */
	private int uploadLimit;

	/** 结束上传的时候验证是否已经上传过的网络地址 */
	private String checkUrl;
	/**
	 * From the "is_receipt" field of showEditText; when true, sending leaves the review dialog
	 * open.
	 */
	private boolean isReceipt;

	/**
	 * Scales the image to fit 800x800 and saves it under one fixed name in cacheDir, replacing the
	 * last one. Its file URI goes to the pending chooser callback, packed in an Intent from API
	 * 21. An empty path or any error releases the callback with null.
	 */
	private void handlePickedImage(Intent data, String path) {
		try {

			if (!TextUtils.isEmpty(path)) {
				Bitmap bitmap = BitmapUtils.getSizedBitmap(800, 800, path);
				ImageUtils.saveBmpToSDCard(bitmap, 100, cacheDir,
						"upload_image_cache_small.jpg");
				bitmap.recycle();
				File file = new File(cacheDir + File.separator
						+ "upload_image_cache_small.jpg");
				Uri uri = Uri.fromFile(file);

				if (data == null) {
					data = new Intent();
				}

				data.setData(uri);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					chromeClient.setOnReceiveValue5(data);
				} else {
					chromeClient.setOnReceiveValue(uri);
				}
			} else {
				ToastUtils.showToastShort(activity, "图片加载失败，请重试");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					chromeClient.setOnReceiveValue5(null);
				} else {
					chromeClient.setOnReceiveValue(null);
				}
			}
		} catch (Exception e) {
			ToastUtils.showToastShort(activity, "图片加载失败，请重试");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				chromeClient.setOnReceiveValue5(null);
			} else {
				chromeClient.setOnReceiveValue(null);
			}
			e.printStackTrace();
		}
	}

	private void appendUserAgent(WebSettings webSettings) {

		String ua = webSettings.getUserAgentString();
		// Appends an app token with the version code, so pages can tell they run inside this app.
		ua += " zhjky_120kid_" + AppUtils.getCurrentVersionCode(activity) + " safari webkit;";

		Logger.e("user agent : " + ua);

		webSettings.setUserAgentString(ua);
	}

	/**
	 * Set by nativeUploadImage and showEditText and echoed back in their JS callbacks; there is a
	 * single slot, so the latest caller's id is used.
	 */
	private String callbackId;

	/**
	 * 请求收藏
	 * 
	 * @param json
	 *            收藏类型和收藏id的json
	 * @param requestCode
	 *            请求码,作为这个请求的标识
	 */
	private void requestCollect(String json, int requestCode) {
		// The payload is JSON with "type" and "id", sent as signed params. A request is skipped
		// while the flag for its code is set; bad JSON shows a server-error toast.
		if (!loadingFlags[requestCode]) {
			try {
				loadingFlags[requestCode] = true;
				showLoading();
				com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
				JSONObject jobj = new JSONObject(json);
				String id = jobj.optString("id");
				params.put("type", jobj.optString("type"));
				params.put("id", id);

				params = NetworkClient.customSignRequestParamsEC(params);

				NetworkClient
						.post(app.apiUrls.url_collect(),
								params, requestCode, this);
			} catch (Exception e) {
				ToastUtils.showToastShort(activity,
						"服务器异常，请稍后重试");
				e.printStackTrace();
			}

		}
	}

	private Dialog reviewDialog;
	private View reviewView;
	private TextView reviewTitle;
	private EditText reviewEdit;

	@SuppressLint("InflateParams")
	private void showReviewDialog(String titleReview, String editDefContent, String hint) {
		if (reviewView == null) {
			reviewView = LayoutInflater.from(activity).inflate(R.layout.dialog_web_review, null);
			reviewView.findViewById(R.id.dialog_web_review_tv_cancel).setOnClickListener(this);
			reviewView.findViewById(R.id.dialog_web_review_tv_send).setOnClickListener(this);
			reviewTitle = reviewView.findViewById(R.id.dialog_web_review_tv_title);
			reviewEdit = reviewView.findViewById(R.id.dialog_web_review_et_content);
			reviewDialog = new Dialog(activity, R.style.DialogStyleNoFullBGChange);
			reviewDialog.setContentView(reviewView);
			reviewDialog.setCanceledOnTouchOutside(true);

			// Closing without sending reports is_send false with the current text; either way the
			// flag is reset and the field cleared for next time.
			reviewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					Logger.e("dialogBtnClicked review = " + pickerHandled);
					if (!pickerHandled) {
						String js = "{\"is_send\":false, \"text\":"
								+ JSONObject.quote(reviewEdit.getText().toString().trim()) + "}";
						webView.loadUrl("javascript: callbackEditText('" + callbackId
								+ "', '" + js.replace("\\", "\\\\").replace("'", "\\'") + "')");
					}
					pickerHandled = false;
					reviewEdit.setText("");
				}
			});

			Window window = reviewDialog.getWindow();
			window.setWindowAnimations(R.style.AnimBottom);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// Anchors the dialog full width at the bottom of the screen.
			lp.gravity = Gravity.BOTTOM;
		}

		reviewTitle.setText(titleReview);
		if (!TextUtils.isEmpty(editDefContent)) {
			reviewEdit.setText(editDefContent);
			reviewEdit.setSelection(editDefContent.length());
		} else if (!TextUtils.isEmpty(hint)) {
			reviewEdit.setHint(hint);
		}

		reviewDialog.show();

		// Shows the keyboard through uploadHandler message 0 after 300 ms, giving the dialog time
		// to appear.
		uploadHandler.sendEmptyMessageDelayed(0, 300);
	}

	private void startUpload(ArrayList<String> list, String path) {
		// Fresh lists for each batch: a single path (camera or crop) wins over the list; message 1
		// starts the check-then-upload chain.
		pendingImages = new ArrayList<String>();
		uploadedImages = new ArrayList<String>();

		if (TextUtils.isEmpty(path)) {
			pendingImages.addAll(list);
		} else {
			pendingImages.add(path);
		}

		uploadHandler.sendEmptyMessage(1);
	}

	/**
	 * Page JSON carries upload_url, limit, check_url and, for one image, crop_width and
	 * crop_height. An empty upload_url does nothing. e.g. limit 1 with 300x300 crop opens the crop
	 * picker, and limit 3 opens a picker for up to three images.
	 */
	private void handleUploadRequest(String str) {
		try {
			JSONObject jo = new JSONObject(str);
			uploadUrl = jo.optString("upload_url");
			if (!TextUtils.isEmpty(uploadUrl)) {
				uploadLimit = jo.optInt("limit");
				checkUrl = jo.optString("check_url");
				if (uploadLimit == 1) {
					cropWidth = jo.optInt("crop_width");
					cropHeight = jo.optInt("crop_height");
					if (cropWidth <= 0 || cropHeight <= 0) {
						pictureDialog = PhotoDialogHelper.makeDialogForGetPic(
								activity, pictureLimitClickListener,
								pictureCropDismissListener);
					} else {
						pictureDialog = PhotoDialogHelper.makeDialogForGetPic(
								activity, pictureCropClickListener,
								pictureCropDismissListener);
					}

				} else {
					pictureDialog = PhotoDialogHelper.makeDialogForGetPic(
							activity, pictureLimitClickListener,
							pictureCropDismissListener);
				}

				pictureDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			pictureDialog.dismiss();
		}
	}

	private Dialog pictureDialog;
	/**
	 * Shared by the picker and review dialogs: set when the user picks an action, so the dismiss
	 * listener does not treat the dismiss as a cancel; each dismiss listener resets it.
	 */
	private boolean pickerHandled;

	/**
	 * Returns true once a prefixed URL has been dispatched, even for an unknown action, and for
	 * tel: and sms: links; other URLs return false so the caller can route them.
	 */
	private boolean handleProtocolUrl(WebView view, String url) {
		boolean flag = false;
		Logger.e("url = " + url);
		if (url.startsWith(protocolPrefix)) {
			String param = url.substring(protocolPrefix.length());
			if (param.startsWith("user/login")) {
				if (param.contains("goal_url")) {
					loginGoalUrl = URLDecoder
							.decode(param.substring(param.indexOf("goal_url")
									+ "goal_url".length() + 1));
				} else {
					loginGoalUrl = null;
				}
				startActivityForResult(new Intent(activity, LoginActivity.class),
						REQUEST_LOGIN);
			} else if (param.startsWith("show_tab_bar")) {
				try {
					String tabBarStr = param.substring(param.indexOf("?") + 1);
					tabBarStr = URLDecoder.decode(tabBarStr, "utf-8");
					Logger.i("show tab bar decode = " + tabBarStr);
					JSONArray array = new JSONArray(tabBarStr);
					// Needs exactly two entries with name, link and checked; an array of any other
					// length is ignored.
					if (array.length() == 2) {
						tabButtons[0] = new TitleButton();

						JSONObject leftJo = array.getJSONObject(0);
						tabButtons[0].title = leftJo.optString("name");
						tabButtons[0].link = leftJo.optString("link");
						tabButtons[0].checked = leftJo.optInt("checked");

						tabButtons[1] = new TitleButton();
						JSONObject rightJo = array.getJSONObject(1);
						tabButtons[1].title = rightJo.optString("name");
						tabButtons[1].link = rightJo.optString("link");
						tabButtons[1].checked = rightJo.optInt("checked");

						showTitleTabs();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (param.startsWith("show_right_btn")) {
				try {
					String str = param.substring(param.indexOf("?") + 1);
					str = URLDecoder.decode(str, "utf-8");
					Logger.i("show right btn decode = " + str);
					JSONArray array = new JSONArray(str);
					// Both slots are cleared first, so a shorter or empty array removes old
					// buttons; entries past the second are ignored.
					int length = Math.min(array.length(), 2);
					rightButtons[0] = null;
					rightButtons[1] = null;
					for (int i = 0; i < length; i++) {
						JSONObject jo = array.getJSONObject(i);
						rightButtons[i] = new TitleButton();
						rightButtons[i].type = jo.optString("type");
						rightButtons[i].title = jo.optString("title");
						rightButtons[i].link = jo.optString("data");
					}
					showRightButtons();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (param.startsWith("enter_chatroom")) {
				// 加入聊天室
				String chatRoomId = param.substring(param.lastIndexOf("/") + 1);
				ChatRoomJoiner.getInstance().enterChatRoom(MallFragment.this, chatRoomId);
			} else if (param.startsWith("chatroom_history")) {
				try {
					if (app.isLoggedIn && app.isMessageEnabled) {
						// Path segments are room id, URL-encoded title, admin and speaker; a
						// missing segment throws and is only logged.
						String chatRoomParam = param.substring("chatroom_history/".length());
						Logger.i("room history u=" + chatRoomParam);
						String[] params = chatRoomParam.split("/");
						Intent intent = new Intent(activity, ChatRoomHistoryActivity.class);
						intent.putExtra("roomid", params[0]);
						intent.putExtra("title", URLDecoder.decode(params[1], "utf-8"));
						intent.putExtra("admin", params[2]);
						intent.putExtra("speaker", params[3]);
						startActivity(intent);
						AnimUtils.pushLeftInAndOut(activity);
					} else {
						ActivityNavigator.toLogin(activity, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (param.startsWith("share")) {
				try {
					// The part after "?" is URL-encoded JSON with platform, title, intro, link and
					// image.
					String shareStr = param.substring(param.indexOf("?") + 1);
					Logger.i("share inf 1 = " + shareStr);
					shareStr = URLDecoder.decode(shareStr, "utf-8");
					Logger.i("share inf 2 = " + shareStr);
					JSONObject jo = new JSONObject(shareStr);
					String type = jo.optString("platform");
					String shareTitle = jo.optString("title");
					String content = jo.optString("intro");
					String url2share = jo.optString("link");
					String imgUrl = jo.optString("image");

					ShareManager.getInstance().setShareType(type)
							.showShareDialog(activity, url2share, shareTitle, content, imgUrl, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			flag = true;
		} else if (url.startsWith("tel:")) {
			try {
				Intent it = new Intent();
				it.setAction(Intent.ACTION_DIAL);
				it.setData(Uri.parse(url));
				startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
			flag = true;
		} else if (url.startsWith("sms:")) {
			try {
				int sms = url.indexOf("sms:");
				// Rewrites the number as an smsto: URI for ACTION_SENDTO, e.g. "sms:123" becomes
				// "smsto:123".
				String phoneNumber = url.substring(sms + 4);
				Uri uri = Uri.parse("smsto:" + phoneNumber);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
			flag = true;
		}

		return flag;
	}

	@Override
	public void onAfter(String str, Exception e, int what) {
		// Clears the busy flag for check (1) and upload (3) once either finishes, so the next
		// chain step can send.
		if (what == 1 || what == 3) {
			loadingFlags[what] = false;
		} else {
			super.onAfter(str, e, what);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each teardown step has its own try, so one failing step does not skip the rest.
		try {
			webView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(
					logoutReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			activity.unregisterReceiver(wxAuthReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dialog for the page's file chooser: one image from camera or album, answered through
	 * onActivityResult while uploadUrl is empty.
	 */
	private View.OnClickListener pictureClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dialog_for_getpic_btn_camera) { // 拍照
				pickerHandled = true;
				PhotoUtils.getInstance().startCamera(activity);
			} else if (v.getId() == R.id.dialog_for_getpic_btn_photos) { // 调用系统选取图片
				pickerHandled = true;
				PhotoUtils.getInstance().selectPictrue(activity, false, 1,
						false, null);
			}
			pictureDialog.dismiss();
		}
	};

	/**
	 * A dismiss with no choice releases the chooser callback with null and logs a cancel event.
	 */
	private android.content.DialogInterface.OnDismissListener pictureDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (!pickerHandled) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					chromeClient.setOnReceiveValue5(null);
				} else {
					chromeClient.setOnReceiveValue(null);
				}

				Map<String, String> map = new HashMap<String, String>();
				map.put("view", "appweb");
				map.put("version", "5.0+");
				map.put("appversion",
						"->" + Build.VERSION.SDK_INT);
				map.put("uuid",
						"->" + DeviceUtils.getDeviceUniqueId(activity));
				MobclickAgent
						.onEvent(activity, "webgetImageCancel", map);
			}
			pickerHandled = false;
		}
	};

	/**
	 * Native upload picker: the album allows up to uploadLimit images and multiple selection when
	 * the limit is not 1.
	 */
	private View.OnClickListener pictureLimitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dialog_for_getpic_btn_camera) { // 拍照
				pickerHandled = true;
				PhotoUtils.getInstance().startCamera(activity);
			} else if (v.getId() == R.id.dialog_for_getpic_btn_photos) { // 调用系统选取图片
				pickerHandled = true;
				PhotoUtils.getInstance().selectPictrue(activity, false,
						uploadLimit, uploadLimit != 1, null);
			}
			pictureDialog.dismiss();
		}
	};

	/**
	 * Crop picker: camera or album results come back as the *_FOR_CUT codes and then REQUEST_CUT.
	 */
	private View.OnClickListener pictureCropClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dialog_for_getpic_btn_camera) { // 拍照
				pickerHandled = true;
				PhotoUtils.getInstance().startCameraForCut(activity);
			} else if (v.getId() == R.id.dialog_for_getpic_btn_photos) { // 调用系统选取图片
				pickerHandled = true;
				PhotoUtils.getInstance().selectPictrueForCut(activity);
			}
			pictureDialog.dismiss();
		}
	};

	/**
	 * A dismiss with no choice clears the upload settings, so later camera or album results go to
	 * the chooser path.
	 */
	private android.content.DialogInterface.OnDismissListener pictureCropDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (!pickerHandled) {
				uploadUrl = null;
				cropWidth = 0;
				cropHeight = 0;
				uploadLimit = 0;
			}
			pickerHandled = false;
		}
	};

	@SuppressLint("HandlerLeak")
	Handler uploadHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				KeyboardUtils.showKeyBoard(activity, reviewEdit);
			} else if (msg.what == 1) {
				if (TextUtils.isEmpty(checkUrl)) {
					this.sendEmptyMessage(2);
				} else {
					if (pendingImages.size() > 0) {
						uploadImageSign(pendingImages.get(0));
					} else {
						this.sendEmptyMessage(2);
					}
				}
			} else if (msg.what == 2) {
				if (pendingImages.size() > 0) {
					// The path is removed before sending, so response code 3 only has to move on.
					uploadImage(pendingImages.remove(0));
				} else {
					dismissLoading();
					// Joins the collected values into one bracketed list for callbackUploadImage,
					// then clears the upload settings for the next request.
					StringBuilder sb = new StringBuilder("[");
					for (String img : uploadedImages) {
						sb.append(img + ",");
					}

					sb.append("]");

					webView.loadUrl("javascript: callbackUploadImage('"
							+ callbackId + "','" + sb.toString() + "')");
					uploadUrl = null;
					cropWidth = 0;
					cropHeight = 0;
					uploadLimit = 0;
				}
			}
		}
	};

	/**
	 * Compresses the image to fit 800x800 in a fixed cache file and posts its MD5 as file_sign to
	 * checkUrl under code 1. An unreadable image is dropped with a toast, and the chain moves on.
	 */
	private void uploadImageSign(String path) {
		Logger.i("upload img md5 path = " + path);
		if (!loadingFlags[1]) {
			InputStream is = BitmapUtils.BitmapToStream(800, 800, path);
			if (is == null) {
				ToastUtils.showToastShort(activity, "图片可能过大或已经损坏");
				pendingImages.remove(0);
				uploadHandler.sendEmptyMessage(1);
			} else {
				loadingFlags[1] = true;
				showLoading();
				File file = FileUtils.Stream2File(is, cacheDir
						+ "/upload_cache_image.jpg");
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				long time = System.currentTimeMillis();
				String imageSign = FileUtils.calculateMD5(file);
				Logger.e("压缩文件时间2：" + (System.currentTimeMillis() - time));

				com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
				params.put("file_sign", imageSign);
				params = NetworkClient
						.customSignRequestParamsEC(params);
				NetworkClient.postCustomFixedParams(checkUrl,
						params, 1, this);
			}

		}
	}

	/**
	 * Posts the compressed image as the "img" part to uploadUrl under code 3; an unreadable image
	 * is skipped, as it is already off the queue.
	 */
	private void uploadImage(String path) {
		Logger.i("upload img path = " + path);
		if (!loadingFlags[3]) {
			InputStream is = BitmapUtils.BitmapToStream(800, 800, path);
			if (is == null) {
				ToastUtils.showToastShort(activity, "图片可能过大或已经损坏");
				uploadHandler.sendEmptyMessage(1);
			} else {
				loadingFlags[3] = true;
				showLoading();
				com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
				params = NetworkClient
						.customSignRequestParamsEC(params);

				File file = FileUtils.Stream2File(is, cacheDir
						+ "/upload_cache_image.jpg");
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				params.put("img", file);

				NetworkClient.postCustomFixedParams(
						uploadUrl, params, 3, this);
			}

		}
	}

	Handler popupHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Message 1 closes the popup unless the activity is finishing.
			if (msg.what == 1) {
				if (!activity.isFinishing()) {
					if (popup != null) {
						popup.dismiss();
					}
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler jsHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				String callback = (String) msg.obj;
				// The page passes "0" to return to the first history entry; any other value steps
				// back once.
				if ("0".equals(callback)) {
					getWebGoBackIndex();
				} else {
					getWebGoBack();
				}
			} else if (msg.what == 2) {// copytxt
				String txt = (String) msg.obj;
				// Above Honeycomb the content ClipboardManager is used; older versions use the
				// text one.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) activity
							.getSystemService(Activity.CLIPBOARD_SERVICE);
					clipboard.setText(txt);
				} else {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity
							.getSystemService(Activity.CLIPBOARD_SERVICE);
					clipboard.setText(txt);
				}
				ToastUtils
						.showToastShort(activity, "内容已复制到剪切板上");
			} else if (msg.what == 6) {// 图片预览
				String remoteUrl = (String) msg.obj;
				new ImageViewer(activity, remoteUrl);
			} else if (msg.what == 8) {// logout
				Logger.i("js logout");
				// Logs out locally, then broadcasts the new status, which also reaches
				// logoutReceiver here and reloads the page.
				clearCookies();
				app.logout();
				Intent intent2 = new Intent(
						"intent_login_status_for_babynurse");
				intent2.putExtra("key_login_status", false);
				LocalBroadcastManager.getInstance(activity)
						.sendBroadcast(intent2);
			} else if (msg.what == 12) {
				Logger.i("js refresh");
				webView.reload();
			} else if (msg.what == 20) {
				String payInfo = (String) msg.obj;
				PayHelper.getInstance(getActivity()).pay(payInfo, payHandler);
			} else if (msg.what == 25) {
				String remoteUrl = (String) msg.obj;
				saveImage(remoteUrl);
			}else if(msg.what == 180){//选择图片
				String param = (String) msg.obj;
				handleUploadRequest(param);
			}else if(msg.what == 181){//输入框 写点评
				try {
					String param = (String) msg.obj;
					JSONObject jo = new JSONObject(param);
					isReceipt = jo.optBoolean("is_receipt");
					showReviewDialog(jo.optString("title"), jo.optString("default_content"), jo.optString("hint"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(msg.what == 182){//输入框 写点评
				try {
					String param = (String) msg.obj;
					JSONObject jo = new JSONObject(param);
					// "is_close" closes the dialog, after a send has already set pickerHandled so
					// no is_send false is reported; otherwise the tip is shown and the dialog
					// stays open.
					if(jo.optBoolean("is_close")){
						// 关闭输入框
						reviewDialog.dismiss();
					}else{
						String tipContent = jo.optString("tip_content");
						ToastUtils.showToastLong(activity, tipContent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					reviewDialog.dismiss();
				}
			}
			

		}
	};
	/**
	 * Message 10 carries the payment result map; status "9000" is treated as success and calls
	 * pay_success(), and any other status is passed to pay_fail.
	 */
	Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10: {

				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				Logger.i("payResult = " + payResult.toString());
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					ToastUtils.showToastShort(activity, "支付成功");
					webView.loadUrl("javascript: pay_success()");
				} else {
					webView.loadUrl("javascript: pay_fail('" + resultStatus
							+ "')");
				}
				break;
			}
			case 11:
				ToastUtils.showToastShort(activity, "检查结果为：" + msg.obj);
				break;
			default:
				break;
			}
		}
	};

	private static final String dcimDir = Environment
			.getExternalStorageDirectory() + "/DCIM";
	private ProgressDialog saveProgress;

	/**
	 * Downloads the image into DCIM under a timestamp name, asks the media scanner to index it so
	 * it shows in the gallery, and closes the progress dialog on success and on error.
	 */
	private void saveImage(String url) {
		saveProgress = ProgressDialog.show(activity, null, "正在保存图片...", true);
		final String fileName = System.currentTimeMillis() + ".jpg";
		NetworkClient.download(url, null,
				new com.lzy.okgo.callback.FileCallback(dcimDir, fileName) {

					@Override
					public void onSuccess(File file, okhttp3.Call call,
							Response response) {
						activity.sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
										.parse("file://" + dcimDir + "/"
												+ fileName)));
						ToastUtils.showToastShort(activity,
								"已保存到手机相册");
						saveProgress.dismiss();
					}

					@Override
					public void onError(okhttp3.Call call,
							Response response, Exception e) {
						ToastUtils.showToastShort(activity,
								"图片保存失败");
						saveProgress.dismiss();
					}
				}, 0);
	}

	/**
	 * Methods scripts call as jkyjs; they run off the main thread, so each one only posts a
	 * message to jsHandler.
	 */
	public class JsBridge {

		@JavascriptInterface
		public void goBack(String str) {
			Message message = new Message();
			message.what = 1;
			message.obj = str;
			jsHandler.sendMessage(message);
		}

		@JavascriptInterface
		public void copyText(String str) {
			Message message = new Message();
			message.what = 2;
			message.obj = str;
			jsHandler.sendMessage(message);
		}

		/*
		 * 传一个图片地址
		 */
		@JavascriptInterface
		public void img_to_big(String url2big) {
			Message message = new Message();
			message.what = 6;
			message.obj = url2big;
			jsHandler.sendMessage(message);
		}

		@JavascriptInterface
		public void logout() {
			jsHandler.sendEmptyMessage(8);
		}

		@JavascriptInterface
		public void refresh() {
			jsHandler.sendEmptyMessage(12);
		}
		
		@JavascriptInterface
		public void pay_alipay(String payInfo) {
			Logger.i("payInfo = " + payInfo);

			Message message = new Message();
			message.what = 20;
			message.obj = payInfo;
			jsHandler.sendMessage(message);
		}

		@JavascriptInterface
		public void image_save(String image) {
			Logger.i("image_save:" + image);
			Message msg = new Message();
			msg.obj = image;
			msg.what = 25;
			jsHandler.sendMessage(msg);
		}
		
		
		@JavascriptInterface
		public void nativeUploadImage(String callbackId, String param) {
			Logger.i("nativeUploadImage " + param);
			// The callback id is stored at once, before the posted message is handled.
			MallFragment.this.callbackId = callbackId;
			Message message = new Message();
			message.obj = param;
			message.what = 180;
			jsHandler.sendMessage(message);
		}
		@JavascriptInterface
		public void showEditText(String callbackId, String param) {
			Logger.i("showEdittext " + param);
			MallFragment.this.callbackId = callbackId;
			Message message = new Message();
			message.obj = param;
			message.what = 181;
			jsHandler.sendMessage(message);
		}
		
		@JavascriptInterface
		public void receiptEditText(String param) {
			Logger.i("receiptEditText " + param);
			Message message = new Message();
			message.obj = param;
			message.what = 182;
			jsHandler.sendMessage(message);
		}

	}
	
}
