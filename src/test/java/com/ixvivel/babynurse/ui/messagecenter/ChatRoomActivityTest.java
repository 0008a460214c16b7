/*
 * Exercises the live chat room screen against NimServer, which both feeds the room incoming
 * messages and records what the app sends in its history. enterRoom() logs in, creates room6 with
 * one doctor message waiting, and enters it from MainActivity. It returns once the list shows its
 * first three rows, storing the chat account in me for the mute test. send() and touch() act for
 * the user at the input bar. lastInHistory() reads the newest message on the server side, so a
 * send can be checked as delivered, not only drawn.
 */
package com.ixvivel.babynurse.ui.messagecenter;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.ui.MainActivity;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.ixvivel.babynurse.TestSupport.app;
import static com.ixvivel.babynurse.TestSupport.login;
import static com.ixvivel.babynurse.TestSupport.settle;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static com.ixvivel.babynurse.ui.messagecenter.MessageCenterActivityTest.row;
import static com.ixvivel.babynurse.ui.messagecenter.MessageCenterActivityTest.text;
import static com.ixvivel.babynurse.util.ChatRoomJoinerTest.createRoom;
import static com.ixvivel.babynurse.util.ChatRoomJoinerTest.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The live chat room and its input bar. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomActivityTest {
    /**
     * The logged-in user's chat account, "app" plus the zys_uid returned by login; set by
     * enterRoom() and needed to mute or unmute that member.
     */
    private String me;

    private ChatRoomActivity enterRoom() {
        me = "app" + login("13800000601").getString("zys_uid");
        // The room is only created and entered after app().isMessageEnabled turns true following
        // login.
        waitFor(() -> app().isMessageEnabled);
        createRoom("room6", "新生儿护理");
        // Sent before the app enters the room, yet expected at row 1 once the room opens.
        NimServer.receiveChatRoomText("room6", "doc7", "王医生", "", "欢迎来到讲座");
        ChatRoomActivity room = enter(Robolectric.buildActivity(MainActivity.class).setup().get(), "room6");
        ListView list = room.findViewById(R.id.view_listview_pull2refresh);
        // Three rows with the waiting message at position 1; each later message takes the next
        // position, so the tests find a new message at row 2, then row 3, while the count grows by
        // one per message.
        waitFor(() -> list.getAdapter().getCount() == 3);
        return room;
    }

    @Test
    public void sentTextShowsAsSentAndInTheHistoryAndArrivingMessagesShow() {
        ChatRoomActivity room = enterRoom();
        ListView list = room.findViewById(R.id.view_listview_pull2refresh);
        assertEquals("欢迎来到讲座", text(row(list, 1), R.id.adapter_chat_record_tv_you_msg));

        send(room, "宝宝吐奶怎么办");
        // Waiting for the server-side status makes the row checks below run after the send has
        // completed.
        waitFor(() -> lastInHistory().getStatus() == MsgStatusEnum.success);
        assertEquals("宝宝吐奶怎么办", lastInHistory().getContent());
        View mine = row(list, 2);
        assertEquals("宝宝吐奶怎么办", text(mine, R.id.adapter_chat_record_tv_i_msg));
        // Both the progress bar and the failed-send icon must be hidden for a delivered message.
        assertEquals(View.GONE, mine.findViewById(R.id.adapter_chat_record_pb_i).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.adapter_chat_record_iv_i_voice_send_fail).getVisibility());

        NimServer.receiveChatRoomText("room6", "doc7", "王医生", "", "竖抱拍嗝");
        waitFor(() -> list.getAdapter().getCount() == 5);
        View arrived = row(list, 3);
        assertEquals("竖抱拍嗝", text(arrived, R.id.adapter_chat_record_tv_you_msg));
        // The sender's nickname is shown followed by " 医生".
        assertEquals("王医生 医生", text(arrived, R.id.adapter_chat_record_tv_you_name));
    }

    @Test
    public void textsWithAnUnclosedAudioTagOrAShortImageTagShowAsText() {
        ChatRoomActivity room = enterRoom();
        ListView list = room.findViewById(R.id.view_listview_pull2refresh);
        // Tag-like prefixes that do not form a full audio or image marker must be shown verbatim
        // as text.
        NimServer.receiveChatRoomText("room6", "doc7", "王医生", "", "[audio]请听");
        NimServer.receiveChatRoomText("room6", "app9", "小李", "", "[img]图片");
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("[audio]请听", text(row(list, 2), R.id.adapter_chat_record_tv_you_msg));
        assertEquals("[img]图片", text(row(list, 3), R.id.adapter_chat_record_tv_you_msg));
    }

    @Test
    public void aVoiceTheServerCannotTurnToTextShowsTheFailure() {
        ChatRoomActivity room = enterRoom();
        ListView list = room.findViewById(R.id.view_listview_pull2refresh);
        NimServer.receiveChatRoomMessage("room6", "doc7", "王医生", "", MsgTypeEnum.audio, null,
                new AudioAttachment(null, "http://127.0.0.1/none.amr", 3, 4000));
        waitFor(() -> list.getAdapter().getCount() == 4);
        // Tapping the convert icon asks for the voice's text; settle() lets the failed reply reach
        // the row before it is read again.
        row(list, 2).findViewById(R.id.adapter_chat_record_iv_you_voice_change).performClick();
        settle();
        assertEquals("转换失败, 请重试", text(row(list, 2), R.id.adapter_chat_record_tv_you_change_msg));
    }

    @Test
    public void aLiveMuteOrUnmuteHoldsThroughALaterRoomUpdate() {
        ChatRoomActivity room = enterRoom();
        View locked = room.findViewById(R.id.view_chat_layout_cannot_input);
        // Each mute or unmute is followed by a room extension update that says nothing of muting,
        // which must not undo the member-level state.
        NimServer.setChatRoomMemberMuted("room6", me, true);
        NimServer.updateChatRoomExtension("room6", Collections.<String, Object>singletonMap("quiet", "0"));
        settle();
        // The can't-input cover stays shown while the member is muted.
        assertEquals(View.VISIBLE, locked.getVisibility());

        NimServer.setChatRoomMemberMuted("room6", me, false);
        NimServer.updateChatRoomExtension("room6", Collections.<String, Object>singletonMap("quiet", "0"));
        settle();
        assertEquals(View.GONE, locked.getVisibility());
        // After unmuting, the cover hides and the normal input bar returns.
        assertEquals(View.VISIBLE, room.findViewById(R.id.view_chat_layout_input_show).getVisibility());
    }

    @Test
    public void recordedVoiceIsSentAndAFailedSendCanBeResent() {
        ChatRoomActivity room = enterRoom();
        ListView list = room.findViewById(R.id.view_listview_pull2refresh);
        // The voice toggle swaps the text box for the hold-to-talk button.
        room.findViewById(R.id.view_chat_btn_voice2text).performClick();
        View hold = room.findViewById(R.id.view_chat_btn_voice_input);
        assertEquals(View.VISIBLE, hold.getVisibility());
        hold.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // Holding for three seconds of main-looper time gives a recording that is then sent; its
        // attachment duration is checked to be at least 3000 ms.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        hold.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        waitFor(() -> lastInHistory().getMsgType() == MsgTypeEnum.audio && lastInHistory().getStatus() == MsgStatusEnum.success);
        assertTrue(((AudioAttachment) lastInHistory().getAttachment()).getDuration() >= 3000);
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.adapter_chat_record_layout_i_voice).getVisibility());

        // With the server unreachable the text send fails and the row's fail icon appears; the
        // toggle first returns the bar to text input.
        NimServer.setReachable(false);
        room.findViewById(R.id.view_chat_btn_voice2text).performClick();
        send(room, "网络断了吗");
        waitFor(() -> row(list, 3).findViewById(R.id.adapter_chat_record_iv_i_voice_send_fail).getVisibility() == View.VISIBLE);
        NimServer.setReachable(true);
        // Tapping the fail icon asks for confirmation in a prompt dialog; confirming resends the
        // same message, which must then succeed and clear the icon.
        row(list, 3).findViewById(R.id.adapter_chat_record_iv_i_voice_send_fail).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_prompt_btn_ok).performClick();
        waitFor(() -> "网络断了吗".equals(lastInHistory().getContent()) && lastInHistory().getStatus() == MsgStatusEnum.success);
        waitFor(() -> row(list, 3).findViewById(R.id.adapter_chat_record_iv_i_voice_send_fail).getVisibility() == View.GONE);
    }

    @Test
    public void pickedEmojiGoesIntoTheInput() {
        ChatRoomActivity room = enterRoom();
        EditText input = room.findViewById(R.id.view_chat_et_text_input);
        input.setText("好的");
        // Puts the cursor at the end of "好的", so the emoji is expected after the existing text.
        input.setSelection(2);
        room.findViewById(R.id.view_chat_btn_emoji).performClick();
        // Idles 200 ms so any delayed showing of the face panel has run before it is checked.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, room.findViewById(R.id.view_chat_layout_face).getVisibility());
        ViewPager pager = room.findViewById(R.id.view_chat_face_viewpager);
        GridView page = (GridView) pager.getChildAt(0);
        // Item 1 of the first emoji page is clicked with a freshly built item view.
        page.performItemClick(page.getAdapter().getView(1, null, page), 1, 1);
        assertEquals("好的\uD83D\uDE01", input.getText().toString());
    }

    /** Types the text and taps send, not within the half second the bar takes for a double tap. */
    private static void send(ChatRoomActivity room, String text) {
        // Also spaces out the first send from entering the room or toggling the bar.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) room.findViewById(R.id.view_chat_et_text_input)).setText(text);
        room.findViewById(R.id.view_chat_btn_send).performClick();
    }

    private static MotionEvent touch(int action) {
        // Down time and event time are both now, at view point (10, 10) with no meta state; the
        // caller dispatches it straight to the view.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
    }

    private static ChatRoomMessage lastInHistory() {
        // Throws if the room has no history; in these tests it always holds at least the message
        // enterRoom() sends.
        List<ChatRoomMessage> history = NimServer.getChatRoomHistory("room6");
        return history.get(history.size() - 1);
    }
}
