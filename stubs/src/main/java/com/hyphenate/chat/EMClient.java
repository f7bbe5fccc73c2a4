// Stand-in for the Easemob IM SDK (not usable here: native code and no server): the IM client. It
// logs in at the relay of the backend stand-in, then polls it in the background while logged in, so
// that messages other members send reach this member's conversations and message listeners.
// One member at a time per process; logging out drops the conversations kept here.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private static final long POLL_INTERVAL_MS = 500;

    private final Relay relay = new Relay();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMChatRoomManager chatRoomManager = new EMChatRoomManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "im-send");
        thread.setDaemon(true);
        return thread;
    });
    private Thread poller;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** Nothing to set up: the relay's address comes from the backend stand-in. */
    public void init(Context context, EMOptions options) {
    }

    /** Logs in in the background; the callback is told the outcome there. */
    public void login(final String username, final String password, final EMCallBack callback) {
        executor.execute(() -> {
            if (isLoggedInBefore()) {
                callback.onError(EMError.USER_ALREADY_LOGIN, "already logged in as " + relay.user());
                return;
            }
            try {
                relay.login(username, password);
            } catch (HyphenateException e) {
                callback.onError(e.getErrorCode(), e.getMessage());
                return;
            }
            Thread thread = new Thread(this::poll, "im-poll");
            thread.setDaemon(true);
            synchronized (this) {
                poller = thread;
            }
            thread.start();
            callback.onSuccess();
            for (EMConnectionListener listener : connectionListeners) {
                listener.onConnected();
            }
        });
    }

    /**
     * unbindToken is ignored here, while the SDK uses it to unbind the push token.
     */
    public void logout(boolean unbindToken) {
        Thread thread;
        synchronized (this) {
            thread = poller;
            poller = null;
            relay.logout();
            chatManager.clear();
        }
        if (thread != null) {
            thread.interrupt();
        }
    }

    /** Whether a member is logged in. */
    public boolean isLoggedInBefore() {
        // Only a login made in this process counts here, while the SDK also reports a login kept
        // from an earlier run.
        return relay.user() != null;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatRoomManager;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    String currentUser() {
        return relay.user();
    }

    Relay relay() {
        return relay;
    }

    void execute(Runnable task) {
        executor.execute(task);
    }

    /** Fetches new messages every POLL_INTERVAL_MS until logged out; a lost relay is reported once. */
    private void poll() {
        boolean connected = true;
        while (true) {
            List<EMMessage> received = null;
            try {
                List<EMMessage> fetched = relay.fetchNew();
                synchronized (this) {
                    if (poller != Thread.currentThread()) {
                        return;
                    }
                    if (fetched != null) {
                        received = chatManager.file(fetched);
                    }
                }
                if (!connected) {
                    connected = true;
                    for (EMConnectionListener listener : connectionListeners) {
                        listener.onConnected();
                    }
                }
            } catch (HyphenateException e) {
                if (connected) {
                    connected = false;
                    for (EMConnectionListener listener : connectionListeners) {
                        listener.onDisconnected(e.getErrorCode());
                    }
                }
            }
            if (received != null && !received.isEmpty()) {
                chatManager.tellReceived(received);
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
