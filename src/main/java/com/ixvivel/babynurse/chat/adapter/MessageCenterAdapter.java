/*
 * Binds one row per recent chat contact in the message-center list: a relative time, an
 * unread-count badge, a preview taken from the attachment JSON, and a title and icon chosen by
 * contact id. When a contact has no attachment, the preview is blanked and an analytics event
 * records the contact id, recent message id and time. The askNew flag changes only how the
 * question-and-answer row's badge reads, and it takes effect the next time rows are bound.
 */
package com.ixvivel.babynurse.chat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixvivel.babynurse.R;
import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.ViewHolder;
import com.ixvivel.libs.utils.TimeUtils;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageCenterAdapter extends CommonAdapter<RecentContact> {

    /**
     * Read only in convert; setAskNew does not refresh the list, so the caller has to trigger a
     * rebind to see a change.
     */
    private boolean askNew;

    public MessageCenterAdapter(Context context, List<RecentContact> mDatas) {
        super(context, mDatas, R.layout.adapter_message_center_layout);
    }

    @Override
    public void convert(ViewHolder h, RecentContact data, int position) {
        h.setText(R.id.adapter_message_center_tv_time,
                TimeUtils.getDescriptionTimeFromTimestamp2(data.getTime()));

        TextView tvNew = h.getView(R.id.adapter_message_center_tv_new);
        // Visibility is set both ways on every bind because rows are recycled; e.g. 3 unread shows
        // "3" and 0 unread hides the badge.
        if (data.getUnreadCount() > 0) {
            tvNew.setVisibility(View.VISIBLE);
            tvNew.setText(String.valueOf(data.getUnreadCount()));
        } else {
            tvNew.setVisibility(View.GONE);
        }

        if (data.getAttachment() != null) {
            h.setText(R.id.adapter_message_center_tv_content,
                    parseReference(data.getAttachment().toJson(false)));
        } else {
            h.setText(R.id.adapter_message_center_tv_content, "");
            try {
                Map<String, String> map = new HashMap<>(3);
                map.put("contact_id", "id_" + data.getContactId());
                map.put("contact_msgid", "msgid_" + data.getRecentMessageId());
                map.put("contact_time", "time_" + data.getTime());
                // Each map value carries a prefix such as "id_" before the raw value. Any
                // exception from reporting is printed and swallowed, so the row still binds.
                MobclickAgent.onEvent(mContext, "msgcenteradapter_att_null", map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Contact ids outside these four cases get no title or icon set here.
        switch (data.getContactId()) {
            case "ext_pushdata_notice":
                h.setText(R.id.adapter_message_center_tv_title, "通知");
                h.setImageResource(R.id.adapter_message_center_iv_avatar, R.drawable.ic_msg_notice);
                break;
            case "ext_pushdata_ask":
                h.setText(R.id.adapter_message_center_tv_title, "问答");
                h.setImageResource(R.id.adapter_message_center_iv_avatar, R.drawable.ic_msg_ask);

                // Only the badge text becomes blank. The badge stays visible only if the unread
                // count above was greater than zero.
                if (askNew)
                    tvNew.setText(" ");

                break;
            case "ext_pushdata_comment":
                h.setText(R.id.adapter_message_center_tv_title, "评论");
                h.setImageResource(R.id.adapter_message_center_iv_avatar, R.drawable.ic_msg_comment);
                break;
            case "ext_pushdata_praise":
                h.setText(R.id.adapter_message_center_tv_title, "赞");
                h.setImageResource(R.id.adapter_message_center_iv_avatar, R.drawable.ic_msg_praise);
                break;
        }
    }

    // reads data.reference from the attachment JSON, null on failure
    private String parseReference(String str) {
        String result = null;
        try {
            // optJSONObject returns null when "data" is absent, and the resulting
            // NullPointerException is caught. For example, {"data":{"reference":"hi"}} gives "hi",
            // and a data object without reference gives an empty string.
            result = new JSONObject(str).optJSONObject("data").optString("reference");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setAskNew(boolean askNew) {
        this.askNew = askNew;
    }
}
