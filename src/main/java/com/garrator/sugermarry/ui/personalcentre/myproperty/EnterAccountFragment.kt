/*
 * Asks for the payout account of the chosen withdrawal method ("wx" or "zfb") and then moves on to
 * WithdrawFragment. The method and any account already known come from the arguments into
 * mWithdrawWay and mAccount. These set the page texts and pre-fill the input. On the next-step
 * button, an unchanged account navigates at once. A new or changed account is first posted to the
 * server as JSON, and navigation happens only once the server accepts it.
 */
package com.garrator.sugermarry.ui.personalcentre.myproperty

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.google.gson.Gson
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.isEmpty
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.WithdrawAccountEntity

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_my_property_withdraw_enter_account.view.*

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 我的资产-输入账户页面
 */
class EnterAccountFragment : CommonFragment() {

    /**
     * The "" defaults hold only when no arguments arrive. getString returns null for an absent
     * key, so both fields can become null.
     */
    private var mWithdrawWay: String? = ""
    private var mAccount: String? = ""

    override fun parseArguments(extras: Bundle?) {
        extras?.let {
            mWithdrawWay = it.getString("withdrawWay")
            mAccount = it.getString("account")
        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().iv_backward.setOnClickListener {
            pop()
        }
        // An unrecognised method leaves the title, tip and hint at their layout defaults.
        when (mWithdrawWay) {
            "wx" -> {
                //微信支付"wx"
                requireView().tv_title.text = "转到微信账户"
                requireView().tv_tip.text = "微信账号"
                requireView().edt_account.hint = "微信账户/手机号"
            }
            "zfb" -> {
                //支付宝支付"zfb"
                requireView().tv_title.text = "转到支付宝账户"
                requireView().tv_tip.text = "支付宝账号"
                requireView().edt_account.hint = "支付宝账户/手机号"
            }
        }
        // Routes the button to this fragment's onClick, which compares the clicked view against
        // btn_next_step.
        requireView().btn_next_step.setOnClickListener(this)
    }

    override fun initializedData() {
        // Pre-fills the input only when an account was passed in. An empty or null account leaves
        // the hint visible.
        if (!TextUtils.isEmpty(mAccount)){
            requireView().edt_account.setText(mAccount)
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            requireView().btn_next_step -> {
                // The empty-input check only stops the flow for "wx" and "zfb". For any other
                // method, an empty account falls through to the steps below.
                if (requireView().edt_account.isEmpty()) {
                    when (mWithdrawWay) {
                        "wx" -> {
                            //微信支付"wx"
                            showToast(this@EnterAccountFragment, "请输入微信账户/手机号")
                            return
                        }
                        "zfb" -> {
                            //支付宝支付"zfb"
                            showToast(this@EnterAccountFragment, "请输入支付宝账户/手机号")
                            return
                        }
                    }
                }
                hideSoftInput()
                // Compares the trimmed input with the stored account. For example, mAccount "abc"
                // and input " abc " are equal, so no request is sent. An empty mAccount always
                // takes the request path.
                if (!TextUtils.isEmpty(mAccount) && TextUtils.equals(mAccount, requireView().edt_account.text.toString().trim())) {
                    // mWithdrawWay!! throws if no method was passed in the arguments.
                    jump2Page(WithdrawFragment.newInstance(mWithdrawWay!!, requireView().edt_account.text.toString().trim()))
                } else {
                    //请求接口
                    updateWithdrawAccount()
                }
            }
        }
    }

    //提交数据
    private fun updateWithdrawAccount() {
        // Builds the request from the trimmed input, the method and the user's token, then
        // serialises it with Gson into a JSON request body.
        val param = WithdrawAccountEntity()
        param.payno = requireView().edt_account.text.toString().trim()
        param.payType = mWithdrawWay
        // Both !! operators throw if UserViewModel has no token object or that object has a null
        // token.
        param.token = UserViewModel.getToken()!!.token!!
        val jsonStr = Gson().toJson(param)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr)
        showLoadingDialog()
        // Results are observed on the main thread because the callbacks touch views and navigate.
        DataManager.getIns()
            .updateWithdrawAccount(body)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomResourceObserver<ApiResponse<String>>(this) {

                override fun onSuccess(t: ApiResponse<String>) {
                    if (t.isSuccessful) {
                        // Reads the input again when the response arrives, so any edit made while
                        // the request was pending is what gets passed on.
                        jump2Page(WithdrawFragment.newInstance(mWithdrawWay!!, requireView().edt_account.text.toString().trim()))
                    } else {
                        // A rejected update shows the server's message and keeps the user on this
                        // page to correct the account.
                        showToast(this@EnterAccountFragment, t.message)
                    }
                }

                override fun onFailure(errorCode: Int, msg: String) {
                }
            })
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_my_property_withdraw_enter_account

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    companion object {

        /**
         * Stores both values under the keys that parseArguments reads.
         */
        fun newInstance(withdrawWay: String, account: String): EnterAccountFragment {
            val fragment = EnterAccountFragment()
            val bundle = Bundle()
            bundle.putString("withdrawWay", withdrawWay)
            bundle.putString("account", account)
            fragment.arguments = bundle
            return fragment
        }

    }
}
