// Stand-in for the NetEase IM SDK: entry point; the services are backed by the in-process NimServer.
package com.netease.nimlib.sdk;

public class NIMClient {

    /** One of AuthService, AuthServiceObserver, MsgService, MsgServiceObserve, ChatRoomService, ChatRoomServiceObserver. */
    public static <T> T getService(Class<T> clazz) {
        return NimServer.service(clazz);
    }

    public static StatusCode getStatus() {
        return NimServer.status();
    }
}
