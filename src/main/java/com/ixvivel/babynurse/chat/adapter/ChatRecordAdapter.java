/*
 * Binds a list of ChatMessage objects to chat rows for a list view, drawing each message as either
 * the logged-in user's bubble or another participant's bubble inside one shared row layout.
 * getView reuses a ViewHolder per row, decides the side by comparing the sender account with the
 * current user, then shows the text, picture or audio sub-views and hides the rest. Voice playback
 * goes through an AdapterPlayViewHandle that reports the playing message back through
 * onVoicePlayingChanged, which getView reads on the next bind. The admin and speaker account lists
 * passed in through the setters decide bubble style, name suffix and avatar click. Link spans in
 * text are rewritten so web links open in the in-app web activity.
 */
package com.ixvivel.babynurse.chat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.babynurse.BNApplication;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.config.AppConfig;
import com.ixvivel.babynurse.model.message.ChatMessage;
import com.ixvivel.babynurse.ui.APPWebActivity;
import com.ixvivel.libs.utils.AnimUtils;
import com.ixvivel.libs.utils.DensityUtils;
import com.ixvivel.libs.utils.ImageBrowser;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter and voice-state listener in one object: the AdapterPlayViewHandle built in the
 * constructor calls back into onVoicePlayingChanged, and getView reads the stored id to decide
 * which row shows the playing indicator.
 */
public class ChatRecordAdapter extends BaseAdapter implements OnVoicePlayingChangedListener {
    /**
     * Static, so every adapter instance shares one value, and each constructor call overwrites it;
     * ClickableUrlSpan.updateDrawState reads it when drawing links.
     */
    private static int linkColor;
    private BNApplication app;
    /**
     * The caller's list is stored as given, so getCount, getItem and getView always read its
     * current contents; after changing it, the list view must be told to refresh.
     */
    private List<ChatMessage> messages;
    private LayoutInflater inflater;
    private VoicePlayer.PlayCallback voicePlayListener;
    private Activity activity;

    private DisplayImageOptions avatarOptions;
    /**
     * Created in the constructor with this adapter as its listener; the voice layouts' click
     * listeners forward to it, and getAdapterPlayViewHandle exposes it.
     */
    private AdapterPlayViewHandle playViewHandle = null;
    /**
     * Client message id of the voice message now playing, set only through onVoicePlayingChanged;
     * while it is null, no row matches it, so every row shows its idle play icon.
     */
    private String playingMsgId;
    /**
     * Called only by the convert button on other users' audio rows, receiving the clicked view
     * whose tag is that row's VoiceInfo.
     */
    private OnClickListener changeClickListener;
    private int doctorColor;
    private int visitorColor;
    private int adminColor;
    /**
     * Pixel widths for picture bubbles, fixed in the constructor from the screen width and read by
     * layoutImageViews.
     */
    private int portraitWidth, landscapeWidth, squareSize;
    /**
     * Starts as an empty list so the contains checks in getView work before setAdminInfo is
     * called; the setter replaces the reference.
     */
    private List<String> adminAccounts;    //管理员账号
    /**
     * Same as adminAccounts: an empty list until setSpeakerInfo replaces it. Speakers get the
     * doctor style, a name suffix and a clickable avatar.
     */
    private List<String> speakerAccounts;//发言人账号

    /**
     * Resolves colors and image widths once, wires voice playback between the given play view and
     * this adapter, and keeps the callbacks for later binds.
     */
    public ChatRecordAdapter(Activity activity, List<ChatMessage> messages, VoicePlayView playView, VoicePlayer.PlayCallback voicePlayListener, OnClickListener changeClickListener) {
        super();
        this.messages = messages;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        app = (BNApplication) activity.getApplication();
        this.avatarOptions = app.avatarOptions;
        this.voicePlayListener = voicePlayListener;
        this.changeClickListener = changeClickListener;
        linkColor = activity.getResources().getColor(R.color.color_blue_33a0f4);	//字体蓝色
        doctorColor = activity.getResources().getColor(R.color.color_brown_8c251d);
        visitorColor = activity.getResources().getColor(R.color.color_brown_8c251d);
        adminColor = activity.getResources().getColor(R.color.color_gray_text_888888);
        // The handle gets both the play view and this adapter, and the next line gives the play
        // view the same handle. Playback clicks and playing-state changes all pass through this
        // one object.
        playViewHandle = new AdapterPlayViewHandle(activity,playView,this);    //前者是播放按钮，后者是适配器自身
        playView.setAdapterPlayViewHandle(playViewHandle);


        // Example for a screen 1080 pixels wide: portraitWidth = 216, squareSize = (int) 356.4 =
        // 356, landscapeWidth = 432.
        int screenW = ScreenUtils.getInstance(activity).screenWidth;    //获取屏幕信息
        portraitWidth = (int) (screenW * 0.2f);        //宽度 = 屏幕展示宽度 * 总宽度百分比
        squareSize = (int) (screenW * 0.33f);    //宽度 = 屏幕展示宽度 * 总宽度百分比
        landscapeWidth = (int) (screenW * 0.4f);    //宽度 = 屏幕展示宽度 * 总宽度百分比
        adminAccounts = new ArrayList<String>();
        speakerAccounts = new ArrayList<String>();
    }

