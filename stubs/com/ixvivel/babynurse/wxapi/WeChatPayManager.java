// Stand-in for the app's WeChat Pay wrapper. WeChat is not reachable, so a payment is never made: wxPay accepts a
// non-empty order and then broadcasts "intent_action_wechat_pay_result" with "flag" -1 (failed), unless a test
// set another flag with setNextResult (0 means paid), which then applies to the next payment only.
package com.ixvivel.babynurse.wxapi;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

public class WeChatPayManager {

    private static final int FLAG_FAILED = -1;

    private static Integer nextResult;

    private final Context context;

    private WeChatPayManager(Context context) {
        this.context = context;
    }

    public static WeChatPayManager getInstance(Context context) {
        return new WeChatPayManager(context.getApplicationContext());
    }

    /** For tests only: the flag the next payment answers with. */
    public static synchronized void setNextResult(int flag) {
        nextResult = flag;
    }

    /** Returns false, sending nothing, when there is no order; otherwise the result is broadcast locally. */
    public boolean wxPay(String orderJson) {
        if (TextUtils.isEmpty(orderJson)) {
            return false;
        }
        int flag;
        synchronized (WeChatPayManager.class) {
            flag = nextResult != null ? nextResult : FLAG_FAILED;
            nextResult = null;
        }
        Intent result = new Intent("intent_action_wechat_pay_result");
        result.putExtra("flag", flag);
        LocalBroadcastManager.getInstance(context).sendBroadcast(result);
        return true;
    }
}
