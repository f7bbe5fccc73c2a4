/*
 * Process-wide holder of one OkHttpClient and one Retrofit, both built lazily on first use.
 * Building Retrofit reads the client, so the first Retrofit access builds both, and service
 * interfaces come from create.
 */
package com.garrator.sugermarry.data.net

import com.garrator.core.app.Spirit

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class HttpManager private constructor(){

    private val mRetrofit: Retrofit by lazy {
        initRetrofit()
    }

    private val mOkHttpClient: OkHttpClient by lazy {
        initOkHttp()
    }

    companion object {
        val ins: HttpManager
            get() = SingletonHolder.INS
    }

    /**
     * The holder object creates INS on the first access of ins, which gives one lazily created
     * instance.
     */
    private object SingletonHolder {
        val INS = HttpManager()
    }

    fun getOkHttpClient() = mOkHttpClient

    fun getRetrofit() = mRetrofit

    fun <T> create(service: Class<T>) = mRetrofit.create(service)

    private fun initRetrofit(): Retrofit {
        // Converters are tried in the order added, so String return types go to Scalars and other
        // types go to Gson, and the async adapter enqueues calls on OkHttp's dispatcher.
        return Retrofit.Builder()
                .baseUrl(Spirit.getApiHost())
                .client(mOkHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .addConverterFactory(ScalarsConverterFactory.create()) //增加返回值为String 的支持
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    /**
     * 构建OkHttpClient
     */
    private fun initOkHttp(): OkHttpClient {
        // Read and connect timeouts are both 20 seconds.
        val builder = OkHttpClient.Builder()
                .readTimeout(20000L, TimeUnit.MILLISECONDS)
                .connectTimeout(20000L, TimeUnit.MILLISECONDS)

        Spirit.httpsParams?.let {
            builder.sslSocketFactory(it.sSLSocketFactory, it.trustManager)
        }

        // Interceptors supplied by Spirit run in list order, ahead of the logging one.
        val interceptors = Spirit.interceptors
        if (interceptors != null && interceptors.isNotEmpty())
            interceptors.forEach {
                builder.addInterceptor(it)
            }
        // Level NONE means this interceptor logs nothing.
        builder.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))

        return builder.build()
    }


}
