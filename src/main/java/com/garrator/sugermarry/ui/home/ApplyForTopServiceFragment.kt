/*
 * Shows a screen where the user picks one top-service option from a server-loaded list and then
 * pays for it by Alipay or WeChat. getData fills the adapter and the remaining-slot text, and an
 * item tap records the single selected Recommend in mRecommend. The open button reads that
 * selection and opens PaymentView. The chosen pay way goes through a client-installed check and
 * then into doPay, which posts a JSON pre-order. The server's PayResult is then handed to YTMPay
 * with the matching strategy. getData writes into mAdapter, so initializedView must assign the
 * adapter before any data arrives, or the lateinit access throws.
 */
package com.garrator.sugermarry.ui.home

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.garrator.basic.R
import com.garrator.basic.net.CustomResourceObserver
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
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.HomeApplyRecommend
import com.garrator.sugermarry.data.model.PayResult
import com.garrator.sugermarry.data.model.PreOrderEntity
import com.garrator.sugermarry.data.model.Recommend
import com.garrator.sugermarry.utils.IntentUtil
import com.garrator.sugermarry.views.PaymentView

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_apply_for_top_service.*

import okhttp3.MediaType
import okhttp3.RequestBody

class ApplyForTopServiceFragment : CommonFragment() {

    /**
     * Rows are Recommend items bound by convert; it is lateinit and assigned only in
     * initializedView.
     */
    private lateinit var mAdapter: BaseQuickAdapter<Recommend, BaseViewHolder>
    /**
     * The option the user last tapped. It stays null until the first tap, and onClick refuses to
     * open the payment dialog while it is null.
     */
    private var mRecommend: Recommend?=null

