/*
 * Shows a chat room's message history as a read-only list and lets the user turn voice messages
 * into text. initParams reads the room id, title and colon-separated admin and speaker ids from
 * the intent, and builds the adapter over the shared messages list. onCreate binds the list and
 * calls loadHistory, which requests 50 records at a time starting from the last loaded timestamp.
 * handleJson (tag 0) appends each page and turns on load-more only when a full page arrived. A
 * transcription click maps a new requestId to the message's client id, and the audio-to-text
 * callback writes the text, or a failure notice, back onto that message.
 */
package com.ixvivel.babynurse.ui.messagecenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.babynurse.BNApplication;
import com.ixvivel.babynurse.BaseChatActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.chat.adapter.ChatRecordAdapter;
import com.ixvivel.babynurse.model.message.ChatMessage;
import com.ixvivel.babynurse.ui.APPWebActivity;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.http.callback.ResponseCallback;
import com.ixvivel.http.model.BaseResponse;
import com.ixvivel.libs.media.MediaDownloader;
import com.ixvivel.libs.media.MediaTag;
import com.ixvivel.libs.utils.AnimUtils;
import com.ixvivel.libs.utils.Logger;
import com.ixvivel.libs.utils.ToastUtils;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 聊天室历史记录界面
 */
public class ChatRoomHistoryActivity extends BaseChatActivity implements PullableViewListener {

    private ChatRecordAdapter adapter;
    private JKYRefreshListView listView;

    private String roomId;
    private List<ChatMessage> messages;
    public List<String> adminList;
    public List<String> speakerList;
    private String title;
    /**
     * Counter bumped once per new transcription click; its value is the network tag that ties a
     * response back to a message.
     */
    private int requestId;
    /**
     * Request tag to client message id. An entry stays after a successful transcription and is
     * removed on failure, so its presence blocks repeat requests for the same message.
     */
    private Map<Integer, String> requestMsgIds;
    /**
     * Request tag to whether that transcription request is still in flight.
     */
    private Map<Integer, Boolean> requestRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addBodyView(R.layout.view_listview_jkyrefreshlistview_default);

