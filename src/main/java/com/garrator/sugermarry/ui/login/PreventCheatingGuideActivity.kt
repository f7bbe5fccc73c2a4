/*
 * Activity showing the anti-cheating guide layout, the same one PreventCheatingGuideFragment uses,
 * with ImmersionBar applying its system-bar styling at setup. It loads no data and handles no
 * clicks.
 */
package com.garrator.sugermarry.ui.login

import android.os.Bundle
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.garrator.core.basic.BaseActivity
import com.garrator.sugermarry.R

class PreventCheatingGuideActivity : BaseActivity() {
    override fun initializedView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_prevent_cheating_guide;
    }

    override fun initializedData() {
    }

    override fun onClick(v: View?) {
    }
}
