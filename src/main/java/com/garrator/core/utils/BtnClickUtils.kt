/*
 * Treats a click as a fast double click when it comes 1 to 499 ms after the last accepted click.
 */
package com.garrator.core.utils

/**
 * 防暴击
 */
object BtnClickUtils {
    private var mLastClickTime: Long = 0

    fun isFastDoubleClick(): Boolean {
        val time = System.currentTimeMillis()
        val timeD = time - mLastClickTime
        if (timeD in 1..499) {
            return true
        }
        mLastClickTime = time
        return false
    }
}
