// Stand-in for the Easemob IM SDK (not usable here: native code and no server): the client's side of
// the IM relay of the backend stand-in (com.garrator.stubserver.ImRoutes, routes /stub/im/...),
// reached at Backend.url() with okhttp, and the session of the logged-in member.
package com.hyphenate.chat;

import android.util.Base64;

import com.garrator.stubserver.Backend;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

final class Relay {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** A message as the relay carries it. */
    static final class Wire {
        String msgId;
        String from;
        String to;
        String type;
        String text;
        String fileName;
        String data;
        String url;
        int length;
        long time;
        Map<String, Object> attributes;
    }

    private static final class Page {
        List<Wire> messages;
    }

    private static final class Sent {
        long time;
        String url;
    }

    private static final class Session {
        String token;
    }

    private static final class Failure {
        String error;
    }

    private final OkHttpClient http = new OkHttpClient();
    private final Gson gson = new Gson();
    private String user;
    private String token;
    private long since;

    synchronized String user() {
        return user;
    }

    private synchronized String token() throws HyphenateException {
        if (token == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        return token;
    }

    void login(String username, String password) throws HyphenateException {
        Map<String, String> body = new HashMap<>();
        body.put("username", username);
        body.put("password", password);
        Session session = parse(call(post(route("login"), gson.toJson(body))), Session.class);
        synchronized (this) {
            user = username;
            token = session.token;
            since = 0;
        }
    }

    synchronized void logout() {
        user = null;
        token = null;
        since = 0;
    }

    /** Sends the message; on success it takes the relay's time and, for a file, its address there. */
    void send(EMMessage message) throws HyphenateException {
        Wire wire = new Wire();
        wire.msgId = message.getMsgId();
        wire.to = message.getTo();
        wire.type = message.getType().name();
        wire.attributes = message.attributes();
        EMMessageBody body = message.getBody();
        if (body instanceof EMTextMessageBody) {
            wire.text = ((EMTextMessageBody) body).getMessage();
        } else {
            File file = new File(((EMFileMessageBody) body).getLocalUrl());
            wire.fileName = file.getName();
            wire.data = Base64.encodeToString(read(file), Base64.NO_WRAP);
            if (body instanceof EMVoiceMessageBody) {
                wire.length = ((EMVoiceMessageBody) body).getLength();
            }
        }
        HttpUrl url = route("send").newBuilder().addQueryParameter("token", token()).build();
        Sent sent = parse(call(post(url, gson.toJson(wire))), Sent.class);
        message.setMsgTime(sent.time);
        if (sent.url != null && body instanceof EMFileMessageBody) {
            ((EMFileMessageBody) body).setRemoteUrl(Backend.url() + sent.url);
        }
    }

    /**
     * The messages to or from the logged-in member that reached the relay since the last call
     * (all of them at the first call of a session), or null if the session ended meanwhile.
     */
    List<EMMessage> fetchNew() throws HyphenateException {
        String me;
        String session;
        long from;
        synchronized (this) {
            me = user;
            session = token();
            from = since;
        }
        HttpUrl url = route("messages").newBuilder()
                .addQueryParameter("token", session)
                .addQueryParameter("since", String.valueOf(from))
                .build();
        Page page = parse(call(new Request.Builder().url(url).build()), Page.class);
        List<EMMessage> messages = new ArrayList<>();
        long latest = from;
        for (Wire wire : page.messages) {
            messages.add(toMessage(wire, me));
            latest = Math.max(latest, wire.time);
        }
        synchronized (this) {
            if (!session.equals(token)) {
                return null;
            }
            since = Math.max(since, latest);
        }
        return messages;
    }

    /** Up to size messages of the chat with peer older than the message beforeMsgId (or the latest). */
    List<EMMessage> history(String peer, String beforeMsgId, int size) throws HyphenateException {
        String me = user();
        HttpUrl url = route("history").newBuilder()
                .addQueryParameter("token", token())
                .addQueryParameter("with", peer)
                .addQueryParameter("before", beforeMsgId == null ? "" : beforeMsgId)
                .addQueryParameter("size", String.valueOf(size))
                .build();
        Page page = parse(call(new Request.Builder().url(url).build()), Page.class);
        List<EMMessage> messages = new ArrayList<>();
        for (Wire wire : page.messages) {
            messages.add(toMessage(wire, me));
        }
        return messages;
    }

    private static EMMessage toMessage(Wire wire, String me) {
        EMMessage.Type type = EMMessage.Type.valueOf(wire.type);
        String remote = wire.url == null ? null : Backend.url() + wire.url;
        EMMessageBody body;
        if (type == EMMessage.Type.TXT) {
            body = new EMTextMessageBody(wire.text);
        } else if (type == EMMessage.Type.IMAGE) {
            body = new EMImageMessageBody(null, remote);
        } else {
            body = new EMVoiceMessageBody(null, remote, wire.length);
        }
        EMMessage.Direct direct = wire.from.equals(me) ? EMMessage.Direct.SEND : EMMessage.Direct.RECEIVE;
        EMMessage message = new EMMessage(wire.msgId, type, direct, wire.from, wire.to, body, wire.time,
                EMMessage.Status.SUCCESS);
        if (wire.attributes != null) {
            message.putAttributes(wire.attributes);
        }
        return message;
    }

    private static HttpUrl route(String name) {
        return HttpUrl.get(Backend.url()).newBuilder().addPathSegments("stub/im/" + name).build();
    }

    private static Request post(HttpUrl url, String json) {
        return new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
    }

    private String call(Request request) throws HyphenateException {
        try (Response response = http.newCall(request).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            if (response.code() == 200) {
                return text;
            }
            String error = text;
            try {
                Failure failure = gson.fromJson(text, Failure.class);
                if (failure != null && failure.error != null) {
                    error = failure.error;
                }
            } catch (JsonParseException ignored) {
                // not the relay's error shape: the text itself is the error
            }
            int code = response.code() == 401 ? EMError.USER_AUTHENTICATION_FAILED : EMError.GENERAL_ERROR;
            throw new HyphenateException(code, error);
        } catch (IOException e) {
            throw new HyphenateException(EMError.SERVER_NOT_REACHABLE, String.valueOf(e));
        }
    }

    private <T> T parse(String json, Class<T> type) throws HyphenateException {
        try {
            T value = gson.fromJson(json, type);
            if (value == null) {
                throw new HyphenateException(EMError.GENERAL_ERROR, "empty answer from the relay");
            }
            return value;
        } catch (JsonParseException e) {
            throw new HyphenateException(EMError.GENERAL_ERROR, String.valueOf(e));
        }
    }

    private static byte[] read(File file) throws HyphenateException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new HyphenateException(EMError.GENERAL_ERROR, "cannot read " + file + ": " + e);
        }
    }
}
