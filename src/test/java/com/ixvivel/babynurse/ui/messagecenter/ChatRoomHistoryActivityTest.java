/*
 * Checks the chat room history screen, opened from a jkyprotocol link, against a room filled with
 * 54 text messages and one voice. The first page shows 50 messages oldest first, and onLoadMore()
 * adds the remaining five. The voice at row 55 is then converted to text through the voice
 * registered with TestBNApplication.server. Finally it is played once its file is downloaded to
 * the path RecorderUtils gives for the message's uuid.
 */
package com.ixvivel.babynurse.ui.messagecenter;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.TestBNApplication;
import com.ixvivel.babynurse.ui.MainActivity;
import com.ixvivel.libs.voice.RecorderUtils;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static com.ixvivel.babynurse.TestSupport.app;
import static com.ixvivel.babynurse.TestSupport.login;
import static com.ixvivel.babynurse.TestSupport.settle;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static com.ixvivel.babynurse.ui.messagecenter.MessageCenterActivityTest.row;
import static com.ixvivel.babynurse.ui.messagecenter.MessageCenterActivityTest.text;
import static com.ixvivel.babynurse.util.ChatRoomJoinerTest.createRoom;
import static com.ixvivel.babynurse.util.ChatRoomJoinerTest.followMallLink;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A chat room's history, from the app's server, with its voices. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomHistoryActivityTest {

    @Test
    public void historyPagesByTimeAndItsVoicePlaysAndShowsTheServersText() {
        login("13800000701");
        waitFor(() -> app().isMessageEnabled);
        createRoom("room7", "辅食添加");
        for (int i = 1; i <= 54; i++) {
            NimServer.receiveChatRoomText("room7", "doc7", "王医生", "", "第" + i + "条");
        }
        // Registers audio bytes with their expected text and returns the address the voice message
        // carries, so conversion can find this text.
        String voice = TestBNApplication.server.im.addVoice(new byte[]{1, 2, 3}, "六个月开始添加辅食");
        String uuid = NimServer.receiveChatRoomMessage("room7", "doc7", "王医生", "", MsgTypeEnum.audio, null,
                new AudioAttachment(null, voice, 3, 4000)).getUuid();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The link carries the room id among its path segments; following it from MainActivity
        // starts the history screen.
        followMallLink(main, "jkyprotocol://chatroom_history/room7/%E8%BE%85%E9%A3%9F/app_admin/doc7");
        Intent next = shadowOf(main).getNextStartedActivity();
        ChatRoomHistoryActivity history = Robolectric.buildActivity(ChatRoomHistoryActivity.class, next).setup().get();
        ListView list = history.findViewById(R.id.view_listview_pull2refresh);
        // 52 rows: the first 50 messages at rows 1 to 50 plus two other rows.
        waitFor(() -> list.getAdapter().getCount() == 52);
        assertEquals("第1条", text(row(list, 1), R.id.adapter_chat_record_tv_you_msg));
        assertEquals("第50条", text(row(list, 50), R.id.adapter_chat_record_tv_you_msg));

        history.onLoadMore(); // what the list tells its listener when pulled up at its end
        // Load-more adds five rows: messages 51 to 54 and the voice, which lands at row 55.
        waitFor(() -> list.getAdapter().getCount() == 57);
        assertEquals("第51条", text(row(list, 51), R.id.adapter_chat_record_tv_you_msg));
        // The second page is short, so the screen reports that everything is loaded.
        assertEquals("已加载全部记录", ShadowToast.getTextOfLatestToast());

        row(list, 55).findViewById(R.id.adapter_chat_record_iv_you_voice_change).performClick();
        waitFor(() -> "六个月开始添加辅食".equals(text(row(list, 55), R.id.adapter_chat_record_tv_you_change_msg)));
        assertEquals(View.VISIBLE, row(list, 55).findViewById(R.id.adapter_chat_record_layout_you_change).getVisibility());

        File file = new File(RecorderUtils.getRecorderFilePath("", uuid));
        // Robolectric's media player shadow cannot prepare a source it has no info for, so the
        // downloaded file's path is registered with a 4000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        row(list, 55).findViewById(R.id.adapter_chat_record_layout_you_voice).performClick();
        // Playback starts only after the voice is downloaded to that path; settle() then lets the
        // player start before the playing indicator is checked.
        waitFor(file::exists);
        settle();
        assertEquals(View.VISIBLE, row(list, 55).findViewById(R.id.adapter_chat_record_pb_you_voice_playing).getVisibility());
    }
}
