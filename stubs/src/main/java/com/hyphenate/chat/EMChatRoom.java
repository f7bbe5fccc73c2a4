// Stand-in for the Easemob IM SDK (not usable here: native code and no server): a chat room's id and
// name (the relay serves no chat rooms; see EMChatRoomManager).
package com.hyphenate.chat;

public class EMChatRoom {
    private final String id;
    private final String name;

    EMChatRoom(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
