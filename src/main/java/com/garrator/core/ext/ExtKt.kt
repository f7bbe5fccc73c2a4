/*
 * Small Android helpers on Context, Activity and Fragment: short toasts, Gson parsing by reified
 * type, screen size in pixels, dp/sp/px conversion, reading the app's version from the package
 * manager, and copying text to the clipboard. The functions marked with @JvmName do the same work
 * as the extensions but take the target as their first argument, so Java callers can use them as
 * static methods.
 */
package com.garrator.core.ext

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.TypedValue
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.garrator.core.models.DeviceInfo

inline fun Context.showToast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

inline fun Activity.showToast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

inline fun Fragment.showToast(msg: String?) = Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()

@JvmName("showToastIn")
fun showToast(fragment: Fragment, msg: String?) = fragment.showToast(msg)

@JvmName("showToastIn")
fun showToast(context: Context, msg: String?) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

/**
 * The reified T lets a caller write gson.fromJson<Foo>(json); T::class.java drops generic
 * arguments, so a type such as List<Foo> is parsed without its element type.
 */
inline fun <reified T> Gson.fromJson(data: String): T = this.fromJson(data, T::class.java)

fun Context.getScreenWidth() = resources.displayMetrics.widthPixels

fun Context.getScreenHeight() = resources.displayMetrics.heightPixels

/**
 * applyDimension multiplies by density and toInt truncates, so 10dp at density 2.75 gives 27.5,
 * which becomes 27.
 */
fun Context.dp2px(dp: Number) =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics)
        .toInt()

@JvmName("dp2pxIn")
fun dp2px(context: Context, dp: Number) = context.dp2px(dp)


/**
 * Adding 0.5 before truncating rounds non-negative results to the nearest pixel, so 10sp at
 * scaledDensity 2.75 gives 28.
 */
fun Context.sp2px(sp: Number) =
    (0.5f + sp.toFloat() * resources.displayMetrics.scaledDensity).toInt()


/**
 * For example, 100px at density 3 is 33.3 plus 0.5, which truncates to 33.
 */
fun Context.px2dp(px: Number) =
    (0.5f + px.toFloat() / resources.displayMetrics.density).toInt()


fun Context.px2sp(px: Number) =
    (0.5f + px.toFloat() / resources.displayMetrics.scaledDensity).toInt()


fun Context.getDeviceInfo(): DeviceInfo {
    val model = android.os.Build.MODEL
    val osVersion = Build.VERSION.RELEASE
    var versionCode = 0
    var versionName: String? = null
    // If the package is not found, versionCode stays 0 and versionName stays null.
    try {
        versionCode = this.packageManager.getPackageInfo(packageName, 0).versionCode
        versionName = this.packageManager.getPackageInfo(packageName, 0).versionName
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return DeviceInfo("", osVersion, versionCode, versionName, osVersion)
}

/**
 * Replaces the current primary clip with a plain-text clip and then shows a confirmation toast.
 */
fun putTextIntoClip(context: Context, txt: String) {
    val mClipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("复制成功", txt)
    mClipboard.primaryClip = clip
    context.showToast("复制成功")
}
