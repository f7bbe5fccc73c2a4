package com.garrator.sugermarry.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

/**
 * Sets and deletes the member's push alias (the member id) with JPush: set after a sign-in, deleted at
 * sign-out. JPush answers through {@link PushMessageReceiver}; an answer that says JPush timed out or
 * was busy makes the helper try the same request again a minute later.
 */
public final class TagAliasOperatorHelper {

    private static final String TAG = "TagAliasOperatorHelper";

    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;

    /** JPush's error codes for a timeout and for a busy server: worth another try. */
    private static final int ERROR_TIMEOUT = 6002;
    private static final int ERROR_BUSY = 6014;
    /**
     * One minute between a timed-out or busy answer and the retry.
     */
    private static final long RETRY_DELAY_MS = 60 * 1000;

    private static final TagAliasOperatorHelper INSTANCE = new TagAliasOperatorHelper();

    /** The requests waiting for JPush's answer, by sequence. */
    private final SparseArray<TagAliasBean> pending = new SparseArray<>();
    /**
     * Retries are posted to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TagAliasOperatorHelper() {
    }

    public static TagAliasOperatorHelper getInstance() {
        return INSTANCE;
    }

    /** One alias request: the action ({@link #ACTION_SET} or {@link #ACTION_DELETE}) and the alias. */
    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;

        @Override
        public String toString() {
            return "TagAliasBean{action=" + action + ", alias=" + alias + ", isAliasAction=" + isAliasAction + "}";
        }
    }

    public void handleAction(Context context, int sequence, TagAliasBean bean) {
        // A null bean or a non-alias request is logged and dropped, and no answer is tracked for
        // it.
        if (bean == null || !bean.isAliasAction) {
            Log.w(TAG, "not an alias request: " + bean);
            return;
        }
        // JPush is given the application context, not the caller's.
        Context app = context.getApplicationContext();
        switch (bean.action) {
            case ACTION_SET:
                // Stored before the call so that the answer, which comes back by sequence, finds
                // it.
                pending.put(sequence, bean);
                JPushInterface.setAlias(app, sequence, bean.alias);
                break;
            case ACTION_DELETE:
                pending.put(sequence, bean);
                JPushInterface.deleteAlias(app, sequence);
                break;
            // Nothing is put in pending here, so no answer is waited for.
            default:
                Log.w(TAG, "unsupported alias action: " + bean.action);
        }
    }

    /** JPush's answer to an alias request (from {@link PushMessageReceiver}). */
    public void onAliasAction(final Context context, JPushMessage message) {
        final int sequence = message.getSequence();
        // An answer whose sequence is not pending is ignored, for example one for a request that
        // already finished.
        final TagAliasBean bean = pending.get(sequence);
        if (bean == null) {
            return;
        }
        int code = message.getErrorCode();
        if (code == 0) {
            // Removed on success, so a late duplicate answer finds nothing and is ignored.
            pending.remove(sequence);
            Log.i(TAG, "alias done: " + bean);
        } else if (code == ERROR_TIMEOUT || code == ERROR_BUSY) {
            Log.w(TAG, "alias failed with " + code + ", trying again: " + bean);
            handler.postDelayed(() -> {
                // Retries only if this same bean is still pending under the sequence. A newer
                // request under that sequence, or a removal, cancels the retry. The entry stays
                // pending while it waits.
                if (pending.get(sequence) == bean) {
                    handleAction(context, sequence, bean);
                }
            }, RETRY_DELAY_MS);
        } else {
            // Other errors are final: the request is forgotten and not retried.
            pending.remove(sequence);
            Log.e(TAG, "alias failed with " + code + ": " + bean);
        }
    }
}
