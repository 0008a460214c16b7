/*
 * Stand-in server (see ApiServer): the IM side of the app's server — a fresh IM token for a user
 * (registered with the IM stand-in), a chat room's history as the server keeps it (read from the
 * IM stand-in's room), and voice to text. Speech can't be recognized here: the text of a voice
 * is what its speaker said when the voice was put on the server (addVoice).
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.util.UUID;

public class ImApi {
    private final ApiServer server;
    private final Store store;

    ImApi(ApiServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("/v8/im/user_token/", request -> {
            return server.account.issueImToken(server.account.user(request));
        });
        // Messages after begintime, oldest first, at most limit.
        server.route("/v8/im/chatroom_history", request -> {
            long begin = Long.parseLong(request.require("begintime", "begintime"));
            int limit = request.getInt("limit", 50);
            JSONArray list = new JSONArray();
            for (ChatRoomMessage message : NimServer.getChatRoomHistory(request.require("roomid", "roomid"))) {
                JSONObject row = row(message);
                if (row != null && message.getTime() > begin && list.size() < limit) {
                    list.add(row);
                }
            }
            return list;
        });
        server.route("/im/soft/audio_to_text", request -> {
            String url = request.require("path", "转换失败");
            JSONObject voice = store.first("voices", row -> url.equals(row.getString("url")));
            if (voice == null) {
                throw new ApiServer.ApiError("转换失败");
            }
            return voice.getString("text");
        });
    }

    /** Puts a voice file on the server with what is said in it; returns its URL. */
    public String addVoice(byte[] audio, String text) {
        JSONObject voice = new JSONObject();
        voice.put("url", server.putFile(UUID.randomUUID() + ".amr", audio));
        voice.put("text", text);
        return store.insert("voices", voice).getString("url");
    }

    /** A message as model.message.ChatMessage reads it; null for kinds the history leaves out. */
    private JSONObject row(ChatRoomMessage message) {
        JSONObject row = new JSONObject();
        JSONObject attach = new JSONObject();
        if (message.getMsgType() == MsgTypeEnum.text) {
            row.put("msgType", "TEXT");
            row.put("attach", message.getContent());
        } else if (message.getMsgType() == MsgTypeEnum.image) {
            ImageAttachment image = (ImageAttachment) message.getAttachment();
            attach.put("url", image.getUrl());
            attach.put("w", image.getWidth());
            attach.put("h", image.getHeight());
            row.put("msgType", "PICTURE");
            row.put("attach", attach.toJSONString());
        } else if (message.getMsgType() == MsgTypeEnum.audio) {
            AudioAttachment audio = (AudioAttachment) message.getAttachment();
            attach.put("url", audio.getUrl());
            attach.put("dur", audio.getDuration());
            row.put("msgType", "AUDIO");
            row.put("attach", attach.toJSONString());
        } else {
            return null;
        }
        String from = message.getFromAccount();
        ChatRoomMessageExtension extension = message.getChatRoomMessageExtension();
        JSONObject user = store.first("users", u -> from.equals("app" + u.getString("zys_uid")));
        row.put("fromAccount", from);
        row.put("fromNick", extension != null ? extension.getSenderNick() : user != null ? user.getString("nickname") : "");
        row.put("fromAvator", extension != null ? extension.getSenderAvatar() : user != null ? user.getString("avatar") : "");
        row.put("roomId", message.getSessionId());
        row.put("msgidClient", message.getUuid());
        row.put("msgTimestamp", String.valueOf(message.getTime()));
        return row;
    }
}
