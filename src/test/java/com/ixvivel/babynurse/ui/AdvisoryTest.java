package com.ixvivel.babynurse.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import static com.ixvivel.babynurse.TestSupport.login;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs Q1 (my questions) and Q2 (free question), from MainActivity's 咨询 tab. */
@RunWith(RobolectricTestRunner.class)
public class AdvisoryTest {

    @Test
    public void myQuestionsShowAfterLoginReloadOnBroadcastAndClearOnLogout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        showAdvisoryTab(main);
        JSONObject me = login("13800000001");
        JSONObject other = TestBNApplication.server.account.addUser("13800000002", "secret2", "别人");
        JSONObject first = TestBNApplication.server.advisory.ask(me.getString("uid"), "2", "1", new ArrayList<>(), "宝宝发烧怎么办");
        TestBNApplication.server.advisory.ask(other.getString("uid"), "1", "2", new ArrayList<>(), "别人的问题");
        TestBNApplication.server.advisory.ask(me.getString("uid"), "2", "1", new ArrayList<>(), "宝宝不吃奶");

        ShadowLooper.idleMainLooper(Duration.ofSeconds(2));
        waitFor(() -> titles(main).size() == 2);
        assertEquals(Arrays.asList("宝宝不吃奶", "宝宝发烧怎么办"), titles(main));

        TestBNApplication.server.advisory.answer(first.getString("id"), "李医生", "多喝水，物理降温");
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("intent_action_refresh_my_ask_babynurse"));
        ShadowLooper.idleMainLooper(Duration.ofSeconds(2));
        waitFor(() -> row(main, 1) != null && "1个医生回答".equals(text(row(main, 1), R.id.adapter_advisory_myask_tv_asknum)));
        assertEquals("已回答 ", text(row(main, 1), R.id.adapter_advisory_myask_tv_type));
        assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.adapter_advisory_myask_iv_flag).getVisibility());
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.adapter_advisory_myask_iv_flag).getVisibility());

        Activity personal = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
        personal.findViewById(R.id.act_personal_data_tv_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.frag_tab_advisory_default_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.frag_tab_advisory_refreshLayout).getVisibility());
    }

    private static void showAdvisoryTab(MainActivity main) {
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent("intent_action_main_tab_changed").putExtra("tab_pos", 1));
        ShadowLooper.idleMainLooper();
    }

    private static List<String> titles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; row(main, i) != null; i++) {
            titles.add(text(row(main, i), R.id.adapter_advisory_myask_tv_title));
        }
        return titles;
    }

    private static View row(MainActivity main, int position) {
        RecyclerView recycler = main.findViewById(R.id.frag_tab_advisory_recycler);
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
