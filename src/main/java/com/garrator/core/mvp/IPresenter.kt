/*
 * Lifecycle and view-binding contract for presenters, where the view may be absent.
 */
package com.garrator.core.mvp

interface IPresenter<V : IBaseView> {
    fun start()
    fun resume()
    fun pause()
    fun attachView(view: V)
    fun detachView()
    fun isActive(): Boolean
    fun getView(): V?
}
