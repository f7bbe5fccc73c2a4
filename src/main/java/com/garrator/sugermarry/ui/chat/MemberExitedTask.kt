/*
 * Shows a long toast naming the participant who left. The toast is skipped when the fragment has
 * no activity.
 */
package com.garrator.sugermarry.ui.chat

import android.widget.Toast

/**
 * 有人退出聊天室时的提示
 */
internal class MemberExitedTask(private val listener: ChatFragment.ChatRoomListener, private val participant: String) : Runnable {
    override fun run() {
        Toast.makeText(listener.fragment.activity ?: return, "member exit:$participant", Toast.LENGTH_LONG)
            .show()
    }
}
