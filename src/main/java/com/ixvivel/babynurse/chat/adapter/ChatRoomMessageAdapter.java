/*
 * Turns a chat room's messages into list rows, each built from one layout that holds both a left
 * bubble for other senders and a right bubble for the signed-in user, with one of the two hidden.
 * getView picks the side by comparing the sender with "app" plus the profile's zys_uid. Text
 * messages may carry [img]…[/img] or [audio]…[/audio] markup; image and audio attachments are
 * drawn the same way. Voice playback goes through AdapterPlayViewHandle, which reports the playing
 * message back through onVoicePlayingChanged. Voice-to-text state lives in each message's local
 * extension under "voice2text".
 */
package com.ixvivel.babynurse.chat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.babynurse.BNApplication;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.config.AppConfig;
import com.ixvivel.babynurse.ui.APPWebActivity;
import com.ixvivel.libs.utils.AnimUtils;
import com.ixvivel.libs.utils.DensityUtils;
import com.ixvivel.libs.utils.ImageViewer;
import com.ixvivel.libs.utils.KeyboardUtils;
import com.ixvivel.libs.utils.Logger;
import com.ixvivel.libs.utils.ScreenUtils;
import com.ixvivel.libs.utils.TimeUtils;
import com.ixvivel.libs.views.EmojiTextView;
import com.ixvivel.libs.views.LoadingCircleView;
import com.ixvivel.libs.views.RoundImageView;
import com.ixvivel.libs.views.ScaleRoundedBitmapDisplayer;
import com.ixvivel.libs.voice.AdapterPlayViewHandle;
import com.ixvivel.libs.voice.OnVoicePlayingChangedListener;
import com.ixvivel.libs.voice.RecorderUtils;
import com.ixvivel.libs.voice.VoiceInfo;
import com.ixvivel.libs.voice.VoicePlayView;
import com.ixvivel.libs.voice.VoicePlayer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnVoicePlayingChangedListener so that the play-view handle built in the constructor
 * can tell the adapter which voice message is playing; the next getView of each voice row then
 * draws its play icon or progress from that.
 */
public class ChatRoomMessageAdapter extends BaseAdapter implements OnVoicePlayingChangedListener {

    /**
     * Held by reference, not copied: the screen changes this same list, and getView reads both
     * position and position - 1 from it, so those changes appear once the list view redraws.
     */
    private List<ChatRoomMessage> messages;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * getView reads app.userProfile on every row, to split own messages from others and to load
     * the user's own avatar, so the profile must be set before the list is shown.
     */
    private BNApplication app;

    /**
     * Set only by onVoicePlayingChanged. Each voice row compares its message uuid with it: on a
     * match it shows the playing progress in place of the play icon. While it is null, no row
     * matches.
     */
    private String playingUuid;// 正在播放语音的id
    private DisplayImageOptions avatarOptions;
    /**
     * Image bubble widths taken in the constructor as 20%, 33% and 40% of the screen width; on a
     * 1080 px wide screen that is 216, 356 and 432 px. Tall images use the narrow width, wide
     * images the wide one, square images the default for both sides.
     */
    private int narrowImageWidth;
    private int defaultImageWidth;
    private int wideImageWidth;

    /**
     * Supplied by the screen. resendClickListener gets the failed message through the fail icon's
     * tag, the long-click goes on voice bubbles, and voice2TextClickListener is called after the
     * adapter has marked a voice message as converting.
     */
    private View.OnClickListener resendClickListener;
    private View.OnLongClickListener itemLongClickListener;
    private View.OnClickListener voice2TextClickListener;

    /**
     * Static, so every adapter instance shares one value and the latest constructor sets it;
     * LinkSpan.updateDrawState reads it when drawing links.
     */
    private static int linkColor;
    /**
     * Text colours for the left bubble by sender role, resolved once in the constructor:
     * doctorTextColor and visitorTextColor come from the same brown resource, and adminTextColor
     * from a grey one.
     */
    private int doctorTextColor;
    private int visitorTextColor;
    private int adminTextColor;

    /**
     * Built in the constructor around the screen's VoicePlayView. Each voice bubble's click is
     * passed to its onClickAction, and setBlankWidth uses it to size the blank part of the bubble
     * from the clip length.
     */
    private AdapterPlayViewHandle playViewHandle = null;
    private VoicePlayer.PlayCallback voicePlayHandle;

    /**
     * Both lists start empty, so until setAdminInfo and setSpeakerInfo are called every other
     * sender is styled as a visitor. getView calls contains on both lists, so they must not be
     * null.
     */
    private ArrayList<String> adminAccounts;
    private ArrayList<String> doctorAccounts;

    /**
     * Needs a live Activity, since it reads colours, the screen width and the application from it.
     */
    public ChatRoomMessageAdapter(Activity activity, List<ChatRoomMessage> msgs, String roomId, VoicePlayView playView, VoicePlayer.PlayCallback voicePlayHandle,
            View.OnLongClickListener itemLongClickListener, View.OnClickListener resendClickListener,
            View.OnClickListener voice2TextClickListener) {
        this.messages = msgs;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        // The cast requires the manifest to use BNApplication as the application class;
        // avatarOptions is copied from it, so the app must have built those options in its
        // onCreate.
        app = (BNApplication) activity.getApplication();
        avatarOptions = app.avatarOptions;
        this.resendClickListener = resendClickListener;
        this.itemLongClickListener = itemLongClickListener;
        this.voicePlayHandle = voicePlayHandle;
        this.voice2TextClickListener = voice2TextClickListener;

        // Colours are resolved once here rather than per row, since getView runs for every row
        // that scrolls into view.
        linkColor = activity.getResources().getColor(R.color.color_blue_33a0f4);
        doctorTextColor = activity.getResources().getColor(R.color.color_brown_8c251d);
        visitorTextColor = activity.getResources().getColor(R.color.color_brown_8c251d);
        adminTextColor = activity.getResources().getColor(R.color.color_gray_text_888888);

        // Links both ways: the handle gets this adapter as its playing-change listener, and the
        // play view gets the handle, so playback started from a bubble can report back here.
        playViewHandle = new AdapterPlayViewHandle(activity, playView, this);
        playView.setAdapterPlayViewHandle(playViewHandle);

        ScreenUtils metrics = ScreenUtils.getInstance(activity);
        // Truncated by the int cast: on a 1080 px wide screen 1080 × 0.33 = 356.4 gives 356, while
        // 0.2 and 0.4 give 216 and 432 exactly.
        narrowImageWidth = (int) (metrics.screenWidth * 0.2f);
        defaultImageWidth = (int) (metrics.screenWidth * 0.33f);
        wideImageWidth = (int) (metrics.screenWidth * 0.4f);

        // Replaced as a whole by the setters below; never filled here.
        adminAccounts = new ArrayList<String>();
        doctorAccounts = new ArrayList<String>();
    }

