// Stand-in for the NetEase IM SDK: payload of a chat room notification message.
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

public class ChatRoomNotificationAttachment implements MsgAttachment {
    private final NotificationType type;
    private final ArrayList<String> targets;
    private final Map<String, Object> extension;

    public ChatRoomNotificationAttachment(NotificationType type, ArrayList<String> targets, Map<String, Object> extension) {
        this.type = type;
        this.targets = targets;
        this.extension = extension;
    }

    public NotificationType getType() {
        return type;
    }

    /** Accounts the event is about (never null). */
    public ArrayList<String> getTargets() {
        return targets;
    }

    /** For ChatRoomInfoUpdated the room's new extension, otherwise null unless given. */
    public Map<String, Object> getExtension() {
        return extension;
    }

    @Override
    public String toJson(boolean send) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type.name());
            json.put("targets", new JSONArray(targets));
            if (extension != null) {
                json.put("ext", new JSONObject(extension));
            }
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
