// Stand-in for the Easemob IM SDK (not usable here: native code and no server): the logged-in
// member's conversations, the sending of messages through the relay of the backend stand-in, the
// history kept there, and the listeners told of received messages.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /** The conversation with that member, or null if there is none. */
    public synchronized EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    /** The relay carries one-to-one chats only: other types have no conversation. */
    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists && type == EMConversation.EMConversationType.Chat) {
            conversation = new EMConversation(id);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /** A new list each call. */
    public synchronized List<EMConversation> getConversationsByType(EMConversation.EMConversationType type) {
        List<EMConversation> list = new ArrayList<>();
        if (type == EMConversation.EMConversationType.Chat) {
            list.addAll(conversations.values());
        }
        return list;
    }

    /** Removes the conversation with its messages here; the relay keeps its history. */
    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        // deleteMessages is ignored: the conversation and its messages always go, whereas the SDK
        // keeps the messages when it is false.
        return conversations.remove(id) != null;
    }

    public void addMessageListener(EMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * Puts the message in its conversation (once, also when sent again) and sends it in the
     * background; then its status is SUCCESS or FAIL and its status callback is told.
     */
    public void sendMessage(final EMMessage message) {
        getConversation(message.getTo(), EMConversation.EMConversationType.Chat, true).insert(message, false);
        message.setStatus(EMMessage.Status.INPROGRESS);
        client.execute(new Runnable() {
            @Override
            public void run() {
                HyphenateException failure = null;
                try {
                    client.relay().send(message);
                    message.setStatus(EMMessage.Status.SUCCESS);
                } catch (HyphenateException e) {
                    failure = e;
                    message.setStatus(EMMessage.Status.FAIL);
                }
                EMCallBack callback = message.getMessageStatusCallback();
                if (callback == null) {
                    return;
                }
                if (failure == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(failure.getErrorCode(), failure.getMessage());
                }
            }
        });
    }

    /**
     * Fetches from the relay up to pageSize messages of the chat older than the message
     * startMsgId (the latest ones if it is empty) and puts them in the conversation.
     */
    public void fetchHistoryMessages(String conversationId, EMConversation.EMConversationType type, int pageSize,
                                     String startMsgId) throws HyphenateException {
        List<EMMessage> page = client.relay().history(conversationId, startMsgId, pageSize);
        EMConversation conversation = getConversation(conversationId, type, true);
        if (conversation != null) {
            for (EMMessage message : page) {
                conversation.insert(message, false);
            }
        }
    }

    /** Files fetched messages in their conversations; returns the received ones that are new (unread). */
    synchronized List<EMMessage> file(List<EMMessage> messages) {
        List<EMMessage> received = new ArrayList<>();
        for (EMMessage message : messages) {
            boolean incoming = message.direct() == EMMessage.Direct.RECEIVE;
            String peer = incoming ? message.getFrom() : message.getTo();
            EMConversation conversation = getConversation(peer, EMConversation.EMConversationType.Chat, true);
            if (conversation.insert(message, incoming) && incoming) {
                received.add(message);
            }
        }
        return received;
    }

    void tellReceived(List<EMMessage> received) {
        for (EMMessageListener listener : messageListeners) {
            listener.onMessageReceived(received);
        }
    }

    synchronized void clear() {
        conversations.clear();
    }
}
