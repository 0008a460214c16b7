// Stand-in for the NetEase IM SDK: the in-process IM "server" behind NIMClient's services (no network).
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.CustomAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The IM server and the one client of this process, all in memory.
 * <p>
 * The app's side talks to it through NIMClient.getService(...). Tests and the app's HTTP API
 * stand-in play everybody else through the public static methods here: register login tokens,
 * deliver P2P messages, create chat rooms and speak, notify, mute and kick in them.
 * <p>
 * Observers and request callbacks are always posted to the main looper (under Robolectric they
 * run when the main looper is idled). Each observer gets its own copy of a list event. Everything
 * is meant to be used from the main thread. Call {@link #reset()} between tests.
 * <p>
 * Result codes: 200 success, 302 wrong account or token, 404 no such room or room closed, 415
 * network unreachable ({@link #setReachable}), 13002 not in the room, 13003 blacklisted in the
 * room, 13004 muted in the room. Calls that need a login while none is active end in
 * onException (RequestCallbackWrapper turns it into code 1000).
 */
public final class NimServer {

    public static final int CODE_SUCCESS = 200;
    public static final int CODE_WRONG_TOKEN = 302;
    public static final int CODE_ROOM_NOT_FOUND = 404;
    public static final int CODE_UNREACHABLE = 415;
    public static final int CODE_EXCEPTION = 1000;
    public static final int CODE_NOT_IN_ROOM = 13002;
    public static final int CODE_BLACKLISTED = 13003;
    public static final int CODE_MUTED = 13004;

    private static final String ONLINE_STATUS = "onlineStatus";
    private static final String RECEIVE_MESSAGE = "receiveMessage";
    private static final String RECENT_CONTACT = "recentContact";
    private static final String ROOM_RECEIVE_MESSAGE = "roomReceiveMessage";
    private static final String ROOM_MSG_STATUS = "roomMsgStatus";
    private static final String ROOM_ATTACHMENT_PROGRESS = "roomAttachmentProgress";
    private static final String ROOM_KICK_OUT = "roomKickOut";

    /** One P2P conversation as one account sees it. */
    private static final class Session {
        final List<IMMessage> messages = new ArrayList<>();
        int unreadCount;
        /** false after deleteRecentContact, until the next message. */
        boolean listed;
    }

    private static final class Room {
        final String id;
        final String name;
        Map<String, Object> extension;
        boolean closed;
        final Set<String> present = new HashSet<>();
        final Set<String> muted = new HashSet<>();
        final Set<String> blacklist = new HashSet<>();
        final List<ChatRoomMessage> history = new ArrayList<>();

        Room(String id, String name, Map<String, Object> extension) {
            this.id = id;
            this.name = name;
            this.extension = extension;
        }
    }

    private static final Map<String, String> tokens = new HashMap<>();
    /** account -> (other account -> session) */
    private static final Map<String, Map<String, Session>> sessions = new HashMap<>();
    private static final Map<String, Room> rooms = new HashMap<>();
    private static final Map<String, List<Observer<?>>> observers = new HashMap<>();
    private static final Map<Class<?>, Object> services = new HashMap<>();

    private static boolean reachable = true;
    private static String account;
    private static StatusCode status = StatusCode.UNLOGIN;
    private static String chattingAccount = MsgService.MSG_CHATTING_ACCOUNT_NONE;
    private static long lastTime;
    /** While receiveP2PCustoms runs, the messages it delivers, told to the observers as one list. */
    private static List<IMMessage> batch;

    static {
        services.put(AuthService.class, new Auth());
        services.put(AuthServiceObserver.class, new AuthObserver());
        services.put(MsgService.class, new Msg());
        services.put(MsgServiceObserve.class, new MsgObserver());
        services.put(ChatRoomService.class, new Rooms());
        services.put(ChatRoomServiceObserver.class, new RoomsObserver());
    }

    private NimServer() {
    }

    // ---------------------------------------------------------------- test / other-side API

    /** Forgets all accounts, tokens, messages, rooms and observers; nobody is logged in. */
    public static void reset() {
        tokens.clear();
        sessions.clear();
        rooms.clear();
        observers.clear();
        reachable = true;
        account = null;
        status = StatusCode.UNLOGIN;
        chattingAccount = MsgService.MSG_CHATTING_ACCOUNT_NONE;
    }

    /** Token registry: AuthService.login succeeds only with this token for the account. */
    public static void registerToken(String account, String token) {
        tokens.put(account, token);
    }

    /** false makes login, entering a room and sending fail with code 415. */
    public static void setReachable(boolean isReachable) {
        reachable = isReachable;
    }

    /** The account the client is logged in with, or null. */
    public static String getLoggedInAccount() {
        return account;
    }

    /** Server clock in milliseconds: wall time, but strictly increasing from call to call. */
    public static long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    /** Ends the client's session as if the account logged in elsewhere: status KICKOUT. */
    public static void kickOutLogin() {
        if (account != null) {
            leave(StatusCode.KICKOUT);
        }
    }

    /**
     * Delivers a P2P message from one account to another. It is stored in the receiver's session
     * (session id = from) and counted unread unless that session is open in the client; when "to"
     * is logged in, the message and recent contact observers are told.
     *
     * @param remoteExtension may be null
     */
    public static IMMessage receiveP2PMessage(String from, String to, MsgTypeEnum type, String content,
                                              MsgAttachment attachment, Map<String, Object> remoteExtension) {
        IMMessage message = new IMMessage(from, SessionTypeEnum.P2P, from, type, content, attachment,
                remoteExtension, now());
        Session session = session(to, from);
        session.messages.add(message);
        session.listed = true;
        boolean online = to.equals(account);
        if (!online || !(MsgService.MSG_CHATTING_ACCOUNT_ALL.equals(chattingAccount) || from.equals(chattingAccount))) {
            session.unreadCount++;
        }
        if (online) {
            if (batch != null) {
                batch.add(message);
            } else {
                fire(RECEIVE_MESSAGE, Collections.singletonList(message));
            }
            notifyRecentContact(from, session);
        }
        return message;
    }

    /** A custom P2P message whose attachment's toJson gives attachmentJson, e.g. {"data":{...}}. */
    public static IMMessage receiveP2PCustom(String from, String to, String attachmentJson, Map<String, Object> remoteExtension) {
        return receiveP2PMessage(from, to, MsgTypeEnum.custom, null, new CustomAttachment(attachmentJson), remoteExtension);
    }

    /**
     * Several custom P2P messages that reach the server together: stored as receiveP2PCustom does,
     * and the message observers get them in one list, oldest first.
     */
    public static void receiveP2PCustoms(String from, String to, String... attachmentJsons) {
        batch = new ArrayList<>();
        for (String attachmentJson : attachmentJsons) {
            receiveP2PCustom(from, to, attachmentJson, null);
        }
        List<IMMessage> list = batch;
        batch = null;
        if (!list.isEmpty()) {
            fire(RECEIVE_MESSAGE, list);
        }
    }

    /** Creates (or replaces) an open chat room. The extension map is copied; null means empty. */
    public static void createChatRoom(String roomId, String name, Map<String, Object> extension) {
        rooms.put(roomId, new Room(roomId, name, copy(extension)));
    }

    /** Replaces the room's extension and broadcasts a ChatRoomInfoUpdated notification carrying it. */
    public static ChatRoomMessage updateChatRoomExtension(String roomId, Map<String, Object> extension) {
        Room room = rooms.get(roomId);
        room.extension = copy(extension);
        return sendChatRoomNotification(roomId, NotificationType.ChatRoomInfoUpdated, null, copy(extension));
    }

    /** Closes the room (entering then fails with 404) and broadcasts a ChatRoomClose notification. */
    public static ChatRoomMessage closeChatRoom(String roomId) {
        ChatRoomMessage message = sendChatRoomNotification(roomId, NotificationType.ChatRoomClose, null, null);
        rooms.get(roomId).closed = true;
        return message;
    }

    /** A text message spoken in the room by another account. */
    public static ChatRoomMessage receiveChatRoomText(String roomId, String from, String nick, String avatar, String text) {
        return receiveChatRoomMessage(roomId, from, nick, avatar, MsgTypeEnum.text, text, null);
    }

    /**
     * A message spoken in the room by another account (for pictures and voice pass an
     * ImageAttachment or AudioAttachment). It joins the room history and reaches the client's
     * observers when the client is in the room.
     */
    public static ChatRoomMessage receiveChatRoomMessage(String roomId, String from, String nick, String avatar,
                                                         MsgTypeEnum type, String content, MsgAttachment attachment) {
        ChatRoomMessage message = new ChatRoomMessage(roomId, from, type, content, attachment,
                new ChatRoomMessageExtension(nick, avatar), now());
        broadcast(rooms.get(roomId), message);
        return message;
    }

    /**
     * Broadcasts a notification message in the room (also stored in its history). The message has
     * an empty ChatRoomMessageExtension, no sender.
     *
     * @param targets   accounts concerned, may be null
     * @param extension for ChatRoomInfoUpdated the new room extension, may be null
     */
    public static ChatRoomMessage sendChatRoomNotification(String roomId, NotificationType type, List<String> targets,
                                                           Map<String, Object> extension) {
        ArrayList<String> list = targets == null ? new ArrayList<String>() : new ArrayList<>(targets);
        ChatRoomMessage message = new ChatRoomMessage(roomId, null, MsgTypeEnum.notification, null,
                new ChatRoomNotificationAttachment(type, list, extension), new ChatRoomMessageExtension(null, null), now());
        broadcast(rooms.get(roomId), message);
        return message;
    }

    /**
     * Mutes or unmutes an account in the room and broadcasts ChatRoomMemberMuteAdd or
     * ChatRoomMemberMuteRemove with the account as target. Muted accounts cannot send.
     */
    public static ChatRoomMessage setChatRoomMemberMuted(String roomId, String memberAccount, boolean muted) {
        Room room = rooms.get(roomId);
        if (muted) {
            room.muted.add(memberAccount);
        } else {
            room.muted.remove(memberAccount);
        }
        return sendChatRoomNotification(roomId,
                muted ? NotificationType.ChatRoomMemberMuteAdd : NotificationType.ChatRoomMemberMuteRemove,
                Collections.singletonList(memberAccount), null);
    }

    /**
     * Removes the account from the room; if it is the client's account and it was in the room, the
     * kick-out observers get the reason. BE_BLACKLISTED also keeps the account out (code 13003).
     */
    public static void kickOutOfChatRoom(String roomId, String memberAccount, ChatRoomKickOutEvent.ChatRoomKickOutReason reason) {
        Room room = rooms.get(roomId);
        if (reason == ChatRoomKickOutEvent.ChatRoomKickOutReason.BE_BLACKLISTED) {
            room.blacklist.add(memberAccount);
        }
        if (room.present.remove(memberAccount) && memberAccount.equals(account)) {
            fire(ROOM_KICK_OUT, new ChatRoomKickOutEvent(roomId, reason));
        }
    }

    /** Whether the account is currently in the room. */
    public static boolean isInChatRoom(String roomId, String memberAccount) {
        Room room = rooms.get(roomId);
        return room != null && room.present.contains(memberAccount);
    }

    /** The room's stored messages, oldest first (a copy); empty for a room never created. */
    public static List<ChatRoomMessage> getChatRoomHistory(String roomId) {
        Room room = rooms.get(roomId);
        return room == null ? new ArrayList<ChatRoomMessage>() : new ArrayList<>(room.history);
    }

    // ---------------------------------------------------------------- plumbing

    @SuppressWarnings("unchecked")
    static <T> T service(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            throw new IllegalArgumentException("no such service: " + clazz.getName());
        }
        return (T) service;
    }

    static StatusCode status() {
        return status;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void observe(String event, Observer<?> observer, boolean register) {
        List<Observer<?>> list = observers.get(event);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(event, list);
        }
        list.remove(observer);
        if (register) {
            list.add(observer);
        }
    }

    /** Posts the event; observers registered when it runs get it, list events as fresh copies. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void fire(final String event, final Object data) {
        post(new Runnable() {
            @Override
            public void run() {
                List<Observer<?>> list = observers.get(event);
                if (list == null) {
                    return;
                }
                for (Observer observer : new ArrayList<>(list)) {
                    observer.onEvent(data instanceof List ? new ArrayList((List) data) : data);
                }
            }
        });
    }

    private static void setStatus(StatusCode newStatus) {
        if (status != newStatus) {
            status = newStatus;
            fire(ONLINE_STATUS, newStatus);
        }
    }

    /** Ends the client's login: leaves its rooms, closes its chat session. */
    private static void leave(StatusCode newStatus) {
        for (Room room : rooms.values()) {
            room.present.remove(account);
        }
        account = null;
        chattingAccount = MsgService.MSG_CHATTING_ACCOUNT_NONE;
        setStatus(newStatus);
    }

    private static Map<String, Object> copy(Map<String, Object> map) {
        return map == null ? new HashMap<String, Object>() : new HashMap<>(map);
    }

    private static Session session(String owner, String other) {
        Map<String, Session> map = sessions.get(owner);
        if (map == null) {
            map = new LinkedHashMap<>();
            sessions.put(owner, map);
        }
        Session session = map.get(other);
        if (session == null) {
            session = new Session();
            map.put(other, session);
        }
        return session;
    }

    private static RecentContact snapshot(String contactId, Session session) {
        return new RecentContact(contactId, SessionTypeEnum.P2P,
                session.messages.get(session.messages.size() - 1), session.unreadCount);
    }

    private static void notifyRecentContact(String contactId, Session session) {
        fire(RECENT_CONTACT, Collections.singletonList(snapshot(contactId, session)));
    }

    /** The logged-in account's session with that contact; null for none, or with nobody logged in. */
    private static Session loggedInSession(String contactId) {
        Map<String, Session> map = account == null ? null : sessions.get(account);
        return map == null ? null : map.get(contactId);
    }

    /** Sets a session of the logged-in account as read and tells the observers if it changed. */
    private static void markRead(String contactId) {
        Session session = loggedInSession(contactId);
        if (session != null && session.unreadCount > 0) {
            session.unreadCount = 0;
            if (session.listed) {
                notifyRecentContact(contactId, session);
            }
        }
    }

    /** Inserts by time, so the history stays ordered oldest first. */
    private static void store(Room room, ChatRoomMessage message) {
        int i = room.history.size();
        while (i > 0 && room.history.get(i - 1).getTime() > message.getTime()) {
            i--;
        }
        room.history.add(i, message);
    }

    private static void broadcast(Room room, ChatRoomMessage message) {
        store(room, message);
        if (account != null && room.present.contains(account) && !account.equals(message.getFromAccount())) {
            fire(ROOM_RECEIVE_MESSAGE, Collections.singletonList(message));
        }
    }

    private static IllegalStateException notLoggedIn() {
        return new IllegalStateException("IM client is not logged in");
    }

    /** Future whose outcome is known at once and handed to the callback through the main looper. */
    private static final class Call<T> implements AbortableFuture<T> {
        private RequestCallback<T> callback;
        private boolean done;
        private boolean aborted;
        private boolean delivered;
        private int code;
        private T result;
        private Throwable exception;

        static <T> Call<T> success(T result) {
            return new Call<T>().complete(CODE_SUCCESS, result, null);
        }

        static <T> Call<T> failure(int code) {
            return new Call<T>().complete(code, null, null);
        }

        static <T> Call<T> exception(Throwable exception) {
            return new Call<T>().complete(CODE_EXCEPTION, null, exception);
        }

        Call<T> complete(int code, T result, Throwable exception) {
            this.code = code;
            this.result = result;
            this.exception = exception;
            done = true;
            deliverLater();
            return this;
        }

        @Override
        public void setCallback(RequestCallback<T> callback) {
            this.callback = callback;
            deliverLater();
        }

        @Override
        public boolean abort() {
            aborted = !delivered;
            return aborted;
        }

        private void deliverLater() {
            if (done && callback != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (aborted || delivered) {
                            return;
                        }
                        delivered = true;
                        if (exception != null) {
                            callback.onException(exception);
                        } else if (code == CODE_SUCCESS) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailed(code);
                        }
                    }
                });
            }
        }
    }

    // ---------------------------------------------------------------- services

    private static final class Auth implements AuthService {
        @Override
        public AbortableFuture<LoginInfo> login(LoginInfo info) {
            if (!reachable) {
                return Call.failure(CODE_UNREACHABLE);
            }
            if (info.getToken() == null || !info.getToken().equals(tokens.get(info.getAccount()))) {
                return Call.failure(CODE_WRONG_TOKEN);
            }
            if (account != null && !account.equals(info.getAccount())) {
                leave(StatusCode.UNLOGIN);
            }
            account = info.getAccount();
            setStatus(StatusCode.LOGINED);
            return Call.success(info);
        }

        @Override
        public void logout() {
            if (account != null) {
                leave(StatusCode.UNLOGIN);
            }
        }
    }

    private static final class AuthObserver implements AuthServiceObserver {
        @Override
        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            observe(ONLINE_STATUS, observer, register);
        }
    }

    private static final class Msg implements MsgService {
        @Override
        public InvocationFuture<List<RecentContact>> queryRecentContacts() {
            if (account == null) {
                return Call.exception(notLoggedIn());
            }
            List<RecentContact> list = new ArrayList<>();
            Map<String, Session> map = sessions.get(account);
            if (map != null) {
                for (Map.Entry<String, Session> entry : map.entrySet()) {
                    if (entry.getValue().listed) {
                        list.add(snapshot(entry.getKey(), entry.getValue()));
                    }
                }
            }
            Collections.sort(list, (a, b) -> Long.compare(b.getTime(), a.getTime()));
            return Call.success(list);
        }

        @Override
        public void deleteRecentContact(RecentContact contact) {
            Session session = loggedInSession(contact.getContactId());
            if (session != null) {
                session.listed = false;
                session.unreadCount = 0;
            }
        }

        @Override
        public void clearUnreadCount(String contactId, SessionTypeEnum sessionType) {
            markRead(contactId);
        }

        @Override
        public void setChattingAccount(String contactId, SessionTypeEnum sessionType) {
            chattingAccount = contactId;
            if (sessionType == SessionTypeEnum.P2P) {
                markRead(contactId);
            }
        }

        @Override
        public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                    int limit, boolean includeAnchor) {
            if (account == null) {
                return Call.exception(notLoggedIn());
            }
            Session session = loggedInSession(anchor.getSessionId());
            List<IMMessage> all = session == null ? new ArrayList<IMMessage>() : new ArrayList<>(session.messages);
            boolean old = direction == QueryDirectionEnum.QUERY_OLD;
            if (old) {
                Collections.reverse(all);
            }
            List<IMMessage> list = new ArrayList<>();
            for (IMMessage message : all) {
                if (list.size() >= limit) {
                    break;
                }
                boolean inRange = old ? message.getTime() <= anchor.getTime() : message.getTime() >= anchor.getTime();
                if (inRange && (includeAnchor || !message.getUuid().equals(anchor.getUuid()))) {
                    list.add(message);
                }
            }
            return Call.success(list);
        }
    }

    private static final class MsgObserver implements MsgServiceObserve {
        @Override
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            observe(RECEIVE_MESSAGE, observer, register);
        }

        @Override
        public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
            observe(RECENT_CONTACT, observer, register);
        }
    }

    private static final class Rooms implements ChatRoomService {
        @Override
        public AbortableFuture<EnterChatRoomResultData> enterChatRoom(EnterChatRoomData data) {
            if (account == null) {
                return Call.exception(notLoggedIn());
            }
            if (!reachable) {
                return Call.failure(CODE_UNREACHABLE);
            }
            Room room = rooms.get(data.getRoomId());
            if (room == null || room.closed) {
                return Call.failure(CODE_ROOM_NOT_FOUND);
            }
            if (room.blacklist.contains(account)) {
                return Call.failure(CODE_BLACKLISTED);
            }
            room.present.add(account);
            return Call.success(new EnterChatRoomResultData(room.id,
                    new ChatRoomInfo(room.id, room.name, copy(room.extension)),
                    new ChatRoomMember(room.id, account, room.muted.contains(account))));
        }

        @Override
        public void exitChatRoom(String roomId) {
            Room room = rooms.get(roomId);
            if (room != null && account != null) {
                room.present.remove(account);
            }
        }

        @Override
        public InvocationFuture<Void> sendMessage(final ChatRoomMessage message, boolean resend) {
            final Call<Void> call = new Call<>();
            post(new Runnable() {
                @Override
                public void run() {
                    if (account == null) {
                        message.setStatus(MsgStatusEnum.fail);
                        fire(ROOM_MSG_STATUS, message);
                        call.complete(CODE_EXCEPTION, null, notLoggedIn());
                        return;
                    }
                    Room room = rooms.get(message.getSessionId());
                    int code = CODE_SUCCESS;
                    if (!reachable) {
                        code = CODE_UNREACHABLE;
                    } else if (room == null || room.closed) {
                        code = CODE_ROOM_NOT_FOUND;
                    } else if (!room.present.contains(account)) {
                        code = CODE_NOT_IN_ROOM;
                    } else if (room.muted.contains(account)) {
                        code = CODE_MUTED;
                    }
                    if (code == CODE_SUCCESS) {
                        if (message.getAttachment() instanceof FileAttachment) {
                            long size = ((FileAttachment) message.getAttachment()).getSize();
                            fire(ROOM_ATTACHMENT_PROGRESS, new AttachmentProgress(message.getUuid(), size, size));
                        }
                        if (!room.history.contains(message)) {
                            store(room, message);
                        }
                        message.setStatus(MsgStatusEnum.success);
                    } else {
                        message.setStatus(MsgStatusEnum.fail);
                    }
                    fire(ROOM_MSG_STATUS, message);
                    call.complete(code, null, null);
                }
            });
            return call;
        }

        @Override
        public InvocationFuture<List<ChatRoomMessage>> pullMessageHistory(String roomId, long time, int limit) {
            if (account == null) {
                return Call.exception(notLoggedIn());
            }
            Room room = rooms.get(roomId);
            if (room == null) {
                return Call.failure(CODE_ROOM_NOT_FOUND);
            }
            List<ChatRoomMessage> list = new ArrayList<>();
            for (int i = room.history.size() - 1; i >= 0 && list.size() < limit; i--) {
                if (room.history.get(i).getTime() <= time) {
                    list.add(room.history.get(i));
                }
            }
            return Call.success(list);
        }
    }

    private static final class RoomsObserver implements ChatRoomServiceObserver {
        @Override
        public void observeMsgStatus(Observer<ChatRoomMessage> observer, boolean register) {
            observe(ROOM_MSG_STATUS, observer, register);
        }

        @Override
        public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
            observe(ROOM_ATTACHMENT_PROGRESS, observer, register);
        }

        @Override
        public void observeKickOutEvent(Observer<ChatRoomKickOutEvent> observer, boolean register) {
            observe(ROOM_KICK_OUT, observer, register);
        }

        @Override
        public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
            observe(ROOM_RECEIVE_MESSAGE, observer, register);
        }
    }
}