        initListView();
        loadHistory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.getAdapterPlayViewHandle().stopPlaying();// 停止播放语音
    }

    private MediaDownloader.MediaDownloadListener mediaDownloadListener = new MediaDownloader.MediaDownloadListener() {

        @Override
        public void onMediaDownloadFinsh(int requestId, String mediaPath, String tag) {

        }
    };

    private View.OnClickListener transcribeClickListener = new View.OnClickListener() {

        @SuppressLint("UseSparseArrays")
        @Override
        public void onClick(View v) {
            // The clicked view's tag must be a MediaTag carrying the message uuid and the audio
            // url.
            MediaTag mediaTag = (MediaTag) v.getTag();
            if (requestMsgIds == null) {
                requestMsgIds = new HashMap<>();
            }
            // Ignores a message that is already being transcribed or was transcribed successfully;
            // after a failure its mapping is gone, so a new click retries it.
            if (!requestMsgIds.containsValue(mediaTag.uuid)) {
                ++requestId;
                requestMsgIds.put(requestId, mediaTag.uuid);
                transcribeAudio(mediaTag.url);// 录音的url
                // messages is non-empty here because the clicked message came from it, so the
                // last-index lookup is valid.
                if (mediaTag.uuid.equals(messages.get(messages.size() - 1).getMsgidClient())) {// 只有当是最新记录时才执行滚动到底部执行
                    // The handler posts a scroll to the end of the list, so the transcription text
                    // on the newest row stays visible.
                    handler.sendEmptyMessage(0);
                }
            }
        }
    };

    @SuppressLint("UseSparseArrays")
    private void transcribeAudio(String path) {
        if (requestRunning == null) {
            requestRunning = new HashMap<>();
        }
        // requestId was just incremented by the click, so this key is normally new and the request
        // is sent.
        if (!requestRunning.containsKey(requestId) || !requestRunning.get(requestId)) {
            requestRunning.put(requestId, true);
            HttpParams httpParams = new HttpParams();
            httpParams.put("path", path);
            // requestId is passed as the tag, and every callback below receives it to find the
            // message through requestMsgIds.
            NetworkClient.get(System.getProperty(BNApplication.IM_HOST_PROPERTY, "https://api.example") + "/im/soft/audio_to_text", httpParams, requestId, new ResponseCallback() {

                @Override
                public void onSuccess(String data, int tag) {
                    // Clears the in-flight flag before parsing, so it is cleared on every response
                    // path.
                    requestRunning.put(tag, false);
                    BaseResponse baseResponse = JSONObject.parseObject(data, BaseResponse.class);
                    Logger.i("json", baseResponse.toString());
                    // On code 200 the id mapping is kept, so the same message is not transcribed
                    // twice. Any other code shows the failure text and drops the mapping, as a
                    // network error does, to allow a retry.
                    if (baseResponse.getCode() == 200) {
                        // Finds the first message with the mapped client id, stores the returned
                        // text as its audio extension, and refreshes the list.
                        String msgid = requestMsgIds.get(tag);
                        for (ChatMessage msg : messages) {
                            if (msg.getMsgidClient().equals(msgid)) {
                                msg.setAudioExt(baseResponse.getData());
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    } else {
                        handleNetErr(null, null, null, tag);
                    }
                }

                @Override
                public void handleNetErr(Call requestCall, Response response, Exception e, int tag) {
                    // Failure path, also reached from onSuccess when the code is not 200.
                    requestRunning.put(tag, false);
                    String msgid = requestMsgIds.get(tag);
                    for (ChatMessage msg : messages) {
                        if (msg.getMsgidClient().equals(msgid)) {
                            // Shows the failure notice in place of the transcription text.
                            msg.setAudioExt("转换失败, 请重试");
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    // Dropping the mapping is what lets the same message be transcribed again
                    // later.
                    requestMsgIds.remove(tag);
                }

                @Override
                public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int tag) {
                }

                @Override
                public void onBefore(BaseRequest request, int tag) {
                }

                @Override
                public void onAfter(String data, Exception e, int tag) {
                }

                @Override
                public void onCacheSuccess(String data, Call requestCall, int tag) {
                }

                @Override
                public void onCacheError(Call requestCall, Exception e, int tag) {
                }

                @Override
                public boolean disableListener() {
                    return false;
                }
            });
        }
    }

    private void initListView() {
        listView = (JKYRefreshListView) findViewById(R.id.view_listview_pull2refresh);
        listView.setBackgroundColor(app.getResources().getColor(R.color.color_gray_ebebeb));

        // 是否支持下拉刷新
        listView.setPullToRefreshEnable(false);
        // 是否支持加载更多
        listView.setPullLoadEnable(false);
        // adapter must already exist here; it is created in initParams.
        listView.setPullableViewListener(this);
        listView.setAdapter(adapter);
        // Hides the chat input because this screen only reads history.
        inputLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Reached only after handleJson has turned pull-load on following a full page.
     */
    @Override
    public void onLoadMore() {
        loadHistory();
    }

    /**
     * Requests the next page of history. While loadingFlags[0] is set it returns at once, so only
     * one such request is started until that flag is cleared.
     */
    private void loadHistory() {
        /**接口防重复点击*/
        if (!loadingFlags[0]) {
            loadingFlags[0] = true;
        } else {
            return;
        }
        if (messages.size() == 0) {//从正文第一次加载数据时显示加载视图
            showLoading();
        }
        HttpParams httpParams = new HttpParams();
        httpParams.put("roomid", roomId);
        if (messages.size() == 0) {//第一次加载数据
            // The first page starts from begintime "1". Later pages start from the last loaded
            // message, e.g. after 50 messages begintime = messages[49].getMsgTimestamp().
            httpParams.put("begintime", "1");
        } else {
            httpParams.put("begintime", messages.get(messages.size() - 1).getMsgTimestamp());
        }
        //每次请求的消息记录条数
        httpParams.put("limit", "50");
        // Tag 0 sends the reply to this activity's handleJson, handleResult400 or handleNetErr.
        NetworkClient.postCustomFixedParams(System.getProperty(BNApplication.IM_HOST_PROPERTY, "https://app.example") + "/v8/im/chatroom_history", NetworkClient.customSignRequestParamsEC(httpParams), 0, this);
    }

    @Override
    protected void initParams() {
        super.initParams();
        Intent intent = getIntent();
        roomId = intent.getStringExtra("roomid");
        title = intent.getStringExtra("title");
        String admin = intent.getStringExtra("admin");// 管理员id，多个用冒号:分开
        String speaker = intent.getStringExtra("speaker");// 主讲人id，多个用冒号:分开
        adminList = new ArrayList<>();
        speakerList = new ArrayList<>();
        if (!TextUtils.isEmpty(admin)) {
            // Splits on colons, e.g. "a:b" gives ["a", "b"]; a value with no colon is added whole.
            if (admin.contains(":")) {
                String[] ids = admin.split(":");
                for (String id : ids) {
                    adminList.add(id);
                }
            } else {
                adminList.add(admin);
            }
        }
        if (!TextUtils.isEmpty(speaker)) {
            if (speaker.contains(":")) {
                String[] ids = speaker.split(":");
                for (String id : ids) {
                    speakerList.add(id);
                }
            } else {
                speakerList.add(speaker);
            }
        }

        messages = new ArrayList<>();
        // The adapter shares the messages list, so rows appended later show after
        // notifyDataSetChanged.
        adapter = new ChatRecordAdapter(this, messages, voiceRecorder.getRecorderPlayer(), mediaDownloadListener, transcribeClickListener);
        adapter.setAdminInfo(adminList);
        adapter.setSpeakerInfo(speakerList);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (!TextUtils.isEmpty(title)) {
            titleView.setTitle(title);
        } else {
            // Fallback title used when the intent carries none.
            titleView.setTitle("专家讲座");
        }
        titleView.addLeftImg();
    }

    @Override
    public void doClickAction(int id) {
        super.doClickAction(id);
        switch (id) {
            case R.id.title_iv_right:
                // Uses the first speaker id with its first three characters dropped as the id
                // query value; speakerList must be non-empty and that id at least three characters
                // long.
                String s = speakerList.get(0);
                Intent intent = new Intent(this, APPWebActivity.class);
                intent.putExtra("link", "http://m.example/site/doctor?id=" + s.substring(3));
                startActivity(intent);
                AnimUtils.pushLeftInAndOut(this);
                break;
        }
    }

    @Override
    public void handleResult400(String errorMsg, int tag) {
        super.handleResult400(errorMsg, tag);
        // Ends the load-more indicator so the list does not stay in its loading state after a
        // failed request.
        listView.onFinishLoadMore();
    }

    @Override
    public void handleNetErr(Call requestCall, Response response, Exception e, int tag) {
        super.handleNetErr(requestCall, response, e, tag);
        listView.onFinishLoadMore();
    }

    @Override
    public void handleJson(String json, int tag, boolean success) {
        super.handleJson(json, tag, success);
        if (tag == 0) {
            // 加载更多结束
            listView.onFinishLoadMore();
            try {
                JSONArray jsonArray = new JSONArray(json);
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    String jo = jsonArray.getString(i);
                    ChatMessage chatMessage = JSONObject.parseObject(jo, ChatMessage.class);
                    messages.add(chatMessage);
                }
                adapter.notifyDataSetChanged();
                if (size < 50) {
                    listView.setPullLoadEnable(false);
                    ToastUtils.showToastLong(this, "已加载全部记录");
                } else {
                    listView.setPullLoadEnable(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posting to the list runs the scroll after pending layout work; selecting index
     * messages.size() moves to the end.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            listView.post(new Runnable() {

                @Override
                public void run() {
                    listView.setSelection(messages.size());
                }
            });
        }
    };
}
