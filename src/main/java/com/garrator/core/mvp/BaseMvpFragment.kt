/*
 * Fragment base that builds its presenter lazily and passes resume, pause and destroy to it. The
 * null checks allow a nullable presenter type argument.
 */
package com.garrator.core.mvp

import android.view.View
import com.garrator.core.basic.BaseFragment

abstract class BaseMvpFragment<T : BasePresenter<out IBaseView>?> : BaseFragment(),
    View.OnClickListener {
    val mPresenter: T by lazy {
        createPresenter()
    }

    override fun onResume() {
        super.onResume()
        // The first resume is usually what calls createPresenter through the lazy delegate.
        if (mPresenter != null) {
            mPresenter!!.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (mPresenter != null) {
            mPresenter!!.pause()
        }
    }

    /**
     * Detach happens when the fragment is destroyed so the presenter outlives view recreation.
     */
    override fun onDestroy() {
        if (mPresenter != null) {
            mPresenter!!.detachView()
        }
        super.onDestroy()
    }

    abstract fun createPresenter(): T
}
