/*
 * Checks the message centre list built from custom peer-to-peer messages pushed to the logged-in
 * user, and provides the row() and text() helpers the other message tests import. Two notices and
 * one ask are sent before MainActivity opens the centre from the home message icon. The ask row
 * must then show its latest text, and the notice row its latest text with an unread count of 2.
 * Tapping the ask row must close the centre and leave MainActivity's tab_advisory fragment shown.
 */
package com.ixvivel.babynurse.ui.messagecenter;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.ui.MainActivity;
import com.netease.nimlib.sdk.NimServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ixvivel.babynurse.TestSupport.app;
import static com.ixvivel.babynurse.TestSupport.login;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    @Test
    public void recentContactsShowUnreadCountsAndAskOpensTheAdvisoryTab() {
        String me = "app" + login("13800000201").getString("zys_uid");
        waitFor(() -> app().isMessageEnabled);
        // Two notices arrive, so the notice row counts 2 unread and shows the later one's
        // reference.
        NimServer.receiveP2PCustom("ext_pushdata_notice", me, "{\"data\":{\"reference\":\"接种提醒\"}}", null);
        NimServer.receiveP2PCustom("ext_pushdata_notice", me, "{\"data\":{\"reference\":\"体检提醒\"}}", null);
        NimServer.receiveP2PCustom("ext_pushdata_ask", me, "{\"data\":{\"reference\":\"医生回答了你\"}}", null);
        // A custom message of another type is sent alongside; the list still holds four rows.
        NimServer.receiveP2PCustom("someone_else", me, "{\"data\":{\"reference\":\"私信\"}}", null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.frag_tab_home_message_iv).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class, next).setup().get();
        ListView list = center.findViewById(R.id.view_listview_pull2refresh);
        waitFor(() -> list.getAdapter().getCount() == 4);

        View ask = row(list, 1);
        View notice = row(list, 2);
        assertEquals("问答", text(ask, R.id.adapter_message_center_tv_title));
        assertEquals("医生回答了你", text(ask, R.id.adapter_message_center_tv_content));
        assertEquals("通知", text(notice, R.id.adapter_message_center_tv_title));
        assertEquals("体检提醒", text(notice, R.id.adapter_message_center_tv_content));
        assertEquals("2", text(notice, R.id.adapter_message_center_tv_new));
        assertEquals(View.VISIBLE, notice.findViewById(R.id.adapter_message_center_tv_new).getVisibility());

        list.performItemClick(ask, 1, 1);
        // The centre finishes itself on the tap, so the test waits for that before checking the
        // main activity's tabs.
        waitFor(center::isFinishing);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab_advisory") != null);
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("tab_advisory").isHidden());
    }

    static View row(ListView list, int position) {
        // Builds a new view for the row with no recycled view, so rows off screen or not yet laid
        // out can still be read; the view is not attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, or
        // NullPointerException if the row has no such view.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
