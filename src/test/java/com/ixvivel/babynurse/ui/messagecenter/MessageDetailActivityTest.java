/*
 * Checks the notice list of the message centre: first page, live arrivals, load-more and a burst
 * of two. Twelve notices are pushed before opening. The centre's notice row at position 1 leads to
 * MessageDetailActivity, which must show the newest ten first. A live notice goes on top,
 * load-more brings exactly the two oldest, and two notices pushed together both appear once each,
 * newest first.
 */
package com.ixvivel.babynurse.ui.messagecenter;

import android.content.Intent;
import android.widget.ListView;

import com.ixvivel.babynurse.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.netease.nimlib.sdk.NimServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.ixvivel.babynurse.TestSupport.app;
import static com.ixvivel.babynurse.TestSupport.login;
import static com.ixvivel.babynurse.TestSupport.settle;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static com.ixvivel.babynurse.ui.messagecenter.MessageCenterActivityTest.row;
import static com.ixvivel.babynurse.ui.messagecenter.MessageCenterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The notices of the message centre. */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailActivityTest {

    @Test
    public void noticesFromHistoryAndLiveShowAndLoadMoreAddsOlderOnes() {
        String me = "app" + login("13800000301").getString("zys_uid");
        waitFor(() -> app().isMessageEnabled);
        for (int i = 1; i <= 12; i++) {
            notice(me, i);
        }
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        ListView contacts = center.findViewById(R.id.view_listview_pull2refresh);
        // Three rows, with the notices at position 1 as in MessageCenterActivityTest.
        waitFor(() -> contacts.getAdapter().getCount() == 3);
        contacts.performItemClick(row(contacts, 1), 1, 1);
        Intent next = shadowOf(center).getNextStartedActivity();

        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, next).setup().get();
        ListView list = detail.findViewById(R.id.common_refresh_lv);
        // Ten per page, newest first: 通知12 down to 通知3.
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals("通知12", title(list, 0));
        assertEquals("通知3", title(list, 9));

        notice(me, 13);
        // A notice arriving while the screen is open goes to the top without a reload.
        waitFor(() -> list.getAdapter().getCount() == 11);
        assertEquals("通知13", title(list, 0));

        ((TwinklingRefreshLayout) detail.findViewById(R.id.common_refresh_view)).startLoadMore();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> list.getAdapter().getCount() >= 13);
        // Load-more must add only 通知2 and 通知1, so the count is checked as exactly 13 after waiting
        // for at least 13; a repeated 通知13 would make it 14.
        assertEquals(13, list.getAdapter().getCount());
        assertEquals("通知1", title(list, 12));

        NimServer.receiveP2PCustoms("ext_pushdata_notice", me, json(14), json(15));
        // Waits for the first of the pair, settles, then requires exactly 15, so a lost or doubled
        // message fails.
        waitFor(() -> list.getAdapter().getCount() >= 14);
        settle();
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("通知15", title(list, 0));
        assertEquals("通知14", title(list, 1));
    }

    private static void notice(String me, int i) {
        NimServer.receiveP2PCustom("ext_pushdata_notice", me, json(i), null);
    }

    private static String json(int i) {
        // For i = 3 the title and reference are "通知3" and the content "第3条"; the list rows show
        // the title.
        return "{\"data\":{\"title\":\"通知" + i + "\",\"content\":\"第" + i + "条\",\"reference\":\"通知" + i + "\"}}";
    }

    private static String title(ListView list, int position) {
        return text(row(list, position), R.id.adapter_message_center_tv_title);
    }
}
