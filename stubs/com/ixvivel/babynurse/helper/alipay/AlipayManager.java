// Stand-in for the app's Alipay wrapper. The Alipay SDK is not reachable, so a payment is never made: pay answers
// with status "4000" (payment failed) unless a test set another status with setNextResultStatus, which then
// applies to the next payment only. The answer is sent to the handler as message 10 with the result map.
package com.ixvivel.babynurse.helper.alipay;

import android.app.Activity;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class AlipayManager {

    private static final int MSG_PAY_RESULT = 10;
    private static final String STATUS_FAILED = "4000";

    private static String nextResultStatus;

    private static final AlipayManager INSTANCE = new AlipayManager();

    /** The activity is not needed, as nothing is shown. */
    public static AlipayManager getInstance(Activity activity) {
        return INSTANCE;
    }

    /** For tests only: the status the next payment answers with. */
    public static synchronized void setNextResultStatus(String status) {
        nextResultStatus = status;
    }

    public void pay(String payInfo, Handler handler) {
        String status;
        synchronized (AlipayManager.class) {
            status = nextResultStatus != null ? nextResultStatus : STATUS_FAILED;
            nextResultStatus = null;
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "");
        handler.obtainMessage(MSG_PAY_RESULT, result).sendToTarget();
    }
}
