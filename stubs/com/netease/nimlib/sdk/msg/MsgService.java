// Stand-in for the NetEase IM SDK: P2P history, recent contacts and unread counts of the logged-in account.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    /** No session is open: every incoming message counts as unread. */
    String MSG_CHATTING_ACCOUNT_NONE = "";
    /** All sessions count as open: incoming messages are not counted as unread. */
    String MSG_CHATTING_ACCOUNT_ALL = "all";

    /** Newest first. Not logged in: onException. */
    InvocationFuture<List<RecentContact>> queryRecentContacts();

    /** Drops the session from the recent contacts until its next message; the messages stay. */
    void deleteRecentContact(RecentContact contact);

    void clearUnreadCount(String account, SessionTypeEnum sessionType);

    /**
     * Marks the session the user is looking at: its unread count is cleared now and stays 0 while
     * it is open. See MSG_CHATTING_ACCOUNT_NONE and MSG_CHATTING_ACCOUNT_ALL.
     */
    void setChattingAccount(String account, SessionTypeEnum sessionType);

    /**
     * Up to limit messages of anchor's session, walking from the anchor's time in direction
     * (messages at the anchor time count as on both sides); the anchor message itself only when
     * includeAnchor. Not logged in: onException.
     */
    InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean includeAnchor);
}
