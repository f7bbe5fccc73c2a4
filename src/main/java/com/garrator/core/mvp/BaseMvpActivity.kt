/*
 * Activity base that builds its presenter lazily through createPresenter and detaches it in
 * releasesObjects.
 */
package com.garrator.core.mvp

import com.garrator.core.basic.BaseActivity

abstract class BaseMvpActivity<P : BasePresenter<out IBaseView>?> : BaseActivity() {
    val mPresenter: P by lazy {
         createPresenter()
    }

    override fun releasesObjects() {
        // Reading mPresenter here creates the presenter if nothing accessed it earlier.
        if (mPresenter != null) {
            mPresenter!!.detachView()
        }
        super.releasesObjects()
    }

    abstract fun createPresenter(): P

}
