/*
 * Dismisses the callback's progress dialog after a failed join.
 */
package com.garrator.sugermarry.ui.chat

/**
 * 加入聊天室失败后关闭进度框
 */
internal class ChatRoomCreationFailedTask(private val callback: ChatRoomCreationCallback)  : Runnable {
    override fun run() {
        callback.pd.dismiss()
    }
}
