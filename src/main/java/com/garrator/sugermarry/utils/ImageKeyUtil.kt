package com.garrator.sugermarry.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Upload keys (the file names on the file host, Configs.QINIU_OUTER_CHAIN + key). Every read gives a
 * new key, so several uploads in a row never overwrite each other. The prefix tells what a file is:
 * dt a post's picture, tx an avatar or life photo, fk a picture of a feedback, report or refund, xc
 * an album photo.
 */
object ImageKeyUtil {

    val dtKey: String
        get() = newKey("dt")

    /**
     * Without this, the Java getter of txKey would also be getTxKey() and clash with the function
     * below.
     */
    @get:JvmName("txKeyProperty")
    val txKey: String
        get() = newKey("tx")

    fun getTxKey(): String = newKey("tx")

    fun getFkKey(): String = newKey("fk")

    fun getXcKey(): String = newKey("xc")

    /** For example "dt_20240501123000_3f2a9c1e.jpg". */
    private fun newKey(prefix: String): String {
        // Locale.US keeps the digits ASCII in every locale. The time only goes to the second, so
        // uniqueness rests on the 8 random hex characters.
        val time = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date())
        val random = UUID.randomUUID().toString().replace("-", "").substring(0, 8)
        return prefix + "_" + time + "_" + random + ".jpg"
    }
}
