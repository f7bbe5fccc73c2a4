package com.garrator.pay.alipay;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.garrator.pay.internal.IYTMPayInfo;
import com.garrator.pay.internal.IYTMPayListener;
import com.garrator.pay.internal.IYTMPayStrategy;

import java.util.Map;

/**
 * Pays with Alipay: PayTask.payV2 runs on a thread of its own (it blocks while the payer decides), and
 * its resultStatus comes back on the main thread: "9000" paid, "6001" the payer backed out, anything
 * else failed (the status as the code, the memo as the message). Whether the order is really paid is
 * the server's to say; the callers ask it afterwards.
 */
public class YTMAlipay implements IYTMPayStrategy {

    public static final String STATUS_SUCCESS = "9000";
    public static final String STATUS_CANCEL = "6001";

    /**
     * Results are posted here so the listener runs on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Override
    public void pay(IYTMPayInfo payInfo, final IYTMPayListener listener) {
        // A wrong info type, or a missing activity or order, fails at once with code -1 before any
        // thread starts.
        if (!(payInfo instanceof YTMAlipayInfo)) {
            listener.onFailed(-1, "not an Alipay payment");
            return;
        }
        final YTMAlipayInfo info = (YTMAlipayInfo) payInfo;
        if (info.getActivity() == null || TextUtils.isEmpty(info.getPayInfo())) {
            listener.onFailed(-1, "no activity or order to pay");
            return;
        }
        new Thread(() -> {
            // payV2 blocks until the payer finishes, so it stays off the main thread. true shows
            // the SDK's loading indicator.
            final Map<String, String> result = new PayTask(info.getActivity()).payV2(info.getPayInfo(), true);
            MAIN.post(() -> answer(result, listener));
        }, "alipay").start();
    }

    private static void answer(Map<String, String> result, IYTMPayListener listener) {
        // A null result is a failure with code -1 and an empty message.
        String status = result == null ? null : result.get("resultStatus");
        String memo = result == null ? null : result.get("memo");
        if (STATUS_SUCCESS.equals(status)) {
            listener.onSuccess();
        } else if (STATUS_CANCEL.equals(status)) {
            listener.onCancel();
        } else {
            int code;
            try {
                // A null or non-numeric status becomes -1. For example, "4000" becomes 4000.
                code = Integer.parseInt(status);
            } catch (NumberFormatException e) {
                code = -1;
            }
            listener.onFailed(code, memo == null ? "" : memo);
        }
    }
}
