/*
 * Base for fragments built on SupportFragment, following the same pattern as BaseActivity. The
 * root view is inflated from getRootViewLayoutId. Once the activity is created, the hooks run in
 * order: parseArguments, initializedView, initializedData. The attaching context is kept as the
 * host activity. The immersion bar hook runs each time the fragment becomes visible. The loading
 * dialog is dismissed with the view, while RxJava subscriptions are disposed only in onDestroy.
 */
package com.garrator.core.basic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentActivity

import com.maning.mndialoglibrary.MProgressDialog

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragment

abstract class BaseFragment : SupportFragment(), View.OnClickListener {
    private var mHostContext: Context? = null

    private var mLoadingDialog: MProgressDialog? = null
    //rxjava事件
    private val mCompositeDisposable:CompositeDisposable by lazy {  CompositeDisposable()}

    protected var mInflater: LayoutInflater? = null
    protected var mRootView: View? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for getHostActivity, whose cast fails if the host is not a FragmentActivity.
        this.mHostContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        this.mInflater = inflater
        mRootView = if (getRootViewLayoutId() > 0){
            inflater.inflate(getRootViewLayoutId(), container, false)
        }else{
            super.onCreateView(inflater, container, savedInstanceState)
        }
        // When no layout id is given and super returns null, an empty View satisfies the non-null
        // return type, but mRootView stays null, so findViewById then returns null.
        return mRootView ?:View(this.context)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        parseArguments(this.arguments)
        initializedView(savedInstanceState)
        initializedData()
    }

    fun getHostActivity(): FragmentActivity {
        return this.mHostContext as FragmentActivity
    }

    val hostActivity: FragmentActivity
        @JvmName("hostActivityProp") get() = getHostActivity()

    protected fun getResColor(@ColorRes color: Int): Int {
        return resources.getColor(color)
    }

    protected fun startActivity(cls:Class<*>){
        startActivity(cls,null)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs on every return to visibility, not only the first time, so the bar is reapplied
        // after switching back to this fragment.
        if (isImmersionBarEnabled()) initImmersionBar()
    }

    protected fun startActivity(cls:Class<*>,bundle: Bundle?){
        val intent = Intent().apply {
            setClass(activity, cls)
            if (bundle!=null){
                putExtras(bundle)
            }
        }
        startActivity(intent)
    }

    protected fun start(toFragment: ISupportFragment, bundle: Bundle?, launchMode: Int) {
        // The bundle is attached to the target fragment before it is started with the given launch
        // mode.
        toFragment.putNewBundle(bundle)
        start(toFragment, launchMode)
    }

    /**
     * 查找当前布局里的view
     */
    fun findViewById(@IdRes id: Int): View? {
        // Searches only inside this fragment's root view, and gives null before onCreateView has
        // run.
        return mRootView?.findViewById(id)
    }

    fun showLoadingDialog(msg: String? = null){
        if (mLoadingDialog==null){
            // Built on the host activity captured in onAttach.
            mLoadingDialog = MProgressDialog.Builder(getHostActivity())
                .build()
        }
        if (TextUtils.isEmpty(msg)){
            mLoadingDialog?.show()
        }else{
            mLoadingDialog?.show(msg)
        }
    }

    fun closeLoadingDialog(){
        mLoadingDialog?.dismiss()
    }

    override fun onDestroyView() {
        // Dismissed here because the dialog belongs to the visible screen. Subscriptions outlive
        // the view until onDestroy.
        closeLoadingDialog()
        super.onDestroyView()
    }

    //rxjava 释放监听集合
    private fun dispose(){
        if (!mCompositeDisposable.isDisposed){
            mCompositeDisposable.dispose()
        }
    }

    fun addDisposable(d: Disposable?){
        d?.let {
            mCompositeDisposable.add(it)
        }
    }

    override fun onDestroy() {
        // Subclasses that override releasesObjects must call super, or the subscriptions are never
        // disposed.
        releasesObjects()
        super.onDestroy()
    }

    protected open fun releasesObjects() {
        dispose()
    }

    abstract fun getRootViewLayoutId(): Int

    abstract fun isImmersionBarEnabled(): Boolean

    abstract fun initImmersionBar()

    abstract fun parseArguments(extras: Bundle?)

    abstract fun initializedData()

    abstract fun initializedView(savedInstanceState: Bundle?)

    abstract override fun onClick(view: View?)
}
