/*
 * Receives the result of a chat room join and moves UI work to the main thread. Success runs
 * ChatRoomJoinedTask. Failure logs the code, posts ChatRoomCreationFailedTask to dismiss pd, and
 * finishes the activity.
 */
package com.garrator.sugermarry.ui.chat

import android.app.ProgressDialog
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMChatRoom
import com.hyphenate.util.EMLog

/**
 * 加入聊天室的回调，在 UI 线程中处理结果
 */
class ChatRoomCreationCallback(val fragment: ChatFragment, val pd: ProgressDialog) : EMValueCallBack<EMChatRoom> {

    override fun onSuccess(value: EMChatRoom) {
        fragment.activity!!.runOnUiThread(ChatRoomJoinedTask(this, value))
    }

    override fun onError(error: Int, errorMsg: String) {
        EMLog.d(ChatFragment.TAG, "join room failure : $error")
        fragment.activity!!.runOnUiThread(ChatRoomCreationFailedTask(this))
        fragment.activity!!.finish()
    }
}
