/*
 * Router action that opens a web page fragment for the request's URL, but only when the context is
 * MainActivity.
 */
package com.garrator.sugermarry.router

import android.content.Context

import com.garrator.basic.router.RAction
import com.garrator.basic.ui.SimpleWebViewFragment
import com.garrator.sugermarry.ui.main.MainActivity

import java.util.HashMap

/**
 * @Description:浏览器
 */
class BrowserAction : RAction() {
    override fun startAction(context: Context, requestData: HashMap<String, Any>): Any? {
        val mainActivity : MainActivity? = context as? MainActivity
        if (mainActivity != null) {
            // A missing "url" entry turns into the string "null".
            mainActivity.start(SimpleWebViewFragment.newInstance(requestData["url"].toString()))
        }
        // Returns "success" even when nothing was opened.
        return "success"
    }
}
