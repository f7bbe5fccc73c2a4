/*
 * Debug screen with a back button and one action. That action wipes the stored app info through
 * UserViewModel.clearAppInfo and then tells the user to restart the app.
 */
package com.garrator.sugermarry.ui.personalcentre.settings

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.UserViewModel

class DebugFragment : CommonFragment() {
    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener {
            pop()
        }
        // This fragment's onClick handles taps on the clean-app-info text.
        requireView().findViewById<TextView>(R.id.tv_clean_app_info).setOnClickListener(this)
    }

    override fun initializedData() {
    }

    override fun getRootViewLayoutId() = R.layout.fragment_debug

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_clean_app_info -> {
                // The toast asks for a restart after clearing.
                UserViewModel.clearAppInfo()
                showToast("清除成功，请重新启动应用")
            }
        }
    }

    override fun parseArguments(arguments: Bundle?) {
    }

    override fun isStatusBarDarkFont() = true

    companion object {
        fun newInstance(): DebugFragment = DebugFragment()
    }
}
