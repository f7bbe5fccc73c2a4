/*
 * Base for screens built on SupportActivity. onCreate runs a fixed chain of hooks that subclasses
 * fill in: onCreateProcess, setting the layout, then toolbar, view and data setup. onCreateProcess
 * runs before the content view exists, so it cannot reach views. onDestroy closes the loading
 * dialog and disposes every RxJava subscription handed to addDisposable.
 */
package com.garrator.core.basic

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.annotation.ColorRes

import com.maning.mndialoglibrary.MProgressDialog

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import me.yokeyword.fragmentation.SupportActivity

/**
 * 基础的Activity
 */

abstract class BaseActivity : SupportActivity(), View.OnClickListener {
    private var mLoadingDialog: MProgressDialog? = null

    private val mCompositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setup(savedInstanceState)
    }

    private fun setup(savedInstanceState: Bundle?) {
        onCreateProcess(savedInstanceState)
        setupContentView(this.getLayoutResId())
        this.initializedToolbar()
        this.initializedView(savedInstanceState)
        this.initializedData()
    }

    protected open fun setupContentView(layoutResId: Int) {
        // A zero or negative id skips setContentView, so a subclass can set its content another
        // way by overriding this method.
        if (layoutResId > 0) {
            setContentView(layoutResId)
        }
    }

    protected fun getResColor(@ColorRes color: Int): Int {
        return resources.getColor(color)
    }

    protected fun startActivity(cls:Class<*>){
        startActivity(cls,null)
    }

    protected fun startActivity(cls:Class<*>,bundle: Bundle?){
        val intent = Intent().apply {
            setClass(this@BaseActivity, cls)
            if (bundle!=null){
                putExtras(bundle)
            }
        }
        startActivity(intent)
    }

    override fun onDestroy() {
        releasesObjects()
        super.onDestroy()
    }

    protected open fun releasesObjects() {
        closeLoadingDialog()
        dispose()
    }

    fun showLoadingDialog(msg: String? = null){
        // The dialog is built on first use and reused afterwards.
        if (mLoadingDialog==null){
            mLoadingDialog = MProgressDialog.Builder(this)
                .build()
        }
        // A null or empty message shows the dialog with its default text.
        if (TextUtils.isEmpty(msg)){
            mLoadingDialog?.show()
        }else{
            mLoadingDialog?.show(msg)
        }
    }

    fun closeLoadingDialog(){
        mLoadingDialog?.dismiss()
    }

    //rxjava 释放监听集合
    private fun dispose() {
        if (!mCompositeDisposable.isDisposed) {
            // Once disposed, a CompositeDisposable disposes anything added later right away, so
            // subscriptions added after onDestroy do not live on.
            mCompositeDisposable.dispose()
        }
    }

    fun addDisposable(d: Disposable?) {
        d?.let {
            mCompositeDisposable.add(it)
        }
    }

    protected open fun onCreateProcess(extras: Bundle?) {

    }

    abstract fun getLayoutResId(): Int

    abstract fun initializedData()

    open fun initializedToolbar() {

    }

    abstract fun initializedView(savedInstanceState: Bundle?)

    abstract override fun onClick(view: View?)

}
