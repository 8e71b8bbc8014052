/*
 * Stand-in for Alipay's PayTask, a payment service that can't be had here. payV2 answers unpaid
 * (resultStatus 6001, the user cancelled) unless a test's own call to setNextResult has set the
 * next answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> nextResult;

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer of the next payV2 call. */
    public static synchronized void setNextResult(String resultStatus, String memo) {
        nextResult = new HashMap<>();
        nextResult.put("resultStatus", resultStatus);
        nextResult.put("memo", memo);
    }

    /**
     * Ignores orderInfo; Alipay's SDK pays the order it describes.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = nextResult;
        nextResult = null;
        if (result == null) {
            result = new HashMap<>();
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
        }
        result.put("result", "");
        return result;
    }
}
