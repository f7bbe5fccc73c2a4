// Stand-in for the Easemob IM SDK (not usable here: native code and no server): told when the client
// reaches the relay of the backend stand-in and when it loses it.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
