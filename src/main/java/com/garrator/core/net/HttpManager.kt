/*
 * Provides one shared Retrofit instance, and the OkHttp client behind it, for building API service
 * proxies. Both are created lazily on first use. Asking for the Retrofit also builds the client,
 * because initRetrofit reads it. The base URL, the optional TLS parameters and the optional
 * interceptor list are all read from Spirit, so they must be set before the first call to any
 * getter here.
 */
package com.garrator.core.net

import com.garrator.core.app.Spirit
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class HttpManager private constructor() {
    /**
     * The holder object creates the instance the first time it is accessed, relying on the JVM's
     * class-initialisation guarantee.
     */
    private object SingletonHolder {
        val ins = HttpManager()
    }
    companion object {
        fun getIns() = SingletonHolder.ins
    }

    private val mRetrofit by lazy {
        initRetrofit()
    }

    private val mOkHttpClient by lazy {
        initOkHttp()
    }

    fun getRetrofit(): Retrofit {
        return mRetrofit
    }

    fun <T> create(service: Class<T>): T {
        return getRetrofit().create(service)
    }

    fun getOkHttpClient(): OkHttpClient {
        return mOkHttpClient
    }

    /**
     * Reading mOkHttpClient here forces the client to be built first. Gson is registered before
     * scalars, and Retrofit tries converter factories in the order they were added.
     */
    private fun initRetrofit(): Retrofit {
        val builder = Retrofit.Builder()
                .baseUrl(Spirit.apiHost)
                .client(mOkHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
        return builder.build()
    }

    /**
     * Read and connect timeouts are both 20 seconds. Interceptors from Spirit run in list order,
     * and the logging interceptor is appended last; at level NONE it logs nothing.
     */
    private fun initOkHttp(): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .readTimeout(20000L, TimeUnit.MILLISECONDS)
            .connectTimeout(20000L, TimeUnit.MILLISECONDS)
        val httpsParams = Spirit.httpsParams
        if (httpsParams != null) {
            builder.sslSocketFactory(httpsParams.sSLSocketFactory, httpsParams.trustManager)
        }
        val interceptors = Spirit.getInterceptors()
        if (interceptors != null && interceptors.isNotEmpty()) {
            for (interceptor in interceptors) {
                builder.addInterceptor(interceptor)
            }
        }
        builder.hostnameVerifier(HttpsUtils.getHostnameVerifier())
        builder.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
        return builder.build()
    }
}
