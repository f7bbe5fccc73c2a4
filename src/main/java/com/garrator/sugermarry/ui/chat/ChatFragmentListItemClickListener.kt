/*
 * Forwards taps from the chat message list to the owning ChatFragment. Avatar clicks, avatar long
 * clicks, bubble long clicks and ordinary bubble clicks go to the fragment's optional
 * chatFragmentHelper, so nothing happens when the helper is null. Resend taps open a confirmation
 * dialog instead. Messages still in progress get the fragment's shared status callback attached.
 * Every handler first logs its name under the fragment's tag.
 */
package com.garrator.sugermarry.ui.chat

import android.content.Intent

import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.widget.EaseAlertDialog
import com.hyphenate.easeui.widget.EaseChatMessageList
import com.hyphenate.util.EMLog
import com.garrator.sugermarry.R
import com.garrator.sugermarry.ui.login.PreventCheatingGuideActivity

internal class ChatFragmentListItemClickListener(
    val fragment: ChatFragment
) : EaseChatMessageList.MessageListItemClickListener {
    override fun onLeftUserAvatarClick(username: String?) {
        EMLog.i(ChatFragment.TAG, "onLeftUserAvatarClick")
        fragment.chatFragmentHelper?.onLeftAvatarClick(username)
    }

    override fun onUserAvatarClick(username: String) {
        EMLog.i(ChatFragment.TAG, "onUserAvatarClick")
        fragment.chatFragmentHelper?.onAvatarClick(username)
    }

    override fun onResendClick(message: EMMessage): Boolean {
        EMLog.i(ChatFragment.TAG, "onResendClick")
        // The dialog's outcome is handled by ResendDialogUser, built from this listener and the
        // message being resent.
        val resendDialog = EaseAlertDialog(
                fragment.context, R.string.resend, R.string.confirm_resend, null,
                ResendDialogUser(this, message), true
        )
        resendDialog.show()
        return true
    }

    override fun onUserAvatarLongClick(username: String) {
        EMLog.i(ChatFragment.TAG, "onUserAvatarLongClick")
        fragment.chatFragmentHelper?.onAvatarLongClick(username)
    }

    override fun onBubbleLongClick(message: EMMessage) {
        EMLog.i(ChatFragment.TAG, "onBubbleLongClick")
        // Stored on the fragment before the helper is called, so the helper already finds this
        // message there.
        fragment.contextMenuMessage = message
        fragment.chatFragmentHelper?.onMessageBubbleLongClick(message)
    }

    override fun onBubbleClick(message: EMMessage): Boolean {
        EMLog.i(ChatFragment.TAG, "onBubbleClick")
        // Messages flagged with message_hint_type open PreventCheatingGuideActivity and return
        // false without consulting the helper; this needs an attached fragment, since activity!!
        // throws otherwise.
        if (message.getBooleanAttribute("message_hint_type", false)) {
            val intent = Intent()
            intent.setClass(fragment.activity!!, PreventCheatingGuideActivity::class.java)
            fragment.startActivity(intent)
            return false
        }
        // Without a helper an ordinary bubble click reports false.
        return if (fragment.chatFragmentHelper != null) {
            fragment.chatFragmentHelper!!.onMessageBubbleClick(message)
        } else false
    }

    override fun onMessageInProgress(message: EMMessage) {
        EMLog.i(ChatFragment.TAG, "onMessageInProgress")
        // Every in-progress message reports its status through the same fragment-owned callback.
        message.setMessageStatusCallback(fragment.messageStatusCallback)
    }
}
