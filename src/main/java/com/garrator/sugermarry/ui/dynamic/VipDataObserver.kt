/*
 * Handles the response listing VIP packages for PersonalHomepageFragment. A successful response is
 * stored on the fragment with its first package marked as checked, and then the open-member dialog
 * is shown. Binding that dialog is delegated to VipBindViewListener, and clicks on its close and
 * open buttons go to VipDialogClickListener. A response that is not successful only shows its
 * message.
 */
package com.garrator.sugermarry.ui.dynamic

import android.view.Gravity
import androidx.lifecycle.LifecycleOwner
import com.timmy.tdialog.TDialog
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.model.ResponseVIPPackageList

class VipDataObserver(
    private val fragment: PersonalHomepageFragment,
    lifecycleOwner: LifecycleOwner
) :
    CustomResourceObserver<ApiResponse<ArrayList<ResponseVIPPackageList>>>(lifecycleOwner) {
    override fun onSuccess(t: ApiResponse<ArrayList<ResponseVIPPackageList>>) {
        if (t.isSuccessful) {
            // A successful response is expected to carry data; a null list would throw here.
            fragment.mResponseVIPPackageList = t.data!!
            // The first package is pre-selected
            fragment.mResponseVIPPackageList.forEachIndexed { index, responseVIPPackageList ->
                if (index == 0) {
                    responseVIPPackageList.isChecked = true
                }
            }
            // The dialog is attached to the host activity's fragment manager. It spans the full
            // screen width and is cancelled by a tap outside it.
            TDialog.Builder(
                fragment.hostActivity.supportFragmentManager
            )
                .setLayoutRes(R.layout.dialog_open_member)
                .setScreenWidthAspect(fragment._mActivity, 1f)
                .setGravity(Gravity.CENTER)//可设置弹窗位置
                .setDimAmount(0.6f)
                .setCancelableOutside(true)
                .setDialogAnimationRes(R.style.animate_dialog)
                .setOnBindViewListener(VipBindViewListener(fragment))
                .addOnClickListener(R.id.iv_close, R.id.btn_open_member_forthwith)
                .setOnViewClickListener(VipDialogClickListener(fragment))
                .create()
                .show()
        } else {
            fragment.showToast(t.message)
        }
    }

    /**
     * Failures are left entirely to the base observer.
     */
    override fun onFailure(errorCode: Int, msg: String) {

    }

}
