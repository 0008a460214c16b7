// Stand-in for the app's payment helper, the same Alipay wrapper as helper.alipay.AlipayManager
// under the name the mall uses: a payment is never made and answers unpaid ("4000") unless a
// test set another status with setNextResultStatus.
package com.ixvivel.babynurse.helper.pay;

import android.app.Activity;

import com.ixvivel.babynurse.helper.alipay.AlipayManager;

public class PayHelper extends AlipayManager {

    private static final PayHelper INSTANCE = new PayHelper();

    /** The activity is not needed, as nothing is shown. */
    public static PayHelper getInstance(Activity activity) {
        return INSTANCE;
    }
}
