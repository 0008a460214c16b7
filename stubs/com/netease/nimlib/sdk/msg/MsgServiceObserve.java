// Stand-in for the NetEase IM SDK: P2P events of the logged-in account.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgServiceObserve {
    /** Incoming P2P messages; each observer gets its own list. */
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);

    /** Recent contacts whose last message or unread count changed. */
    void observeRecentContact(Observer<List<RecentContact>> observer, boolean register);
}
