/*
 * Shows a long toast naming the participant who joined. The toast is skipped when the fragment has
 * no activity.
 */
package com.garrator.sugermarry.ui.chat

import android.widget.Toast

/**
 * 有人加入聊天室时的提示
 */
internal class MemberJoinedTask(private val listener: ChatFragment.ChatRoomListener, private val participant: String) : Runnable {
    override fun run() {
        Toast.makeText(listener.fragment.activity ?: return, "member join:$participant", Toast.LENGTH_LONG)
            .show()
    }
}
