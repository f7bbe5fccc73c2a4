/*
 * Handles the server's reply to a payment order request for the personal homepage fragment, and
 * starts the matching payment flow. When the response is successful, or has code 1100, payType
 * picks the route. "zfb" passes the returned Alipay pay info to YTMPay, with an Alipay channel
 * bound to the host activity. "wx" hands the whole PayResult to the fragment's wechatPay. Any
 * other response only toasts the server message. After an Alipay success, the listener may show an
 * upgrade dialog, then updates the stored VIP value and tells the fragment to show its paid state.
 */
package com.garrator.sugermarry.ui.dynamic

import android.view.Gravity
import android.view.View
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnViewClickListener
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.core.rx.SimpleResourceObserver
import com.garrator.pay.YTMPay
import com.garrator.pay.alipay.YTMAlipay
import com.garrator.pay.alipay.YTMAlipayInfo
import com.garrator.pay.internal.IYTMPayListener
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.PayResult

/**
 * The fragment supplies the host activity, the toasts and the follow-up calls. payType is matched
 * exactly against "zfb" and "wx". tag is passed to SimpleResourceObserver unchanged.
 */
class PayResultObserver(private val fragment: PersonalHomepageFragment, private val payType: String, tag: Any) : SimpleResourceObserver<ApiResponse<PayResult>>(tag) {
    override fun onSuccess(t: ApiResponse<PayResult>) {
        if (t.isSuccessful) {


            // An unmatched payType falls through with no toast and no payment call.
            when (payType) {
                "zfb" -> {
                    // t.data and its alipay field must be non-null here, because the !! operators
                    // throw a NullPointerException otherwise. The payment outcome arrives later
                    // through the anonymous IYTMPayListener, not as a return value.
                    YTMPay.pay(
                        YTMAlipay(), YTMAlipayInfo().setPayInfo(t.data!!.alipay!!).bindActivity(fragment.hostActivity), object : IYTMPayListener {
                            override fun onSuccess() {

                                // vipInfo is read here, before saveVipInfo(2) below. This order
                                // decides whether the dialog appears: it shows only when the
                                // stored value is still 1 at the moment of success.
                                if (UserViewModel.vipInfo == 1) {

                                    // The dialog takes 80% of the screen width, is centred, and
                                    // cannot be closed by tapping outside. Its only wired button,
                                    // tv_confirm, just dismisses it.
                                    TDialog.Builder(fragment.hostActivity.supportFragmentManager)
                                        .setLayoutRes(R.layout.dialog_member_upgrade_success)
                                        .setScreenWidthAspect(fragment._mActivity, 0.8f)
                                        .setGravity(Gravity.CENTER)
                                        .setCancelableOutside(false)
                                        .addOnClickListener(R.id.tv_confirm)
                                        .setOnViewClickListener(object : OnViewClickListener {
                                            override fun onViewClick(
                                                viewHolder: BindViewHolder,
                                                view: View,
                                                tDialog: TDialog
                                            ) {
                                                when (view.id) {
                                                    R.id.tv_confirm -> {
                                                        tDialog.dismiss()
                                                    }
                                                }
                                            }
                                        }).create().show()
                                }
                                println("************onSuccess")
                                fragment.showToast("支付成功")
                                // Every Alipay success stores 2, whatever the value was before. A
                                // later success therefore no longer sees 1 and shows no upgrade
                                // dialog.
                                UserViewModel.saveVipInfo(2)
                                fragment.showPaySuccess()

                            }

                            // Failure and cancel only print to standard output. The user sees no
                            // toast and the fragment is left unchanged.
                            override fun onFailed(code: Int, msg: String) {
                                println("************onFailed" + msg)
                            }

                            override fun onCancel() {
                                println("************onCancel")
                            }

                        })

                }
                "wx" -> {
                    // WeChat payment is handed off entirely, and t.data must be non-null for the
                    // !! to pass.
                    fragment.wechatPay(t.data!!)
                }
            }

        } else if (t.code == 1100) {
            // Code 1100 follows exactly the same route as an isSuccessful response for both
            // payment types. An edit to one branch has to be repeated here to keep them alike.
            when (payType) {
                "zfb" -> {
                    YTMPay.pay(
                        YTMAlipay(), YTMAlipayInfo().setPayInfo(t.data!!.alipay!!).bindActivity(fragment.hostActivity), object : IYTMPayListener {
                            override fun onSuccess() {

                                if (UserViewModel.vipInfo == 1) {

                                    TDialog.Builder(fragment.hostActivity.supportFragmentManager)
                                        .setLayoutRes(R.layout.dialog_member_upgrade_success)
                                        .setScreenWidthAspect(fragment._mActivity, 0.8f)
                                        .setGravity(Gravity.CENTER)
                                        .setCancelableOutside(false)
                                        .addOnClickListener(R.id.tv_confirm)
                                        .setOnViewClickListener(object : OnViewClickListener {
                                            override fun onViewClick(
                                                viewHolder: BindViewHolder,
                                                view: View,
                                                tDialog: TDialog
                                            ) {
                                                when (view.id) {
                                                    R.id.tv_confirm -> {
                                                        tDialog.dismiss()
                                                    }
                                                }
                                            }
                                        }).create().show()
                                }
                                println("************onSuccess")
                                fragment.showToast("支付成功")
                                UserViewModel.saveVipInfo(2)
                                fragment.showPaySuccess()

                            }

                            override fun onFailed(code: Int, msg: String) {
                                println("************onFailed" + msg)
                            }

                            override fun onCancel() {
                                println("************onCancel")
                            }

                        })

                }
                "wx" -> {
                    fragment.wechatPay(t.data!!)
                }
            }
        } else {
            // Any other response only shows the server-supplied message.
            fragment.showToast(t.message)
        }

    }
}
