package com.garrator.sugermarry.ui.chat

import android.widget.Toast
import com.garrator.sugermarry.R

/**
 * 当前群聊被销毁后，提示用户并关闭页面
 */
internal class GroupDestroyedTask(private val listener: ChatFragment.GroupListener, private val groupId: String) : Runnable {
    /**
     * Only the group open in this fragment reacts; other groups are ignored.
     */
    override fun run() {
        // prompt group is dismissed and finish this activity
        if (listener.fragment.toChatUsername == groupId) {
            val activity = listener.fragment.activity ?: return
            Toast.makeText(
                activity,
                R.string.the_current_group_destroyed, Toast.LENGTH_LONG
            ).show()
            // An activity already finishing is left alone.
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
    }

}
