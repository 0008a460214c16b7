/*
 * Tests the mall tab's web page, with the test calling the page's JS bridge and web view client
 * itself. The first test checks the start page, that a followed link opens APPWebActivity, and
 * that a payment request answers the page with pay_fail. It also checks that the title back button
 * steps web history, that a location request waits for the user, and that a login reloads the
 * page. The second test drives image upload through the bridge. A gallery pick cancelled during an
 * upload must leave the page's own file input working. A non-picture file must be left out with
 * one toast and an empty result. A real picture must be uploaded and reported back with the URL
 * the server stored. openMall, webView and js locate the tab, its WebView, and the bridge
 * registered under "jkyjs".
 */
package com.ixvivel.babynurse.ui.tabfragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestBNApplication;
import com.ixvivel.babynurse.ui.APPWebActivity;
import com.ixvivel.babynurse.ui.APPWebActivityTest;
import com.ixvivel.babynurse.ui.MainActivity;
import com.ixvivel.babynurse.views.fragmentnavigaor.BottomNavigatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.ixvivel.babynurse.TestSupport.login;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static com.ixvivel.babynurse.ui.APPWebActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mall tab, with the test playing the page's part. */
@RunWith(RobolectricTestRunner.class)
public class MallFragmentTest {

    @Test
    public void mallPageOpensLinksInTheBrowserPaysGoesBackAsksForTheLocationAndReloadsOnLogin() {
        MainActivity main = openMall();
        WebView webView = webView(main);
        // The tab loads its mall page as soon as it is opened.
        assertEquals("https://kid.clinic.example/mall/goods", shadowOf(webView).getLastLoadedUrl());

        // A link followed inside the mall page must open a separate APPWebActivity with the link
        // as its "link" extra.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page("/mall/goods/9"));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(APPWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page("/mall/goods/9"), web.getStringExtra("link"));

        // Under the test the payment cannot complete, and the page must be answered by a
        // javascript: URL calling pay_fail with '4000'.
        js(main).pay_alipay("partner=1&out_trade_no=78");
        // The answer to the page is posted to the main looper, so it is idled before checking.
        ShadowLooper.idleMainLooper();
        assertEquals("javascript: pay_fail('4000')", shadowOf(webView).getLastLoadedUrl());

        // Two history entries let back step from goods/2 to goods/1.
        shadowOf(webView).pushEntryToHistory(page("/mall/goods/1"));
        shadowOf(webView).pushEntryToHistory(page("/mall/goods/2"));
        ((MallFragment) main.getSupportFragmentManager().findFragmentByTag("tab_mall")).doClickAction(R.id.view_title_tab_iv_back);
        assertEquals(page("/mall/goods/1"), webView.getUrl());
        APPWebActivityTest.assertLocationWaitsForTheUser(webView);

        login("13800000109");
        ShadowLooper.idleMainLooper();
        // Exactly one reload is triggered by the login.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void pickedImageComesBackThroughTheMainScreenAndIsUploaded() throws Exception {
        MainActivity main = openMall();
        WebView webView = webView(main);
        // The request names the upload and check URLs and a limit of 1 picture.
        String ask = "{\"upload_url\":\"" + page("/mall/upload/image") + "\",\"check_url\":\""
                + page("/mall/upload/check") + "\",\"limit\":1}";
        // the gallery cancelled during an upload: the page's file input then gets its own pick
        js(main).nativeUploadImage("cb", ask);
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_getpic_btn_photos).performClick();
        ShadowLooper.idleMainLooper();
        // Returns a cancelled result for the gallery pick the dialog started.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        List<Uri[]> chosen = new ArrayList<>();
        // The page's file chooser is exercised with the web view package installed, and the
        // package is removed again right after.
        APPWebActivityTest.installWebViewPackage(true);
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, chosen::add, null);
        APPWebActivityTest.pickPhoto(main, APPWebActivityTest.picture());
        APPWebActivityTest.installWebViewPackage(false);
        // The chooser callback receives the cached copy, whose path ends in
        // upload_image_cache_small.jpg, rather than the raw gallery file.
        assertTrue(chosen.get(0)[0].getPath().endsWith("/upload_image_cache_small.jpg"));

        // a file that is no picture is left out, once, and the upload still ends
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a device decodes it to nothing
        File broken = new File(APPWebActivityTest.picture().getParentFile(), "broken.png");
        Files.write(broken.toPath(), "no picture".getBytes());
        js(main).nativeUploadImage("cb", ask);
        ShadowLooper.idleMainLooper();
        APPWebActivityTest.pickPhoto(main, broken);
        for (int i = 0; i < 20; i++) { // step by step: a retry without end would never let the looper idle
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // '[]' tells the page no image was uploaded, because the broken file yielded no entry.
        assertEquals("javascript: callbackUploadImage('cb','[]')", shadowOf(webView).getLastLoadedUrl());
        // Exactly one toast shows the failure was reported once, not once per retry.
        assertEquals(1, ShadowToast.shownToastCount());

        js(main).nativeUploadImage("cb", ask);
        ShadowLooper.idleMainLooper();
        APPWebActivityTest.pickPhoto(main, APPWebActivityTest.picture());
        // webView(main) is looked up again on each poll; the wait ends once the callback carries a
        // non-empty list.
        waitFor(() -> shadowOf(webView(main)).getLastLoadedUrl().startsWith("javascript: callbackUploadImage('cb','[{"));
        // Takes the first row of the uploads table, which must be this upload since the earlier
        // attempts stored none.
        String url = TestBNApplication.server.store.first("uploads", row -> true).getString("img_url");
        assertEquals("javascript: callbackUploadImage('cb','[{\"img_url\":\"" + url + "\"},]')",
                shadowOf(webView(main)).getLastLoadedUrl());
    }

    /**
     * Child 3 of the bottom navigator opens the mall tab.
     */
    private static MainActivity openMall() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigatorView) main.findViewById(R.id.act_main_layout_bottomNavigatorView)).getChildAt(3).performClick();
        return main;
    }

    private static WebView webView(MainActivity main) {
        // The mall fragment is found by its tag "tab_mall", and the WebView inside its view.
        return main.getSupportFragmentManager().findFragmentByTag("tab_mall").getView().findViewById(R.id.activity_main_webview);
    }

    private static MallFragment.JsBridge js(MainActivity main) {
        return (MallFragment.JsBridge) shadowOf(webView(main)).getJavascriptInterface("jkyjs");
    }
}
