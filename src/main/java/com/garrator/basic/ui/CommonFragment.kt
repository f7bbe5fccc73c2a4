/*
 * Base fragment that sets up the status bar through ImmersionBar and offers one navigation helper.
 * Subclasses change the status bar font color and keyboard handling by overriding the two open
 * flags, which initImmersionBar reads.
 */
package com.garrator.basic.ui

import com.gyf.immersionbar.ImmersionBar
import com.garrator.basic.R
import com.garrator.core.basic.BaseFragment
import me.yokeyword.fragmentation.ISupportFragment

/**
 *@describe  基础框架Fragment
 */

abstract class CommonFragment : BaseFragment() {

    open fun isStatusBarDarkFont(): Boolean = false
    open fun isKeyboardEnable(): Boolean = false

    /**
     * With isParent set, the parent fragment's delegate starts the new page, and nothing happens
     * if the parent is not an ISupportFragment. A requestCode of -1 means a plain start that
     * returns no result.
     */
    fun jump2Page(f: BaseFragment, isParent: Boolean = false, requestCode: Int = -1) {
        if (isParent) {
            if (requestCode != -1)
                (parentFragment as? ISupportFragment)?.supportDelegate?.startForResult(f, requestCode)
            else
                (parentFragment as? ISupportFragment)?.supportDelegate?.start(f)
        } else {
            if (requestCode != -1)
                startForResult(f, requestCode)
            else
                start(f)
        }
    }

    override fun isImmersionBarEnabled(): Boolean = true

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(isStatusBarDarkFont())
            .titleBar(R.id.toolbar)
            .keyboardEnable(isKeyboardEnable())
            .init()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hideSoftInput()
    }


    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.destroy(this)
    }
}
