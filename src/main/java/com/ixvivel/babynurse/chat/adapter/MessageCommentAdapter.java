/*
 * Binds pushed comment messages to list rows: the commenter's nickname, a relative time, the reply
 * text, the referenced text and a circular avatar with a loading placeholder. Tapping a row opens
 * that message's link in the in-app web page when the link is not empty.
 */
package com.ixvivel.babynurse.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.model.message.PushMessage;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.jkyimage.loader.ImageLoader;
import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.ViewHolder;
import com.ixvivel.libs.utils.TimeUtils;

import java.util.List;

public class MessageCommentAdapter extends CommonAdapter<PushMessage> {

    private ImageLoader imageLoader;

    public MessageCommentAdapter(Context context, List<PushMessage> mDatas, ImageLoader imageLoader) {
        super(context, mDatas, R.layout.adapter_message_center_comment_layout);
        this.imageLoader = imageLoader;
    }

    @Override
    public void convert(ViewHolder h, PushMessage data, int position) {
        h.setText(R.id.adapter_center_comment_tv_username, data.getNickname());
        h.setText(R.id.adapter_center_comment_tv_reply_time,
                TimeUtils.getDescriptionTimeFromTimestamp2(data.getTime()));
        h.setText(R.id.adapter_center_comment_tv_reply_content, data.getContent());
        h.setText(R.id.adapter_center_comment_tv_reply, data.getReference());
        SimpleDraweeView sdv = h.getView(R.id.adapter_center_comment_iv_avatar);
        imageLoader.displayCircle(sdv, data.getAvatar(), 0, 0, R.drawable.ic_avatar_loading);
        // Kept final so the click listener can capture this row's link. The listener is replaced
        // on every bind, so a recycled row never keeps an earlier item's link.
        final String link = data.getLink();

        h.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context passed to the constructor must be an Activity, or this cast fails
                // when the row is tapped.
                if (!TextUtils.isEmpty(link))
                    ActivityNavigator.toAppWeb((Activity) mContext, link, "");
            }
        });
    }
}
