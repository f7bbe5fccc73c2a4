// Stand-in for the Easemob IM SDK (not usable here: native code and no server): the messages the
// logged-in member exchanged with one other member, oldest first, and how many received ones are
// unread. Every conversation of this stand-in is a one-to-one chat.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType { Chat, GroupChat, ChatRoom }

    private final String id;
    private final List<EMMessage> messages = new ArrayList<>();
    private int unreadMsgCount;

    EMConversation(String id) {
        this.id = id;
    }

    /** The other member's IM user name. */
    public String conversationId() {
        return id;
    }

    /** A copy, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public synchronized void markAllMessagesAsRead() {
        // Only the count is reset here, while the SDK also marks each message as read.
        unreadMsgCount = 0;
    }

    /**
     * Puts the message in its place by time, unless a message with its id is already here.
     * Returns whether it was added.
     */
    synchronized boolean insert(EMMessage message, boolean unread) {
        int at = messages.size();
        for (int i = 0; i < messages.size(); i++) {
            EMMessage m = messages.get(i);
            if (m.getMsgId().equals(message.getMsgId())) {
                return false;
            }
            if (at == messages.size() && m.getMsgTime() > message.getMsgTime()) {
                at = i;
            }
        }
        messages.add(at, message);
        if (unread) {
            unreadMsgCount++;
        }
        return true;
    }
}
