/*
 * Empty callback that discards whatever evaluateJavascript returns after article content is
 * injected.
 */
package com.garrator.sugermarry.ui.dynamic

import android.webkit.ValueCallback

/**
 * 忽略 evaluateJavascript 的返回值
 */
object ArticleDataValueCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {

    }
}
