/*
 * Shows the membership packages for one package group as a horizontal single-select list, and that
 * group's member rights as a two-column grid, then runs the purchase of the selected package.
 * getData chains two requests: the package list is fetched first and kept in
 * mResponseVIPPackageList, and the rights request starts only if that call succeeds. Both adapters
 * are filled in one main-thread callback. A tap on the open button reads the checked package and
 * opens a payment dialog for WeChat or Alipay; doPay then creates a pre-order on the server and
 * hands the returned data to the matching payment SDK. A successful payment relabels the button,
 * stores VIP state 1, may post a refresh event carrying mCode, and shows a success dialog.
 */
package com.garrator.sugermarry.ui.personalcentre.membercentre

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.aries.ui.view.radius.RadiusRelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.ruffian.library.widget.RTextView
import com.uuch.adlibrary.AnimDialogUtils
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.dp2px
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.core.rx.SimpleResourceObserver
import com.garrator.core.widgets.SuperButton
import com.garrator.pay.YTMPay
import com.garrator.pay.alipay.YTMAlipay
import com.garrator.pay.alipay.YTMAlipayInfo
import com.garrator.pay.internal.IYTMPayListener
import com.garrator.pay.wechat.YTMWXPay
import com.garrator.pay.wechat.YTMWXPayInfo
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.PayResult
import com.garrator.sugermarry.data.model.PreOrderEntity
import com.garrator.sugermarry.data.model.ResponseVIPPackageList
import com.garrator.sugermarry.data.model.ResponseVIPRightsList
import com.garrator.core.net.AppException
import com.garrator.sugermarry.event.EventRefreshList
import com.garrator.sugermarry.utils.GridDividerItemDecoration
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.IntentUtil
import com.garrator.sugermarry.views.PaymentView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_member_centre_platinum_member.*

import me.yokeyword.eventbusactivityscope.EventBusActivityScope

import okhttp3.MediaType
import okhttp3.RequestBody

class PlatinumMemberFragment : CommonFragment() {

    /**
     * Adapter for the package cards; each item's isChecked flag is the selection state that both
     * the click handler and onClick read.
     */
    private lateinit var mAdapter: BaseQuickAdapter<ResponseVIPPackageList, BaseViewHolder>
    private lateinit var mAdapter2: BaseQuickAdapter<ResponseVIPRightsList, BaseViewHolder>
    /**
     * Package group id from the arguments. It is used by both list requests and sent as productId
     * in the pre-order; getData dereferences it with !!, which holds because it starts at 0 and
     * Bundle.getInt never returns null.
     */
    private var mId: Int? = 0
    /**
     * When non-zero after a successful payment, it is sent in an EventRefreshList on the
     * activity-scoped bus; 0 means no event is posted.
     */
    private var mCode: Int? = 0

    /**
     * Bundle.getInt returns 0 for a missing key, and a null bundle leaves both defaults at 0, so
     * neither field ever becomes null here.
     */
    override fun parseArguments(bundle: Bundle?) {
        bundle?.run {
            mId = this.getInt("id")
            mCode = this.getInt("code")
        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        mRecyclerView.layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false)
        mAdapter = object : BaseQuickAdapter<ResponseVIPPackageList, BaseViewHolder>(R.layout.layout_platinum_member) {

            override fun convert(helper: BaseViewHolder, item: ResponseVIPPackageList) {
                // Shows the month count with a unit suffix, e.g. a mouthNum of 12 renders as
                // "12个月"; originalPrice is shown as a per-month price below.
                helper.setText(R.id.tv_long, String.format("%s个月", item.mouthNum))
                helper.setText(R.id.tv_price, item.priceSum)
                //时间单位
                helper.setText(R.id.tv_month, String.format("￥%s元/月", item.originalPrice))

                val delegate = helper.getView<RadiusRelativeLayout>(R.id.item_bg).delegate
                if (item.isChecked) {
                    delegate.setBackgroundColor(Color.parseColor("#FAF2DF"))//背景色
                    delegate.setStrokeColor(Color.parseColor("#E8CF9F"))
                    // Both branches use the same stroke width of 4 and change only the colours, so
                    // selecting a card does not change its size.
                    delegate.setStrokeWidth(4)
                } else {
                    delegate.setBackgroundColor(Color.parseColor("#EFEFF1"))//背景色
                    delegate.setStrokeColor(Color.parseColor("#EFEFF1"))
                    delegate.setStrokeWidth(4)
                }
            }
        }
        mRecyclerView.adapter = mAdapter
        // Keeps the selection single: every item is unchecked first, then the tapped one is
        // toggled.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            var list = adapter.data as ArrayList<ResponseVIPPackageList>
            for (item in list) {
                item.isChecked = false
            }
            val productAddress = adapter.getItem(position) as ResponseVIPPackageList
            // Because all items were just cleared, this toggle always ends at true, so tapping the
            // selected card again keeps it selected instead of deselecting it.
            productAddress.isChecked = !productAddress.isChecked
            // A full refresh is needed because the previously checked card, possibly at another
            // position, also changed.
            mAdapter.notifyDataSetChanged()
        }

