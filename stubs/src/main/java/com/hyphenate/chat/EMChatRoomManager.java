// Stand-in for the Easemob IM SDK (not usable here: native code and no server): chat rooms. The
// relay of the backend stand-in carries one-to-one chats only, so no room is ever joined or known.
package com.hyphenate.chat;

public class EMChatRoomManager {
    EMChatRoomManager() {
    }

    /** The joined room with that id: never any here. */
    public EMChatRoom getChatRoom(String roomId) {
        return null;
    }
}
