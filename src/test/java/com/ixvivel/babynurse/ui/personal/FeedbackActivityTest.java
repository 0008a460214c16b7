/*
 * Checks that the feedback screen's submit button in the title bar refuses blank content.
 * Otherwise it must send the trimmed content with the mobile number to TestBNApplication.server,
 * which stores it in the feedback table. A refused submit must show "请输入反馈意见", keep the screen
 * open and store nothing; an accepted one must close the screen after one row is stored.
 */
package com.ixvivel.babynurse.ui.personal;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestBNApplication;
import com.ixvivel.babynurse.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Feedback. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void emptyContentIsRefusedAndContentReachesTheServer() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.act_feedback_edt_content)).setText("   ");
        // Content made only of spaces counts as empty.
        feedback.findViewById(R.id.title_tv_right).performClick();
        assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
        // settle() gives any request time to reach the server before the table is checked empty.
        TestSupport.settle();
        assertFalse(feedback.isFinishing());
        assertTrue(TestBNApplication.server.store.table("feedback").isEmpty());

        ((EditText) feedback.findViewById(R.id.act_feedback_edt_content)).setText(" 希望多些辅食文章 ");
        ((EditText) feedback.findViewById(R.id.act_feedback_edt_mobile)).setText("13800000004");
        feedback.findViewById(R.id.title_tv_right).performClick();
        // The screen closes only after the submit completes, so the table is read after that.
        TestSupport.waitFor(feedback::isFinishing);
        List<JSONObject> rows = TestBNApplication.server.store.table("feedback");
        assertEquals(1, rows.size());
        // Surrounding spaces are trimmed before sending.
        assertEquals("希望多些辅食文章", rows.get(0).getString("content"));
        assertEquals("13800000004", rows.get(0).getString("mobile"));
    }
}
