// Stand-in for the Easemob IM SDK (not usable here: native code and no server): a chat message
// (text, image or voice) with its attributes, sender, receiver, time, direction and sending status.
// The status has a getter beside its setter, because the app writes `message.status = ...`.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {
    public enum Type { TXT, IMAGE, VOICE }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    private final String msgId;
    private final Type type;
    private final Direct direct;
    private final String from;
    private final String to;
    private final EMMessageBody body;
    private final Map<String, Object> attributes = new HashMap<>();
    private volatile long msgTime;
    private volatile Status status;
    private volatile EMCallBack messageStatusCallback;

    EMMessage(String msgId, Type type, Direct direct, String from, String to, EMMessageBody body,
              long msgTime, Status status) {
        this.msgId = msgId;
        this.type = type;
        this.direct = direct;
        this.from = from;
        this.to = to;
        this.body = body;
        this.msgTime = msgTime;
        this.status = status;
    }

    private static EMMessage createSendMessage(Type type, String to, EMMessageBody body) {
        return new EMMessage(UUID.randomUUID().toString(), type, Direct.SEND,
                EMClient.getInstance().currentUser(), to, body, System.currentTimeMillis(), Status.CREATE);
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return createSendMessage(Type.TXT, to, new EMTextMessageBody(content));
    }

    public static EMMessage createImageSendMessage(String filePath, String to) {
        return createSendMessage(Type.IMAGE, to, new EMImageMessageBody(filePath, null));
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String to) {
        return createSendMessage(Type.VOICE, to, new EMVoiceMessageBody(filePath, null, timeLength));
    }

    public String getMsgId() {
        return msgId;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public EMMessageBody getBody() {
        return body;
    }

    /** The sender's clock when created here; the relay's clock once sent or received. */
    public long getMsgTime() {
        return msgTime;
    }

    void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /** Told when the sending of this message ends; the one set last when it ends is told. */
    public void setMessageStatusCallback(EMCallBack callback) {
        this.messageStatusCallback = callback;
    }

    EMCallBack getMessageStatusCallback() {
        return messageStatusCallback;
    }

    public synchronized void setAttribute(String name, boolean value) {
        attributes.put(name, value);
    }

    public synchronized void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public synchronized boolean getBooleanAttribute(String name, boolean defaultValue) {
        Object value = attributes.get(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    synchronized Map<String, Object> attributes() {
        return new HashMap<>(attributes);
    }

    synchronized void putAttributes(Map<String, Object> values) {
        attributes.putAll(values);
    }
}
