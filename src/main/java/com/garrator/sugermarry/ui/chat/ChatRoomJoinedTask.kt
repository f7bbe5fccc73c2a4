/*
 * Completes a successful chat room join on the UI thread. It closes the progress dialog, sets the
 * page title, and then runs conversation and message list setup.
 */
package com.garrator.sugermarry.ui.chat

import android.widget.TextView
import com.hyphenate.chat.EMChatRoom
import com.hyphenate.chat.EMClient
import com.hyphenate.util.EMLog
import com.garrator.sugermarry.R

internal class ChatRoomJoinedTask(private val callback: ChatRoomCreationCallback, private val value: EMChatRoom) : Runnable {
    override fun run() {
        // Nothing happens if the activity is finishing or if the joined room's id differs from the
        // current chat target.
        if (!callback.fragment.activity!!.isFinishing && callback.fragment.toChatUsername == value.id) {
            callback.pd.dismiss()
            // Reads the room from the local chat room manager. If it is missing, the title falls
            // back to the raw id.
            val room = EMClient.getInstance().chatroomManager().getChatRoom(
                callback.fragment.toChatUsername
            )
            if (room != null) {
                callback.fragment.view!!.findViewById<TextView>(R.id.tv_title).text = room.name
                EMLog.d(ChatFragment.TAG, "join room success : " + room.name)
            } else {
                callback.fragment.view!!.findViewById<TextView>(R.id.tv_title).text = callback.fragment.toChatUsername
            }
            // Both inits run only after a matching join, with conversation init first.
            callback.fragment.onConversationInit()
            callback.fragment.onMessageListInit()
        }
    }

}
