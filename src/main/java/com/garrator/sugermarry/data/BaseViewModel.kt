/*
 * Base ViewModel that collects RxJava subscriptions passed to addDisposable and disposes all of
 * them in onCleared, before the superclass cleanup runs.
 */
package com.garrator.sugermarry.data

import androidx.lifecycle.ViewModel

import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.ListCompositeDisposable

open class BaseViewModel : ViewModel() {
    private val mListCompositeDisposable = ListCompositeDisposable()
    fun addDisposable(disposable: Disposable) {
        mListCompositeDisposable.add(disposable)
    }

    override fun onCleared() {
        mListCompositeDisposable.clear()
        super.onCleared()
    }
}