    companion object {
        fun newInstance(): ApplyForTopServiceFragment {
            return ApplyForTopServiceFragment()
        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {

        iv_backward.setOnClickListener { pop() }
        tv_title.text = getString(com.garrator.sugermarry.R.string.apply_for_top_service)

        btn_open.setOnClickListener(this)

        // The layout manager is built from the host activity's application context rather than
        // from the fragment.
        mRecyclerView.layoutManager=LinearLayoutManager(getHostActivity().applicationContext)
        mAdapter =
            object : BaseQuickAdapter<Recommend, BaseViewHolder>(com.garrator.sugermarry.R.layout.list_item_apply_for_top_service) {
                // Binds grade and price text, then picks the checked or unchecked box image from
                // isChecked, so the image always mirrors the model flag.
                override fun convert(helper: BaseViewHolder, item: Recommend) {
                    helper.setText(R.id.tv_title, item.vipGrade)
                    helper.setText(R.id.tv_price, String.format("%s元",item.price))
                   if (item.isChecked){
                       helper.setImageResource(com.garrator.sugermarry.R.id.iv_checked,com.garrator.sugermarry.R.mipmap.kuang_xz)
                   }else{
                       helper.setImageResource(com.garrator.sugermarry.R.id.iv_checked,com.garrator.sugermarry.R.mipmap.kuang_wxz)
                   }
                }
            }
        mRecyclerView.adapter = mAdapter
        // Gives single selection: every item is first set unchecked, then the tapped one is
        // toggled. It was just cleared, so the toggle always leaves it checked. For example, with
        // item 0 checked, tapping position 2 leaves only item 2 checked, and tapping item 2 again
        // still leaves it checked.
        mAdapter.setOnItemClickListener { adapter, _, position ->
            var list = adapter.data as ArrayList<Recommend>
            list.forEach {
                it.isChecked=false
            }
            mRecommend = adapter.getItem(position) as Recommend
            mRecommend!!.isChecked = !mRecommend!!.isChecked
            // Redraws every row, not just the tapped one, so the previously checked row's image is
            // reset too.
            mAdapter.notifyDataSetChanged()
        }

    }

    override fun initializedData() {
        getData()
    }

    override fun parseArguments(extras: Bundle?) {

    }

    override fun getRootViewLayoutId(): Int {
        return com.garrator.sugermarry.R.layout.fragment_apply_for_top_service
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun onClick(view: View?) {
        // view is force-unwrapped, so a null view throws. Only btn_open is handled and other ids
        // do nothing.
        when (view!!.id) {
            R.id.btn_open -> {
                if (mRecommend==null){
                    showToast(this@ApplyForTopServiceFragment,"请先选择置顶服务")
                    return
                }
                // Both id and price must be non-null here. The price goes through toInt() before
                // becoming text, so the dialog and the pre-order receive it as a whole number.
                showPaymentDialog(
                    mRecommend!!.id!!,
                    mRecommend!!.price!!.toInt().toString()
                )
            }

        }
    }

    private fun getData(){
        // The token chain is force-unwrapped, so this throws before any request if no token is
        // stored. Results switch to the main thread because the callback updates views.
        addDisposable(
            DataManager.ins.indexRecommend(UserViewModel.token!!.token!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :CustomResourceObserver<ApiResponse<HomeApplyRecommend>>(this){
                    override fun onSuccess(t: ApiResponse<HomeApplyRecommend>) {
                      if (t.isSuccessful){
                          // A successful response with null data changes nothing on screen.
                          t.data?.run {
                              mAdapter.setNewData(this.recommendList)
                              tv_position.text=String.format("剩余展位：%s位",this.position)
                              // A user value of 0 keeps the button's layout text. A value of 1
                              // switches it to the renewal label. Any other value leaves it
                              // unchanged.
                              if (this.user == 0){

                              }else if (this.user == 1){
                                  btn_open.text="续费"
                              }
                          }
                      }else{
                          // An unsuccessful response surfaces the server's own message as a toast.
                          showToast(this@ApplyForTopServiceFragment,t.message)
                      }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                    }

                })
        )
    }

    /**
     * 显示支付弹框
     *
     * @param productId
     * @param price
     */
    private fun showPaymentDialog(productId: Int, price: String) {
        // The dialog displays the price string. Its listener receives a pay-way key: "zfb" goes to
        // the Alipay check and "wx" to the WeChat check. Any other key is ignored, and doPay runs
        // only when the matching client is found.
        PaymentView
            .create(getHostActivity())
            .setTitle("价格")
            .setData(price)
            .setPayWayListener {
                when (it) {
                    "zfb" -> {
                        if (IntentUtil.checkAliPayInstalled(_mActivity)) {
                            doPay(productId, price, it)
                        } else {
                            showToast(
                                this@ApplyForTopServiceFragment, getString(
                                    com.garrator.sugermarry.R.string.please_install_alipay_client_before_paying
                                )
                            )
                        }
                    }
                    "wx" -> {
                        if (isWeChatAppInstalled(_mActivity)) {
                            doPay(productId, price, it)
                        } else {
                            showToast(
                                this@ApplyForTopServiceFragment, getString(
                                    com.garrator.sugermarry.R.string.please_install_wechat_client_before_paying
                                )
                            )
                        }
                    }
                }
            }
            .showDialog()
    }

    /**
     * Builds the pre-order from the selected product, price and pay-way key. It serializes it with
     * Gson and posts it as a UTF-8 JSON body. The loading dialog is shown before the request is
     * subscribed.
     */
    private fun doPay(productId: Int, price: String, payType: String) {

        //创建充值订单
        val preOrderEntity = PreOrderEntity()
        preOrderEntity.orderType = 2
        preOrderEntity.price = price
        preOrderEntity.productId = productId
        // The same key that picks the payment branch below is also sent to the server as the order
        // type field.
        preOrderEntity.type = payType

        val newOrderJsonStr = Gson().toJson(preOrderEntity)
        val body =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), newOrderJsonStr)


        showLoadingDialog()

        addDisposable(
            DataManager.ins
                .createPreOrder(UserViewModel.token!!.token!!, body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<PayResult>>(this) {
                    override fun onSuccess(t: ApiResponse<PayResult>) {
                        if (t.isSuccessful) {

                            // The branch is chosen from the caller's payType, not from anything in
                            // the response. The Alipay path requires data.alipay to be non-null,
                            // while the WeChat path passes the whole PayResult.
                            when (payType) {
                                "zfb" -> {
                                    YTMPay.pay(
                                        stategy = YTMAlipay(),
                                        payInfo = YTMAlipayInfo()
                                            .setPayInfo(t.data!!.alipay!!)
                                            .bindActivity(getHostActivity())
                                        ,
                                        listener = object : IYTMPayListener {
                                            override fun onSuccess() {
                                                println("************onSuccess")
                                                showToast(
                                                    this@ApplyForTopServiceFragment,
                                                    "支付成功"
                                                )
                                            }

                                            // Failure and cancel are only printed to standard
                                            // output, and the user sees no toast for either.
                                            override fun onFailed(code: Int, msg: String) {
                                                println("************onFailed" + msg)
                                            }

                                            override fun onCancel() {
                                                println("************onCancel")
                                            }

                                        }
                                    )
                                }
                                "wx" -> {
                                    wechatPay(t.data!!)
                                }
                            }
                        } else if (t.code==1100){
                            when (payType) {
                                "zfb" -> {
                                    YTMPay.pay(
                                        stategy = YTMAlipay(),
                                        payInfo = YTMAlipayInfo()
                                            .setPayInfo(t.data!!.alipay!!)
                                            .bindActivity(getHostActivity())
                                        ,
                                        listener = object : IYTMPayListener {
                                            override fun onSuccess() {
                                                println("************onSuccess")
                                                showToast(
                                                    this@ApplyForTopServiceFragment,
                                                    "支付成功"
                                                )
                                            }

                                            override fun onFailed(code: Int, msg: String) {
                                                println("************onFailed" + msg)
                                            }

                                            override fun onCancel() {
                                                println("************onCancel")
                                            }

                                        }
                                    )
                                }
                                "wx" -> {
                                    wechatPay(t.data!!)
                                }
                            }
                        }
                    }

                })
        )
    }

    /**
     * Copies the seven signing fields from the server's PayResult into a YTMWXPayInfo and starts
     * payment through the shared YTMWXPay.INS instance. Success shows a toast, and failure or
     * cancel is only printed.
     */
    fun wechatPay(payInfo: PayResult) {
        val wxPayInfo = YTMWXPayInfo()
            .setAppid(payInfo.appid)
            .setPartnerid(payInfo.partnerid)
            .setPrepayId(payInfo.prepayid)
            .setPackageValue(payInfo.packageValue)
            .setNonceStr(payInfo.noncestr)
            .setTimestamp(payInfo.timestamp)
            .setSign(payInfo.sign)

        YTMPay.pay(YTMWXPay.INS, wxPayInfo, object : IYTMPayListener {
            override fun onSuccess() {
                println("************onSuccess")
                showToast(this@ApplyForTopServiceFragment, "支付成功")
            }

            override fun onFailed(code: Int, msg: String) {
                println("************onFailed" + msg)
            }

            override fun onCancel() {
                println("************onCancel")
            }

        })
    }

    /**
     * 检查微信客户端是否安装
     */
    private fun isWeChatAppInstalled(context: Context): Boolean {
        // The WeChat SDK's own check is tried first. Only when it reports false is the
        // installed-package list scanned.
        return if (YTMWXPay.INS.wxApi.isWXAppInstalled) {
            true
        } else {
            val packageManager: PackageManager = context.packageManager
            // A null package list skips the scan and falls through to return false.
            val packageInfoList: List<PackageInfo>? = packageManager.getInstalledPackages(0)
            packageInfoList?.run {
                var index = 0
                // Inside apply, this is the list size as an Int, so the loop bound is the size.
                // this@run reaches back to the package list for indexing.
                this.size.apply {
                    while (index < this) {
                        // The fixed package name is compared ignoring case.
                        if (this@run[index].packageName.equals(
                                "com.tencent.mm",
                                ignoreCase = true
                            )
                        )
                            // This return leaves isWeChatAppInstalled itself, not just the lambda,
                            // because run and apply are inline, so the scan stops at the first
                            // match.
                            return true
                        index++
                    }
                }
            }

            return false
        }
    }

}
