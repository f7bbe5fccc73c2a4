// Stand-in for the Easemob IM SDK (not usable here: native code and no server): a callback that
// hands over a value.
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
