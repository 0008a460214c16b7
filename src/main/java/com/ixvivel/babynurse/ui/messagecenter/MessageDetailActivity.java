/*
 * Shows push records (comments and praise, or notices) that are stored as IM messages in the P2P
 * session named by the "account" extra, turning each message's attachment JSON into a PushMessage.
 * initParams picks the list adapter from the account, registers a receive observer and loads the
 * newest 10 records; load-more pages back 30 records at a time from the oldest one shown, and the
 * observer puts live messages for the same session at the top. The messages list is shared by the
 * query callbacks, the observer and the adapter, so every change to it is followed by
 * notifyDataSetChanged. onResume and onPause mark or clear this session as the SDK's current
 * chatting account.
 */
package com.ixvivel.babynurse.ui.messagecenter;

import android.content.Intent;
import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ixvivel.babynurse.BaseActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.chat.adapter.MessageCommentAdapter;
import com.ixvivel.babynurse.chat.adapter.MessageNoticeAdapter;
import com.ixvivel.babynurse.model.message.PushMessage;
import com.ixvivel.babynurse.service.RefreshYunxinTokenService;
import com.ixvivel.libs.utils.Logger;
import com.ixvivel.libs.utils.ToastUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用于展示通知，点赞，评论
 */
public class MessageDetailActivity extends BaseActivity {
    /**
     * Pull-to-refresh is switched off in initData, so this layout is only used for its load-more
     * footer.
     */
    private TwinklingRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Newest first: live messages are inserted at index 0, and older pages are appended at the
     * end.
     */
    private List<PushMessage> messages;
    /**
     * Set in initParams to the comment/praise adapter or the notice adapter, depending on account,
     * and attached to the ListView in initData.
     */
    private BaseAdapter adapter;
    /**
     * Session id used for the query anchor, for filtering live messages and for the chatting
     * account.
     */
    private String account;

    @Override
    protected int getLayoutRes() {
        return R.layout.common_refresh_layout;
    }