    private int parseDuration(String audioUrl) {
        // Default used when the URL has no "?" or no duration parameter: such a clip is shown as 5
        // seconds long.
        int duration = 5;
        if (audioUrl.contains("?")) {
            String param = audioUrl.substring(audioUrl.indexOf("?") + 1);
            if (param != null) {
                String[] paramSegments = param.split("&");
                if (paramSegments != null) {
                    for (int i = 0; i < paramSegments.length; ++i) {
                        // The first duration parameter wins; the break stops the scan, so a later
                        // duplicate is ignored.
                        if (paramSegments[i].startsWith("duration=")) {
                            duration = KeyboardUtils.string2int(paramSegments[i].substring("duration=".length()));
                            break;
                        }
                    }
                }
            }
        }
        return duration;
    }

    /**
     * Sizes an image bubble by its aspect ratio: the bubble width is fixed by orientation and the
     * height follows the ratio. The loading ring and fail icon get a fixed 28 dp square centred in
     * the FrameLayout. Callers pass sizes either from the attachment or from the URL query.
     */
    private void applyImageSize(ImageView imageView, LoadingCircleView loadingView, ImageView failImgView, int imgWidth, int imgHeight) {
        Logger.i("imgWidth " + imgWidth);
        Logger.i("imgHeight " + imgHeight);
        LayoutParams layoutParams = null;
        // Taller than wide uses the narrow width. Example on a 1080 px screen: a 300 × 600 image
        // has ratio 2.0, so the bubble is 216 × 432 px.
        if (imgHeight > imgWidth) {
            float heightRatio = 1.0f * imgHeight / imgWidth;
            int calcHeight = (int) (narrowImageWidth * heightRatio);
            layoutParams = new LayoutParams(narrowImageWidth, calcHeight);
        } else if (imgHeight < imgWidth) {
            float heightRatio = 1.0f * imgHeight / imgWidth;
            int calcHeight = (int) (wideImageWidth * heightRatio);
            layoutParams = new LayoutParams(wideImageWidth, calcHeight);
        } else {
            // Square images and equal defaults land here; on a 1080 px screen the bubble is 356 ×
            // 356 px.
            layoutParams = new LayoutParams(defaultImageWidth, defaultImageWidth);
        }
        imageView.setLayoutParams(layoutParams);
        // The fail icon reuses the loading ring's params object, so both sit at the same centred
        // 28 dp square.
        int loadingWidth = (int) (DensityUtils.dip2px(activity, 28f));
        LayoutParams loadingParams = new LayoutParams(loadingWidth, loadingWidth);
        loadingParams.gravity = Gravity.CENTER;
        loadingView.setLayoutParams(loadingParams);

        failImgView.setLayoutParams(loadingParams);
    }

    /**
     * Takes the image size from "width=" and "height=" query parameters in the URL of an [img]
     * text message. A dimension that is missing keeps the default width, so a URL with no query
     * gives a square bubble.
     */
    private void applyImageSizeFromUrl(ImageView imageView, LoadingCircleView loadingView, ImageView failImgView, String url) {
        int imgWidth = defaultImageWidth;
        int imgHeight = defaultImageWidth;

        if (url.contains("?")) {
            String param = url.substring(url.indexOf("?") + 1);
            if (param != null) {
                String[] paramSegments = param.split("&");
                if (paramSegments != null) {
                    for (int i = 0; i < paramSegments.length; ++i) {
                        // A parameter found later overrides an earlier one of the same name.
                        // Example with only "width=500" on a 1080 px screen: 500 × 356 counts as
                        // wide, so the bubble is 432 wide and 432 × 356 / 500 = 307 px high.
                        if (paramSegments[i].startsWith("width=")) {
                            imgWidth = KeyboardUtils.string2int(paramSegments[i].substring("width=".length()));
                        } else if (paramSegments[i].startsWith("height=")) {
                            imgHeight = KeyboardUtils.string2int(paramSegments[i].substring("height=".length()));
                        }

                    }
                }
            }
        }

        applyImageSize(imageView, loadingView, failImgView, imgWidth, imgHeight);
    }

    /**
     * Gives the screen the same handle that every voice bubble uses, so the screen can act on
     * playback too.
     */
    public AdapterPlayViewHandle getAdapterPlayViewHandle() {
        return this.playViewHandle;
    }

