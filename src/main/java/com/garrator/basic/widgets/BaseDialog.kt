/*
 * Base dialog that inflates the subclass layout and calls initView when created, and offers
 * chainable size setters.
 */
package com.garrator.basic.widgets

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.garrator.basic.R

abstract class BaseDialog(val act: Activity, val style: Int = R.style.dialogTheme) :
    Dialog(act, style), View.OnClickListener {

    /**
     * 获取 Dialog 内容布局id
     */
    @get:LayoutRes
    abstract val contentViewResId: Int

    /**
     * 初始化界面控件
     */
    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ownerActivity = act
        setupView()
    }

    /**
     * Empty default, so subclasses override it only if they register this dialog as a click
     * listener.
     */
    override fun onClick(view: View?) {
    }

    private fun setupView() {
        setCanceledOnTouchOutside(true)
        // The layout must be set before initView so that subclasses can find their views.
        setContentView(contentViewResId)
        initView()

    }

    fun setDialogWidth(width: Int): BaseDialog {
        // Assumes the dialog has a window; width is in pixels or a LayoutParams constant such as
        // MATCH_PARENT.
        this.window!!.attributes = this.window!!.attributes.apply { this.width = width }
        return this
    }

    fun setDialogHeight(height: Int): BaseDialog {
        this.window!!.attributes = this.window!!.attributes.apply { this.height = height }
        return this
    }

    fun fullScreenWidth() {
        setDialogWidth(ViewGroup.LayoutParams.MATCH_PARENT)
    }

}
