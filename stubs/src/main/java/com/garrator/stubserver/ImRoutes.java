// IM relay of the backend stand-in: what the Easemob stand-in (com.hyphenate.chat) talks to in place of
// Easemob's servers (routes /stub/im/...). The accounts are the IM names and passwords the backend hands
// out; messages and their files are kept in memory for the life of the process.
package com.garrator.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes, each answering JSON ({"error": "..."} with status 400, 401 or 404 on failure):
 * <ul>
 * <li>POST login, body {"username", "password"}: {"token"}.</li>
 * <li>POST send?token=, body a message {"msgId", "to", "type" (TXT, IMAGE or VOICE), "text" or
 * "fileName" with "data" (base64) and "length", "attributes"}: {"msgId", "time", "url"}; the relay sets
 * the sender and the time, and keeps a file at "url" (relative to the server's root). Sending a msgId
 * again answers the message already kept.</li>
 * <li>GET messages?token=&amp;since=: {"messages": [...]}, the messages to or from the member with a
 * time after since, oldest first.</li>
 * <li>GET history?token=&amp;with=&amp;before=&amp;size=: {"messages": [...]}, the last size messages
 * between the member and with that are older than the message before (or the latest), oldest
 * first.</li>
 * <li>GET files/&lt;name&gt;: the bytes of a sent file.</li>
 * </ul>
 */
public final class ImRoutes {
    private static final String PREFIX = "/stub/im/";
    private static final Gson GSON = new Gson();
    private static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final List<Message> MESSAGES = new ArrayList<>();
    private static long lastTime;

    /** A message as the relay carries it. */
    private static final class Message {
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

    private static final class LogIn {
        String username;
        String password;
    }

    private static final class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private ImRoutes() {
    }

    public static void register(HttpServer server) {
        server.createContext(PREFIX, ImRoutes::handle);
    }

    public static void putAccount(String username, String password) {
        ACCOUNTS.put(username, password);
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String route = ex.getRequestURI().getPath().substring(PREFIX.length());
            String method = ex.getRequestMethod();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (method.equals("GET") && route.startsWith("files/")) {
                String name = route.substring("files/".length());
                body = FILES.get(name);
                if (body == null) {
                    throw new Failure(404, "no file " + name);
                }
                String guessed = URLConnection.guessContentTypeFromName(name);
                type = guessed == null ? "application/octet-stream" : guessed;
            } else if (method.equals("POST") && route.equals("login")) {
                body = json(logIn(read(ex)));
            } else {
                String user = SESSIONS.get(query.getOrDefault("token", ""));
                if (user == null) {
                    throw new Failure(401, "not logged in");
                }
                if (method.equals("POST") && route.equals("send")) {
                    body = json(send(user, read(ex)));
                } else if (method.equals("GET") && route.equals("messages")) {
                    // A client learns of new messages only by polling this route with a since
                    // time. The Easemob SDK instead has them pushed over its long-lived
                    // connection.
                    body = json(messages(user, query));
                } else if (method.equals("GET") && route.equals("history")) {
                    body = json(history(user, query));
                } else {
                    throw new Failure(404, "no route " + method + " " + PREFIX + route);
                }
            }
        } catch (Failure e) {
            status = e.status;
            body = json(Collections.singletonMap("error", e.getMessage()));
        } catch (JsonParseException | IllegalArgumentException e) {
            status = 400;
            body = json(Collections.singletonMap("error", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> logIn(String json) throws Failure {
        LogIn in = GSON.fromJson(json, LogIn.class);
        String password = in == null || in.username == null ? null : ACCOUNTS.get(in.username);
        if (password == null || !password.equals(in.password)) {
            throw new Failure(401, "wrong IM user name or password");
        }
        String token = UUID.randomUUID().toString();
        SESSIONS.put(token, in.username);
        return Collections.singletonMap("token", token);
    }

    private static Map<String, Object> send(String user, String json) throws Failure {
        Message m = GSON.fromJson(json, Message.class);
        if (m == null || empty(m.msgId) || empty(m.to) || m.type == null) {
            throw new Failure(400, "a message needs msgId, to and type");
        }
        boolean text = m.type.equals("TXT");
        if (!text && !m.type.equals("IMAGE") && !m.type.equals("VOICE")) {
            throw new Failure(400, "unknown message type " + m.type);
        }
        if (text ? m.text == null : empty(m.data)) {
            throw new Failure(400, text ? "a text message needs text" : "a file message needs data");
        }
        synchronized (MESSAGES) {
            Message kept = find(m.msgId);
            if (kept == null) {
                kept = m;
                kept.from = user;
                kept.time = Math.max(System.currentTimeMillis(), lastTime + 1);
                lastTime = kept.time;
                if (!text) {
                    String name = m.msgId + extension(m.fileName);
                    // The file comes base64-encoded inside the message body and is kept in memory.
                    // Easemob has the SDK upload an attachment to Easemob's file storage before it
                    // sends the message that points to it.
                    FILES.put(name, Base64.getDecoder().decode(m.data));
                    kept.url = PREFIX.substring(1) + "files/" + name;
                    kept.data = null;
                }
                MESSAGES.add(kept);
            }
            Map<String, Object> answer = new HashMap<>();
            answer.put("msgId", kept.msgId);
            answer.put("time", kept.time);
            answer.put("url", kept.url);
            return answer;
        }
    }

    private static Map<String, Object> messages(String user, Map<String, String> query) {
        long since = Long.parseLong(query.getOrDefault("since", "0"));
        List<Message> list = new ArrayList<>();
        synchronized (MESSAGES) {
            for (Message m : MESSAGES) {
                if ((user.equals(m.to) || user.equals(m.from)) && m.time > since) {
                    list.add(m);
                }
            }
        }
        return Collections.singletonMap("messages", list);
    }

    private static Map<String, Object> history(String user, Map<String, String> query) {
        String peer = query.getOrDefault("with", "");
        int size = Integer.parseInt(query.getOrDefault("size", "20"));
        List<Message> list = new ArrayList<>();
        synchronized (MESSAGES) {
            Message before = find(query.getOrDefault("before", ""));
            for (Message m : MESSAGES) {
                boolean between = (user.equals(m.from) && peer.equals(m.to)) || (peer.equals(m.from) && user.equals(m.to));
                if (between && (before == null || m.time < before.time)) {
                    list.add(m);
                }
            }
        }
        List<Message> page = new ArrayList<>(list.subList(Math.max(0, list.size() - size), list.size()));
        return Collections.singletonMap("messages", page);
    }

    private static Message find(String msgId) {
        for (Message m : MESSAGES) {
            if (m.msgId.equals(msgId)) {
                return m;
            }
        }
        return null;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** ".jpg" for "a.jpg"; nothing for a name without a plain extension. */
    private static String extension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot);
        return ext.matches("\\.[A-Za-z0-9]{1,8}") ? ext : "";
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static String read(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] json(Object value) {
        return GSON.toJson(value).getBytes(StandardCharsets.UTF_8);
    }
}
