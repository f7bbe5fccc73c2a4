/*
 * Splash screen that fades the logo from 0.8 to full opacity over one second. When the fade ends,
 * it hands control back to the hosting MainActivity. UserViewModel picks the branch: first launch
 * goes to isFirstEntry, a stored login goes to onSignInSuccess, and anything else goes to
 * onLauncherFinish. At most one of these is called for each animation end.
 */
package com.garrator.sugermarry.ui.login

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import com.garrator.basic.ui.CommonFragment
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.ui.main.MainActivity
import kotlinx.android.synthetic.main.fragment_launcher.*

class LauncherFragment : CommonFragment() {
    companion object {
        fun newInstance(): LauncherFragment {
            return LauncherFragment()
        }
    }

    override fun parseArguments(extras: Bundle?) {
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_launcher

    override fun isStatusBarDarkFont(): Boolean = true

    override fun initializedView(savedInstanceState: Bundle?) {

        // The duration is in milliseconds, so 1000 is one second. Starting at 0.8 keeps the logo
        // visible from the first frame.
        val alpha = ObjectAnimator.ofFloat(iv_logo, "alpha", 0.8f, 1f).setDuration(1000)
        alpha.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (UserViewModel.isFirstEntry()) {
                    // as? yields null when the fragment is detached or hosted by another activity
                    // type. In that case the callback does nothing instead of throwing.
                    val mainActivity: MainActivity? = activity as? MainActivity
                    if (mainActivity != null) {
                        mainActivity.isFirstEntry()
                    }
                } else {
                    if (UserViewModel.isLogin()) {
                        // 自动登录
                        val mainActivity: MainActivity? = activity as? MainActivity
                        if (mainActivity != null) {
                            mainActivity.onSignInSuccess()
                        }
                    } else {
                        val mainActivity: MainActivity? = activity as? MainActivity
                        if (mainActivity != null) {
                            mainActivity.onLauncherFinish()
                        }
                    }


                }
            }
        })
        alpha.start()
    }

    override fun initializedData() {
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }

}
