// Stand-in for the app's Alipay result wrapper: reads the result map a payment answers with.
package com.ixvivel.babynurse.helper.alipay;

import java.util.Map;

public class PayResult {

    private final String resultStatus;
    private final String result;
    private final String memo;

    /** The map has the keys "resultStatus" ("9000" means paid), "result" and "memo". */
    public PayResult(Map<String, String> rawResult) {
        this.resultStatus = rawResult.get("resultStatus");
        this.result = rawResult.get("result");
        this.memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus=" + resultStatus + ", result=" + result + ", memo=" + memo;
    }
}
