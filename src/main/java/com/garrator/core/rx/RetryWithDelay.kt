/*
 * Supplies a retryWhen handler that resubscribes after a fixed delay, up to a set number of times.
 * Each upstream error increments retryCount. While the count is at most maxRetries, a timer fires
 * and triggers resubscription; after that, the error is re-emitted and ends the stream.
 */
package com.garrator.core.rx

import android.util.Log
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

class RetryWithDelay(private val maxRetries: Int,
                     private val retryDelaySecond: Long)
    : Function<Observable<Throwable>, ObservableSource<*>> {
    private var retryCount: Int = 0
    override fun apply(t: Observable<Throwable>): ObservableSource<*> {
        return t.flatMap(object : Function<Throwable, ObservableSource<*>> {
            override fun apply(it: Throwable): ObservableSource<*> {
               // With maxRetries 2, the first and second errors each wait and then retry; the
               // third error passes through.
               return if (++retryCount <= maxRetries) {
                    Log.d(this@RetryWithDelay.javaClass.simpleName,
                            "Observable get error, it will try after $retryDelaySecond second, retry count $retryCount")
                    Observable.timer(retryDelaySecond, TimeUnit.SECONDS)
                } else Observable.error<Long>(it)
            }
        })
    }
}
