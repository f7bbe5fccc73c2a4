/*
 * Runs the diamond recharge screen. It loads the user's diamond balance and then the list of
 * diamond packages, and shows the packages in a four-column grid. The user picks one package and a
 * payment channel, and the fragment posts an order to the server. The server's reply is passed to
 * the Alipay or WeChat payment wrapper, and the balance is reloaded once payment succeeds. The
 * selected position `index` and the channel `payType` are shared by the grid binder, the click
 * handlers and the pay step, and `mAdapter` must be built in `initializedView` before
 * `initializedData` loads data into it.
 */
package com.garrator.sugermarry.ui.personalcentre.myproperty

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.dp2px
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.core.rx.SimpleResourceObserver
import com.garrator.pay.YTMPay
import com.garrator.pay.alipay.YTMAlipay
import com.garrator.pay.alipay.YTMAlipayInfo
import com.garrator.pay.internal.IYTMPayInfo
import com.garrator.pay.internal.IYTMPayListener
import com.garrator.pay.wechat.YTMWXPay
import com.garrator.pay.wechat.YTMWXPayInfo
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.AddDiamondEntity
import com.garrator.sugermarry.data.model.DiamondList
import com.garrator.sugermarry.data.model.PayResult
import com.garrator.core.net.AppException
import com.garrator.sugermarry.utils.GridDividerItemDecoration
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.IntentUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_my_property_recharge.*
import kotlinx.android.synthetic.main.fragment_my_property_recharge.view.*

import okhttp3.MediaType
import okhttp3.RequestBody

class RechargeFragment : CommonFragment(), View.OnClickListener {

    /**
     * Holds "zfb" or "wx", the two strings that `doPay` matches. Any other value still sends the
     * order but starts no payment. It is set to "zfb" at the end of `initializedView`.
     */
    private var payType: String = ""
    /**
     * Adapter position of the selected package, where -1 means nothing is picked yet. The grid
     * binder reads it to place the check mark, and the recharge button checks it before paying.
     */
    private var index = -1
    /**
     * Assigned only in `initializedView`. The load callbacks and the item click listener use it,
     * so touching it before that method runs throws an uninitialized-property error.
     */
    private lateinit var mAdapter: BaseQuickAdapter<DiamondList, BaseViewHolder>
    /**
     * Balance from the first request, held until the package list arrives so that both appear on
     * screen together.
     */
    private var mDiamondNum: Int? = 0

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_my_property_recharge
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun parseArguments(bundle: Bundle?) {

    }

