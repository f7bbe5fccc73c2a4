/*
 * Shows one diamond-recharge offer and lets the user pay for it through Alipay or WeChat. The
 * companion factory packs the diamond count, price and product id into the fragment arguments.
 * parseArguments copies them into fields, and initializedView then fills the labels and wires both
 * payment rows to onClick. onClick checks that the chosen client is installed, and doPay posts a
 * JSON order to the server. On an accepted response the returned payment data goes to the payment
 * library, and a successful payment shows a toast and pops this fragment.
 */
package com.garrator.sugermarry.ui.personalcentre.myproperty

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.core.rx.SimpleResourceObserver
import com.garrator.pay.YTMPay
import com.garrator.pay.alipay.YTMAlipay
import com.garrator.pay.alipay.YTMAlipayInfo
import com.garrator.pay.internal.IYTMPayListener
import com.garrator.pay.wechat.YTMWXPay
import com.garrator.pay.wechat.YTMWXPayInfo
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.AddDiamondEntity
import com.garrator.sugermarry.data.model.PayResult
import com.garrator.sugermarry.utils.IntentUtil

import io.reactivex.android.schedulers.AndroidSchedulers

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * The fragment is its own click listener for both payment rows, so onClick tells them apart by
 * view id.
 */
class NewRechargeFragment : CommonFragment(), View.OnClickListener {
    /**
     * These order parameters are set from the arguments and read again on every payment click, so
     * a later click reuses the same values.
     */
    private var diamondNum: Int? = 0
    private var price: String? = ""
    private var productId: Int? = 0

    /**
     * With null extras the field defaults stay in place, and getInt returns 0 for a missing key,
     * so the two Int fields never become null here.
     */
    override fun parseArguments(extras: Bundle?) {
        if (extras != null) {
            diamondNum = extras.getInt("diamondNum")
            price = extras.getString("price")
            productId = extras.getInt("productId")
        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener {
            pop()
        }
        // The labels are built from the stored fields, so diamondNum 60 and price "6" show "60个钻"
        // and "价格：6元".
        requireView().findViewById<TextView>(R.id.tv_title).text = "${diamondNum}个钻"
        requireView().findViewById<TextView>(R.id.tv_price).text = "价格：${price}元"

        requireView().findViewById<RelativeLayout>(R.id.ryt_wechat).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.ryt_alipay).setOnClickListener(this)
    }

    /**
     * The view id picks the provider tag given to doPay: "zfb" for the Alipay row and "wx" for the
     * WeChat row. A missing client only shows a toast, and no request is sent.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ryt_alipay -> {
                if (!IntentUtil.checkAliPayInstalled(_mActivity)) {
                    showToast(this, getString(R.string.please_install_alipay_client_before_paying))
                } else {
                    doPay(diamondNum!!, price!!, "zfb", productId!!)
                }
            }

            R.id.ryt_wechat -> {
                if (!isWeChatAppInstalled(_mActivity)) {
                    showToast(this, getString(R.string.please_install_wechat_client_before_paying))
                } else {
                    doPay(diamondNum!!, price!!, "wx", productId!!)
                }
            }
        }
    }


    /**
     * The tag passed in is both sent to the server in the entity and used again in the response
     * handler to choose the payment branch, so the two must stay in step.
     */
    private fun doPay(num: Int, price: String, type: String, productId: Int) {
        val entity = AddDiamondEntity().apply {
            this.diamondNum = num
            // orderType is always 3 for orders made on this screen.
            this.orderType = 3
            this.price = price
            this.type = type
            this.productId = productId
        }
        // Gson turns the entity into the JSON body sent with a UTF-8 JSON media type.
        val json = Gson().toJson(entity)
        val requestBody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        // The loading dialog opens before the request; the observer is given this fragment so it
        // can react to the request's lifecycle.
        showLoadingDialog()
        // Registering the subscription through addDisposable ties it to the fragment. Results are
        // observed on the main thread because the callbacks show toasts and change the fragment
        // stack.
        addDisposable(
            DataManager.getIns().addMoney(UserViewModel.getToken()!!.token!!, requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<PayResult>>(this) {
                    override fun onSuccess(t: ApiResponse<PayResult>) {
                        // A successful response and code 1100 go through the same provider
                        // dispatch. Any other response only shows the server message as a toast.
                        if (t.isSuccessful) {
                            when (type) {
                                "zfb" -> {
                                    // The Alipay branch passes the order string from data.alipay,
                                    // bound to the host activity that the payment flow runs from.
                                    YTMPay.pay(
                                        YTMAlipay(),
                                        YTMAlipayInfo().setPayInfo(t.data!!.alipay!!)
                                            .bindActivity(hostActivity as Activity), object :
                                            IYTMPayListener {
                                            override fun onSuccess() {
                                                println("************onSuccess")
                                                showToast(this@NewRechargeFragment, "支付成功")
                                                // The fragment is popped only after the payment
                                                // library reports success.
                                                pop()
                                            }

                                            // Failure and cancel only print to standard output,
                                            // and the fragment stays open so the user can choose a
                                            // provider again.
                                            override fun onFailed(code: Int, msg: String) {
                                                println("************onFailed$msg")
                                            }

                                            override fun onCancel() {
                                                println("************onCancel")
                                            }
                                        })
                                }
                                "wx" -> {
                                    // The whole PayResult is passed on because the WeChat request
                                    // is built from several of its fields.
                                    wechatPay(t.data!!)
                                }
                            }
                        } else if (t.code == 1100) {
                            when (type) {
                                "zfb" -> {
                                    YTMPay.pay(
                                        YTMAlipay(),
                                        YTMAlipayInfo().setPayInfo(t.data!!.alipay!!)
                                            .bindActivity(hostActivity as Activity), object :
                                            IYTMPayListener {
                                            override fun onSuccess() {
                                                println("************onSuccess")
                                                showToast(this@NewRechargeFragment, "支付成功")
                                                pop()
                                            }

                                            override fun onFailed(code: Int, msg: String) {
                                                println("************onFailed$msg")
                                            }

                                            override fun onCancel() {
                                                println("************onCancel")
                                            }
                                        })
                                }
                                "wx" -> {
                                    wechatPay(t.data!!)
                                }
                            }
                        } else {
                            // The server message is shown as is, and no payment client is started.
                            showToast(this@NewRechargeFragment, t.message)
                        }
                    }
                })
        )
    }

