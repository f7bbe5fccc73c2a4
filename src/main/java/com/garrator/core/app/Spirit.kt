/*
 * Gives static access to the Configurator singleton. init stores the application context and
 * returns the configurator so setup can continue as a chain. The typed properties read through
 * getConfiguration, so they throw until configure has been called. The JvmName annotations keep
 * the property getters from clashing on the JVM with the explicit get functions of the same name.
 */
package com.garrator.core.app

import android.content.Context

import com.garrator.core.net.HttpsUtils

import okhttp3.Interceptor

/**
 *  所有配置的实体类
 */

object Spirit {

    fun init(context: Context): Configurator {
        // Written straight into the map, so this works before configure and skips the readiness
        // check.
        Configurator.ins.spiritConfigs[ConfigKeys.APPLICATION_CONTEXT]=context.applicationContext
        return Configurator.ins
    }

    fun getConfigurator(): Configurator {
        return Configurator.ins
    }

    fun <T> getConfiguration(key: Any): T {
        return getConfigurator().getConfiguration(key)
    }

    val applicationContext: Context
        @JvmName("applicationContextProp") get() = getConfiguration(ConfigKeys.APPLICATION_CONTEXT) as Context

    fun getApplicationContext(): Context = applicationContext

    val apiHost: String @JvmName("apiHostProp") get() = getConfiguration(ConfigKeys.API_HOST) as String

    fun getApiHost(): String = apiHost

    /**
     * The safe cast gives null when HTTPS parameters were never set.
     */
    val httpsParams: HttpsUtils.SSLParams?  get() = getConfiguration<Any?>(ConfigKeys.CONFIG_HTTPS) as? HttpsUtils.SSLParams

    val interceptors: ArrayList<Interceptor>? @JvmName("interceptorsProp") get() = getConfiguration<Any?>(ConfigKeys.INTERCEPTOR) as? ArrayList<Interceptor>

    fun getInterceptors(): ArrayList<Interceptor>? = interceptors
}
