/*
 * Shows a newcomer-package dialog after another dialog closes, for recently registered users who
 * have not yet seen it. Dismissing the first dialog sets the fragment's mFrom, checks the user's
 * age in days and the stored flag, and then posts the dialog two seconds later. Any dismissal of
 * the newcomer dialog sets the flag, so it is not offered again.
 */
package com.garrator.sugermarry.ui.home

import android.content.DialogInterface
import android.os.Handler
import android.view.Gravity

import com.timmy.tdialog.TDialog
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.ui.main.MainActivity
import com.garrator.sugermarry.ui.personalcentre.membercentre.MemberCentreFragment
import com.garrator.sugermarry.utils.TimeUtils

internal class HomeSupportVisibleDismissListener(private val fragment: HomeFragment) :
    DialogInterface.OnDismissListener {

    override fun onDismiss(dialogInterface: DialogInterface?) {
        // This is set on every dismissal, before the user and flag checks, so it happens even when
        // no newcomer dialog follows.
        fragment.mFrom = 1
        // With no current user, nothing further happens.
        UserViewModel.user?.let {
            // Only users registered within the last 5 days get the newcomer package dialog, once
            if (!UserViewModel.isShowNewComerPackage() && (System.currentTimeMillis() - TimeUtils.string2Millis(it.addTime)) / 1000 / 60 / 60 / 24 <= 5) {
                // The age check above uses integer division, so 5.9 days since addTime counts as 5
                // and passes, while 6.0 days counts as 6 and fails.
                Handler().postDelayed({
                    val dialog = TDialog.Builder(fragment.hostActivity.supportFragmentManager)
                        .setLayoutRes(R.layout.dialog_newcomer_package)
                        .setScreenWidthAspect(fragment.activity, 1f)
                        .setGravity(Gravity.CENTER)
                        .setCancelableOutside(false)
                        .setDimAmount(0.6f)
                        .setDialogAnimationRes(R.style.animate_dialog)
                        .setOnDismissListener {
                            // The flag is set here on any close, whether by either button or by
                            // the system. This is what makes the offer one-time.
                            UserViewModel.setNewComerPackage(true)
                        }
                        .addOnClickListener(R.id.btn_go, R.id.iv_close)
                        .setOnViewClickListener { _, view, tDialog ->
                            when (view.id) {
                                // The dialog is dismissed before MemberCentreFragment starts, so
                                // the flag is already set when the user leaves.
                                R.id.btn_go -> {
                                    tDialog.dismiss()
                                    // 会员中心
                                    (fragment.hostActivity as MainActivity).start(MemberCentreFragment.newInstance())
                                }
                                R.id.iv_close -> {
                                    tDialog.dismiss()
                                }
                            }
                        }
                        .create()
                    dialog.show()
                }, 2000)
            }
        }
    }
}
