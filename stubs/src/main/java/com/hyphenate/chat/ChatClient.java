// Stand-in for the Easemob customer-service (kefu) SDK's ChatClient (not served here): the app only
// logs it out, and nothing logs it in, so it is never logged in.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class ChatClient {
    private static final ChatClient INSTANCE = new ChatClient();

    private ChatClient() {
    }

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    /**
     * Always false here.
     */
    public boolean isLoggedInBefore() {
        return false;
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