    /**
     * Sets up the title bar, the package grid and the two payment selectors, and leaves Alipay
     * preselected.
     */
    override fun initializedView(savedInstanceState: Bundle?) {
        iv_backward.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        tv_title.setText("充值")
        tv_forward.visibility = View.VISIBLE
        tv_forward.text = getString(R.string.details)
        tv_forward.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                jump2Page(RechargeDetailsFragment.newInstance())
            }
        })

        // Adds 20dp spacing in both directions between grid cells, drawn in the given light color.
        mRecyclerView.addItemDecoration(
            GridDividerItemDecoration(
                hostActivity,
                hostActivity.dp2px(20),
                hostActivity.dp2px(20),
                true,
                true,
                Color.parseColor("#f9f9f9")
            )
        )
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = GridLayoutManager(hostActivity, 4)
        mAdapter = object : BaseQuickAdapter<DiamondList, BaseViewHolder>(R.layout.layout_my_property_recharge) {
            override fun convert(helper: BaseViewHolder, item: DiamondList) {
                helper.setText(R.id.tv_number, "${item.diamondCount}")
                val price = String.format("￥%s", item.price)
                helper.setText(R.id.tv_price, price)
                // Only the row whose position equals `index` shows `lyt_check`. Because a click
                // rebinds every row, the previously checked row hides its mark on the same pass.
                if (index == helper.adapterPosition) {
                    helper.setVisible(R.id.lyt_check, true)
                } else {
                    helper.setVisible(R.id.lyt_check, false)
                }
            }
        }
        mRecyclerView.adapter = mAdapter

        mAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // `notifyDataSetChanged` rebinds every visible row, which clears the old check
                // mark. Tapping the selected item again keeps it selected rather than toggling it
                // off.
                index = position
                mAdapter.notifyDataSetChanged()
            }
        }

        lyt_wechatpay.setOnClickListener(this)
        lyt_alipay.setOnClickListener(this)
        btn_instant_recharge.setOnClickListener(this)
        // Alipay is preselected without the installed-client check, which runs only when the user
        // taps a channel row.
        iv_alipay_status.setImageResource(R.mipmap.pay_kuang_xz)
        iv_wechatpay_status.setImageResource(R.mipmap.pay_kuang_wxz)
        payType = "zfb"
    }

    override fun initializedData() {
        getData()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // If no user is cached, the avatar and name views keep their layout defaults.
        UserViewModel.user?.apply {
            ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@RechargeFragment, photoUrl, iv_avatar)
            tv_name.text = userName
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            // If the client check fails, `return` exits before the icons and `payType` change, so
            // the earlier channel stays selected.
            lyt_wechatpay -> {//微信支付
                if (isWeChatAppInstalled(_mActivity).not()) {
                    showToast(getString(R.string.please_install_wechat_client_before_paying))

                    return
                }
                iv_wechatpay_status.setImageResource(R.mipmap.pay_kuang_xz)
                iv_alipay_status.setImageResource(R.mipmap.pay_kuang_wxz)
                payType = "wx"
            }
            lyt_alipay -> {//支付宝
                if (!IntentUtil.checkAliPayInstalled(_mActivity)) {
                    showToast(getString(R.string.please_install_alipay_client_before_paying))
                    return
                }
                iv_alipay_status.setImageResource(R.mipmap.pay_kuang_xz)
                iv_wechatpay_status.setImageResource(R.mipmap.pay_kuang_wxz)
                payType = "zfb"
            }
            btn_instant_recharge -> {
                // Checks run in order: an unselected package is reported first, even if `payType`
                // is set. Because `payType` starts as "zfb", the empty-type branch is reached only
                // if that value is cleared.
                when {
                    -1 == index -> {
                        showToast("请选择数量")
                    }
                    TextUtils.isEmpty(payType) -> {
                        showToast("请选择支付方式")
                    }
                    else -> {
                        // The `!!` operators throw if the chosen package has no count or id, so
                        // both must come back from the server.
                        val data = mAdapter.getItem(index) as DiamondList
                        doPay(data.diamondCount!!, data.price.toString(), payType, data.id!!)
                    }
                }
            }
        }
    }

    /**
     * Chains two requests with `concatMap`. The balance is fetched first, and the package list is
     * requested only after a successful balance response, so `mDiamondNum` is set before
     * `onSuccess` shows the list.
     */
    private fun getData() {
        //加载钻石余额
        addDisposable(
            DataManager.ins.getDiamondNum(UserViewModel.token!!.token!!)
                .concatMap { response: ApiResponse<Int> ->
                    if (response.isSuccessful) {
                        mDiamondNum = response.data!!
                        //加载钻石商品
                        return@concatMap DataManager.ins.getDiamondList()
                    } else {
                        // An unsuccessful balance response becomes an `AppException` error. This
                        // skips the list request and triggers the `doOnError` toast below, which
                        // fires for errors from either request.
                        return@concatMap Observable.error<ApiResponse<ArrayList<DiamondList>>>(AppException(response.code, response.message))
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { showToast("加载数据失败") }
                .subscribeWith(object : CustomResourceObserver<ApiResponse<ArrayList<DiamondList>>>(this) {
                    override fun onSuccess(response: ApiResponse<ArrayList<DiamondList>>) {
                        if (response.isSuccessful) {
                            response.data?.run {
                                // Replaces the whole list but leaves `index` unchanged, so a
                                // previous selection now refers to whatever package sits at that
                                // position.
                                mAdapter.setNewData(this)
                            }
                            // The safe calls mean that nothing is written when the fragment's view
                            // is gone by the time the response arrives.
                            view?.tv_diamond_num?.apply {
                                text = "$mDiamondNum"
                            }
                        } else {
                            showToast(response.message)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                    }
                })
        )
    }

    /**
     * 刷新钻石数量
     */
    fun getDiamondNum() {
        // Requests only the balance. It is called from the payment success callbacks to show the
        // new count.
        DataManager.ins.getDiamondNum(UserViewModel.token!!.token!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomResourceObserver<ApiResponse<Int>>(this) {
                override fun onSuccess(response: ApiResponse<Int>) {
                    if (response.isSuccessful) {
                        response.data?.run {
                            view?.tv_diamond_num?.apply {
                                // `this@run` is the `Int` balance from `response.data`, not the
                                // TextView that `apply` targets.
                                text = "${this@run}"
                            }

                        }
                    } else {
                        showToast(response.message)
                    }
                }

                override fun onFailure(errorCode: Int, msg: String) {
                }
            })
    }

    /**
     * 支付
     *
     * @param diamondCount 钻石数量
     * @param money 人民币
     * @param type zfb or wx
     */
    private fun doPay(diamondCount: Int, money: String, type: String, productId: Int) {
        // Builds the order body from the chosen package. `orderType` is always 3, and `price` is
        // the package price converted to a string, for example 6.0 becomes "6.0".
        val addDiamondEntity = AddDiamondEntity()
        addDiamondEntity.diamondNum = diamondCount
        addDiamondEntity.orderType = 3
        addDiamondEntity.price = money
        addDiamondEntity.type = type
        addDiamondEntity.productId = productId
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            Gson().toJson(addDiamondEntity)
        )
        // The loading dialog opens before the order request is sent.
        showLoadingDialog()
        addDisposable(
            DataManager.ins.addMoney(UserViewModel.token!!.token!!, body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<PayResult>>(this) {
                    override fun onSuccess(response: ApiResponse<PayResult>) {
                        if (response.isSuccessful) {
                            // For "zfb" only the `alipay` string from `PayResult` is used. For
                            // "wx" the whole `PayResult` goes to `wechatPay`, which reads its
                            // separate signing fields.
                            when (type) {
                                "zfb" -> {//支付宝
                                    YTMPay.pay(
                                        YTMAlipay(), YTMAlipayInfo()
                                            .setPayInfo(response.data!!.alipay!!)
                                            .bindActivity(hostActivity) as IYTMPayInfo, object : IYTMPayListener {
                                            // Only success produces visible feedback: a toast and
                                            // a balance reload. Failure and cancel are only
                                            // printed to standard output.
                                            override fun onSuccess() {
                                                println("************onSuccess")
                                                showToast("支付成功")
                                                getDiamondNum()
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
                                "wx" -> {//微信
                                    wechatPay(response.data!!)
                                }
                            }
                        } else if (response.code == 1100) {
                            when (type) {
                                "zfb" -> {//支付宝
                                    YTMPay.pay(
                                        YTMAlipay(), YTMAlipayInfo()
                                            .setPayInfo(response.data!!.alipay!!)
                                            .bindActivity(hostActivity) as IYTMPayInfo, object : IYTMPayListener {
                                            override fun onSuccess() {
                                                println("************onSuccess")
                                                showToast("支付成功")
                                                getDiamondNum()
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
                                "wx" -> {//微信
                                    wechatPay(response.data!!)
                                }
                            }
                        } else {
                            showToast(response.message)
                        }
                    }
                })
        )
    }

    //微信支付
    fun wechatPay(payInfo: PayResult) {
        // Copies each WeChat field of `PayResult` one-to-one into the builder. The cast to
        // `IYTMPayInfo` matches the type that `YTMPay.pay` accepts.
        val info = YTMWXPayInfo()
            .setAppid(payInfo.appid)
            .setPartnerid(payInfo.partnerid)
            .setPrepayId(payInfo.prepayid)
            .setPackageValue(payInfo.packageValue)
            .setNonceStr(payInfo.noncestr)
            .setTimestamp(payInfo.timestamp)
            .setSign(payInfo.sign) as IYTMPayInfo

        // Uses the shared `YTMWXPay.INS` instance, which is the same object that
        // `isWeChatAppInstalled` asks first.
        YTMPay.pay(YTMWXPay.INS, info, object : IYTMPayListener {
            override fun onSuccess() {
                println("************onSuccess")
                showToast("支付成功")
                getDiamondNum()
            }

            override fun onFailed(code: Int, msg: String) {
                println("************onFailed" + msg)
            }

            override fun onCancel() {
                println("************onCancel")
            }
        })
    }

    private
    /**
     * Asks the WeChat API object first. If that reports no client, it scans every installed
     * package for a fixed package name, ignoring case. Because `forEachIndexed` is inline, the
     * inner `return true` returns from this function at the first match.
     */
    fun isWeChatAppInstalled(context: Context): Boolean {
        if (YTMWXPay.INS.wxApi.isWXAppInstalled) {
            return true
        }
        val pm = context.packageManager
        // The safe call covers a null package list, which falls through to return false.
        pm.getInstalledPackages(0)?.forEachIndexed { _, packageInfo ->
            if (packageInfo.packageName.equals("com.tencent.mm", true)) {
                return true
            }
        }
        return false
    }

    companion object {
        /**
         * Takes no arguments, and `parseArguments` is empty, so the fragment needs no bundle.
         */
        fun newInstance(): RechargeFragment {
            val fragment = RechargeFragment()
            return fragment
        }
    }
}
