// Stand-in for the Easemob IM SDK (not usable here: native code and no server): told of the messages
// that other members sent to the logged-in member. Called on the client's polling thread.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);
}
