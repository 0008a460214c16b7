// Stand-in for the app's payment result wrapper, the same as helper.alipay.PayResult under the
// name the mall uses.
package com.ixvivel.babynurse.helper.pay;

import java.util.Map;

public class PayResult extends com.ixvivel.babynurse.helper.alipay.PayResult {

    public PayResult(Map<String, String> rawResult) {
        super(rawResult);
    }
}
