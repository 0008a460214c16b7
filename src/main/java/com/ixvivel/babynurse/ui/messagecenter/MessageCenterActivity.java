/*
 * Lists the message-center conversations kept in the NIM SDK's recent contacts, limited to ids
 * starting with the comment, praise, notice and ask push prefixes. initParams creates the lists
 * and adapter and registers recentContactObserver; initData binds the list and runs one query.
 * Both the query result and every observer event pass through filterContacts, then refreshContent
 * chooses the empty state or the list. onResume and onPause set the SDK's chatting account to
 * "all" or to none, and onDestroy unregisters the observer.
 */
package com.ixvivel.babynurse.ui.messagecenter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.ixvivel.babynurse.BaseActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.chat.adapter.MessageCenterAdapter;
import com.ixvivel.libs.utils.Logger;
import com.ixvivel.libs.utils.ToastUtils;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

/*消息中心*/
public class MessageCenterActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private MessageCenterAdapter adapter;
    /**
     * contacts backs the adapter; topContacts collects existing entries to replace on an update,
     * and invalidContacts collects incoming entries to discard.
     */
    private List<RecentContact> contacts, topContacts, invalidContacts;

    Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> messages) {
            filterContacts(messages);
            refreshContent();
        }
    };

    private void queryRecentContacts() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {

            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                if (exception != null) {
                    Logger.i("throwable msg = " + exception.getMessage());
                }
                Logger.i("arg0=" + code);
                // Code 200 filters and shows the result, and code 1000 shows the empty state with
                // a prompt to log in again. Any other code is only logged.
                if (code == 200) {
                    Logger.i("history data size=" + recents.size());

                    filterContacts(recents);
                    refreshContent();

                } else if (code == 1000) {
                    showStateEmpty();
                    ToastUtils.showToastLong(MessageCenterActivity.this.getApplicationContext(), "获取数据失败，请重新登录");
                }
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_listview_jkyrefreshlistview_default;
    }

    @Override
    protected void initParams() {
        topContacts = new ArrayList<>();
        invalidContacts = new ArrayList<>();
        contacts = new ArrayList<>();
        adapter = new MessageCenterAdapter(this, contacts);
        // The ask item is flagged as new when no asked ids are stored for the current user.
        adapter.setAskNew(TextUtils.isEmpty(preferences.getStringData("asked_ids_uid_" + app.userProfile.getUid(), null)));

        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, true);
    }

    @Override
    protected void initViews() {
        titleView.addLeftImg();
        titleView.setTitle("消息中心");
    }

    @Override
    protected void initData() {
        JKYRefreshListView listView = find(R.id.view_listview_pull2refresh);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        queryRecentContacts();
    }

    /**
     * <p>处理最近联系人列表数据，将id为空或不属于消息中心的联系人过滤掉，不属于消息中心的同时从最近联系人中删除
     * <p>去掉contacts中已存在的同id联系人，再把list中的联系人加到contacts开头，必要时按时间倒序排列
     *
     * @param list 获取到的最近联系人列表
     * @return 去掉无效联系人的最近联系人列表
     */
    private List<RecentContact> filterContacts(List<RecentContact> list) {
        // Both scratch lists are cleared on each call, so they hold only this batch's results.
        topContacts.clear();
        invalidContacts.clear();
        for (RecentContact contact : list) {
            String id = contact.getContactId();

            // 过滤非消息中心的数据
            if (TextUtils.isEmpty(id)) {
                //聊天消息id为空删除该聊天
                invalidContacts.add(contact);
            } else if (id.startsWith("ext_pushdata_comment") || id.startsWith("ext_pushdata_praise") || id.startsWith("ext_pushdata_notice") || id.startsWith("ext_pushdata_ask")) {
                // For an accepted id, records the entry already in contacts with that id so it can
                // be replaced by the incoming one.
                for (RecentContact con : contacts) {
                    if (id.equals(con.getContactId())) {//记下已在列表中的同id联系人
                        topContacts.add(con);
                        break;
                    }
                }
            } else {
                invalidContacts.add(contact);
                // Contacts with a non-empty id outside the accepted prefixes are also deleted from
                // the SDK's recent contacts.
                NIMClient.getService(MsgService.class).deleteRecentContact(contact);
            }
        }

        // Example: with contacts [A t5, B t3] and incoming [B t9, X foreign], X is removed and old
        // B dropped, giving contacts [B t9, A t5].
        list.removeAll(invalidContacts);
        contacts.removeAll(topContacts);
        contacts.addAll(0, list);

        // Sorts only when an existing entry was replaced. The bubble sort orders contacts by
        // getTime, newest first; otherwise the new items are simply prepended.
        if (topContacts.size() > 0) {
            for (int i = 0; i < contacts.size() - 1; i++)// 冒泡排序，按时间倒序排列
            {
                for (int j = 0; j < contacts.size() - 1 - i; j++)
                {
                    if (contacts.get(j).getTime() < contacts.get(j + 1).getTime()) {
                        RecentContact tempRecentContact = contacts.get(j);
                        contacts.set(j, contacts.get(j + 1));
                        contacts.set(j + 1, tempRecentContact);
                    }
                }
            }
        }
        return list;
    }

    private void refreshContent() {
        // Re-reads the asked flag on each refresh, so a change to the stored value shows without
        // reopening the screen.
        if (contacts.size() == 0) {
            showStateEmpty();
        } else {
            showStateContentView();
            adapter.setAskNew(TextUtils.isEmpty(preferences.getStringData("asked_ids_uid_" + app.userProfile.getUid(), null)));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Shifts the tapped position down by one before indexing contacts, so position 1 opens
        // contacts[0].
        position -= 1;
        // Matches whole ids only; an id that only starts with one of these prefixes matches no
        // case and the tap does nothing.
        switch (contacts.get(position).getContactId()) {
            case "ext_pushdata_comment":
            case "ext_pushdata_praise":
                Intent intent = new Intent(this, MessageDetailActivity.class);
                intent.putExtra("account", contacts.get(position).getContactId());
                startActivity(intent);
                break;
            case "ext_pushdata_notice":
                Intent noticeIntent = new Intent(this, MessageDetailActivity.class);
                noticeIntent.putExtra("account", "ext_pushdata_notice");
                startActivity(noticeIntent);
                break;
            case "ext_pushdata_ask":
                // The ask item clears its unread count, broadcasts a switch to main tab 1, and
                // closes this screen.
                NIMClient.getService(MsgService.class).clearUnreadCount("ext_pushdata_ask", SessionTypeEnum.P2P);
                Intent newIntent = new Intent("intent_action_main_tab_changed");
                newIntent.putExtra("tab_pos", 1);
                LocalBroadcastManager.getInstance(this).sendBroadcast(newIntent);
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        app.currentSessionId = null;
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);// 设置当前聊天状态为无
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks the message list as the current session while this screen is in the foreground;
        // onPause clears it.
        app.currentSessionId = "msglist";
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);// 设置当前聊天对象为全部
    }

}
