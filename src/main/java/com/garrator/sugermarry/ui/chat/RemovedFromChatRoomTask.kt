package com.garrator.sugermarry.ui.chat

import android.widget.Toast
import com.garrator.sugermarry.R

/**
 * 当前用户被移出聊天室后的提示，必要时关闭页面
 */
internal class RemovedFromChatRoomTask(private val listener: ChatFragment.ChatRoomListener, private val roomId: String, private val reason: Int) : Runnable {
    override fun run() {
        if (roomId == listener.fragment.toChatUsername) {
            val activity = listener.fragment.activity ?: return
            // Reason 0 closes the page; any other reason only shows a short toast and keeps the
            // page open.
            if (reason == 0) {
                Toast.makeText(
                    activity,
                    R.string.quiting_the_chat_room, Toast.LENGTH_LONG
                ).show()
                // An activity already finishing is left alone.
                if (!activity.isFinishing) {
                    activity.finish()
                }
            } else { // if user's offline message queue is full, the user will be kicked
                Toast.makeText(
                    activity,
                    "User be kicked for offline", Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

}