    /**
     * Used only for pictures loaded over http or https; local files go through the loader's
     * default options without these placeholders or rounded corners. Field initializers run before
     * the constructor body.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.color.color_gray_a0a0a0)    //图片等待的时候展示的图片
            .showImageForEmptyUri(R.drawable.bg_loading_chat_failure)    //如果地址为空的时候显示
            .showImageOnFail(R.drawable.bg_loading_chat_failure)    //加载失败后显示的图片
            .cacheInMemory(true)    //是否在加载中开启内存
            .cacheOnDisk(true)    //是否加载中开启本地缓存
            .displayer(new ScaleRoundedBitmapDisplayer(10)).bitmapConfig(Config.RGB_565).build();

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when messages are inserted above a row.
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatMessage message = messages.get(position);
        // A null entry skips all binding, and the view is returned as it came in.
        if (message != null) {
            final ViewHolder holder;
            // Views are looked up once per inflated row and cached in a ViewHolder stored as the
            // view's tag; recycled rows fetch the holder back instead of searching again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_chat_record_layout, null);
                holder.iSayLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_chat_record_layout_i_say);
                //我说的
                holder.iTime = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_i_time);
                holder.iMsg = (EmojiTextView) convertView.findViewById(R.id.adapter_chat_record_tv_i_msg);
                holder.iHead = (RoundImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_head);
                holder.iMsgImage = (RoundImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_msgimg);
                holder.iImageMsgLayout = (FrameLayout) convertView.findViewById(R.id.adapter_chat_record_layout_i_imagemsg);
                holder.iMsgImageFail = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_msgimg_fail);
                holder.iLoading = (LoadingCircleView) convertView.findViewById(R.id.adapter_chat_record_iv_i_loading);
                holder.iVoiceLayout = (LinearLayout) convertView.findViewById(R.id.adapter_chat_record_layout_i_voice);
                holder.iVoiceLength = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_i_voice_length);
                holder.iVoicePlay = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_voice_play);
                holder.iVoiceTime = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_i_voice_time);
                holder.iVoiceSendFail = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_voice_send_fail);
                holder.iProgress = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_i);
                holder.iVoicePlaying = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_i_voice_playing);

                holder.iChangeLayout = (LinearLayout) convertView.findViewById(R.id.adapter_chat_record_layout_i_change);
                holder.iChangeVoicePlaying = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_i_change_voice_playing);
                holder.iChangeLine = convertView.findViewById(R.id.adapter_chat_record_i_change_line);
                holder.iChangeMsg = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_i_change_msg);
                holder.iVoiceChange = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_voice_change);
                holder.iChangeVoicePlay = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_change_voice_play);

                holder.youSayLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_chat_record_layout_you_say);
                //你说的(查看具体)
                holder.youTime = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_time);
                holder.youMsg = (EmojiTextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_msg);
                holder.youHead = (RoundImageView) convertView.findViewById(R.id.adapter_chat_record_iv_you_head);
                holder.youMsgImage = (RoundImageView) convertView.findViewById(R.id.adapter_chat_record_iv_you_msgimg);
                holder.youLoading = (LoadingCircleView) convertView.findViewById(R.id.adapter_chat_record_iv_you_loading);
                holder.youMsgImageFail = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_you_msgimg_fail);
                holder.youImageMsgLayout = (FrameLayout) convertView.findViewById(R.id.adapter_chat_record_layout_you_imagemsg);
                holder.youName = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_name);
                holder.youContent = (LinearLayout) convertView.findViewById(R.id.adapter_chat_record_layout_you_content);
                holder.youVoiceLayout = (LinearLayout) convertView.findViewById(R.id.adapter_chat_record_layout_you_voice);
                holder.youVoiceLength = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_voice_lenth);
                holder.youVoiceTime = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_voice_time);
                holder.youVoicePlay = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_you_voice_play);
                holder.youProgress = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_you);
                holder.youVoicePlaying = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_you_voice_playing);
                holder.youChangeLayout = (LinearLayout) convertView.findViewById(R.id.adapter_chat_record_layout_you_change);
                holder.youChangeVoicePlaying = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_you_change_voice_playing);
                holder.youChangeVoiceLoading = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_you_change_voice_loading);
                holder.youChangeLine = convertView.findViewById(R.id.adapter_chat_record_you_change_line);
                holder.youChangeMsg = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_change_msg);
                holder.youVoiceChange = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_you_voice_change);
                holder.youChangeVoicePlay = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_you_change_voice_play);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Used for the own-versus-other test, the admin and speaker lookups, and the doctor
            // page link.
            String fromAccount = message.getFromAccount();
            // Timestamps are compared in milliseconds. For example, previous 1,000,000 and current
            // 1,090,000 give a gap of 90,000, which is under 120,000, so the time label is hidden.
            long currentTime = KeyboardUtils.string2long(message.getMsgTimestamp());
            String currentTimeStr = TimeUtils.getStringFromLongTime(currentTime);    //获取当前的发送时间
            boolean needShowTime = true;
            // The first row has no predecessor, so it always shows its time.
            if (position > 0) {
                ChatMessage msg = messages.get(position - 1);
                long lastTime = KeyboardUtils.string2long(msg.getMsgTimestamp());
                // 两条消息之间的间隔达到2分钟需要显示时间
                if (currentTime - lastTime < 2 * 60 * 1000) {    //上一条消息与当前消息如果在2分钟内就不显示
                    needShowTime = false;
                }
            }

            // Only text messages use msgStr. Newlines become <br> because Html.fromHtml would
            // otherwise fold them into spaces; null becomes empty text. Picture and audio branches
            // parse the raw attach as JSON instead.
            String msgStr = message.getAttach();
            if (msgStr != null) {
                msgStr = msgStr.replace("\n", "<br>");
            } else {
                msgStr = "";
            }

            //信息的拥有者是当前登录用户
            if (app.isLoggedIn && fromAccount.equals("app" + app.userProfile.getZys_uid())) {
                holder.youSayLayout.setVisibility(View.GONE);
                holder.iSayLayout.setVisibility(View.VISIBLE);    //拥有者是app本身的，设置“我”的信息可见

                if (needShowTime) {
                    holder.iTime.setVisibility(View.VISIBLE);
                    holder.iTime.setText(currentTimeStr);
                } else {
                    holder.iTime.setVisibility(View.GONE);
                }

                // The placeholder is set before loading so that a recycled row does not briefly
                // show the previous sender's avatar.
                holder.iHead.setImageResource(R.drawable.ic_image_loading_small);
                ImageLoader.getInstance().displayImage(app.userProfile.getAvatar(), holder.iHead,
                        avatarOptions);

                // The send-failure icon and sending spinner are reset to hidden on every
                // own-message bind, so a recycled row never keeps them from an earlier message.
                holder.iVoiceSendFail.setVisibility(View.GONE);    //默认不可见
                //发送中的圈圈
                holder.iProgress.setVisibility(View.GONE);    //默认不可见
                holder.iVoiceLength.setVisibility(View.GONE);	//隐藏语音长度

                if ("TEXT".equals(message.getMsgType())) {    //文字消息
                    holder.iMsg.setVisibility(View.VISIBLE);
                    holder.iImageMsgLayout.setVisibility(View.GONE);
                    holder.iVoiceLayout.setVisibility(View.GONE);
                    holder.iVoiceTime.setVisibility(View.GONE);
                    holder.iVoiceLength.setVisibility(View.GONE);
                    // Long press copies the displayed text to the clipboard, see
                    // longClickListener.
                    holder.iMsg.setOnLongClickListener(longClickListener);
                    // Order matters: the HTML must be set first, because makeLinksClickable reads
                    // the spans from the view's current text. The movement method is what lets the
                    // link spans receive taps.
                    holder.iMsg.setText(Html.fromHtml(msgStr));	//设置文字
                    holder.iMsg.setMovementMethod(LinkMovementMethod.getInstance());
                    makeLinksClickable(holder, true);    //加链接
                } else if ("PICTURE".equals(message.getMsgType())) {    //图片消息
                    holder.iMsg.setVisibility(View.GONE);
                    holder.iImageMsgLayout.setVisibility(View.VISIBLE);
                    holder.iVoiceLayout.setVisibility(View.GONE);
                    holder.iVoiceTime.setVisibility(View.GONE);
                    holder.iVoiceLength.setVisibility(View.GONE);

                    // The attach of a picture is a JSON object with w, h and url. Malformed JSON
                    // is caught and printed, leaving the bubble visible with whatever image it had
                    // before.
                    try {
                        JSONObject json = new JSONObject(message.getAttach());
                        // optInt gives 0 for a missing key; with both sizes 0, layoutImageViews
                        // takes its square branch.
                        int w = json.optInt("w");
                        int h = json.optInt("h");
                        layoutImageViews(holder.iMsgImage, holder.iLoading,
                                holder.iMsgImageFail, w, h);
                        String imageUrl = json.optString("url");    //获取图片链接
                        if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                            ImageLoader.getInstance().displayImage(imageUrl, holder.iMsgImage,
                                    imageOptions, new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {
                                            holder.iLoading.setVisibility(View.GONE);
                                            holder.iMsgImageFail.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view,
                                                                      Bitmap loadedImage) {
                                            holder.iLoading.setVisibility(View.GONE);
                                            holder.iMsgImageFail.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view,
                                                                    FailReason failReason) {
                                            holder.iLoading.setVisibility(View.GONE);
                                            holder.iMsgImageFail.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {
                                            holder.iLoading.setVisibility(View.VISIBLE);
                                            holder.iMsgImageFail.setVisibility(View.GONE);
                                        }
                                    }, new ImageLoadingProgressListener() {
                                        @Override
                                        public void onProgressUpdate(String imageUri, View view,
                                                                     int current, int total) {
                                            // The maximum is set before the progress so the
                                            // circle's current value is checked against the new
                                            // total.
                                            holder.iLoading.setMax(total);
                                            holder.iLoading.setProgress(current);
                                        }
                                    });
                        } else {
                            ImageLoader.getInstance().displayImage("file://" + imageUrl, holder.iMsgImage);
                        }

                        // The click listener reads the URL from the view's tag at click time, so a
                        // recycled row opens the picture it currently shows.
                        holder.iMsgImage.setTag(imageUrl);
                        holder.iMsgImage.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String url = (String) v.getTag();
                                // Opens the image viewer for this URL with AppConfig.favImgDir as
                                // its directory argument.
                                new ImageBrowser(activity, url, AppConfig.favImgDir, null);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("AUDIO".equals(message.getMsgType())) {
                    holder.iMsg.setVisibility(View.GONE);
                    holder.iImageMsgLayout.setVisibility(View.GONE);
                    holder.iVoiceLayout.setVisibility(View.VISIBLE);
                    holder.iVoiceTime.setVisibility(View.VISIBLE);
                    holder.iVoiceLength.setVisibility(View.VISIBLE);
                    try {
                        JSONObject json = new JSONObject(message.getAttach());
                        // Durations are in milliseconds and rounded up only when the remainder is
                        // over 800. Example: dur 2850 gives remainder 850, so (2850 + 1000) / 1000
                        // = 3; dur 2700 gives 2700 / 1000 = 2.
                        int dur = json.optInt("dur");
                        int time = dur % 1000 > 800 ? dur + 1000 : dur;
                        time = time / 1000;
                        String voiceUrl = json.optString("url");

                        holder.iVoiceTime.setText(time + "\"");
                        holder.iVoicePlay.setTag(position);
                        // The row shows the progress instead of the play icon only when its client
                        // message id equals the id last reported through onVoicePlayingChanged.
                        boolean playing = message.getMsgidClient().equals(playingMsgId);
                        if (playing) {
                            holder.iVoicePlay.setVisibility(View.GONE);
                            holder.iVoicePlaying.setVisibility(View.VISIBLE);
                        } else {
                            holder.iVoicePlay.setVisibility(View.VISIBLE);
                            holder.iVoicePlaying.setVisibility(View.GONE);
                        }

                        VoiceInfo recorderInfo = new VoiceInfo();
                        recorderInfo.url = voiceUrl;
                        // The local file path is derived from the client message id, so each voice
                        // message maps to its own recording file.
                        recorderInfo.filePath = RecorderUtils.getRecorderFilePath("",
                                "" + message.getMsgidClient()); // 录音文件通过msgId区分
                        recorderInfo.uuid = message.getMsgidClient();
                        recorderInfo.playIcon = holder.iVoicePlay;
                        recorderInfo.playingProgress = holder.iVoicePlaying;
                        recorderInfo.playCallback = voicePlayListener;

                        // The clicked layout carries this VoiceInfo as its tag, and the handle
                        // receives that view. The info is replaced on each bind, so a recycled row
                        // always plays its current message.
                        holder.iVoiceLayout.setTag(recorderInfo);
                        holder.iVoiceLayout.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                playViewHandle.onClickAction(v);
                            }
                        });

                        // The blank width grows with duration but is capped at 8: a 12-second clip
                        // is laid out like an 8-second one.
                        playViewHandle.setBlankWidth(holder.iVoiceLength, time > 8 ? 8 : time);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {    //其他用户的信息
                holder.youSayLayout.setVisibility(View.VISIBLE);
                holder.iSayLayout.setVisibility(View.GONE);
                if (needShowTime) {
                    holder.youTime.setVisibility(View.VISIBLE);
                    holder.youTime.setText(currentTimeStr);
                } else {
                    holder.youTime.setVisibility(View.GONE);
                }

                // Speakers get the suffix " 医生" after their nickname; everyone else shows the
                // plain nickname.
                if (speakerAccounts.contains(fromAccount)) {    //如果属于发言人
                    holder.youName.setText(message.getFromNick() + " 医生");
                } else {//如果是普通用户

                    holder.youName.setText(message.getFromNick());

                }

                holder.youHead.setImageResource(R.drawable.ic_image_loading_small);    //默认头展示
                ImageLoader.getInstance().displayImage(message.getFromAvator(), holder.youHead,
                        avatarOptions);

                // Admin is checked first, so an account in both lists gets the admin style and no
                // avatar link. The avatar listener is cleared in the non-speaker branches so that
                // a recycled row does not keep a doctor's link.
                if (adminAccounts.contains(fromAccount)) {
                    holder.youContent.setBackgroundResource(R.drawable.bg_imchat_say_nurse);
                    holder.youMsg.setTextColor(adminColor);
                    holder.youHead.setOnClickListener(null);
                } else if (speakerAccounts.contains(fromAccount)) {
                    holder.youContent.setBackgroundResource(R.drawable.bg_imchat_say_doctor);
                    holder.youMsg.setTextColor(doctorColor);
                    // 跳转到医生页面
                    holder.youHead.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent goIntent = new Intent(activity, APPWebActivity.class);
                            // The page id is the account with its first three characters removed.
                            goIntent.putExtra("link", "http://m.120ask.com/kuaiwen/site/doctor?id=" + fromAccount.substring(3));

                            goIntent.putExtra("title", message.getFromNick() + "主页");
                            activity.startActivity(goIntent);
                            // Applies the slide transition right after starting the activity.
                            AnimUtils.pushLeftInAndOut(activity);
                        }
                    });
                } else {
                    holder.youContent.setBackgroundResource(R.drawable.bg_imchat_say_visitor);
                    holder.youMsg.setTextColor(visitorColor);
                    holder.youHead.setOnClickListener(null);
                }

                // Besides the text, this branch also hides the conversion line and panel, which a
                // recycled audio row may have left visible.
                if ("TEXT".equals(message.getMsgType())) {    //文字消息
                    holder.youMsg.setVisibility(View.VISIBLE);
                    holder.youImageMsgLayout.setVisibility(View.GONE);
                    holder.youVoiceLayout.setVisibility(View.GONE);
                    holder.youVoiceTime.setVisibility(View.GONE);
                    holder.youProgress.setVisibility(View.GONE);
                    holder.youVoiceLength.setVisibility(View.GONE);
                    holder.youChangeLine.setVisibility(View.GONE);
                    holder.youChangeLayout.setVisibility(View.GONE);
                    holder.youMsg.setOnLongClickListener(longClickListener);
                    holder.youMsg.setText(Html.fromHtml(msgStr));	//设置msg（超链接）
                    holder.youMsg.setMovementMethod(LinkMovementMethod.getInstance());
                    makeLinksClickable(holder, false);
                } else if ("PICTURE".equals(message.getMsgType())) {    //图片
                    holder.youMsg.setVisibility(View.GONE);
                    holder.youImageMsgLayout.setVisibility(View.VISIBLE);
                    holder.youVoiceLayout.setVisibility(View.GONE);
                    holder.youVoiceTime.setVisibility(View.GONE);
                    holder.youProgress.setVisibility(View.GONE);
                    holder.youVoiceLength.setVisibility(View.GONE);
                    holder.youChangeLine.setVisibility(View.GONE);
                    holder.youChangeLayout.setVisibility(View.GONE);

                    try {
                        JSONObject json = new JSONObject(message.getAttach());
                        int w = json.optInt("w");
                        int h = json.optInt("h");
                        // Sizes the other user's picture with the same rules as own pictures, see
                        // layoutImageViews.
                        layoutImageViews(holder.youMsgImage, holder.youLoading,
                                holder.youMsgImageFail, w, h);
                        String imageUrl = json.optString("url");
                        Logger.i("imageUrl = " + imageUrl);
                        if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                            ImageLoader.getInstance().displayImage(imageUrl, holder.youMsgImage,
                                    imageOptions, new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {
                                            holder.youLoading.setVisibility(View.GONE);
                                            holder.youMsgImageFail.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view,
                                                                      Bitmap loadedImage) {
                                            holder.youLoading.setVisibility(View.GONE);
                                            holder.youMsgImageFail.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view,
                                                                    FailReason failReason) {
                                            holder.youLoading.setVisibility(View.GONE);
                                            holder.youMsgImageFail.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {
                                            holder.youLoading.setVisibility(View.VISIBLE);
                                            holder.youMsgImageFail.setVisibility(View.GONE);
                                        }
                                    }, new ImageLoadingProgressListener() {
                                        @Override
                                        public void onProgressUpdate(String imageUri, View view,
                                                                     int current, int total) {
                                            holder.youLoading.setMax(total);
                                            holder.youLoading.setProgress(current);
                                        }
                                    });
                        } else {
                            ImageLoader.getInstance().displayImage("file://" + imageUrl, holder.youMsgImage);
                        }

                        holder.youMsgImage.setTag(imageUrl);
                        holder.youMsgImage.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String url = (String) v.getTag();
                                new ImageBrowser(activity, url, AppConfig.favImgDir, null);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("AUDIO".equals(message.getMsgType())) {    //音频
                    holder.youMsg.setVisibility(View.GONE);
                    holder.youImageMsgLayout.setVisibility(View.GONE);
                    holder.youVoiceLayout.setVisibility(View.VISIBLE);
                    holder.youVoiceTime.setVisibility(View.VISIBLE);
                    holder.youVoiceLength.setVisibility(View.VISIBLE);
                    holder.youProgress.setVisibility(View.GONE);
                    holder.youChangeLine.setVisibility(View.GONE);
                    holder.youChangeLayout.setVisibility(View.GONE);
                    // Same duration rounding, playing check and VoiceInfo setup as the own audio
                    // branch, plus the speech-to-text conversion panel below.
                    try {
                        JSONObject json = new JSONObject(message.getAttach());
                        int dur = json.optInt("dur");
                        int time = dur % 1000 > 800 ? dur + 1000 : dur;
                        time = time / 1000;
                        String voiceUrl = json.optString("url");    //语音的url

                        holder.youVoiceTime.setText(time + "\"");
                        holder.iVoicePlay.setTag(position);
                        boolean playing = message.getMsgidClient().equals(playingMsgId);
                        if (playing) {
                            holder.youVoicePlay.setVisibility(View.GONE);
                            holder.youVoicePlaying.setVisibility(View.VISIBLE);
                        } else {
                            holder.youVoicePlay.setVisibility(View.VISIBLE);
                            holder.youVoicePlaying.setVisibility(View.GONE);
                        }

                        VoiceInfo recorderInfo = new VoiceInfo();
                        recorderInfo.url = voiceUrl;
                        recorderInfo.filePath = RecorderUtils.getRecorderFilePath("",
                                "" + message.getMsgidClient()); // 录音文件通过msgId区分
                        recorderInfo.uuid = message.getMsgidClient();
                        recorderInfo.playIcon = holder.youVoicePlay;
                        recorderInfo.playingProgress = holder.youVoicePlaying;
                        recorderInfo.playCallback = voicePlayListener;
                        holder.youVoiceLayout.setTag(recorderInfo);
                        holder.youVoiceLayout.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                playViewHandle.onClickAction(v);
                            }
                        });

                        playViewHandle.setBlankWidth(holder.youVoiceLength, time > 8 ? 8 : time);
                        // 转换后更新界面
                        synchronized (holder) {
                            String audioExt = message.getAudioExt();

                            // The conversion text color is adminColor for admins and doctorColor
                            // in both other cases.
                            if (adminAccounts.contains(fromAccount)) {
                                holder.youChangeMsg.setTextColor(adminColor);
                            } else if (speakerAccounts.contains(fromAccount)) {
                                holder.youChangeMsg.setTextColor(doctorColor);
                            } else {
                                holder.youChangeMsg.setTextColor(doctorColor);
                            }

                            if (audioExt != null && audioExt.equals("0load0ing0")) {
                                holder.youChangeMsg.setText("正在转换...");
                                holder.youChangeLine.setVisibility(View.VISIBLE);
                                holder.youChangeLayout.setVisibility(View.VISIBLE);
                                holder.youChangeVoicePlaying.setVisibility(View.GONE);
                                holder.youChangeVoicePlay.setVisibility(View.GONE);
                                holder.youChangeVoiceLoading.setVisibility(View.VISIBLE);
                            } else if (audioExt != null) {
                                holder.youChangeMsg.setText(audioExt);
                                holder.youChangeLine.setVisibility(View.VISIBLE);
                                holder.youChangeLayout.setVisibility(View.VISIBLE);
                                holder.youChangeVoicePlaying.setVisibility(View.GONE);
                                holder.youChangeVoicePlay.setVisibility(View.GONE);
                                holder.youChangeVoiceLoading.setVisibility(View.GONE);
                            } else {
                                holder.youChangeLine.setVisibility(View.GONE);
                                holder.youChangeLayout.setVisibility(View.GONE);
                            }
                        }


                        // The VoiceInfo is put on the convert button too, so the conversion
                        // listener gets the same info as the play button.
                        holder.youVoiceChange.setTag(recorderInfo);
                        // A click starts conversion only when there is no result yet or the stored
                        // text is the retry message. It first stores the loading marker on the
                        // message itself, so a later rebind of this row still shows the loading
                        // state, then updates the panel at once and hands the view to
                        // changeClickListener. In any other state the click does nothing.
                        holder.youVoiceChange.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Logger.e("--------------->" + message.getAudioExt());
                                if (message.getAudioExt() == null
                                        || message.getAudioExt().equals("转换失败, 请重试")) {
                                    message.setAudioExt("0load0ing0");
                                    holder.youChangeMsg.setText("正在转换...");
                                    holder.youChangeLine.setVisibility(View.VISIBLE);
                                    holder.youChangeLayout.setVisibility(View.VISIBLE);
                                    holder.youChangeVoiceLoading.setVisibility(View.VISIBLE);
                                    holder.youChangeVoicePlay.setVisibility(View.GONE);
                                    holder.youChangeVoicePlaying.setVisibility(View.GONE);
                                    // The clicked view is handed on with the VoiceInfo set as
                                    // its tag, so the listener can tell which recording to
                                    // convert.
                                    changeClickListener.onClick(v);
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        // The row goes back to the list view for display and later reuse as convertView.
        return convertView;
    }

    /**
     * 点击后用内置网页打开链接的Span
     */
    private class ClickableUrlSpan extends ClickableSpan {