    /**
     * This copies seven PayResult fields, one for one, into the WeChat request, so each must match
     * what the server returned for this order.
     */
    fun wechatPay(payInfo: PayResult) {
        val ytmWXPayInfo = YTMWXPayInfo().setAppid(payInfo.appid)
            .setPartnerid(payInfo.partnerid)
            .setPrepayId(payInfo.prepayid)
            .setPackageValue(payInfo.packageValue)
            .setNonceStr(payInfo.noncestr)
            .setTimestamp(payInfo.timestamp)
            .setSign(payInfo.sign)
        // It uses the shared YTMWXPay.INS instance, the same one that isWeChatAppInstalled
        // queries.
        YTMPay.pay(YTMWXPay.INS, ytmWXPayInfo, object : IYTMPayListener {
            override fun onSuccess() {
                println("************onSuccess")
                showToast(this@NewRechargeFragment, "支付成功")
                // As with Alipay, only success closes the screen, while failure and cancel just
                // log.
                pop()
            }

            override fun onFailed(code: Int, msg: String) {
                println("************onFailed$msg")
            }

            override fun onCancel() {
                println("************onCancel")
            }


        })
    }


    /**
     * The method first asks the WeChat API. If that reports false, it scans the installed package
     * list, and a null list counts as not installed.
     */
    private fun isWeChatAppInstalled(context: Context): Boolean {
        if (YTMWXPay.INS.wxApi.isWXAppInstalled) {
            return true
        }
        // Fall back to scanning installed packages for the WeChat package name
        val info: List<PackageInfo>? =
            context.packageManager.getInstalledPackages(0) ?: return false
        val size = info!!.size
        for (i in 0 until size) {
            // The package name is compared without regard to case, and the loop returns on the
            // first match.
            if (info[i].packageName.equals("com.tencent.mm", ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    /**
     * Nothing is loaded here, because all the data comes from the arguments.
     */
    override fun initializedData() {
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    /**
     * This layout must contain every view id that initializedView looks up.
     */
    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_recharge_new
    }

    companion object {

        /**
         * The argument keys must match the keys that parseArguments reads, or the fields keep
         * their defaults.
         */
        fun newInstance(diamondNum: Int, price: String, productId: Int): NewRechargeFragment {
            val fragment = NewRechargeFragment()
            val args = Bundle()
            args.putInt("diamondNum", diamondNum)
            args.putString("price", price)
            args.putInt("productId", productId)
            fragment.arguments = args
            return fragment
        }
    }

}
