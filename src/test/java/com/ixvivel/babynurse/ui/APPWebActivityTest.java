/*
 * Drives APPWebActivity under Robolectric while the test plays the loaded page. Each test opens
 * the activity with a "link" extra. It then calls what a page would trigger: the WebViewClient and
 * WebChromeClient callbacks and the JavaScriptInterfaceJKY object registered as "jkyjs". It reads
 * back the activity's reaction from the shadow WebView's last loaded URL and reload count, and
 * from started intents, dialogs and toasts. Effects on the server side are checked in
 * TestBNApplication.server's store. The public static helpers, such as page, picture and
 * pickPhoto, are shared with other tests; DialogMsgShowActivityTest imports page.
 */
package com.ixvivel.babynurse.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestBNApplication;
import com.ixvivel.babynurse.db.AlarmNoticeDao;
import com.ixvivel.babynurse.service.CommonSettingService;
import com.ixvivel.babynurse.ui.account.LoginActivity;
import com.ixvivel.libs.photos.PhotoPickActivity;
import com.ixvivel.libs.utils.Preferences;
import com.netease.nimlib.sdk.NimServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static com.ixvivel.babynurse.TestSupport.app;
import static com.ixvivel.babynurse.TestSupport.login;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser, with the test playing the page's part. */
@RunWith(RobolectricTestRunner.class)
public class APPWebActivityTest {

