/*
 * Shows the mobile-phone verification screen. The back arrow pops the screen, and the forward text
 * is relabelled as a change-number link that opens ChangePhoneNumberFragment. The current number
 * is read once from UserViewModel.user when the view is set up and is shown with its middle digits
 * masked. If that user is null, the number view keeps its layout text.
 */
package com.garrator.sugermarry.ui.personalcentre

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.garrator.basic.ui.CommonFragment
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.UserViewModel

/**
 * 手机号认证
 */
class MobilePhoneAuthenticationFragment : CommonFragment() {

    companion object {
        fun newInstance(): MobilePhoneAuthenticationFragment = MobilePhoneAuthenticationFragment()
    }

    override fun getRootViewLayoutId() = R.layout.fragment_mobile_phone_authentication

    override fun parseArguments(extras: Bundle?) {
    }

    override fun initializedView(savedInstanceState: Bundle?) {

        view!!.findViewById<ImageView>(R.id.iv_backward).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })

        view!!.findViewById<TextView>(R.id.tv_title).apply {
            text = getString(R.string.mobile_phone_authentication)
        }

        view!!.findViewById<TextView>(R.id.tv_forward).apply {
            visibility = View.VISIBLE
            text = getString(R.string.phone_change)
        }

        view!!.findViewById<TextView>(R.id.tv_forward).setTextColor(resources.getColor(R.color.color666666))

        // This direct listener handles the tap and replaces the listener set on that view before,
        // so the empty tv_forward branch in onClick does not run for it.
        view!!.findViewById<TextView>(R.id.tv_forward).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //跳转到更换手机号码页面
                jump2Page(ChangePhoneNumberFragment.newInstance())
            }
        })

        //设置手机号码
        UserViewModel.user?.let {
            view!!.findViewById<TextView>(R.id.tv_phone_number).apply {
                // The regex keeps the first three and the last four digits of each eleven-digit
                // run and masks the middle four, so 12345678901 becomes 123****8901. A string with
                // no such run is shown unchanged.
                text = it.mobile!!.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "\$1****\$2")
            }
        }

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_forward -> {
            }
        }
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun initializedData() {

    }
}
