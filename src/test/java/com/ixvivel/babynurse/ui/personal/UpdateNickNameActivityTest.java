/*
 * Walks from the main screen's personal tab to the profile screen, then to the nickname editor
 * started for a result. An empty nickname must toast, keep the editor open and leave the server
 * user unchanged. A new nickname must be saved, close the editor and show on the personal tab
 * after the main screen pauses and resumes.
 */
package com.ixvivel.babynurse.ui.personal;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestSupport;
import com.ixvivel.babynurse.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Changing the nickname. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNickNameActivityTest {

    @Test
    public void emptyNicknameIsRefusedAndTheNewOneShowsInThePersonalCentre() {
        JSONObject user = TestSupport.login("13800000003");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View tab = IFragmentTest.openTab(controller.get());
        tab.findViewById(R.id.frag_tab_i_rl_top).performClick();
        PersonalInformationActivity profile = Robolectric.buildActivity(PersonalInformationActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        profile.findViewById(R.id.act_personal_data_rl_nickname).performClick();
        UpdateNickNameActivity edit = Robolectric.buildActivity(UpdateNickNameActivity.class,
                shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
        EditText nickname = edit.findViewById(R.id.act_update_nickname_et);
        // The editor opens prefilled with the current nickname.
        assertEquals("妈妈0003", nickname.getText().toString());

        nickname.setText("");
        edit.findViewById(R.id.title_tv_right).performClick();
        assertEquals("请输入新昵称", ShadowToast.getTextOfLatestToast());
        // Runs pending work first, so a wrongful finish or save after the refusal would show in
        // the asserts below.
        TestSupport.settle();
        assertFalse(edit.isFinishing());
        assertEquals("妈妈0003", user.getString("nickname"));

        nickname.setText("小橙子妈");
        edit.findViewById(R.id.title_tv_right).performClick();
        // The editor finishes only after the save completes, which happens asynchronously, so the
        // wait is needed.
        TestSupport.waitFor(edit::isFinishing);
        assertEquals("小橙子妈", user.getString("nickname"));
        // The tab is expected to pick up the new nickname when the main screen resumes, so the
        // test pauses and resumes it.
        controller.pause().resume();
        assertEquals("小橙子妈", ((TextView) tab.findViewById(R.id.frag_tab_i_tv_username)).getText().toString());
    }
}