        //详情列表
        mRecyclerView2.addItemDecoration(
                GridDividerItemDecoration(hostActivity,
                        hostActivity.dp2px(10), hostActivity.dp2px(10), true, true, Color.parseColor("#ffffff"))
        )
        mRecyclerView2.setHasFixedSize(true)
        // Rights grid with two columns; the divider decoration added above spaces the cells by
        // 10dp each way in white.
        mRecyclerView2.layoutManager = GridLayoutManager(hostActivity, 2)
        mAdapter2 = object : BaseQuickAdapter<ResponseVIPRightsList, BaseViewHolder>(R.layout.list_item_vip_rights) {

            override fun convert(helper: BaseViewHolder, item: ResponseVIPRightsList) {
                var ivVip = helper.getView<ImageView>(R.id.iv_vip)
                ImageLoaderUtils.loadImageNoRequestOptions(this@PlatinumMemberFragment, item.vipPic, ivVip)
                helper.setText(R.id.tv_title, item.functionName)
                // Only vipShow 1 gets the darker 666666 title colour; 0 and every other value fall
                // back to 999999.
                when (item.vipShow) {
                    0 -> {
                        helper.setTextColor(R.id.tv_title, this@PlatinumMemberFragment.resources.getColor(R.color.color999999))
                    }
                    1 -> {
                        helper.setTextColor(R.id.tv_title, this@PlatinumMemberFragment.resources.getColor(R.color.color666666))
                    }
                    else -> {
                        helper.setTextColor(R.id.tv_title, this@PlatinumMemberFragment.resources.getColor(R.color.color999999))
                    }
                }
            }
        }
        mRecyclerView2.adapter = mAdapter2