    @Test
    public void linkLoadsWithLoginCookiesAndUserAgentAndAnErrorOffersRetry() {
        // login returns the user's JSON, and the cookie check below expects that user's uid in it.
        JSONObject user = login("13800000101");
        // The test waits until appConfig reports a domain cookie before opening the page, so the
        // cookie assertions run against a configured app.
        Robolectric.buildService(CommonSettingService.class).create().startCommand(0, 1);
        waitFor(() -> app().appConfig.getDomain_cookie() != null);
        APPWebActivity web = open(page("/mall/goods"));
        WebView webView = webView(web);

        assertEquals(page("/mall/goods"), loaded(web));
        // CookieManager is one instance for the whole process, so the cookies the activity set can
        // be read here by URL.
        assertTrue(CookieManager.getInstance().getCookie(page("/mall/goods")).contains("uid=" + user.getString("uid")));
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" zhjky_120kid_1 safari webkit;"));
        // This is the callback a WebView makes when a page fails to load; the error layout must
        // become visible in response.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_FAILED", page("/mall/goods"));
        assertEquals(View.VISIBLE, web.findViewById(R.id.act_webview_error).getVisibility());
        // The retry button must reload the WebView exactly once, no more.
        web.findViewById(R.id.act_webview_error_btn).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void schemeLinksLogInToTheGoalToggleTheCollectionAndDial() {
        APPWebActivity web = open(page("/article/7"));
        String goal = page("/article/7?comment=1");
        // follow returns shouldOverrideUrlLoading, and true means the activity handled the scheme
        // itself. The goal is Uri.encode'd so that its own "?comment=1" stays inside the single
        // goal_url value.
        assertTrue(follow(web, "jkyprotocol://user/login?goal_url=" + Uri.encode(goal)));
        // This intent is both the LoginActivity's start intent and the request matched by
        // receiveResult below.
        Intent toLogin = shadowOf(web).getNextStartedActivity();
        // The account exists on the fake server only from here on, just before the form is
        // submitted.
        TestBNApplication.server.account.addUser("13800000102", "secret1", "妈妈0102");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.act_login_edt_phonenum)).setText("13800000102");
        ((EditText) login.findViewById(R.id.act_login_edt_password)).setText("secret1");
        login.findViewById(R.id.act_login_btn_login).performClick();
        waitFor(login::isFinishing);
        // The login screen's result code and intent go back to the web activity as the answer to
        // toLogin, and it must then load the goal URL.
        shadowOf(web).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(goal, loaded(web));

        String article = TestBNApplication.server.store.table("articles").get(0).getString("id");
        // The query is a URL-encoded JSON array with one collect button. Its data field is itself
        // a JSON string, which is why its quotes are escaped twice.
        follow(web, "jkyprotocol://show_right_btn?" + Uri.encode(
                "[{\"type\":\"collect\",\"title\":\"icon_v200_uncollected\",\"data\":\"{\\\"type\\\":2,\\\"id\\\":" + article + "}\"}]"));
        // The first tap must leave one collections row targeting the article. The second tap must
        // empty the table, so the button toggles.
        web.findViewById(R.id.title_iv_right).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(article, TestBNApplication.server.store.first("collections", row -> true).getString("target"));
        web.findViewById(R.id.title_iv_right).performClick();
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestBNApplication.server.store.table("collections").isEmpty());

        // A tel: link must give an ACTION_DIAL intent carrying the same URI, not a direct call.
        assertTrue(follow(web, "tel:10086"));
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void bridgeCopiesShowsAndSavesImagesRefreshesGoesBackAndLogsOut() throws Exception {
        login("13800000106");
        APPWebActivity web = open(page("/article/1"));
        // Two history entries are pushed, so goBack("1") has a page to step back to; after one
        // step the URL is /article/1.
        shadowOf(webView(web)).pushEntryToHistory(page("/article/1"));
        shadowOf(webView(web)).pushEntryToHistory(page("/article/2"));
        APPWebActivity.JavaScriptInterfaceJKY js = js(web);

        js.copyText("宝宝辅食");
        // A file the server does not have still makes a dialog show.
        js.img_to_big(page("/files/none.jpg"));
        js.refresh();
        js.goBack("1");
        // The main looper is idled once before all four effects are checked, so any work these
        // calls post to it has run.
        ShadowLooper.idleMainLooper();
        assertEquals("宝宝辅食", ((ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, shadowOf(webView(web)).getReloadInvocations());
        assertEquals(page("/article/1"), webView(web).getUrl());

        byte[] image = {1, 2, 3, 4};
        // putFile serves the four bytes and returns their URL, which image_save then downloads.
        js.image_save(TestBNApplication.server.putFile("save.jpg", image));
        waitFor(() -> "已保存到手机相册".equals(ShadowToast.getTextOfLatestToast()));
        // The last broadcast is taken as the media scan request. Its data path is the saved file,
        // whose bytes must equal the served ones.
        Intent scan = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertArrayEquals(image, Files.readAllBytes(new File(scan.getData().getPath()).toPath()));

        // The cookie must be present on the domain before logout, so that its absence afterwards
        // proves the logout cleared it.
        assertTrue(CookieManager.getInstance().getCookie(".site-one.example").contains("app_uuid="));
        js.logout();
        ShadowLooper.idleMainLooper();
        assertNull(CookieManager.getInstance().getCookie(".site-one.example"));
        assertFalse(app().isLoggedIn);
        assertNull(app().userProfile.getUid());
        // The default of true means only a stored false passes this check.
        assertFalse(Preferences.make(app()).getBooleanData("isLogin2.0", true));
        assertNull(NimServer.getLoggedInAccount());
    }

    @Test
    public void nativePushStoresTheAlarmsAndTheAlarmShowsThePopUp() {
        JSONObject user = login("13800000104");
        APPWebActivity web = open(page("/tool/vaccine"));
        // at is in seconds, one hour ahead. The id, time and msg arrays are read by index, so the
        // first alarm is id 7 at at, with the first message.
        long at = System.currentTimeMillis() / 1000 + 3600;
        js(web).native_push("{\"type\":\"vaccine\",\"id\":[7,8],\"time\":[" + at + "," + (at + 60)
                + "],\"msg\":[\"该打疫苗了\",\"该体检了\"]}");
        ShadowLooper.idleMainLooper();
        // Both entries must be stored as alarm notices under the logged-in uid.
        assertEquals(2, AlarmNoticeDao.getInstance(app()).getAlarmNotices(user.getString("uid")).size());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        // The seconds are scheduled as milliseconds, so at*1000 is expected. The earlier of the
        // two alarms is the next one.
        assertEquals(at * 1000, first.getTriggerAtMs());
        // Firing the alarm must start DialogMsgShowActivity, whose message is the first msg entry.
        alarms.fireAlarm(first);
        ShadowLooper.idleMainLooper();
        Intent popUp = shadowOf(app()).getNextStartedActivity();
        Activity dialog = Robolectric.buildActivity(DialogMsgShowActivity.class, popUp).setup().get();
        assertEquals("该打疫苗了", ((TextView) dialog.findViewById(R.id.dialog_prompt_tv_msg)).getText().toString());
    }

    @Test
    public void paymentsEndInThePagesPayFail() {
        APPWebActivity web = open(page("/mall/order/pay"));
        js(web).pay_alipay("partner=1&out_trade_no=77");
        ShadowLooper.idleMainLooper();
        // The result reaches the page as a javascript: URL, so the last loaded URL carries the
        // fail code.
        assertEquals("javascript: pay_fail('4000')", loaded(web));
        js(web).pay_wechat("{\"prepayid\":\"wx77\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript: pay_fail('-1')", loaded(web));
    }

    @Test
    public void topicBarSendsTheTextWithOneUploadedPhotoAndTheReceiptClearsIt() throws Exception {
        APPWebActivity web = open(page("/circle/topic/3"));
        // The type is "topic" with is_receipt, which must show the inline chat bar. The "user"
        // type further on uses a dialog instead.
        js(web).showEditText("cb", "{\"type\":\"topic\",\"is_receipt\":true,\"hint\":\"说点什么\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, web.findViewById(R.id.view_chat_layout_input_show).getVisibility());
        EditText input = web.findViewById(R.id.view_chat_et_text_input);
        // logged out, one tap on the text opens one login screen
        assertTrue(input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertTrue(input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0)));
        // Only one LoginActivity intent may be queued for the down/up pair, hence the null check
        // on the next one.
        assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(web).getNextStartedActivity());
        login("13800000106");

        // a photo dialog dismissed without a pick sends no picture
        web.findViewById(R.id.view_chat_layout_photo).performClick();
        ShadowDialog.getLatestDialog().cancel();
        input.setText("先说一句");
        web.findViewById(R.id.view_chat_btn_send).performClick();
        // The callback's JSON sits inside a single-quoted JS string. With no photo picked, img_url
        // is null.
        assertEquals("javascript: callbackEditText('cb', '{\"is_send\":true, \"text\":\"先说一句\",\"img_url\":null}')", loaded(web));

        web.findViewById(R.id.view_chat_layout_photo).performClick();
        pickPhoto(web, picture());
        // The dialog showing after the pick belongs to the upload; once it hides, the uploaded URL
        // is ready for the send.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        input.setText("宝宝会\"翻身\"了");
        web.findViewById(R.id.view_chat_btn_send).performClick();
        // A quote in the text is escaped as \" for the JSON and then again for the JS string,
        // giving \\" in the URL. img_url is an object whose own img_url points under the server's
        // /files/.
        assertTrue(loaded(web).startsWith("javascript: callbackEditText('cb', '{\"is_send\":true, \"text\":\"宝宝会\\\\\"翻身\\\\\"了\","
                + "\"img_url\":{\"img_url\":\"" + page("/files/")));

        // is_close must clear the input, and tip_content must appear as the toast.
        js(web).receiptEditText("{\"is_close\":true,\"tip_content\":\"发表成功\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("", input.getText().toString());
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reviewDialogTakesTheKeyboardAndSendsTextWithQuotes() {
        APPWebActivity web = open(page("/article/1"));
        js(web).showEditText("cb", "{\"type\":\"user\",\"title\":\"回复\"}");
        // The main looper clock is moved 300 ms ahead before the dialog is read, so a delayed show
        // has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog review = ShadowDialog.getLatestDialog();
        ((EditText) review.findViewById(R.id.dialog_web_review_et_content)).setText("他说\"好的\"，it's");
        review.findViewById(R.id.dialog_web_review_tv_send).performClick();
        // The apostrophe must come out as \' for the single-quoted JS string. The "user" type
        // sends no img_url field.
        assertEquals("javascript: callbackEditText('cb', '{\"is_send\":true, \"text\":\"他说\\\\\"好的\\\\\"，it\\'s\"}')",
                loaded(web));
    }

    @Test
    public void uploadedImageIsCheckedByMd5UploadedOnceAndHandedBack() throws Exception {
        APPWebActivity web = open(page("/mall/review"));
        String ask = "{\"upload_url\":\"" + page("/mall/upload/image") + "\",\"check_url\":\"" + page("/mall/upload/check")
                + "\",\"limit\":1}";
        File picture = picture();
        // The same file is picked under two callbacks. Only one uploads row may result: by the
        // test's name, the second pick is matched by its MD5 through check_url and not sent again.
        for (String callback : new String[]{"cb1", "cb2"}) {
            js(web).nativeUploadImage(callback, ask);
            ShadowLooper.idleMainLooper();
            pickPhoto(web, picture);
            waitFor(() -> loaded(web).startsWith("javascript: callbackUploadImage('" + callback + "'"));
        }
        List<JSONObject> uploads = TestBNApplication.server.store.table("uploads");
        assertEquals(1, uploads.size());
        // The payload is a JSON-like array with a comma before the closing bracket, and it must
        // hand back the stored img_url.
        assertEquals("javascript: callbackUploadImage('cb2','[{\"img_url\":\"" + uploads.get(0).getString("img_url") + "\"},]')",
                loaded(web));
    }

    @Test
    public void fileInputGetsThePickedImageAndAlertAndLocationWaitForTheirButtons() throws Exception {
        // Without a provider, FileChooserParams.parseResult has nothing to answer with; see
        // installWebViewPackage.
        installWebViewPackage(true);
        APPWebActivity web = open(page("/mall/feedback"));
        WebView webView = webView(web);
        // a pick for the page's upload, cancelled: the file input then gets its own pick
        js(web).nativeUploadImage("cb", "{\"upload_url\":\"" + page("/mall/upload/image") + "\",\"limit\":1}");
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_getpic_btn_photos).performClick();
        ShadowLooper.idleMainLooper();
        // Cancelling the gallery for nativeUploadImage must not stop the file input from getting
        // its own pick afterwards.
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        List<Uri[]> chosen = new ArrayList<>();
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, chosen::add, null);
        pickPhoto(web, picture());
        // The fake provider is removed once the pick is done; the assertion only reads the Uri
        // already collected.
        installWebViewPackage(false);
        // The file input must get a resized cache copy under /jky/webusecamera/, not the original
        // DCIM file.
        assertTrue(chosen.get(0)[0].getPath().endsWith("/jky/webusecamera/upload_image_cache_small.jpg"));

        List<Boolean> answers = new ArrayList<>();
        // The JsResult listener records getResult, so confirm is recorded as true.
        JsResult result = new JsResult(r -> answers.add(r.getResult()));
        // The alert message is URL-encoded JSON; its msg field must be the dialog text and its btn
        // field the button's label.
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, page("/mall/feedback"),
                Uri.encode("{\"msg\":\"提交成功\",\"btn\":\"好的\"}"), result);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("提交成功", ((TextView) alert.findViewById(R.id.dialog_prompt_tv_msg)).getText().toString());
        alert.findViewById(R.id.dialog_prompt_btn_ok).performClick();
        assertEquals(List.of(true), answers);

        assertLocationWaitsForTheUser(webView);
    }

    /** The page asks for the location: it gets none until the user answers, and a refusal denies it. */
    public static void assertLocationWaitsForTheUser(WebView webView) {
        List<Boolean> allowed = new ArrayList<>();
        // An empty list right after the prompt shows that the callback waits for the dialog.
        // Cancel must then deliver allow=false.
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(page(""), (origin, allow, retain) -> allowed.add(allow));
        assertEquals(List.of(), allowed);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_cancel).performClick();
        assertEquals(List.of(false), allowed);
    }

    /**
     * The host's part: a device's WebView package answers FileChooserParams.parseResult with the
     * picked Uri; Robolectric has none.
     */
    public static void installWebViewPackage(boolean installed) throws Exception {
        ClassLoader loader = WebView.class.getClassLoader();
        // The Statics proxy answers only parseFileChooserResult with RESULT_OK, returning the
        // result intent's data as a one-element array. Every other call gets null.
        Object statics = Proxy.newProxyInstance(loader, new Class<?>[]{Class.forName("android.webkit.WebViewFactoryProvider$Statics", false, loader)},
                (proxy, method, args) -> method.getName().equals("parseFileChooserResult") && (int) args[0] == Activity.RESULT_OK
                        ? new Uri[]{((Intent) args[1]).getData()} : null);
        // The provider proxy hands out the Statics proxy for getStatics and null for everything
        // else.
        Object provider = Proxy.newProxyInstance(loader, new Class<?>[]{Class.forName("android.webkit.WebViewFactoryProvider", false, loader)},
                (proxy, method, args) -> method.getName().equals("getStatics") ? statics : null);
        // Setting WebViewFactory's static sProviderInstance makes WebView's static lookups reach
        // the proxy; false sets it back to null.
        ReflectionHelpers.setStaticField(Class.forName("android.webkit.WebViewFactory", false, loader), "sProviderInstance",
                installed ? provider : null);
    }

    public static String page(String path) {
        // page("") is the server's bare host, used as the geolocation origin.
        return TestBNApplication.server.host() + path;
    }

    private static APPWebActivity open(String link) {
        Intent intent = new Intent(app(), APPWebActivity.class).putExtra("link", link);
        // setup() takes the activity through create, start and resume, so the first load has
        // happened by the time it returns.
        return Robolectric.buildActivity(APPWebActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.activity_main_webview);
    }

    private static String loaded(Activity activity) {
        // Calls made with a javascript: URL count as loads too, which is how the tests read the
        // page callbacks.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    private static APPWebActivity.JavaScriptInterfaceJKY js(Activity activity) {
        return (APPWebActivity.JavaScriptInterfaceJKY) shadowOf(webView(activity)).getJavascriptInterface("jkyjs");
    }

    /** The page following a link, as the WebView asks its client. */
    private static boolean follow(Activity activity, String url) {
        // This is the same client the WebView would ask, so the returned boolean is what decides
        // whether the WebView loads the URL itself.
        return shadowOf(webView(activity)).getWebViewClient().shouldOverrideUrlLoading(webView(activity), url);
    }

    /** A small real PNG on external storage. */
    public static File picture() throws Exception {
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/baby.png");
        file.getParentFile().mkdirs();
        // The image is 40x30 and all black, enough for a real PNG to decode.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Taps "photos" in the picture dialog that is showing, and picks the file in the gallery that
     * PhotoPickActivity opens; its answer goes back to the activity that started it.
     */
    public static void pickPhoto(Activity host, File picture) {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_getpic_btn_photos).performClick();
        // The dialog tap starts PhotoPickActivity from the host, and that intent is the request
        // its result must match.
        Intent pick = shadowOf(host).getNextStartedActivity();
        PhotoPickActivity picker = Robolectric.buildActivity(PhotoPickActivity.class, pick).setup().get();
        // The picker's own gallery request gets the file back as RESULT_OK data.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // The picker's result is handed back to the host as the answer to its pick request,
        // completing the chain.
        shadowOf(host).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
