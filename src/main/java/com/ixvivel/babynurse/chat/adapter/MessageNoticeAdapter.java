/*
 * Binds pushed notice messages using the message-center row layout: time, title and content
 * rendered from HTML, and a circular avatar. Both text views get a link movement method, so links
 * inside the HTML can be tapped.
 */
package com.ixvivel.babynurse.chat.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.model.message.PushMessage;
import com.ixvivel.jkyimage.loader.ImageLoader;
import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.ViewHolder;
import com.ixvivel.libs.utils.TimeUtils;

import java.util.List;

public class MessageNoticeAdapter extends CommonAdapter<PushMessage> {

    private ImageLoader imageLoader;

    public MessageNoticeAdapter(Context context, List<PushMessage> mDatas, ImageLoader imageLoader) {
        // Shares its layout with MessageCenterAdapter, so the unread badge in that layout has to
        // be hidden explicitly below.
        super(context, mDatas, R.layout.adapter_message_center_layout);
        this.imageLoader = imageLoader;
    }

    @Override
    public void convert(ViewHolder h, PushMessage data, int position) {
        h.setText(R.id.adapter_message_center_tv_time,
                TimeUtils.getDescriptionTimeFromTimestamp2(data.getTime()));

        TextView tvTitle = h.getView(R.id.adapter_message_center_tv_title);
        tvTitle.setText(Html.fromHtml(data.getTitle()));
        // Without LinkMovementMethod, links from Html.fromHtml would show but would not respond to
        // taps.
        tvTitle.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tvContent = h.getView(R.id.adapter_message_center_tv_content);
        tvContent.setText(Html.fromHtml(data.getContent()));
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        // Notices have no unread count. Hiding the badge on every bind also clears a badge left
        // visible in a recycled view.
        h.getView(R.id.adapter_message_center_tv_new).setVisibility(View.GONE);

        SimpleDraweeView sdv = h.getView(R.id.adapter_message_center_iv_avatar);
        imageLoader.displayCircle(sdv, data.getAvatar(), 0, 0, R.drawable.ic_avatar_loading);
    }
}
