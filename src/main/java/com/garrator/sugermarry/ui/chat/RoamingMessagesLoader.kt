/*
 * Fetches one page of server history for the current conversation, then posts local message
 * loading to the UI thread.
 */
package com.garrator.sugermarry.ui.chat

import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.utils.EaseCommonUtils
import com.hyphenate.exceptions.HyphenateException

/**
 * um: used to load roaming message from server.
 */
internal class RoamingMessagesLoader(val fragment: ChatFragment) : Runnable{
    override fun run() {
        try {
            // A null conversation throws here. That error is not the caught HyphenateException,
            // but the finally block still runs.
            val conversation = fragment.conversation!!
            val msgs = conversation.allMessages
            // The fetch anchors on the id of the first message in the loaded list. With no
            // messages, it passes an empty string.
            EMClient.getInstance().chatManager().fetchHistoryMessages(
                fragment.toChatUsername, EaseCommonUtils.getConversationType(fragment.chatType),
                fragment.pagesize, if (msgs != null && msgs.size > 0) msgs[0].msgId else ""
            )
        } catch (e: HyphenateException) {
            e.printStackTrace()
        } finally {
            // Because this is in finally, local loading follows success or any throw. It is
            // skipped if the fragment has no activity.
            fragment.activity?.runOnUiThread(LoadMoreLocalMessageRunnable(this))
        }
    }
}