        /**
         * Link target taken from the URLSpan it replaces; makeLinksClickable creates one only for
         * http or https URLs.
         */
        private String url;

        ClickableUrlSpan(String url) {
            this.url = url;
        }

        /**
         * Opens the link in APPWebActivity with the fixed title "详情" and the same slide transition
         * as the doctor page.
         */
        @Override
        public void onClick(View widget) {
            Intent goIntent = new Intent(activity, APPWebActivity.class);
            goIntent.putExtra("link", url);
            goIntent.putExtra("title", "详情");
            activity.startActivity(goIntent);
            AnimUtils.pushLeftInAndOut(activity);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(linkColor);
            ds.setUnderlineText(true);
        }

    }

    /**
     * Caches every sub-view of both bubbles in one row layout, filled once when the row is
     * inflated and fetched back from the row's tag on reuse.
     */
    class ViewHolder {

        RoundImageView iHead, iMsgImage;
        LoadingCircleView iLoading;
        TextView iVoiceLength, iVoiceTime;    //我说话的时间
        ImageView iMsgImageFail, iVoiceSendFail;    //I发送失败

        EmojiTextView iMsg;
        TextView iTime;
        FrameLayout iImageMsgLayout;
        TextView youVoiceLength, youVoiceTime;
        ImageView iVoicePlay;    //播放按钮
        ProgressBar iProgress;    //发送中的圈圈
        ProgressBar iVoicePlaying;
        LinearLayout iVoiceLayout;

