/*
 * Holds app-wide settings in one process-wide ArrayMap, filled by chained with calls and read back
 * through getConfiguration. Reads work only after configure has stored CONFIG_READY, so setup must
 * end with configure before any lookup. Interceptors collect in a separate list that is stored
 * under INTERCEPTOR after every add, so later adds land in the same list object.
 */
package com.garrator.core.app

import android.annotation.SuppressLint

import androidx.collection.ArrayMap

import com.garrator.core.net.HttpsUtils

import okhttp3.Interceptor

/**
 * 配置器 单例模式，以ArrayMap进行数据存储
 */

class Configurator private constructor(

) {
    private val SPIRIT_CONFIGS = ArrayMap<Any, Any>()
    private val INTERCEPTORS: ArrayList<Interceptor> = ArrayList()

    val spiritConfigs: ArrayMap<Any, Any>
        get() = SPIRIT_CONFIGS

    companion object {
        val ins: Configurator
            get() = SingletonHolder.INS
    }

    /**
     * 声明单例模式
     */
    private object SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        val INS = Configurator()
    }

    /**
     * 配置完成
     */
    fun configure() {
        SPIRIT_CONFIGS.put(ConfigKeys.CONFIG_READY, true)
    }

    /**
     * 设置服务器地址
     */
    fun withApiHost(host: String): Configurator {
        SPIRIT_CONFIGS.put(ConfigKeys.API_HOST, host)
        return this
    }

    fun withInterceptor(interceptor: Interceptor): Configurator {
        INTERCEPTORS.add(interceptor)
        SPIRIT_CONFIGS.put(ConfigKeys.INTERCEPTOR, INTERCEPTORS)
        return this
    }

    fun withInterceptors(interceptors: ArrayList<Interceptor>): Configurator {
        INTERCEPTORS.addAll(interceptors)
        SPIRIT_CONFIGS.put(ConfigKeys.INTERCEPTOR, INTERCEPTORS)
        return this
    }

    /**
     * 配置Https访问
     */
    fun withHttpsParams(params: HttpsUtils.SSLParams): Configurator {
        SPIRIT_CONFIGS.put(ConfigKeys.CONFIG_HTTPS, params)
        return this
    }

    /**
     * 验证未配置项
     */
    private fun checkConfiguration() {
        // Before configure runs, the map has no CONFIG_READY entry, so this cast throws before the
        // check below is reached.
        val isReady: Boolean =
            SPIRIT_CONFIGS[ConfigKeys.CONFIG_READY] as Boolean
        if (!isReady) {
            throw RuntimeException("Configuration is not ready,call configure")
        }
    }

    /**
     * 根据key值获取value
     */
    @Suppress("UNCHECKED_CAST")
    internal fun <T> getConfiguration(key: Any): T {
        checkConfiguration()
        // The cast to T is unchecked, so a wrong type only fails where the caller uses the value.
        return (SPIRIT_CONFIGS[key]) as T
    }
}
