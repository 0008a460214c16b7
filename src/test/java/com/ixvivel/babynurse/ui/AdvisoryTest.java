/*
 * Tests MainActivity's advisory tab and FreeAskActivity against the fake server. Questions are
 * seeded through TestBNApplication.server.advisory or submitted through the form, and the tab is
 * selected with a local broadcast. Rows are read by laying out the tab's RecyclerView at a fixed
 * 1080x1920 size and taking whichever view holders get bound. Login, the failing and repeated
 * submit, and logout all act on the shared app object, so the list follows its login state.
 */
package com.ixvivel.babynurse.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestBNApplication;
import com.ixvivel.babynurse.ui.advisory.FreeAskActivity;
import com.ixvivel.babynurse.ui.personal.PersonalInformationActivity;
import com.ixvivel.babynurse.views.NumberPicker;
import com.ixvivel.libs.photos.PhotoPickActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static com.ixvivel.babynurse.TestSupport.app;
import static com.ixvivel.babynurse.TestSupport.login;
import static com.ixvivel.babynurse.TestSupport.settle;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My questions and the free question, from MainActivity's 咨询 tab. */
@RunWith(RobolectricTestRunner.class)
public class AdvisoryTest {

    @Test
    public void myQuestionsShowAfterLoginReloadOnBroadcastAndClearOnLogout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab is shown before login, so the rows only arrive once the logged-in user's list
        // loads.
        showAdvisoryTab(main);
        JSONObject me = login("13800000001");
        JSONObject other = TestBNApplication.server.account.addUser("13800000002", "secret2", "别人");
        // Two of the three questions belong to the logged-in user. The expected order puts the
        // later one first, and the other user's question must not appear.
        JSONObject first = TestBNApplication.server.advisory.ask(me.getString("uid"), "2", "1", new ArrayList<>(), "宝宝发烧怎么办");
        TestBNApplication.server.advisory.ask(other.getString("uid"), "1", "2", new ArrayList<>(), "别人的问题");
        TestBNApplication.server.advisory.ask(me.getString("uid"), "2", "1", new ArrayList<>(), "宝宝不吃奶");

        // The main looper clock is moved two seconds ahead before polling, so delayed loading work
        // has run before waitFor checks the rows.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> titles(main).size() == 2);
        assertEquals(Arrays.asList("宝宝不吃奶", "宝宝发烧怎么办"), titles(main));

