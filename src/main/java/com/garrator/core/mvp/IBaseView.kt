/*
 * Contract for views that show toasts and a loading dialog with an optional message.
 */
package com.garrator.core.mvp

interface IBaseView {
    fun showToast(msg: String)
    fun showLoadingDialog(msg: String? = null)
    fun closeLoadingDialog()
}
