package com.garrator.sugermarry.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/** Receives JPush's answers to alias requests and hands them to {@link TagAliasOperatorHelper}. */
public class PushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        // Only alias answers are passed on. The helper matches each one to its pending request by
        // sequence.
        TagAliasOperatorHelper.getInstance().onAliasAction(context, jPushMessage);
    }
}
