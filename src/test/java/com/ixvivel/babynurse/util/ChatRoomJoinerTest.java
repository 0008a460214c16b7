package com.ixvivel.babynurse.util;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.ui.MainActivity;
import com.ixvivel.babynurse.ui.account.LoginActivity;
import com.ixvivel.babynurse.ui.messagecenter.ChatRoomActivity;
import com.ixvivel.babynurse.views.fragmentnavigaor.BottomNavigatorView;
import com.netease.nimlib.sdk.NimServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.ixvivel.babynurse.TestSupport.app;
import static com.ixvivel.babynurse.TestSupport.login;
import static com.ixvivel.babynurse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Entering a chat room from a page of the mall. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomJoinerTest {

    @Test
    public void aLoggedOutUserIsSentToLoginAndAMutedMemberEntersWithTheInputLocked() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        followMallLink(main, "jkyprotocol://enter_chatroom/room5");
        // No one is logged in yet, so the link must lead to the login screen instead of the room.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        String me = "app" + login("13800000501").getString("zys_uid");
        // Joining needs the IM login, which finishes asynchronously, so it is awaited first.
        waitFor(() -> app().isMessageEnabled);
        createRoom("room5", "孕期营养讲座");
        // The mute is set before entering, so the room screen must show the locked input from the
        // start.
        NimServer.setChatRoomMemberMuted("room5", me, true);
        ChatRoomActivity room = enter(main, "room5");

        assertEquals("孕期营养讲座", ((TextView) room.findViewById(R.id.title_tv_text)).getText().toString());
        TextView locked = room.findViewById(R.id.view_chat_layout_cannot_input);
        assertEquals(View.VISIBLE, locked.getVisibility());
        assertEquals("暂不能发言", locked.getText().toString());
        assertEquals(View.GONE, room.findViewById(R.id.view_chat_layout_input_show).getVisibility());
    }

    /** A room with an admin and a doctor as its speaker, as the server sets rooms up. */
    public static void createRoom(String roomId, String name) {
        // The extension carries "admin" and "speaker" lists of IM accounts, passed as modifiable
        // ArrayLists.
        Map<String, Object> extension = new HashMap<>();
        extension.put("admin", new ArrayList<>(Arrays.asList("app_admin")));
        extension.put("speaker", new ArrayList<>(Arrays.asList("doc7")));
        NimServer.createChatRoom(roomId, name, extension);
    }

    /** Opens the mall tab and follows a link of its page, as the page's web view hands it over. */
    public static void followMallLink(MainActivity main, String url) {
        ((BottomNavigatorView) main.findViewById(R.id.act_main_layout_bottomNavigatorView)).getChildAt(3).performClick();
        // Idling lets the tab switch complete, so the fragment tagged "tab_mall" and its view
        // exist for the lookup.
        ShadowLooper.idleMainLooper();
        WebView web = main.getSupportFragmentManager().findFragmentByTag("tab_mall").getView().findViewById(R.id.activity_main_webview);
        // Calls the client directly, as the WebView would when the page navigates to the URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** Enters the room through the mall's link and opens the screen the joiner starts. */
    public static ChatRoomActivity enter(MainActivity main, String roomId) {
        followMallLink(main, "jkyprotocol://enter_chatroom/" + roomId);
        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // The room screen is started only after joining completes asynchronously, so this polls;
        // getNextStartedActivity consumes each intent it returns.
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        // The room activity is built from the captured intent, so the joiner's extras reach it.
        return Robolectric.buildActivity(ChatRoomActivity.class, next[0]).setup().get();
    }
}