        TestBNApplication.server.advisory.answer(first.getString("id"), "李医生", "多喝水，物理降温");
        // Answering alone changes nothing on screen; this broadcast action is what makes the tab
        // reload.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("intent_action_refresh_my_ask_babynurse"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> row(main, 1) != null && "1个医生回答".equals(text(row(main, 1), R.id.adapter_advisory_myask_tv_asknum)));
        // The answered question is row 1, the older one; it must show the answer count, the
        // answered label and a visible flag, and row 0 must show no flag.
        assertEquals("已回答 ", text(row(main, 1), R.id.adapter_advisory_myask_tv_type));
        assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.adapter_advisory_myask_iv_flag).getVisibility());
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.adapter_advisory_myask_iv_flag).getVisibility());
        // Opening the row must start APPWebActivity with a link ending in tid=<id> and must hide
        // the row's flag.
        row(main, 1).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(APPWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("link").endsWith("tid=" + first.getString("id")));
        assertEquals(View.GONE, row(main, 1).findViewById(R.id.adapter_advisory_myask_iv_flag).getVisibility());

        Activity personal = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
        // Logout goes through PersonalInformationActivity's confirm dialog. The tab must then swap
        // its list for the default layout.
        personal.findViewById(R.id.act_personal_data_tv_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.frag_tab_advisory_default_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.frag_tab_advisory_refreshLayout).getVisibility());
    }

    @Test
    public void freeQuestionWithTwoPhotosIsCommittedAndListed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JSONObject me = login("13800000003");
        // Rows may already exist in the store, so the new question is expected at index asked, not
        // 0.
        int asked = TestBNApplication.server.store.table("questions").size();
        showAdvisoryTab(main);
        waitFor(() -> main.findViewById(R.id.frag_tab_advisory_default_layout).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.frag_tab_advisory_btn_ask).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        FreeAskActivity ask = Robolectric.buildActivity(FreeAskActivity.class, next).setup().get();

        // Submitting with no text must be refused with a toast.
        ask.findViewById(R.id.act_free_ask_btn_ok).performClick();
        assertEquals("请输入您要提交的内容", ShadowToast.getTextOfLatestToast());

        ((EditText) ask.findViewById(R.id.act_free_ask_edt_details)).setText("宝宝湿疹反复怎么办");
        // The woman button is expected to give sex "2" in the stored question.
        ask.findViewById(R.id.act_free_ask_btn_woman).performClick();
        ask.findViewById(R.id.act_free_ask_tv_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        Time now = new Time();
        now.setToNow();
        // The rows are given as the test writes them. The date shown must be two years before now
        // with the current month; Time.month is zero-based, hence the +1.
        scrollTo((NumberPicker) picker.findViewById(R.id.numberpicker_year), 150 - 3);
        picker.findViewById(R.id.dialog_datapicker_for_time_btn_ok).performClick();
        assertEquals((now.year - 2) + "." + (now.month + 1),
                ((TextView) ask.findViewById(R.id.act_free_ask_tv_date)).getText().toString());

        ask.findViewById(R.id.act_free_ask_btn_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_image_btn_photos).performClick();
        // The request goes through PhotoPickActivity, whose own gallery request is answered with a
        // ClipData holding two files.
        Intent pickRequest = shadowOf(ask).getNextStartedActivityForResult().intent;
        Activity pick = Robolectric.buildActivity(PhotoPickActivity.class, pickRequest).setup().get();
        Intent gallery = shadowOf(pick).getNextStartedActivityForResult().intent;
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(photo("a.jpg")));
        clip.addItem(new ClipData.Item(Uri.fromFile(photo("b.jpg"))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(pick).receiveResult(gallery, Activity.RESULT_OK, picked);
        shadowOf(ask).receiveResult(pickRequest, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // A visible second thumbnail shows that both clip items were taken.
        assertEquals(View.VISIBLE, ask.findViewById(R.id.act_free_ask_pic_iv2).getVisibility());

        // an upload that fails is started over on the next submit
        app().apiUrls.setHost("http://127.0.0.1:1");
        ask.findViewById(R.id.act_free_ask_btn_ok).performClick();
        settle();
        app().apiUrls.setHost(TestBNApplication.server.host());
        assertEquals(asked, TestBNApplication.server.store.table("questions").size());

        ask.findViewById(R.id.act_free_ask_btn_ok).performClick();
        // A successful submit finishes the activity, and the test waits for that.
        waitFor(ask::isFinishing);
        assertEquals("提交问题成功", ShadowToast.getTextOfLatestToast());
        List<JSONObject> questions = TestBNApplication.server.store.find("questions", row -> true);
        assertEquals(asked + 1, questions.size());
        JSONObject question = questions.get(asked);
        assertEquals(me.getString("uid"), question.getString("uid"));
        assertEquals("宝宝湿疹反复怎么办", question.getString("content"));
        assertEquals("2", question.getString("sex"));
        assertEquals("2", question.getString("age"));
        assertEquals(2, question.getJSONArray("images").size());
        for (Object url : question.getJSONArray("images")) {
            // Each stored image URL must be openable and give at least one byte.
            assertTrue(new URL((String) url).openStream().read() >= 0);
        }

        // The tab must refresh by itself and list the new question as its only row.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> titles(main).size() == 1);
        assertEquals("宝宝湿疹反复怎么办", titles(main).get(0));
    }

    /** Turns the wheel as a drag does: the list moves so that row is first, then it comes to rest. */
    private static void scrollTo(NumberPicker wheel, int row) {
        // The wheel's first child holds the ListView as its own first child.
        ListView list = (ListView) ((ViewGroup) wheel.getChildAt(0)).getChildAt(0);
        list.setSelection(row);
        ShadowLooper.idleMainLooper();
        // Reporting SCROLL_STATE_IDLE is the signal for the wheel to settle on the row the list
        // was moved to.
        wheel.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A real JPEG file, as a camera leaves one. */
    private static File photo(String name) throws Exception {
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 640; x++) {
            // A coloured diagonal makes the image non-uniform. x % 480 keeps y inside the
            // 480-pixel height for all 640 columns.
            image.setRGB(x, x % 480, 0xF56458);
        }
        // The nanoTime prefix keeps calls with the same name from writing the same file.
        File file = new File(System.getProperty("java.io.tmpdir"), System.nanoTime() + name);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private static void showAdvisoryTab(MainActivity main) {
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent("intent_action_main_tab_changed").putExtra("tab_pos", 1));
        ShadowLooper.idleMainLooper();
    }

    private static List<String> titles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        // Counting stops at the first position with no bound holder, so only rows that fit the
        // laid-out height are seen.
        for (int i = 0; row(main, i) != null; i++) {
            titles.add(text(row(main, i), R.id.adapter_advisory_myask_tv_title));
        }
        return titles;
    }

    private static View row(MainActivity main, int position) {
        RecyclerView recycler = main.findViewById(R.id.frag_tab_advisory_recycler);
        // Measuring and laying out by hand binds view holders for the positions that fit in 1920
        // pixels. findViewHolderForAdapterPosition returns null past them.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
