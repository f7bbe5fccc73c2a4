// Stand-in for the Easemob IM SDK (not usable here: native code and no server): the callback of a
// log-in and of a message's sending.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
