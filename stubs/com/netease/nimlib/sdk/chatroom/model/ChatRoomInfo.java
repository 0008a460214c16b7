// Stand-in for the NetEase IM SDK: a chat room's id, name and extension, as of entering.
package com.netease.nimlib.sdk.chatroom.model;

import java.util.Map;

public class ChatRoomInfo {
    private final String roomId;
    private final String name;
    private final Map<String, Object> extension;

    public ChatRoomInfo(String roomId, String name, Map<String, Object> extension) {
        this.roomId = roomId;
        this.name = name;
        this.extension = extension;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getName() {
        return name;
    }

    /** Never null; values are kept as given to NimServer (lists, maps, strings). */
    public Map<String, Object> getExtension() {
        return extension;
    }
}