    /**
     * Replaces each URLSpan that Html.fromHtml left in the bubble's text with a LinkSpan, so a tap
     * opens the link in APPWebActivity and the link is drawn in linkColor with an underline. The
     * TextView is chosen by side: right for own messages, left for others.
     */
    private void linkifyText(final ChatRoomMessage m, final ViewHolder holder, boolean isRight) {

        final TextView textView = isRight ? holder.rightMsgText : holder.leftMsgText;

        final CharSequence sequence = textView.getText();
        // Text that is not Spannable is left as it is, with no link spans swapped.
        if (sequence instanceof Spannable) {

            int end = sequence.length();

            // The original spans are read from s, and the copy takes their start and end offsets
            // from it; since style copies the same characters, the offsets match.
            Spannable s = (Spannable) textView.getText();

            URLSpan[] urlSpans = s.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(sequence);
            // Drops every span copied from the original, the URLSpans included, so each link is
            // left with only its LinkSpan and two click handlers never apply to one range. Any
            // other span in the text is dropped as well.
            style.clearSpans();// should clear old spans

            for (URLSpan span : urlSpans) {
                LinkSpan myURLSpan = new LinkSpan(span.getURL());
                style.setSpan(myURLSpan, s.getSpanStart(span), s.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Setting the rebuilt text is what makes the swap take effect; the movement method set
            // before this call keeps the spans clickable.
            textView.setText(style);
        }
    }

    /**
     * One row for each message in the shared list.
     */
    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    /**
     * The position doubles as the id, so ids move when messages are inserted ahead of a row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or refreshes one row. It first fills a ViewHolder for a new view, then picks the
     * side, then per message type shows one of the text, image or voice parts and hides the rest.
     * Since views are recycled, every branch sets the visibility of the parts it uses.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null entry returns convertView unchanged.
        ChatRoomMessage message = messages.get(position);

        if (null != message) {
            ViewHolder holder;

            final String fromAccount = message.getFromAccount();

            // A new view is inflated with no parent and its holder is kept in the view's tag; a
            // recycled view gets its holder back from the tag, so each findViewById runs once per
            // view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_chat_record_layout, null);

                holder.rightChatLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_chat_record_layout_i_say);
                holder.rightTimeText = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_i_time);
                holder.rightMsgText = (EmojiTextView) convertView.findViewById(R.id.adapter_chat_record_tv_i_msg);
                holder.rightHeadImage = (RoundImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_head);
                holder.rightImage = (RoundImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_msgimg);
                holder.rightImageLayout = (FrameLayout) convertView.findViewById(R.id.adapter_chat_record_layout_i_imagemsg);
                holder.rightImageFailIcon = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_msgimg_fail);
                holder.rightImageLoading = (LoadingCircleView) convertView.findViewById(R.id.adapter_chat_record_iv_i_loading);
                holder.rightVoiceLayout = (LinearLayout) convertView.findViewById(R.id.adapter_chat_record_layout_i_voice);
                holder.rightVoiceLengthText = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_i_voice_length);
                holder.rightVoicePlayIcon = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_voice_play);
                holder.rightVoiceTimeText = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_i_voice_time);
                holder.rightVoiceSendFailIcon = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_voice_send_fail);
                holder.rightSendProgress = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_i);
                holder.rightVoicePlayingProgress = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_i_voice_playing);

                holder.rightChangeLayout = (LinearLayout) convertView.findViewById(R.id.adapter_chat_record_layout_i_change);
                holder.rightChangePlayingProgress = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_i_change_voice_playing);
                holder.rightChangeLine = convertView.findViewById(R.id.adapter_chat_record_i_change_line);
                holder.rightChangeMsgText = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_i_change_msg);
                holder.rightVoiceChangeIcon = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_voice_change);
                holder.rightChangeVoicePlayIcon = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_change_voice_play);

                holder.leftChatLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_chat_record_layout_you_say);
                holder.leftTimeText = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_time);
                holder.leftMsgText = (EmojiTextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_msg);
                holder.leftHeadImage = (RoundImageView) convertView.findViewById(R.id.adapter_chat_record_iv_you_head);
                holder.leftImage = (RoundImageView) convertView.findViewById(R.id.adapter_chat_record_iv_you_msgimg);
                holder.leftImageLoading = (LoadingCircleView) convertView.findViewById(R.id.adapter_chat_record_iv_you_loading);
                holder.leftImageFailIcon = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_you_msgimg_fail);
                holder.leftImageLayout = (FrameLayout) convertView.findViewById(R.id.adapter_chat_record_layout_you_imagemsg);
                holder.leftNameText = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_name);
                holder.leftContentLayout = (LinearLayout) convertView.findViewById(R.id.adapter_chat_record_layout_you_content);

                holder.leftVoiceLayout = (LinearLayout) convertView.findViewById(R.id.adapter_chat_record_layout_you_voice);
                holder.leftVoiceLengthText = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_voice_lenth);
                holder.leftVoiceTimeText = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_voice_time);
                holder.leftVoicePlayIcon = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_you_voice_play);
                holder.leftSendProgress = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_you);
                holder.leftVoicePlayingProgress = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_you_voice_playing);
                holder.leftChangeLayout = (LinearLayout) convertView.findViewById(R.id.adapter_chat_record_layout_you_change);
                holder.leftChangePlayingProgress = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_you_change_voice_playing);
                holder.leftChangeLoadingProgress = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_you_change_voice_loading);
                holder.leftChangeLine = convertView.findViewById(R.id.adapter_chat_record_you_change_line);
                holder.leftChangeMsgText = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_change_msg);
                holder.leftVoiceChangeIcon = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_you_voice_change);
                holder.leftChangeVoicePlayIcon = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_you_change_voice_play);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The time header is shown only when this message comes at least 2 minutes after the
            // one before it.
            long time = message.getTime();

            String timeStr = TimeUtils.getStringFromLongTime(time);
            boolean isShowTime = true;
            // The first row has no previous message, so it always shows its time.
            if (position > 0) {
                long lastTime = messages.get(position - 1).getTime();
                long offset = time - lastTime;
                // 120000 ms is 2 minutes. Example: messages at 10:00:00 and 10:01:30 differ by
                // 90000 ms, so the second hides its time; at 10:02:00 the gap is exactly 120000
                // and the time shows.
                if (offset < 120000)// ms
                isShowTime = false;
            }

            // Raw newlines become <br> because Html.fromHtml, used for plain text below, treats
            // newlines as whitespace; null content becomes "", so the markup checks below can run
            // safely.
            String msg = message.getContent();
            if (msg != null) {
                msg = msg.replace("\n", "<br>");
            } else {
                msg = "";
            }

            // A row goes on the left only when the sender is set and differs from "app" plus the
            // user's zys_uid. A message with an empty sender is drawn on the right as the user's
            // own.
            if (!TextUtils.isEmpty(fromAccount) && !(fromAccount.equals("app" + app.userProfile.getZys_uid()))) {
                holder.leftChatLayout.setVisibility(View.VISIBLE);
                holder.rightChatLayout.setVisibility(View.GONE);
                if (isShowTime) {
                    holder.leftTimeText.setVisibility(View.VISIBLE);
                    holder.leftTimeText.setText(timeStr);
                } else {
                    holder.leftTimeText.setVisibility(View.GONE);
                }

                // With a room extension, the sender's nickname and avatar come from it and doctors
                // get a " 医生" suffix. Without one, the name is "医生" for doctors and empty for
                // others, and the head keeps only the placeholder.
                final ChatRoomMessageExtension extension = message.getChatRoomMessageExtension();
                if (extension != null) {
                    if (doctorAccounts.contains(fromAccount)) {
                        holder.leftNameText.setText(extension.getSenderNick() + " 医生");
                    } else {
                        holder.leftNameText.setText(extension.getSenderNick());
                    }
                    // The placeholder is set before the image loads, so a recycled row does not
                    // show the previous sender's avatar while the new one loads.
                    holder.leftHeadImage.setImageResource(R.drawable.ic_image_loading_small);
                    ImageLoader.getInstance().displayImage(extension.getSenderAvatar(), holder.leftHeadImage, avatarOptions);
                } else {
                    if (doctorAccounts.contains(fromAccount)) {
                        holder.leftNameText.setText("医生");
                    } else {
                        holder.leftNameText.setText("");
                    }
                    holder.leftHeadImage.setImageResource(R.drawable.ic_image_loading_small);
                }

                // Checked in this order: admin first, then doctor, then visitor, so an account in
                // both lists is styled as an admin. Only doctor heads are clickable; the others
                // clear any listener left by a recycled row.
                if (adminAccounts.contains(fromAccount)) {
                    holder.leftContentLayout.setBackgroundResource(R.drawable.bg_imchat_say_nurse);
                    holder.leftMsgText.setTextColor(adminTextColor);
                    holder.leftHeadImage.setOnClickListener(null);
                } else {
                    if (doctorAccounts.contains(fromAccount)) {
                        holder.leftContentLayout.setBackgroundResource(R.drawable.bg_imchat_say_doctor);
                        holder.leftMsgText.setTextColor(doctorTextColor);
                        // Opens the doctor's page with the account minus its first three
                        // characters as the id, the length of the "app" prefix compared above;
                        // example: "app123" gives id=123. The title is the nickname followed by
                        // 主页.
                        holder.leftHeadImage.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, APPWebActivity.class);
                                intent.putExtra("link", "http://m.doctors.example/site/doctor?id=" + fromAccount.substring(3));
                                intent.putExtra("title", (extension != null ? extension.getSenderNick() : "医生") + "主页");
                                activity.startActivity(intent);
                                AnimUtils.pushLeftInAndOut(activity);
                            }
                        });
                    } else {
                        holder.leftContentLayout.setBackgroundResource(R.drawable.bg_imchat_say_visitor);
                        holder.leftMsgText.setTextColor(visitorTextColor);
                        holder.leftHeadImage.setOnClickListener(null);
                    }
                }

                // Text messages come in three forms: the whole text wrapped in [img]…[/img], text
                // holding an [audio]…[/audio] pair, or plain text rendered as HTML.
                if (message.getMsgType() == MsgTypeEnum.text) {
                    // The image form needs the tags at the very start and end; an image tag in the
                    // middle of the text is shown as plain text.
                    if (msg.startsWith("[img]") && msg.endsWith("[/img]")) {
                        holder.leftMsgText.setVisibility(View.GONE);
                        holder.leftImageLayout.setVisibility(View.VISIBLE);
                        holder.leftVoiceLayout.setVisibility(View.GONE);
                        holder.leftVoiceTimeText.setVisibility(View.GONE);
                        holder.leftSendProgress.setVisibility(View.GONE);
                        holder.leftVoiceLengthText.setVisibility(View.GONE);
                        holder.leftChangeLine.setVisibility(View.GONE);
                        holder.leftChangeLayout.setVisibility(View.GONE);
                        final String url = msg.substring("[img]".length(), msg.length() - "[/img]".length());
                        applyImageSizeFromUrl(holder.leftImage, holder.leftImageLoading, holder.leftImageFailIcon, url);
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            // The listeners close over this holder, so they update the ring and
                            // fail icon of whatever row the holder serves when the load ends.
                            ImageLoader.getInstance().displayImage(url, holder.leftImage, imageOptions, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    holder.leftImageLoading.setVisibility(View.VISIBLE);
                                    holder.leftImageFailIcon.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    holder.leftImageLoading.setVisibility(View.GONE);
                                    holder.leftImageFailIcon.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    holder.leftImageLoading.setVisibility(View.GONE);
                                    holder.leftImageFailIcon.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    holder.leftImageLoading.setVisibility(View.GONE);
                                    holder.leftImageFailIcon.setVisibility(View.GONE);
                                }
                            }, new ImageLoadingProgressListener() {
                                @Override
                                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                    // The loader reports byte counts, so the ring's maximum is
                                    // reset to the total on every update before the current count
                                    // is set.
                                    holder.leftImageLoading.setMax(total);
                                    holder.leftImageLoading.setProgress(current);
                                }
                            });
                        } else {
                            ImageLoader.getInstance().displayImage("file://" + url, holder.leftImage);
                        }
                        // The URL is kept in the view's tag and read at click time, so the viewer
                        // opens the image the recycled view now shows rather than the one captured
                        // when the listener was made.
                        holder.leftImage.setTag(url);
                        holder.leftImage.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String url = (String) v.getTag();
                                new ImageViewer(activity, url, AppConfig.favImgDir, null);
                            }
                        });
                    } else if (msg.contains("[audio]") && msg.indexOf("[/audio]") > msg.indexOf("[audio]")) {
                        holder.leftMsgText.setVisibility(View.GONE);
                        holder.leftImageLayout.setVisibility(View.GONE);
                        holder.leftVoiceLayout.setVisibility(View.VISIBLE);
                        holder.leftVoiceTimeText.setVisibility(View.VISIBLE);
                        holder.leftVoiceLengthText.setVisibility(View.VISIBLE);
                        holder.leftSendProgress.setVisibility(View.GONE);
                        holder.leftChangeLine.setVisibility(View.GONE);
                        holder.leftChangeLayout.setVisibility(View.GONE);
                        String voiceUrl = msg.substring(msg.indexOf("[audio]") + "[audio]".length(), msg.indexOf("[/audio]"));
                        int seconds = parseDuration(voiceUrl);

                        holder.leftVoiceTimeText.setText(seconds + "\"");
                        // Shows the playing progress only on the row whose message uuid matches
                        // playingUuid; every other voice row shows the play icon.
                        if (message.getUuid().equals(playingUuid)) {
                            holder.leftVoicePlayIcon.setVisibility(View.GONE);
                            holder.leftVoicePlayingProgress.setVisibility(View.VISIBLE);
                        } else {
                            holder.leftVoicePlayIcon.setVisibility(View.VISIBLE);
                            holder.leftVoicePlayingProgress.setVisibility(View.GONE);
                        }
                        // VoiceInfo gathers what the handle needs to play this clip: its URL, the
                        // local file, the uuid and the views to toggle. It is attached below as
                        // the bubble's tag, which is where onClickAction reads it.
                        VoiceInfo voiceInfo = new VoiceInfo();
                        Logger.i("path = " + voiceUrl);
                        // With an empty URL nothing is tagged or wired, so the bubble keeps any
                        // tag and listener left by a recycled row.
                        if (!TextUtils.isEmpty(voiceUrl)) {
                            voiceInfo.url = voiceUrl;
                            // Remote clips are given a local file path built from the message
                            // uuid, so each message has its own file; a local path is used as it
                            // is.
                            if (voiceUrl.startsWith("http://") || voiceUrl.startsWith("https://")) {
                                voiceInfo.filePath = RecorderUtils.getRecorderFilePath("", "" + message.getUuid());
                            } else {
                                voiceInfo.filePath = voiceUrl;
                            }
                            voiceInfo.uuid = message.getUuid();
                            voiceInfo.playIcon = holder.leftVoicePlayIcon;
                            voiceInfo.playingProgress = holder.leftVoicePlayingProgress;
                            voiceInfo.playCallback = voicePlayHandle;

                            holder.leftVoiceLayout.setTag(voiceInfo);
                            holder.leftVoiceLayout.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    playViewHandle.onClickAction(v);
                                }
                            });
                            holder.leftVoiceLayout.setOnLongClickListener(itemLongClickListener);
                            // The blank width is capped at 8 seconds: a 12 s clip is drawn as wide
                            // as an 8 s one, while a 3 s clip keeps 3.
                            playViewHandle.setBlankWidth(holder.leftVoiceLengthText, seconds > 8 ? 8 : seconds);

                            // Draws the voice-to-text panel from the message's "voice2text" local
                            // extension: the "0load0ing0" marker shows 正在转换... with a spinner, any
                            // other text is shown as the result, and no entry hides the panel.
                            synchronized (holder) {
                                if (adminAccounts.contains(fromAccount)) {
                                    holder.leftChangeMsgText.setTextColor(adminTextColor);
                                } else {
                                    if (doctorAccounts.contains(fromAccount)) {
                                        holder.leftChangeMsgText.setTextColor(doctorTextColor);
                                    } else {
                                        holder.leftChangeMsgText.setTextColor(doctorTextColor);
                                    }
                                }

                                Map<String, Object> localExtension = message.getLocalExtension();
                                String voice2text = null;
                                if (localExtension != null) {
                                    Object obj = localExtension.get("voice2text");
                                    if (obj != null) {
                                        voice2text = (String) obj;
                                    }
                                }
                                // The marker is the value the click handler below stores while a
                                // conversion runs; a list redraw during that time keeps showing
                                // the spinner.
                                if (voice2text != null && voice2text.equals("0load0ing0")) {
                                    holder.leftChangeMsgText.setText("正在转换...");
                                    holder.leftChangeLine.setVisibility(View.VISIBLE);
                                    holder.leftChangeLayout.setVisibility(View.VISIBLE);
                                    holder.leftChangePlayingProgress.setVisibility(View.GONE);
                                    holder.leftChangeVoicePlayIcon.setVisibility(View.GONE);
                                    holder.leftChangeLoadingProgress.setVisibility(View.VISIBLE);
                                } else {
                                    if (voice2text != null) {
                                        holder.leftChangeMsgText.setText(voice2text);
                                        holder.leftChangeLine.setVisibility(View.VISIBLE);
                                        holder.leftChangeLayout.setVisibility(View.VISIBLE);
                                        holder.leftChangePlayingProgress.setVisibility(View.GONE);
                                        holder.leftChangeVoicePlayIcon.setVisibility(View.GONE);
                                        holder.leftChangeLoadingProgress.setVisibility(View.GONE);
                                    } else {
                                        holder.leftChangeLine.setVisibility(View.GONE);
                                        holder.leftChangeLayout.setVisibility(View.GONE);
                                    }
                                }
                            }

                            // The change icon carries the same VoiceInfo, so
                            // voice2TextClickListener can read the clip from the view it receives.
                            holder.leftVoiceChangeIcon.setTag(voiceInfo);
                            holder.leftVoiceChangeIcon.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reads the extension again at click time, since the state may
                                    // have changed after the row was drawn.
                                    Map<String, Object> localExtension = message.getLocalExtension();
                                    String voice2text = null;
                                    if (localExtension != null) {
                                        Object obj = localExtension.get("voice2text");
                                        if (obj != null) {
                                            voice2text = (String) obj;
                                        }
                                    }

                                    Logger.e("--------------->" + voice2text);
                                    // A conversion starts only when there is no text yet or the
                                    // stored text is the failure message 转换失败, 请重试. Taps while the
                                    // marker is pending, or after a result is in, do nothing, so
                                    // two conversions never run at once for one message.
                                    if (voice2text == null || voice2text.equals("转换失败, 请重试")) {
                                        if (localExtension == null) {
                                            localExtension = new HashMap<String, Object>();
                                        }
                                        // The marker is stored on the message before the listener
                                        // runs, so any redraw that comes while the conversion is
                                        // in flight shows the spinner.
                                        localExtension.put("voice2text", "0load0ing0");
                                        message.setLocalExtension(localExtension);

                                        holder.leftChangeMsgText.setText("正在转换...");
                                        holder.leftChangeLine.setVisibility(View.VISIBLE);
                                        holder.leftChangeLayout.setVisibility(View.VISIBLE);
                                        holder.leftChangeLoadingProgress.setVisibility(View.VISIBLE);
                                        holder.leftChangeVoicePlayIcon.setVisibility(View.GONE);
                                        holder.leftChangePlayingProgress.setVisibility(View.GONE);

                                        // The screen's listener does the conversion; it receives
                                        // the change icon, whose tag is the VoiceInfo.
                                        voice2TextClickListener.onClick(v);
                                    }
                                }
                            });
                        }
                    } else {
                        // Plain text: rendered as HTML, made clickable through LinkMovementMethod,
                        // and copied to the clipboard on long press; linkifyText then swaps the
                        // links for in-app ones.
                        holder.leftMsgText.setVisibility(View.VISIBLE);
                        holder.leftImageLayout.setVisibility(View.GONE);
                        holder.leftVoiceLayout.setVisibility(View.GONE);
                        holder.leftVoiceTimeText.setVisibility(View.GONE);
                        holder.leftSendProgress.setVisibility(View.GONE);
                        holder.leftVoiceLengthText.setVisibility(View.GONE);
                        holder.leftChangeLine.setVisibility(View.GONE);
                        holder.leftChangeLayout.setVisibility(View.GONE);
                        holder.leftMsgText.setOnLongClickListener(copyOnLongClickListener);
                        holder.leftMsgText.setText(Html.fromHtml(msg));
                        holder.leftMsgText.setMovementMethod(LinkMovementMethod.getInstance());
                        linkifyText(message, holder, false);
                    }
                } else if (message.getMsgType() == MsgTypeEnum.image) {
                    holder.leftMsgText.setVisibility(View.GONE);
                    holder.leftImageLayout.setVisibility(View.VISIBLE);
                    holder.leftVoiceLayout.setVisibility(View.GONE);
                    holder.leftVoiceTimeText.setVisibility(View.GONE);
                    holder.leftSendProgress.setVisibility(View.GONE);
                    holder.leftVoiceLengthText.setVisibility(View.GONE);
                    holder.leftChangeLine.setVisibility(View.GONE);
                    holder.leftChangeLayout.setVisibility(View.GONE);
                    // The cast holds only because this branch runs for the image message type.
                    ImageAttachment attachment = (ImageAttachment) message.getAttachment();
                    applyImageSize(holder.leftImage, holder.leftImageLoading, holder.leftImageFailIcon, attachment.getWidth(), attachment.getHeight());

                    // The local path is preferred, so a picture that is still on the device shows
                    // before its upload finishes; when the path is empty the remote URL is used.
                    String imageUrl = attachment.getPath();
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = attachment.getUrl();
                    }
                    Logger.i("imageUrl = " + imageUrl);
                    if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                        ImageLoader.getInstance().displayImage(imageUrl, holder.leftImage, imageOptions, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                holder.leftImageLoading.setVisibility(View.VISIBLE);
                                holder.leftImageFailIcon.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                holder.leftImageLoading.setVisibility(View.GONE);
                                holder.leftImageFailIcon.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                holder.leftImageLoading.setVisibility(View.GONE);
                                holder.leftImageFailIcon.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                holder.leftImageLoading.setVisibility(View.GONE);
                                holder.leftImageFailIcon.setVisibility(View.GONE);
                            }
                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                holder.leftImageLoading.setMax(total);
                                holder.leftImageLoading.setProgress(current);
                            }
                        });
                    } else {
                        ImageLoader.getInstance().displayImage("file://" + imageUrl, holder.leftImage);
                    }
                    holder.leftImage.setTag(imageUrl);
                    holder.leftImage.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String imageUrl = (String) v.getTag();
                            new ImageViewer(activity, imageUrl, AppConfig.favImgDir, null);
                        }
                    });
                } else if (message.getMsgType() == MsgTypeEnum.audio) {
                    holder.leftMsgText.setVisibility(View.GONE);
                    holder.leftImageLayout.setVisibility(View.GONE);
                    holder.leftVoiceLayout.setVisibility(View.VISIBLE);
                    holder.leftVoiceTimeText.setVisibility(View.VISIBLE);
                    holder.leftVoiceLengthText.setVisibility(View.VISIBLE);
                    holder.leftSendProgress.setVisibility(View.GONE);
                    holder.leftChangeLine.setVisibility(View.GONE);
                    holder.leftChangeLayout.setVisibility(View.GONE);
                    AudioAttachment attachment = (AudioAttachment) message.getAttachment();
                    int seconds = (int) (attachment.getDuration() / 1000);

                    String url = attachment.getUrl();
                    // The local path is tried first and the remote URL is the fallback used to
                    // decide the file path, while voiceInfo.url always gets the attachment's
                    // remote URL.
                    String voiceUrl = attachment.getPath();
                    if (TextUtils.isEmpty(voiceUrl)) {
                        voiceUrl = url;
                    }
                    holder.leftVoiceTimeText.setText(seconds + "\"");
                    if (message.getUuid().equals(playingUuid)) {
                        holder.leftVoicePlayIcon.setVisibility(View.GONE);
                        holder.leftVoicePlayingProgress.setVisibility(View.VISIBLE);
                    } else {
                        holder.leftVoicePlayIcon.setVisibility(View.VISIBLE);
                        holder.leftVoicePlayingProgress.setVisibility(View.GONE);
                    }

                    VoiceInfo voiceInfo = new VoiceInfo();
                    if (!TextUtils.isEmpty(voiceUrl)) {
                        voiceInfo.url = url;
                        if (voiceUrl.startsWith("http://") || voiceUrl.startsWith("https://")) {
                            voiceInfo.filePath = RecorderUtils.getRecorderFilePath("", "" + message.getUuid());
                        } else {
                            voiceInfo.filePath = voiceUrl;
                        }
                        voiceInfo.uuid = message.getUuid();
                        voiceInfo.playIcon = holder.leftVoicePlayIcon;
                        voiceInfo.playingProgress = holder.leftVoicePlayingProgress;
                        voiceInfo.playCallback = voicePlayHandle;

                        holder.leftVoiceLayout.setTag(voiceInfo);
                        holder.leftVoiceLayout.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                playViewHandle.onClickAction(v);
                            }
                        });
                        holder.leftVoiceLayout.setOnLongClickListener(itemLongClickListener);
                        // Same 8-second cap on the blank width as for audio text markup.
                        playViewHandle.setBlankWidth(holder.leftVoiceLengthText, seconds > 8 ? 8 : seconds);

                        synchronized (holder) {
                            if (adminAccounts.contains(fromAccount)) {
                                holder.leftChangeMsgText.setTextColor(adminTextColor);
                            } else {
                                if (doctorAccounts.contains(fromAccount)) {
                                    holder.leftChangeMsgText.setTextColor(doctorTextColor);
                                } else {
                                    holder.leftChangeMsgText.setTextColor(doctorTextColor);
                                }
                            }

                            Map<String, Object> localExtension = message.getLocalExtension();
                            String voice2text = null;
                            if (localExtension != null) {
                                Object obj = localExtension.get("voice2text");
                                if (obj != null) {
                                    voice2text = (String) obj;
                                }
                            }
                            if (voice2text != null && voice2text.equals("0load0ing0")) {
                                holder.leftChangeMsgText.setText("正在转换...");
                                holder.leftChangeLine.setVisibility(View.VISIBLE);
                                holder.leftChangeLayout.setVisibility(View.VISIBLE);
                                holder.leftChangePlayingProgress.setVisibility(View.GONE);
                                holder.leftChangeVoicePlayIcon.setVisibility(View.GONE);
                                holder.leftChangeLoadingProgress.setVisibility(View.VISIBLE);
                            } else {
                                if (voice2text != null) {
                                    holder.leftChangeMsgText.setText(voice2text);
                                    holder.leftChangeLine.setVisibility(View.VISIBLE);
                                    holder.leftChangeLayout.setVisibility(View.VISIBLE);
                                    holder.leftChangePlayingProgress.setVisibility(View.GONE);
                                    holder.leftChangeVoicePlayIcon.setVisibility(View.GONE);
                                    holder.leftChangeLoadingProgress.setVisibility(View.GONE);
                                } else {
                                    holder.leftChangeLine.setVisibility(View.GONE);
                                    holder.leftChangeLayout.setVisibility(View.GONE);
                                }
                            }
                        }

                        holder.leftVoiceChangeIcon.setTag(voiceInfo);
                        holder.leftVoiceChangeIcon.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, Object> localExtension = message.getLocalExtension();
                                String voice2text = null;
                                if (localExtension != null) {
                                    Object obj = localExtension.get("voice2text");
                                    if (obj != null) {
                                        voice2text = (String) obj;
                                    }
                                }

                                Logger.e("--------------->" + voice2text);
                                if (voice2text == null || voice2text.equals("转换失败, 请重试")) {
                                    if (localExtension == null) {
                                        localExtension = new HashMap<String, Object>();
                                    }
                                    localExtension.put("voice2text", "0load0ing0");
                                    message.setLocalExtension(localExtension);

                                    holder.leftChangeMsgText.setText("正在转换...");
                                    holder.leftChangeLine.setVisibility(View.VISIBLE);
                                    holder.leftChangeLayout.setVisibility(View.VISIBLE);
                                    holder.leftChangeLoadingProgress.setVisibility(View.VISIBLE);
                                    holder.leftChangeVoicePlayIcon.setVisibility(View.GONE);
                                    holder.leftChangePlayingProgress.setVisibility(View.GONE);

                                    voice2TextClickListener.onClick(v);
                                }
                            }
                        });
                    }
                }
            } else {
                // Own messages: the right bubble shows the user's own avatar, a send state from
                // the message status, and the same three text forms and two attachment types as on
                // the left, without sender styling or the voice-to-text panel.
                holder.leftChatLayout.setVisibility(View.GONE);
                holder.rightChatLayout.setVisibility(View.VISIBLE);
                if (isShowTime) {
                    holder.rightTimeText.setVisibility(View.VISIBLE);
                    holder.rightTimeText.setText(timeStr);
                } else {
                    holder.rightTimeText.setVisibility(View.GONE);
                }
                holder.rightHeadImage.setImageResource(R.drawable.ic_image_loading_small);
                // The avatar is loaded from the profile on every own row, with the placeholder set
                // first for recycled rows.
                ImageLoader.getInstance().displayImage(app.userProfile.getAvatar(), holder.rightHeadImage, avatarOptions);
                // Send state: success hides both the spinner and the fail icon, sending shows the
                // spinner, and fail shows the fail icon, which triggers a resend when tapped.
                if (message.getStatus() == MsgStatusEnum.success) {
                    // 发送成功
                    holder.rightVoiceSendFailIcon.setVisibility(View.GONE);
                    holder.rightSendProgress.setVisibility(View.GONE);
                    holder.rightVoiceLengthText.setVisibility(View.GONE);
                } else if (message.getStatus() == MsgStatusEnum.sending) {
                    // 正在发送
                    holder.rightVoiceSendFailIcon.setVisibility(View.GONE);
                    holder.rightVoiceLengthText.setVisibility(View.GONE);
                    holder.rightSendProgress.setVisibility(View.VISIBLE);
                } else if (message.getStatus() == MsgStatusEnum.fail) {
                    // 发送失败
                    holder.rightVoiceLengthText.setVisibility(View.GONE);
                    holder.rightSendProgress.setVisibility(View.GONE);
                    holder.rightVoiceSendFailIcon.setVisibility(View.VISIBLE);// 显示发送失败按钮
                    // The message itself is the tag, which is how resendClickListener knows which
                    // message to send again.
                    holder.rightVoiceSendFailIcon.setTag(message);
                    holder.rightVoiceSendFailIcon.setOnClickListener(resendClickListener);
                }

                if (message.getMsgType() == MsgTypeEnum.text) {
                    // Unlike the left side, the send progress is not touched here, because the
                    // status check above already set it.
                    if (msg.startsWith("[img]") && msg.endsWith("[/img]")) {
                        holder.rightMsgText.setVisibility(View.GONE);
                        holder.rightImageLayout.setVisibility(View.VISIBLE);
                        holder.rightVoiceLayout.setVisibility(View.GONE);
                        holder.rightVoiceTimeText.setVisibility(View.GONE);
                        holder.rightVoiceLengthText.setVisibility(View.GONE);
                        final String url = msg.substring("[img]".length(), msg.length() - "[/img]".length());
                        applyImageSizeFromUrl(holder.rightImage, holder.rightImageLoading, holder.rightImageFailIcon, url);
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            ImageLoader.getInstance().displayImage(url, holder.rightImage, imageOptions, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    holder.rightImageLoading.setVisibility(View.VISIBLE);
                                    holder.rightImageFailIcon.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    holder.rightImageLoading.setVisibility(View.GONE);
                                    holder.rightImageFailIcon.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    holder.rightImageLoading.setVisibility(View.GONE);
                                    holder.rightImageFailIcon.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    holder.rightImageLoading.setVisibility(View.GONE);
                                    holder.rightImageFailIcon.setVisibility(View.GONE);
                                }
                            }, new ImageLoadingProgressListener() {
                                @Override
                                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                    holder.rightImageLoading.setMax(total);
                                    holder.rightImageLoading.setProgress(current);
                                }
                            });
                        } else {
                            ImageLoader.getInstance().displayImage("file://" + url, holder.rightImage);
                        }
                        holder.rightImage.setTag(url);
                        holder.rightImage.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String url = (String) v.getTag();
                                new ImageViewer(activity, url, AppConfig.favImgDir, null);
                            }
                        });
                    } else if (msg.contains("[audio]") && msg.indexOf("[/audio]") > msg.indexOf("[audio]")) {
                        holder.rightMsgText.setVisibility(View.GONE);
                        holder.rightImageLayout.setVisibility(View.GONE);
                        holder.rightVoiceLayout.setVisibility(View.VISIBLE);
                        holder.rightVoiceTimeText.setVisibility(View.VISIBLE);
                        holder.rightVoiceLengthText.setVisibility(View.VISIBLE);
                        String voiceUrl = msg.substring(msg.indexOf("[audio]") + "[audio]".length(), msg.indexOf("[/audio]"));
                        int seconds = parseDuration(voiceUrl);

                        holder.rightVoiceTimeText.setText(seconds + "\"");
                        // The play icon is tagged with the row position, in addition to the
                        // VoiceInfo tag on the bubble.
                        holder.rightVoicePlayIcon.setTag(position);
                        if (message.getUuid().equals(playingUuid)) {
                            holder.rightVoicePlayIcon.setVisibility(View.GONE);
                            holder.rightVoicePlayingProgress.setVisibility(View.VISIBLE);
                        } else {
                            holder.rightVoicePlayIcon.setVisibility(View.VISIBLE);
                            holder.rightVoicePlayingProgress.setVisibility(View.GONE);
                        }

                        VoiceInfo voiceInfo = new VoiceInfo();
                        if (!TextUtils.isEmpty(voiceUrl)) {
                            voiceInfo.url = voiceUrl;
                            if (voiceUrl.startsWith("http://") || voiceUrl.startsWith("https://")) {
                                voiceInfo.filePath = RecorderUtils.getRecorderFilePath("", "" + message.getUuid());
                            } else {
                                voiceInfo.filePath = voiceUrl;
                            }
                            voiceInfo.uuid = message.getUuid();
                            voiceInfo.playIcon = holder.rightVoicePlayIcon;
                            voiceInfo.playingProgress = holder.rightVoicePlayingProgress;
                            voiceInfo.playCallback = voicePlayHandle;

                            holder.rightVoiceLayout.setTag(voiceInfo);
                            holder.rightVoiceLayout.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    playViewHandle.onClickAction(v);
                                }
                            });
                            holder.rightVoiceLayout.setOnLongClickListener(itemLongClickListener);
                            playViewHandle.setBlankWidth(holder.rightVoiceLengthText, seconds > 8 ? 8 : seconds);
                        }
                    } else {
                        holder.rightMsgText.setVisibility(View.VISIBLE);
                        holder.rightImageLayout.setVisibility(View.GONE);
                        holder.rightVoiceLayout.setVisibility(View.GONE);
                        holder.rightVoiceTimeText.setVisibility(View.GONE);
                        holder.rightVoiceLengthText.setVisibility(View.GONE);
                        holder.rightMsgText.setOnLongClickListener(copyOnLongClickListener);
                        holder.rightMsgText.setText(Html.fromHtml(msg));
                        holder.rightMsgText.setMovementMethod(LinkMovementMethod.getInstance());
                        linkifyText(message, holder, true);
                    }
                } else if (message.getMsgType() == MsgTypeEnum.image) {
                    holder.rightMsgText.setVisibility(View.GONE);
                    holder.rightImageLayout.setVisibility(View.VISIBLE);
                    holder.rightVoiceLayout.setVisibility(View.GONE);
                    holder.rightVoiceTimeText.setVisibility(View.GONE);
                    holder.rightVoiceLengthText.setVisibility(View.GONE);
                    ImageAttachment attachment = (ImageAttachment) message.getAttachment();
                    applyImageSize(holder.rightImage, holder.rightImageLoading, holder.rightImageFailIcon, attachment.getWidth(), attachment.getHeight());

                    String imageUrl = attachment.getPath();
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = attachment.getUrl();
                    }
                    if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                        ImageLoader.getInstance().displayImage(imageUrl, holder.rightImage, imageOptions, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                holder.rightImageLoading.setVisibility(View.VISIBLE);
                                holder.rightImageFailIcon.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                holder.rightImageLoading.setVisibility(View.GONE);
                                holder.rightImageFailIcon.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                holder.rightImageLoading.setVisibility(View.GONE);
                                holder.rightImageFailIcon.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                holder.rightImageLoading.setVisibility(View.GONE);
                                holder.rightImageFailIcon.setVisibility(View.GONE);
                            }
                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                holder.rightImageLoading.setMax(total);
                                holder.rightImageLoading.setProgress(current);
                            }
                        });
                    } else {
                        ImageLoader.getInstance().displayImage("file://" + imageUrl, holder.rightImage);
                    }
                    holder.rightImage.setTag(imageUrl);
                    holder.rightImage.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String imageUrl = (String) v.getTag();
                            new ImageViewer(activity, imageUrl, AppConfig.favImgDir, null);
                        }
                    });
                } else if (message.getMsgType() == MsgTypeEnum.audio) {
                    holder.rightMsgText.setVisibility(View.GONE);
                    holder.rightImageLayout.setVisibility(View.GONE);
                    holder.rightVoiceLayout.setVisibility(View.VISIBLE);
                    holder.rightVoiceTimeText.setVisibility(View.VISIBLE);
                    holder.rightVoiceLengthText.setVisibility(View.VISIBLE);
                    // Own audio uses the attachment's millisecond duration, converted as on the
                    // left, so 4500 ms shows as 4".
                    AudioAttachment attachment = (AudioAttachment) message.getAttachment();
                    int seconds = (int) (attachment.getDuration() / 1000);

                    String voiceUrl = attachment.getPath();
                    String url = attachment.getUrl();
                    // The local path is tried first, since a clip that was just recorded is on the
                    // device; when it is empty the remote URL is used.
                    if (TextUtils.isEmpty(voiceUrl)) {
                        voiceUrl = url;
                    }
                    holder.rightVoiceTimeText.setText(seconds + "\"");
                    holder.rightVoicePlayIcon.setTag(position);
                    if (message.getUuid().equals(playingUuid)) {
                        holder.rightVoicePlayIcon.setVisibility(View.GONE);
                        holder.rightVoicePlayingProgress.setVisibility(View.VISIBLE);
                    } else {
                        holder.rightVoicePlayIcon.setVisibility(View.VISIBLE);
                        holder.rightVoicePlayingProgress.setVisibility(View.GONE);
                    }

                    VoiceInfo voiceInfo = new VoiceInfo();
                    if (!TextUtils.isEmpty(voiceUrl)) {
                        voiceInfo.url = url;
                        if (voiceUrl.startsWith("http://") || voiceUrl.startsWith("https://")) {
                            voiceInfo.filePath = RecorderUtils.getRecorderFilePath("", "" + message.getUuid());
                        } else {
                            voiceInfo.filePath = voiceUrl;
                        }
                        voiceInfo.uuid = message.getUuid();
                        voiceInfo.playIcon = holder.rightVoicePlayIcon;
                        voiceInfo.playingProgress = holder.rightVoicePlayingProgress;
                        voiceInfo.playCallback = voicePlayHandle;

                        holder.rightVoiceLayout.setTag(voiceInfo);
                        holder.rightVoiceLayout.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                playViewHandle.onClickAction(v);
                            }
                        });
                        holder.rightVoiceLayout.setOnLongClickListener(itemLongClickListener);
                        playViewHandle.setBlankWidth(holder.rightVoiceLengthText, seconds > 8 ? 8 : seconds);
                    }
                }
            }
        }
        // The same view goes back to the list, filled in for this position.
        return convertView;
    }

    /**
     * Only stores the uuid; rows already on screen change their icons when the list next draws
     * them through getView.
     */
    @Override
    public void onVoicePlayingChanged(String uuid) {
        this.playingUuid = uuid;
    }

    /**
     * Holds the views of one inflated row for both sides, so that getView can switch between left
     * and right without searching the layout again.
     */
    class ViewHolder {
        RelativeLayout rightChatLayout;
        TextView rightTimeText;
        EmojiTextView rightMsgText;// 聊天消息
        RoundImageView rightHeadImage;
        RoundImageView rightImage;// 消息图片
        ImageView rightImageFailIcon;
        LoadingCircleView rightImageLoading;
        FrameLayout rightImageLayout;
        LinearLayout rightVoiceLayout;// 语音消息布局
        TextView rightVoiceTimeText;// 语音消息时间
        TextView rightVoiceLengthText;// 语音空白部分
        ImageView rightVoicePlayIcon;// 语音播放按钮
        ImageView rightVoiceSendFailIcon;// 发送失败按钮
        ProgressBar rightVoicePlayingProgress;// 语音正在播放状态
        ProgressBar rightSendProgress;// 消息正在发送
        LinearLayout rightChangeLayout;// 转文字消息布局
        ProgressBar rightChangePlayingProgress;// 转换后语音文字正在播放状态
        View rightChangeLine;
        TextView rightChangeMsgText;// 转换后语音文字
        ImageView rightVoiceChangeIcon;// 转文字
        ImageView rightChangeVoicePlayIcon;// 转换后的语音文字播放按钮

        RelativeLayout leftChatLayout;
        TextView leftTimeText;
        EmojiTextView leftMsgText;
        RoundImageView leftHeadImage;
        RoundImageView leftImage;
        LoadingCircleView leftImageLoading;
        ImageView leftImageFailIcon;
        FrameLayout leftImageLayout;
        TextView leftNameText;
        LinearLayout leftContentLayout;
        LinearLayout leftVoiceLayout;
        TextView leftVoiceTimeText;
        TextView leftVoiceLengthText;
        ImageView leftVoicePlayIcon;
        ImageView leftVoiceChangeIcon;
        ImageView leftChangeVoicePlayIcon;
        ProgressBar leftVoicePlayingProgress;
        ProgressBar leftSendProgress;
        LinearLayout leftChangeLayout;
        ProgressBar leftChangePlayingProgress;
        ProgressBar leftChangeLoadingProgress;
        View leftChangeLine;
        TextView leftChangeMsgText;
        /**
         * A tag slot of the holder's own, separate from the View tag that stores the holder
         * itself.
         */
        Object tag;

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }
    }

    /**
     * Copies the whole text of the pressed message to the clipboard. Returning false leaves the
     * long press unconsumed, so other long-press handling on the view can still run.
     */
    View.OnLongClickListener copyOnLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            KeyboardUtils.copyTOClipboard(activity, ((TextView) v).getText().toString());
            return false;
        }
    };

    /**
     * Replaces the admin list by reference; rows drawn from then on get the admin bubble, grey
     * text and no head click for these senders.
     */
    public void setAdminInfo(ArrayList<String> adminAccounts) {
        this.adminAccounts = adminAccounts;
    }

    /**
     * Replaces the doctor list by reference; it drives the 医生 name suffix, the doctor bubble and
     * the clickable head that opens the doctor's page.
     */
    public void setSpeakerInfo(ArrayList<String> doctorAccounts) {
        this.doctorAccounts = doctorAccounts;
    }

    /**
     * Options for message images: grey while loading, a failure picture for an empty or failed
     * URI, memory and disk caching, rounded corners of radius 10 via ScaleRoundedBitmapDisplayer,
     * and RGB_565 bitmaps, which need half the memory of ARGB_8888 and keep no alpha.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.color.color_gray_a0a0a0)
            .showImageForEmptyUri(R.drawable.bg_loading_chat_failure)
            .showImageOnFail(R.drawable.bg_loading_chat_failure)
            .cacheInMemory(true)
            .cacheOnDisk(true).displayer(new ScaleRoundedBitmapDisplayer(10))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Link span put in place of URLSpan by linkifyText; it keeps the URL taken from the original
     * span.
     */
    private class LinkSpan extends ClickableSpan {
        private String url;

        LinkSpan(String url) {
            this.url = url;
        }

        /**
         * Opens the link in APPWebActivity with the title 详情 and slides the screen in, instead of
         * handing the URL to the system.
         */
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(activity, APPWebActivity.class);
            intent.putExtra("link", url);
            intent.putExtra("title", "详情");
            activity.startActivity(intent);
            AnimUtils.pushLeftInAndOut(activity);
        }

        /**
         * Draws every link in the shared linkColor with an underline, whatever the text colour of
         * the bubble.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(linkColor);
            ds.setUnderlineText(true);
        }
    }
}
