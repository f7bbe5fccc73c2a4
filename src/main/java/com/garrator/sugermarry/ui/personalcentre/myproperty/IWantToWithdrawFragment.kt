/*
 * Entry screen for withdrawals. Each time it becomes visible, it fetches the withdrawable balance
 * and withdraw count, displays the balance and caches both on the stored user. The balance string
 * is also kept as the tag of `tv_money`, and `onClick` checks that tag before allowing either
 * payout button to act. A button tap posts a JSON body with the payout type and token to
 * `searchWithdrawAccount`. The returned string is then handed, together with the payout type, to
 * `EnterAccountFragment`. The title-bar "details" button opens `WithdrawDetailsFragment`.
 */
package com.garrator.sugermarry.ui.personalcentre.myproperty

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.aries.ui.view.radius.RadiusTextView
import com.google.gson.Gson
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.UserXXXX
import com.garrator.sugermarry.data.model.WithdrawAccountEntity
import com.garrator.sugermarry.data.model.WithdrawBalanceAndCount

import io.reactivex.android.schedulers.AndroidSchedulers

import okhttp3.MediaType
import okhttp3.RequestBody

class IWantToWithdrawFragment : CommonFragment() {
    override fun parseArguments(extras: Bundle?) {

    }

    override fun getRootViewLayoutId() = R.layout.fragment_my_property_i_want_to_withdraw

    override fun isStatusBarDarkFont() = true

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener {
            pop()
        }
        requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.i_want_to_withdraw)
        requireView().findViewById<TextView>(R.id.tv_forward).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_forward).text = getString(R.string.details)
        requireView().findViewById<TextView>(R.id.tv_forward).setOnClickListener {
            jump2Page(WithdrawDetailsFragment.newInstance())
        }
        // Both buttons route to `onClick`, which tells them apart by view id.
        requireView().findViewById<RadiusTextView>(R.id.tv_alipay).setOnClickListener(this@IWantToWithdrawFragment)
        requireView().findViewById<RadiusTextView>(R.id.tv_wechat).setOnClickListener(this@IWantToWithdrawFragment)
    }

    override fun initializedData() {

    }

    /**
     * Example: a tag of "12.5" parses to 12.5 and passes, while "0" or a missing tag gives 0.0 and
     * shows the toast without sending any request.
     */
    override fun onClick(view: View?) {
        // The balance is stored as the tag once loaded; no tag means nothing to withdraw
        if ((requireView().findViewById<TextView>(R.id.tv_money).tag?.toString()?.toDouble() ?: 0.0) <= 0) {
            showToast(this@IWantToWithdrawFragment, "当前无可提现金额")
            return
        }
        // Each branch passes its own pay type string to `getWithdrawAccount`, and that string is
        // later forwarded to `EnterAccountFragment`.
        when (view!!.id) {
            R.id.tv_alipay -> {
                getWithdrawAccount("zfb")
            }
            R.id.tv_wechat -> {
                getWithdrawAccount("wx")
            }
            else -> {
            }
        }
    }

    /**
     * Refetching on every visibility means the balance is reloaded when the user returns from the
     * withdrawal or details pages.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        getData()
    }

    /**
     * `token!!` throws when no token is stored. A failed request is ignored, so the text and tag
     * keep their previous values. If no load has ever succeeded, the tag stays null and `onClick`
     * blocks withdrawal.
     */
    private fun getData() {
        showLoadingDialog()
        DataManager.ins.getWithdrawBalanceAndCount(UserViewModel.token?.token!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomResourceObserver<ApiResponse<WithdrawBalanceAndCount>>(this@IWantToWithdrawFragment) {
                override fun onSuccess(response: ApiResponse<WithdrawBalanceAndCount>) {
                    when {
                        response.isSuccessful -> {
                            response.data?.apply {
                                requireView().findViewById<TextView>(R.id.tv_money).text = this.giftMoney
                                // The tag is what `onClick` reads, so the displayed text and the
                                // check always come from the same `giftMoney`.
                                requireView().findViewById<TextView>(R.id.tv_money).tag = this.giftMoney
                                // The balance and count are copied into the cached user and
                                // persisted. When no user is cached, `saveUserInfo` receives null.
                                val user: UserXXXX? = UserViewModel.user
                                user?.withdrawBalance = this.giftMoney
                                user?.withdrawCount = this.withdrawNum
                                UserViewModel.saveUserInfo(user)
                            }
                        }
                        else -> {
                            showToast(this@IWantToWithdrawFragment, response.message)
                        }
                    }
                }

                override fun onFailure(errorCode: Int, msg: String) {
                }

            })

    }

    /**
     * Gson serializes the entity's fields, including `payType` and the token, into the JSON
     * request body. The body is sent as UTF-8 `application/json`.
     */
    private fun getWithdrawAccount(payType: String) {
        val searchWithdrawAccountEntity = WithdrawAccountEntity()
        searchWithdrawAccountEntity.apply {
            this.payType = payType
            this.token = UserViewModel.token?.token!!
        }
        val searchWithdrawAccountEntityJson = Gson().toJson(searchWithdrawAccountEntity)
        val requestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            searchWithdrawAccountEntityJson
        )
        showLoadingDialog()
        DataManager.ins.searchWithdrawAccount(requestBody).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomResourceObserver<ApiResponse<String>>(this@IWantToWithdrawFragment) {
                override fun onSuccess(response: ApiResponse<String>) {
                    when {
                        response.isSuccessful -> {
                            // Navigation only happens when the response carries data. A null
                            // `data` leaves the user on this page with no message.
                            response.data?.apply {
                                jump2Page(
                                    EnterAccountFragment.newInstance(
                                        payType,
                                        this
                                    )
                                )
                            }
                        }
                        else -> {
                            showToast(this@IWantToWithdrawFragment, response.message)
                        }
                    }
                }

                override fun onFailure(errorCode: Int, msg: String) {
                }
            })
    }

    companion object {
        /**
         * Takes no arguments, so `parseArguments` has nothing to read.
         */
        fun newInstance() = IWantToWithdrawFragment().apply {

        }
    }
}