        // The fragment itself handles the button tap in onClick.
        btn_open.setOnClickListener(this)

    }

    override fun initializedData() {
        getData()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The button is adjusted only for a logged-in user; a VIP state outside 0 to 2 leaves the
        // button as the layout defines it.
        if (UserViewModel.getUser() != null) {
            val vipInfo = UserViewModel.getVipInfo()
            when (vipInfo) {
                0//未开通会员
                -> {
                    btn_open.isEnabled = true
                }
                1//已经开通会员
                -> {
                    btn_open.text = "续费蜜恋会员"
                    btn_open.isEnabled = true
                }
                2//开通了白金会员
                -> {
                    btn_open.isEnabled = false
                }
            }
        }
    }


    override fun onClick(v: View?) {
        when (v) {
            btn_open -> {
                // The loop keeps the last checked item. The click handler and getData leave at
                // most one item checked, so this finds the user's current choice.
                var mProductAddress: ResponseVIPPackageList? = null
                val data = mAdapter.data
                for (item in data) {
                    if (item.isChecked) {
                        mProductAddress = item
                    }
                }
                // The selection is empty when the package list came back empty, because getData
                // then has no first item to preselect.
                if (mProductAddress == null) {
                    showToast("请选择开通时长")
                    return
                }
                mProductAddress?.run {
                    // The package id becomes productChildId in the pre-order, and priceSum, as a
                    // string, is both shown in the dialog and sent as the order price.
                    showPaymentDialog(this.id, this.priceSum.toString())
                }
            }
        }
    }

    /**
     * The request chain is held through addDisposable. Its result is observed on the main thread
     * so that the adapter updates happen on the UI thread.
     */
    private fun getData() {
        addDisposable(
                DataManager.ins
                        .getVipPackageList(mId!!).concatMap<ApiResponse<ArrayList<ResponseVIPRightsList>>> {
                    if (it.isSuccessful) {
                        // The packages are kept in a field because only the rights response
                        // reaches the observer. This lateinit field is always assigned before
                        // onSuccess reads it, since onSuccess can only follow this branch.
                        mResponseVIPPackageList = it.data as ArrayList<ResponseVIPPackageList>
                        DataManager.ins.getVipRightsList(mId!!)
                    } else {
                        Observable.error(AppException(it.code, it.message))
                    }
                }.observeOn(AndroidSchedulers.mainThread())!!.subscribeWith(
                        object : CustomResourceObserver<ApiResponse<ArrayList<ResponseVIPRightsList>>>(this@PlatinumMemberFragment) {
                            override fun onSuccess(t: ApiResponse<ArrayList<ResponseVIPRightsList>>) {
                                if (t.isSuccessful) {
                                    // Preselects only the first package, e.g. of [1-month,
                                    // 3-month, 12-month] the 1-month card starts checked.
                                    mResponseVIPPackageList.forEachIndexed { index, responseVIPPackageList ->
                                        if (index == 0) {
                                            responseVIPPackageList.isChecked = true
                                        }
                                    }

                                    mAdapter.setNewData(mResponseVIPPackageList)
                                    // A null rights payload leaves the grid as it was while the
                                    // packages are still shown.
                                    t.data?.run {
                                        mAdapter2.setNewData(this)
                                    }
                                } else {
                                    showToast(t.message)
                                }
                            }

                            // Failures from either request, including the AppException raised in
                            // concatMap, reach here, and this override takes no further action.
                            override fun onFailure(code: Int, msg: String) {

                            }
                        }))
    }


    /**
     * The listener receives "wx" or "zfb"; any other pay-way string does nothing. Each branch
     * requires the matching client app before it places an order.
     */
    private fun showPaymentDialog(productId: Int, price: String) {
        PaymentView .create(hostActivity)
                .setTitle("价格")
                .setData(price)
                .setPayWayListener { payWay: String ->
                    when (payWay) {
                        "wx" -> {
                            if (isWeChatAppInstalled(_mActivity)) {
                                doPay(productId, price, payWay)
                            } else {
                                showToast(getString(R.string.please_install_wechat_client_before_paying))
                            }
                        }
                        "zfb" -> {
                            if (IntentUtil.checkAliPayInstalled(_mActivity)) {
                                doPay(productId, price, payWay)
                            } else {
                                showToast(getString(R.string.please_install_alipay_client_before_paying))
                            }
                        }
                    }
                }.showDialog()
    }

    /**
     * Builds the pre-order JSON: productId is the group id mId and productChildId is the chosen
     * package. Gson serialises the entity, and the result is posted as an application/json body.
     */
    private fun doPay(productId: Int, price: String, payType: String) {
        val entity = PreOrderEntity()
        entity.orderType = 2//购买会员
        entity.price = price
        entity.productId = mId
        entity.productChildId = productId
        entity.type = payType
        val json = Gson().toJson(entity)
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val requestBody = RequestBody.create(mediaType, json)
        showLoadingDialog()

        // Both !! operators throw if no token object or token string is stored, so this path
        // assumes a logged-in user.
        addDisposable(DataManager.ins.createPreOrder(UserViewModel.getToken()!!.token!!, requestBody)
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : SimpleResourceObserver<ApiResponse<PayResult>>(this@PlatinumMemberFragment) {
                    override fun onSuccess(t: ApiResponse<PayResult>) {
                        if (t.isSuccessful) {
                            when (payType) {
                                "zfb" -> {
                                    // The server-signed Alipay order string is handed to the SDK,
                                    // which is bound to the host activity so it can start the
                                    // Alipay flow.
                                    YTMPay.pay(YTMAlipay(), YTMAlipayInfo().setPayInfo(t.data!!.alipay!!).bindActivity(hostActivity), object : IYTMPayListener {
                                        override fun onSuccess() {
                                            println("************onSuccess")
                                            showToast("支付成功")
                                            // view!! throws if the fragment's view is gone when
                                            // the SDK reports success, e.g. after the user has
                                            // left the screen.
                                            view!!.findViewById<SuperButton>(R.id.btn_open).text = "续费蜜恋会员"
                                            UserViewModel.saveVipInfo(1)
                                            // mCode is 0 when newInstance was given 0, and then no
                                            // refresh event is sent.
                                            if (mCode!! != 0) {
                                                EventBusActivityScope.getDefault(_mActivity).post(EventRefreshList(mCode!!))
                                            }
                                            showPaySuccess()
                                        }

                                        override fun onCancel() {
                                            println("************onCancel")
                                        }

                                        override fun onFailed(code: Int, msg: String) {
                                            println("************onFailed"+msg)
                                        }
                                    })
                                }
                                "wx" -> {
                                    wechatPay(t.data!!)
                                }
                            }
                        } else {
                            // A response that is not successful but carries code 1100 still goes
                            // on to payment with its data. The Alipay branch here updates the
                            // button and VIP state but posts no refresh event.
                            if (t.code == 1100) {
                                when (payType) {
                                    "zfb" -> {
                                        YTMPay.pay(YTMAlipay(), YTMAlipayInfo().setPayInfo(t.data!!.alipay!!).bindActivity(hostActivity), object : IYTMPayListener {
                                            override fun onSuccess() {
                                                println("************onSuccess")
                                                showToast("支付成功")
                                                view!!.findViewById<SuperButton>(R.id.btn_open).text = "续费蜜恋会员"
                                                UserViewModel.saveVipInfo(1)
                                                showPaySuccess()
                                            }

                                            override fun onCancel() {
                                                println("************onCancel")
                                            }

                                            override fun onFailed(code: Int, msg: String) {
                                                println("************onFailed"+msg)
                                            }
                                        })
                                    }
                                    "wx" -> {
                                        wechatPay(t.data!!)
                                    }
                                }
                            }
                        }
                    }
                }))
    }

    /**
     * Copies the server's prepay fields one-to-one into the WeChat request; the signature comes
     * from the server, and none of the fields are computed here.
     */
    fun wechatPay(payInfo: PayResult) {
        val info = YTMWXPayInfo()
                .setAppid(payInfo.appid)
                .setPartnerid(payInfo.partnerid)
                .setPrepayId(payInfo.prepayid)
                .setPackageValue(payInfo.packageValue)
                .setNonceStr(payInfo.noncestr).setTimestamp(payInfo.timestamp)
                .setSign(payInfo.sign)
        // The success callback does the same as the Alipay path: new label, VIP state 1, an
        // optional refresh event, then the success dialog.
        YTMPay.pay(YTMWXPay.INS, info, object : IYTMPayListener {
            override fun onSuccess() {
                println("************onSuccess")
                showToast("支付成功")
                view!!.findViewById<SuperButton>(R.id.btn_open).text = "续费蜜恋会员"
                UserViewModel.saveVipInfo(1)
                if (mCode!! != 0) {
                    EventBusActivityScope.getDefault(_mActivity).post(EventRefreshList(mCode!!))
                }
                showPaySuccess()
            }

            override fun onCancel() {
                println("************onCancel")
            }

            override fun onFailed(code: Int, msg: String) {
                println("************onFailed"+msg)
            }
        })
    }

    /**
     * 判断是否安装微信客户端
     */
    private fun isWeChatAppInstalled(context: Context): Boolean {
        // The WeChat SDK check is tried first. If it returns false, the installed packages are
        // scanned for the WeChat package name, compared case-insensitively.
        if (YTMWXPay.INS.wxApi.isWXAppInstalled) {
            return true
        }
        var bOK = false
        // Flags 0 requests basic package info, which is enough to compare package names.
        val packages = context.packageManager.getInstalledPackages(0)
        if (packages != null) {
            for (i in 0 until packages.size) {
                if (packages[i].packageName.equals("com.tencent.mm", ignoreCase = true)) {
                    bOK = true
                    break
                }
            }
        }
        return bOK

    }

    override fun getRootViewLayoutId(): Int =
            R.layout.fragment_member_centre_platinum_member

    /**
     * 支付成功弹窗
     */
    fun showPaySuccess() {
        // The dialog view is inflated without a parent because AnimDialogUtils attaches it, with a
        // white close icon.
        val dialogView = View.inflate(_mActivity, R.layout.dialog_member_pay_success, null)
        val myDialog = AnimDialogUtils.getInstance(_mActivity)
                .initView(dialogView, R.mipmap.img_close_white)
        myDialog.show(-12, 8.0, 2.0)
        myDialog.setDialogCloseable(true)
        // The confirm button closes the dialog, and setDialogCloseable(true) lets it be closed
        // without this button as well.
        dialogView.findViewById<RTextView>(R.id.btn_confirm).setOnClickListener {
            myDialog.dismiss(-11)
        }
    }

    /**
     * Assigned in getData's concatMap before any adapter update that reads it.
     */
    private lateinit var mResponseVIPPackageList: ArrayList<ResponseVIPPackageList>
    override fun isStatusBarDarkFont(): Boolean = false

    companion object {
        /**
         * Stores id and code in the arguments bundle, which parseArguments reads back into mId and
         * mCode.
         */
        fun newInstance(id: Int, code: Int): PlatinumMemberFragment {
            val bundle = Bundle().apply {
                this.putInt("id", id)
                this.putInt("code", code)
            }
            return PlatinumMemberFragment().apply {
                arguments = bundle
            }
        }
    }
}
