/*
 * Fragment form of the anti-cheating guide. It only inflates the shared guide layout and asks for
 * dark status-bar text, with no arguments, data or click targets. Callers create it through
 * newInstance, like the other login-flow fragments.
 */
package com.garrator.sugermarry.ui.login

import android.os.Bundle
import android.view.View
import com.garrator.basic.ui.CommonFragment
import com.garrator.sugermarry.R

class PreventCheatingGuideFragment : CommonFragment() {
    companion object {
        fun newInstance(): PreventCheatingGuideFragment {
            return PreventCheatingGuideFragment()
        }
    }

    override fun parseArguments(extras: Bundle?) {
       
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_prevent_cheating_guide

    override fun isStatusBarDarkFont(): Boolean = true

    override fun initializedView(savedInstanceState: Bundle?) {

    }

    override fun initializedData() {
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }

}
