package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's PayTask (not served; billing is an outside service): payV2 answers unpaid,
 * resultStatus "6001" (the payer backed out), unless a test's own call to {@link #answerNextPaid()} made
 * it answer the next payment paid ("9000").
 */
public class PayTask {

    private static volatile boolean nextPaid;

    public PayTask(Activity activity) {
    }

    /**
     * Ignores both arguments, unlike Alipay's, which pays the given order.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("result", "");
        synchronized (PayTask.class) {
            if (nextPaid) {
                nextPaid = false;
                result.put("resultStatus", "9000");
                result.put("memo", "");
                return result;
            }
        }
        result.put("resultStatus", "6001");
        result.put("memo", "Alipay is not available here");
        return result;
    }

    /** For tests only: the next payV2 answers paid. */
    public static synchronized void answerNextPaid() {
        nextPaid = true;
    }
}
