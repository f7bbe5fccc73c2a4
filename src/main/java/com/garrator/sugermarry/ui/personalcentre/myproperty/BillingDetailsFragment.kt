/*
 * Shows the details of one withdrawal record on a read-only page. newInstance stores the record in
 * the arguments under "data", and parseArguments reads it back into mWithdrawDetailsList.
 * initializedData then fills the icon, labels, status, amount, time and number from it, so
 * parseArguments must run before initializedData. initializedView only wires the back button and
 * sets a fixed title.
 */
package com.garrator.sugermarry.ui.personalcentre.myproperty

import android.os.Bundle
import android.view.View

import com.garrator.basic.ui.CommonFragment
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.model.WithdrawDetailsList

import kotlinx.android.synthetic.main.fragment_my_property_billing_details.view.*

/**
 * 我的资产-账单详情页面
 */
class BillingDetailsFragment : CommonFragment() {

    // Stays null if the arguments are missing or hold nothing under "data". In that case
    // initializedData sets no field and the layout defaults remain.
    private var mWithdrawDetailsList: WithdrawDetailsList? = null

    override fun parseArguments(extras: Bundle?) {
        extras?.let {
            mWithdrawDetailsList = it.getParcelable("data")
        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().iv_backward.setOnClickListener {
            pop()
        }
        requireView().tv_title.text = "提现详情"
    }

    override fun initializedData() {
        mWithdrawDetailsList?.let {
            // Any withdrawWay other than "wx" or "zfb", including null, matches no branch. The
            // icon and both payment-type labels then keep their layout values.
            when (it.withdrawWay) {
                "wx" -> {
                    //微信支付"wx"
                    requireView().iv_img.setImageResource(R.mipmap.img_wxd)
                    requireView().tv_pay_type.text = "微信支付"
                    requireView().tv_pay_type2.text = "微信支付"
                }
                "zfb" -> {
                    //支付宝支付"zfb"
                    requireView().iv_img.setImageResource(R.mipmap.img_zfbd)
                    requireView().tv_pay_type.text = "支付宝支付"
                    requireView().tv_pay_type2.text = "支付宝支付"
                }
            }
            // A state outside 1 to 3 matches no branch and leaves tv_status unchanged.
            when (it.state) {
                1 -> {
                    requireView().tv_status.text = "申请中"
                }
                2 -> {
                    requireView().tv_status.text = "通过"
                }
                3 -> {
                    requireView().tv_status.text = "不通过"
                }
            }
            // The amount's string form gets a minus sign in front, so 50.00 is shown as -50.00 to
            // mark money going out.
            requireView().tv_price.text = String.format("-%s", it.withdrawPrice)
            requireView().tv_type.text = "提现"
            requireView().tv_pay_time.text = it.addTime
            requireView().tv_pay_no.text = it.outNo
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_my_property_billing_details

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    companion object {

        /**
         * The key "data" must match the one read in parseArguments, or the page opens empty.
         */
        fun newInstance(data: WithdrawDetailsList): BillingDetailsFragment {
            val fragment = BillingDetailsFragment()
            val bundle = Bundle()
            bundle.putParcelable("data", data)
            fragment.arguments = bundle
            return fragment
        }

    }
}
