/*
 * Runs when a chat room is destroyed and acts only if that room is the one this fragment is
 * showing.
 */
package com.garrator.sugermarry.ui.chat

import android.widget.Toast
import com.garrator.sugermarry.R

/**
 * 当前聊天室被销毁后，提示用户并关闭页面
 */
internal class ChatRoomDestroyedTask(private val listener: ChatFragment.ChatRoomListener, private val roomId: String) : Runnable {
    override fun run() {
        // Events for any other room id are ignored.
        if (roomId == listener.fragment.toChatUsername) {
            // A fragment with no activity returns here, with no toast and no finish.
            val activity = listener.fragment.activity ?: return
            Toast.makeText(
                activity,
                R.string.the_current_chat_room_destroyed,
                Toast.LENGTH_LONG
            ).show()
            // An activity already finishing is left alone.
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
    }

}
