/*
 * OkHttp interceptor that copies each request and adds these headers: form content type, an
 * ASCII-escaped user agent, platform and channel tags, device identifiers and, for a logged-in
 * user, an Authorization token. The user agent is built once and cached, and everything else is
 * read again on each request.
 */
package com.garrator.sugermarry.data.net

import android.os.Build
import android.text.TextUtils
import android.webkit.WebSettings

import com.garrator.core.app.Spirit
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.utils.PackageUtil
import com.garrator.sugermarry.utils.Utils

import github.nisrulz.easydeviceinfo.base.EasyDeviceMod
import github.nisrulz.easydeviceinfo.base.EasyNetworkMod
import github.nisrulz.easydeviceinfo.base.EasySimMod

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * header参数 拦截器
 */
class HeaderInterceptor: Interceptor {

    /**
     * Cached user agent, which stays empty until the first getUserAgent call fills it.
     */
    private var mUserAgent : String = ""

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val builder = original.newBuilder()
        builder.addHeader("Content-Type", "application/x-www-form-urlencoded")
        // Removing the header first leaves a single User-Agent, because addHeader would append a
        // second value.
        builder.removeHeader("User-Agent")
        builder.addHeader("User-Agent", getUserAgent())
        builder.addHeader("os", "android")
        builder.addHeader("version", "common")
        // The channel "developer_default" sends formal=develop, and any other channel sends
        // formal=formal.
        if (TextUtils.equals("developer_default", PackageUtil.getChannelName(Utils.getApp()))) {
            builder.addHeader("formal", "develop")
        } else {
            builder.addHeader("formal", "formal")
        }
        builder.addHeader("channel", PackageUtil.getChannelName(Utils.getApp()))
        builder.addHeader("IMEI", EasyDeviceMod(Utils.getApp()).imei)
        builder.addHeader("IMSI", EasySimMod(Utils.getApp()).imsi)
        builder.addHeader("MAC", EasyNetworkMod(Utils.getApp()).wifiMAC)

        // The token header is added only for a logged-in user, so other requests go out without
        // Authorization.
        if (UserViewModel.isLogin()) {
            val token = UserViewModel.getToken()!!.token!!
            builder.addHeader("Authorization", token)
        }
        val request = builder.build()
        return chain.proceed(request)
    }

    private fun getUserAgent(): String {
        if (!TextUtils.isEmpty(mUserAgent)) {
            return mUserAgent
        } else {
            // API 17 and later use the WebView default agent and fall back to the http.agent
            // property if that call throws, while older versions use the property directly.
            val defaultUserAgent: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    WebSettings.getDefaultUserAgent(Spirit.getApplicationContext())
                } catch (e: Exception) {
                    System.getProperty("http.agent")
                }
            } else {
                System.getProperty("http.agent")
            }
            val length = defaultUserAgent!!.length
            val sb = StringBuffer()
            for (i in 0 until length) {
                val c = defaultUserAgent[i]
                if (c <= '\u001f' || c >= '\u007f') { // 控制字符及非ASCII字符转义
                    sb.append(String.format("\\u%04x", c.toInt()))
                } else {
                    sb.append(c)
                }
            }
            mUserAgent = sb.toString()
            return mUserAgent
        }
    }
}