        RelativeLayout iSayLayout, youSayLayout;
        RoundImageView youHead, youMsgImage;
        TextView youTime;
        EmojiTextView youMsg;

        ProgressBar youProgress;
        TextView youName;
        LoadingCircleView youLoading;
        LinearLayout youContent;
        LinearLayout youVoiceLayout;
        ImageView youVoicePlay;
        ProgressBar youVoicePlaying;
        ImageView youMsgImageFail;
        FrameLayout youImageMsgLayout;

        // 转换
        LinearLayout youChangeLayout;
        LinearLayout iChangeLayout;
        TextView youChangeMsg;
        TextView iChangeMsg;
        ImageView iVoiceChange;    //转换文字

        ProgressBar youChangeVoiceLoading;
        ProgressBar youChangeVoicePlaying, iChangeVoicePlaying;
        View youChangeLine, iChangeLine;

        /**
         * A separate slot from the row view's own tag, reached through getTag and setTag.
         */
        Object tag;    //对象
        ImageView iChangeVoicePlay;
        ImageView youVoiceChange;
        ImageView youChangeVoicePlay;

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }
    }

    /**
     * Shared by the text views of both sides. It copies the whole visible text and returns false,
     * so the long press is not consumed and other long-click handling still runs.
     */
    OnLongClickListener longClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {

            String msg = ((TextView) view).getText().toString();

            KeyboardUtils.copyTOClipboard(activity, msg);

            return false;
        }
    };

    /**
     * Sizes a picture bubble from the image's own width and height. Tall images get portraitWidth,
     * wide ones landscapeWidth, and equal sides a squareSize square. With the 1080-pixel example,
     * 600x800 gives 216 x (216 * 800 / 600) = 216 x 288, and 800x600 gives 432 x 324.
     */
    private void layoutImageViews(ImageView iv, LoadingCircleView loadingView,
                                  ImageView failView, int imgWidth, int imgHeight) {
        Logger.i("imgWidth " + imgWidth);
        Logger.i("imgHeight " + imgHeight);
        FrameLayout.LayoutParams layoutParams = null;
        if (imgHeight > imgWidth) {
            // The 1.0f forces float division; with integers, 800 / 600 would truncate to 1 before
            // scaling.
            int height = (int) (portraitWidth * 1.0f * imgHeight / imgWidth);
            layoutParams = new FrameLayout.LayoutParams(portraitWidth, height);
        } else if (imgHeight < imgWidth) {
            int height = (int) (landscapeWidth * 1.0f * imgHeight / imgWidth);
            layoutParams = new FrameLayout.LayoutParams(landscapeWidth, height);
        } else {
            layoutParams = new FrameLayout.LayoutParams(squareSize, squareSize);
        }
        iv.setLayoutParams(layoutParams);

        // The loading circle and fail icon share one 28dp square LayoutParams object, centered
        // over the picture.
        int width = (int) DensityUtils.dip2px(activity, 28.0f);
        layoutParams = new FrameLayout.LayoutParams(width, width);
        layoutParams.gravity = Gravity.CENTER;
        loadingView.setLayoutParams(layoutParams);
        failView.setLayoutParams(layoutParams);
    }

    /**
     * Replaces the URLSpans that Html.fromHtml made with ClickableUrlSpans so links open in the
     * in-app web activity. Only links that pass isWebUrl are kept; all other spans are dropped.
     * Text that is not Spannable is left as it is.
     */
    private void makeLinksClickable(ViewHolder holder, boolean iSay) {
        TextView tv;
        if (iSay) {
            tv = holder.iMsg;
        } else {
            tv = holder.youMsg;
        }

        CharSequence text = tv.getText();
        if (text instanceof Spannable) {
            int end = text.length();

            Spannable sp = (Spannable) tv.getText();
            // The spans and their positions are read from the original text before the copy's
            // spans are cleared, since the copy has nothing left to query afterwards.
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Removes every span copied from the HTML text, including styling such as bold and
            // links that fail isWebUrl, so only the new clickable spans remain.
            style.clearSpans();// should clear old spans
            for (URLSpan url : urls) {
                if (!isWebUrl(url.getURL())) {
                    continue;
                }
                ClickableUrlSpan clickableSpan = new ClickableUrlSpan(
                        url.getURL());
                style.setSpan(clickableSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv.setText(style);
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String u = url.trim();
        return u.regionMatches(true, 0, "http://", 0, 7)
                || u.regionMatches(true, 0, "https://", 0, 8);
    }

    public AdapterPlayViewHandle getAdapterPlayViewHandle() {
        return playViewHandle;
    }

    @Override
    public void onVoicePlayingChanged(String msgId) {
        playingMsgId = msgId;
    }

    /**
     * Replaces the list used for the admin style; it takes effect on the next getView.
     */
    public void setAdminInfo(List<String> adminAccounts) {
        this.adminAccounts = adminAccounts;
    }

    /**
     * Replaces the list used for the speaker name suffix, doctor style and avatar link; it takes
     * effect on the next getView.
     */
    public void setSpeakerInfo(List<String> speakerAccounts) {
        this.speakerAccounts = speakerAccounts;
    }
}
