package com.vector.update_app;

import java.util.Map;

/**
 * Stand-in for update_app's HTTP interface, which the app implements (utils.OkGoUpdateHttpUtil) and
 * {@link UpdateAppManager} uses to fetch the update JSON. Downloads are not part of the stand-in.
 */
public interface HttpManager {

    void asyncGet(String url, Map<String, String> params, Callback callBack);

    void asyncPost(String url, Map<String, String> params, Callback callBack);

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }
}
