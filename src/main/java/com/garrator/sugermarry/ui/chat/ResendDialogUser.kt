/*
 * Links the alert dialog result to ChatFragment.sendMessage for the message captured at
 * construction.
 */
package com.garrator.sugermarry.ui.chat

import android.os.Bundle
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.widget.EaseAlertDialog

/**
 * 重发对话框的结果回调，确认后重新发送当前消息
 */
internal class ResendDialogUser(private val listener: ChatFragmentListItemClickListener, private val message: EMMessage) : EaseAlertDialog.AlertDialogUser {
    override fun onResult(confirmed: Boolean, bundle: Bundle?) {
        if (!confirmed) {
            return
        }
        // Resets the status to CREATE before passing the same message object back to sendMessage.
        message.status = EMMessage.Status.CREATE
        listener.fragment.sendMessage(message)
    }
}
