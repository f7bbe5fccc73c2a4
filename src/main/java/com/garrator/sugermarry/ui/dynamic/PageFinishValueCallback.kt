/*
 * Empty callback that ignores the evaluateJavascript result when content is injected after page
 * load.
 */
package com.garrator.sugermarry.ui.dynamic

import android.webkit.ValueCallback

/**
 * 忽略 evaluateJavascript 的返回值
 */
object PageFinishValueCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {

    }
}
