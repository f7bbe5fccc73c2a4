/*
 * Handles the VIP dialog's buttons. Close dismisses the dialog. The open-membership button looks
 * for the checked package in the fragment's mAdapter2 and, if one exists, dismisses the dialog and
 * opens the payment dialog for it.
 */
package com.garrator.sugermarry.ui.dynamic

import android.view.View
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnViewClickListener
import com.garrator.core.ext.showToast
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.model.ResponseVIPPackageList

class VipDialogClickListener(private val fragment: PersonalHomepageFragment): OnViewClickListener {
    override fun onViewClick(viewHolder: BindViewHolder, view: View, tDialog: TDialog) {
        when (view.id) {
            R.id.iv_close -> {
                tDialog.dismiss()
            }
            R.id.btn_open_member_forthwith -> {

                var checkedPackage: ResponseVIPPackageList? = null

                // If several items are checked, the last one in list order wins.
                fragment.mAdapter2.data.forEach {
                    if (it.isChecked) {
                        checkedPackage = it
                    }
                }

                if (checkedPackage == null) {
                    fragment.showToast("请选择开通时长")
                    // With nothing checked, the dialog stays open so a duration can still be
                    // chosen.
                    return
                }

                tDialog.dismiss()

                // fragment.mId must be non-null here, or the !! throws after the dialog has
                // already been dismissed.
                fragment.showPaymentDialog(fragment.mId!!, checkedPackage!!.id, checkedPackage!!.priceSum)

            }
        }

    }
}
