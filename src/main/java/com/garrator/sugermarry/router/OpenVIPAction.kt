/*
 * Router action that pushes the VIP membership page onto the fragment stack when the context is a
 * SupportActivity.
 */
package com.garrator.sugermarry.router

import android.content.Context

import com.garrator.basic.router.RAction
import com.garrator.sugermarry.ui.personalcentre.OpenVipMemberFragment

import java.util.HashMap

import me.yokeyword.fragmentation.SupportActivity

/**
 * @Description: 开通VIP页面
 */
class OpenVIPAction : RAction() {
    override fun startAction(context: Context, requestData: HashMap<String, Any>): Any? {
        val activity = context as? SupportActivity
        if (activity != null) {
            activity.start(OpenVipMemberFragment.newInstance())
        }
        // Returns "success" whether or not the page was started.
        return "success"
    }
}
