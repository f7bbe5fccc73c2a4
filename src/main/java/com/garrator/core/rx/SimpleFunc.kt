/*
 * Unwraps an ApiResponse inside a flatMap. A successful response emits its data, and any other
 * response fails the stream with an AppException carrying its code and message.
 */
package com.garrator.core.rx

import com.garrator.core.models.ApiResponse
import com.garrator.core.net.AppException
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class SimpleFunc<T> : Function<ApiResponse<T>, ObservableSource<T>> {
    override fun apply(t: ApiResponse<T>): ObservableSource<T> {
        if (t.isSuccessful) {
            return Observable.just(t.data)
        }
        return Observable.error(AppException(t.code, t.message))
    }
}
