package com.garrator.sugermarry.ui.chat

import android.widget.Toast
import com.garrator.sugermarry.R

/**
 * 当前用户被移出群聊后，提示用户并关闭页面
 */
internal class UserRemovedTask(private val listener: ChatFragment.GroupListener, private val groupId: String) : Runnable {
    /**
     * Only the group open in this fragment reacts; other groups are ignored.
     */
    override fun run() {
        // if user removed from group, prompt user and finish this activity
        if (listener.fragment.toChatUsername == groupId) {
            val activity = listener.fragment.activity ?: return
            Toast.makeText(
                activity,
                R.string.you_are_group, Toast.LENGTH_LONG
            ).show()
            // An activity already finishing is left alone.
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
    }

}