    @Override
    protected void initParams() {
        account = getIntent().getStringExtra("account");
        messages = new ArrayList<>();
        // Comment and praise records share one adapter; only the title set in initViews tells them
        // apart.
        if (account.equals("ext_pushdata_comment") || account.equals("ext_pushdata_praise")) {//评论和点赞
            adapter = new MessageCommentAdapter(this, messages, app.imageLoader);
        } else if (account.equals("ext_pushdata_notice")) {//通知
            adapter = new MessageNoticeAdapter(this, messages, app.imageLoader);
        }

        //注册消息的监听
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, true);
        // init=true keeps an empty first page from showing the "no more records" toast.
        loadMessages(10, System.currentTimeMillis(), true);
    }

    @Override
    protected void initViews() {
        titleView.addLeftImg();
        if (account.equals("ext_pushdata_comment")) {
            titleView.setTitle("评论");
        } else if (account.equals("ext_pushdata_praise")) {
            titleView.setTitle("赞");
        } else if (account.equals("ext_pushdata_notice")) {
            titleView.setTitle("通知");
        }
    }

    @Override
    protected void initData() {
        refreshLayout = find(R.id.common_refresh_view);
        // Only load-more is used; onRefresh below is empty.
        refreshLayout.setEnableRefresh(false);
        listView = find(R.id.common_refresh_lv);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshView) {

            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshView) {
                // The Handler posts to the looper of the thread that creates it, so the delayed
                // load starts on that thread about 1000 ms later.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        long time = System.currentTimeMillis();
                        // The anchor is one millisecond before the time of the list's last (oldest)
                        // entry, or now if the list is empty. For example, a last entry at time 5000
                        // queries from an anchor of 4999.
                        if (messages.size() > 0) {
                            time = messages.get(messages.size() - 1).getTime();
                        }
                        // Holds the list size before the new page is appended; onSuccess only logs
                        // it.
                        curPosition = messages.size();
                        // Pages after the first ask for 30 records, while the first load asks for
                        // 10.
                        loadMessages(30, time - 1, false);
                    }
                }, 1000);
            }
        });
    }

    @Override
    protected void onDestroy() {
        //注销消息的监听
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, false);
        super.onDestroy();
    }

    /**
     * 拉取聊天记录
     *
     * @param pagesize 要拉取的条数
     * @param lasttime 查询的时间锚点，拉取该时间之前的消息
     */
    private void loadMessages(int pagesize, long lasttime, final boolean init) {
        //以该时间创建空消息作为查询锚点
        IMMessage anchor = MessageBuilder.createEmptyMessage(account, SessionTypeEnum.P2P, lasttime);
        // The empty message carries only account and time. QUERY_OLD with includeAnchor=false
        // returns up to pagesize messages older than that time, which is why load-more passes the
        // oldest time minus 1.
        final MsgService msgService = NIMClient.getService(MsgService.class);
        //参数：锚点(起始)消息，查询方向，消息的条数，是否包含锚点消息本身
        msgService.queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, pagesize, false)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> msgs) {
                        // The load-more footer is finished on every outcome, including the first
                        // load, so the spinner never stays visible.
                        refreshLayout.finishLoadmore();
                        // The empty state is shown only when nothing came back and nothing is
                        // shown yet.
                        if (msgs.size() == 0 && messages.size() == 0) {
                            showStateEmpty();
                            return;
                        } else if (msgs.size() > 0) {
                            for (IMMessage msg : msgs) {
                                // A message that fails to parse is skipped, and the rest of the
                                // page still loads.
                                PushMessage gotMessage = toPushMessage(msg);
                                if (gotMessage != null) {
                                    messages.add(gotMessage);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            Logger.i("datalist.size = " + messages.size());
                            Logger.i("curPosition = " + curPosition);
                        } else if (messages.size() > 0 && !init) {
                            ToastUtils.showToastShort(getApplicationContext(), "没有更多记录了");
                            return;
                        }
                    }

                    @Override
                    public void onFailed(int i) {
                        refreshLayout.finishLoadmore();
                        Logger.i(i + "fail");
                        // On failure the current list is kept; the empty state appears only if the
                        // list is still empty.
                        if (messages.size() == 0) {
                            showStateEmpty();
                            return;
                        }
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        refreshLayout.finishLoadmore();
                        Logger.i(throwable.getMessage() + "");

                        // An exception before anything is shown starts the token-refresh service
                        // and closes the screen; if records are already shown, only the log is
                        // written.
                        if (messages.size() == 0) {
                            ToastUtils.showToastShort(getApplicationContext(), "获取数据异常，请重新登录");
                            //刷新云信token
                            Intent refreshIntent = new Intent(getApplicationContext(), RefreshYunxinTokenService.class);
                            startService(refreshIntent);
                            finish();
                            return;
                        }
                    }
                });
    }

    //注册监听，监听接收的消息
    private Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        // Receives new messages from every session; only those whose session id equals account are
        // kept.
        @Override
        public void onEvent(List<IMMessage> imMessages) {
            final int size = imMessages.size();
            Logger.i("size = " + size);
            if (size > 0) {
                List<IMMessage> unValidMessageList = new ArrayList<>();
                // If reading a session id throws, the scan stops, but messages already collected
                // are still removed below.
                try {
                    for (IMMessage imMessage : imMessages) {
                        Logger.i("对方id：" + imMessage.getFromAccount());
                        Logger.i("对方 s id：" + imMessage.getSessionId());
                        if (!imMessage.getSessionId().equals(account)) {
                            unValidMessageList.add(imMessage);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Removes the other sessions' messages from the list the SDK delivered, in place.
                imMessages.removeAll(unValidMessageList);

                final int msgSize = imMessages.size();
                Logger.i("size valid = " + msgSize);
                // Each kept message of a batch, oldest first, is parsed and inserted at the top, so
                // the newest ends up first.
                if (msgSize > 0) {
                    // Only the first kept message is logged.
                    Logger.i("消息来自    ：" + imMessages.get(0).getFromAccount());
                    Logger.i("消息的类型：" + imMessages.get(0).getMsgType());
                    Logger.i("收到的消息：" + imMessages.get(0).getContent());

                    for (IMMessage imMessage : imMessages) {
                        PushMessage gotMessage = toPushMessage(imMessage);
                        if (gotMessage != null) {
                            messages.add(0, gotMessage);
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * The PushMessage that an IM message's attachment JSON carries as its "data" field, with the
     * time of the IM message, not of the payload (load-more anchors on it); null, printed, for one
     * that fails to parse.
     */
    private static PushMessage toPushMessage(IMMessage msg) {
        try {
            String json = msg.getAttachment().toJson(false);
            PushMessage gotMessage = com.alibaba.fastjson.JSONObject.parseObject(new JSONObject(json).optString("data"), PushMessage.class);
            gotMessage.setTime(msg.getTime());
            return gotMessage;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Written before each load-more and only read for logging.
     */
    private int curPosition;

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen clears the chatting account, in both app.currentSessionId and the SDK,
        // set again in onResume.
        app.currentSessionId = null;
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the same account, with P2P, that onPause clears.
        app.currentSessionId = account;
        NIMClient.getService(MsgService.class).setChattingAccount(account, SessionTypeEnum.P2P);//设置当前聊天对象
    }
}
