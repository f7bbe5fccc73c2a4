/*
 * Base presenter that holds its view only weakly and collects Rx disposables. detachView drops the
 * view and disposes every subscription added so far. The init block runs after the property
 * initializers, so the composite exists before attachView stores the view.
 */
package com.garrator.core.mvp

import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.ListCompositeDisposable
import java.lang.ref.WeakReference

abstract class BasePresenter<V : IBaseView>(view: V) :
    IPresenter<V> {
    protected var mWeakReference: WeakReference<V>? = null
    private var mCompositeDisposable: ListCompositeDisposable
    override fun start() {}
    override fun resume() {}
    override fun pause() {}
    final override fun attachView(view: V) {
        mWeakReference = WeakReference(view)
    }

    override fun detachView() {
        if (mWeakReference != null) mWeakReference!!.clear()
        mWeakReference = null
        // The composite stays disposed after this, so a later addDisposable disposes the new item
        // at once.
        dispose()
    }

    // Without a view reference the presenter still counts as active
    override fun isActive(): Boolean {
        return mWeakReference == null || mWeakReference!!.get() != null
    }

    override fun getView(): V? {
        return if (mWeakReference != null) {
            mWeakReference!!.get()
        } else null
    }

    private fun dispose() {
        // This check means a repeated detachView prints the message only once.
        if (!mCompositeDisposable.isDisposed) {
            mCompositeDisposable.dispose()
            System.out.println(this.javaClass.getSimpleName() + "--dispose")
        }
    }

    fun addDisposable(d: Disposable?) {
        if (d != null) {
            mCompositeDisposable.add(d)
        }
    }

    init {
        mCompositeDisposable = ListCompositeDisposable()
        attachView(view)
    }
}
