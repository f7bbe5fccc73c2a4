package com.garrator.pay.internal;

/** The outcome of a payment, called on the main thread; msg is never null. */
public interface IYTMPayListener {
    void onSuccess();

    /**
     * code is the channel's own code; for example, Alipay's "4000" arrives as 4000.
     */
    void onFailed(int code, String msg);

    void onCancel();
}
