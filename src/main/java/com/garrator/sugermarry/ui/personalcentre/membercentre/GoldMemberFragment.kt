/*
 * Shows the buyable member packages in a three-column grid and the member rights in a two-column
 * grid, then takes the user through paying for the chosen package with Alipay or WeChat. getData
 * loads the packages and then the rights, and preselects the first package. A tap on a grid item
 * leaves exactly that item checked, and both the open button and the confirm event read the
 * checked item to open PaymentView. doPay posts a pre-order and hands the returned payment data to
 * the Alipay or WeChat wrapper. On success it stores member state 2 in UserViewModel, relabels the
 * button, may post a refresh event and shows a success dialog.
 */
package com.garrator.sugermarry.ui.personalcentre.membercentre

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.ruffian.library.widget.RTextView
import com.timmy.tdialog.TDialog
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
import com.garrator.sugermarry.data.model.TimeShow
import com.garrator.core.net.AppException
import com.garrator.sugermarry.event.EventConfirmOpenUpgrade
import com.garrator.sugermarry.event.EventOpenUpgrade
import com.garrator.sugermarry.event.EventRefreshList
import com.garrator.sugermarry.utils.GridDividerItemDecoration
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.IntentUtil
import com.garrator.sugermarry.views.CustomDividerItemDecoration
import com.garrator.sugermarry.views.PaymentView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import net.lucode.hackware.magicindicator.buildins.UIUtil
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.Subscribe
import com.aries.ui.view.radius.RadiusRelativeLayout

class GoldMemberFragment : CommonFragment() {

    /**
     * Package-list id, read from the "id" argument. It is sent to both list requests and becomes
     * productId in the pre-order. Bundle.getInt returns 0 for a missing key, so in practice it is
     * never null.
     */
    private var mId: Int? = 0
    /**
     * Read from the "code" argument. After a successful payment it is posted in EventRefreshList,
     * but only when it is non-zero, so 0 means "post nothing".
     */
    var mCode: Int? = 0

    /**
     * Set inside getData's concatMap before the rights request runs, and read in the observer's
     * onSuccess; it must not be read before that first response succeeds.
     */
    private lateinit var mResponseVIPPackageList: ArrayList<ResponseVIPPackageList>
    private lateinit var mAdapter: BaseQuickAdapter<ResponseVIPPackageList, BaseViewHolder>
    private lateinit var mAdapter2: BaseQuickAdapter<ResponseVIPRightsList, BaseViewHolder>

    /**
     * Keys must match those written by newInstance. Missing keys give 0, which disables the
     * refresh event for mCode.
     */
    override fun parseArguments(extras: Bundle?) {
        extras?.let {
            mId = it.getInt("id")
            mCode = it.getInt("code")
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_member_centre_gold_member
    }

    override fun isStatusBarDarkFont(): Boolean {
        return false
    }


    override fun initializedView(savedInstanceState: Bundle?) {
        // Twelve dp of white spacing between package cards.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(
            CustomDividerItemDecoration(
                UIUtil.dip2px(context, 12.0),
                Color.parseColor("#ffffff")
            )
        )
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            GridLayoutManager(hostActivity, 3)
        // Package adapter: each card shows the duration label, the price, the saving and a
        // selected or unselected style driven by item.isChecked.
        mAdapter =
            object : BaseQuickAdapter<ResponseVIPPackageList, BaseViewHolder>(R.layout.layout_gold_member) {
                override fun convert(helper: BaseViewHolder, item: ResponseVIPPackageList) {
                    // The iv_cz marker shows only on the card at position 0.
                    when (helper.adapterPosition) {
                        0 -> {
                            helper.setVisible(R.id.iv_cz, true)
                        }
                        else -> {
                            helper.setVisible(R.id.iv_cz, false)
                        }
                    }
                    // Duration labels come from position, not from the item, so they assume the
                    // server returns packages in this fixed order. A fourth or later card keeps
                    // whatever text the recycled view or layout already holds.
                    when (helper.adapterPosition) {
                        0 -> {
                            helper.setText(R.id.tv_long, "年卡")
                        }
                        1 -> {
                            helper.setText(R.id.tv_long, "季卡")
                        }
                        2 -> {
                            helper.setText(R.id.tv_long, "月卡")
                        }
                    }
                    helper.setText(R.id.tv_price, item.priceSum)
                    // The saving is originalPrice minus priceSum, truncated toward zero by toInt.
                    // For example, 398 - 298 gives 100, and 99.9 - 50 = 49.9 gives 49. Either
                    // string failing to parse as a number throws NumberFormatException.
                    helper.setText(
                        R.id.tv_open,
                        String.format(
                            "立省%s元",
                            (item.originalPrice.toDouble() - item.priceSum.toDouble()).toInt()
                        )
                    )
                    var itemBg = helper.getView<RadiusRelativeLayout>(R.id.item_bg)
                    // Both states use the same stroke width of 4, so selecting a card changes only
                    // its fill and stroke colors.
                    if (item.isChecked) {
                        itemBg.delegate.backgroundColor = Color.parseColor("#FAF2DF")
                        itemBg.delegate.strokeColor =
                            Color.parseColor("#E8CF9F")
                        itemBg.delegate.setStrokeWidth(4)
                    } else {
                        itemBg.delegate.backgroundColor = Color.parseColor("#EFEFF1")
                        itemBg.delegate.strokeColor = Color.parseColor("#EFEFF1")
                        itemBg.delegate.setStrokeWidth(4)
                    }
                }
            }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter =
            mAdapter
        // Every item is cleared first, so the following toggle always turns the tapped item on.
        // For example, tapping an item that is already checked leaves it checked. At most one
        // package is ever checked after a tap, and a tap cannot deselect.
        mAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                for (item in adapter.data as ArrayList<ResponseVIPPackageList>) {
                    item.isChecked = false
                }
                val clicked = adapter.getItem(position) as ResponseVIPPackageList
                clicked.isChecked = !clicked.isChecked
                // A full refresh is needed because the previously checked card, at an unknown
                // position, must also be redrawn.
                mAdapter.notifyDataSetChanged()
            }

        // 会员权益列表
        val decoration = GridDividerItemDecoration(
            hostActivity,
            dp2px(hostActivity, 10),
            dp2px(hostActivity, 10),
            true,
            true,
            Color.parseColor("#ffffff")
        )
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView2).addItemDecoration(decoration)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView2).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView2).layoutManager =
            GridLayoutManager(hostActivity, 2)
        // Rights adapter: each cell loads vipPic into its image through ImageLoaderUtils, passing
        // this fragment, and shows functionName as the title.
        mAdapter2 =
            object : BaseQuickAdapter<ResponseVIPRightsList, BaseViewHolder>(R.layout.list_item_vip_rights) {
                override fun convert(holder: BaseViewHolder, item: ResponseVIPRightsList) {
                    holder.getView<ImageView>(R.id.image).let {
                        ImageLoaderUtils.loadImageNoRequestOptions(
                            this@GoldMemberFragment, item.vipPic, it
                        )
                    }
                    holder.setText(R.id.tv_title, item.functionName)
                }
            }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView2).adapter =
            mAdapter2
        // The fragment itself is the click listener; onClick tells this button apart by identity.
        requireView().findViewById<SuperButton>(R.id.btn_open).setOnClickListener(this)
        // 初始化接收当前 Activity 作用域 subscribers, 以实现观察者的生命周期一致
        EventBusActivityScope.getDefault(_mActivity).register(this)
    }

    override fun onDestroyView() {
        // Unregistering here balances the register call in initializedView. Greenrobot EventBus
        // throws if the same subscriber registers again while already registered, so a recreated
        // view needs this pairing.
        super.onDestroyView()
        // 销毁 EventBus 对 Activity 的引用
        EventBusActivityScope.getDefault(_mActivity).unregister(this)
    }

    // 在当前 Activity 作用域中订阅事件
    @Subscribe
    fun onConfirmOpenUpgradeEvent(eventConfirmOpenUpgrade: EventConfirmOpenUpgrade) {
        // Scans all packages and keeps the last checked one. The tap handler leaves at most one
        // checked, so this is simply the selection.
        var item: ResponseVIPPackageList? = null
        for (item1 in mAdapter.data) {
            if (item1.isChecked) {
                item = item1
            }
        }
        // With nothing checked, for example when the package list came back empty, the user gets a
        // toast and no payment starts.
        if (item == null) {
            showToast(this@GoldMemberFragment, "请选择开通时长")
            return
        }
        if (item != null) {
            // Unlike onClick, this path ignores the member state and goes straight to the payment
            // dialog.
            showPaymentDialog(item!!.id, item!!.priceSum.toString())
        }
    }

    override fun initializedData() {
        getData()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The return value of getUser is not used here; only the stored member state decides the
        // button text below.
        UserViewModel.getUser()
        // Member state 2 is also the value saved after a successful payment, so both places give
        // the button the same renewal text.
        if (UserViewModel.getVipInfo() == 2) {
            requireView().findViewById<SuperButton>(R.id.btn_open).text = "续费高级会员"
        }
    }

    override fun onClick(v: View?) {
        // The button is found again and compared by reference, because it is not cached in a
        // field.
        if (v === requireView().findViewById<SuperButton>(R.id.btn_open)) {
            var item: ResponseVIPPackageList? = null
            for (item1 in mAdapter.data) {
                if (item1.isChecked) {
                    item = item1
                }
            }
            if (item == null) {
                showToast(this@GoldMemberFragment, "请选择开通时长")
                return
            }

            // The stored member state picks the route. States 0 and 2 open the payment dialog for
            // the checked package. State 1 first fetches time info through getTimeShow. Any other
            // value does nothing.
            when (UserViewModel.getVipInfo()) {
                0 -> {
                    if (item != null) {
                        showPaymentDialog(item!!.id, item!!.priceSum.toString())
                    }
                }
                1 -> {
                    // This does not pay directly; it posts EventOpenUpgrade. Payment then starts
                    // in onConfirmOpenUpgradeEvent if an EventConfirmOpenUpgrade is received.
                    getTimeShow()
                }
                2 -> {
                    if (item != null) {
                        showPaymentDialog(item!!.id, item!!.priceSum.toString())
                    }
                }
            }
        }
    }

    private fun getData() {
        // The two requests run in sequence: concatMap starts the rights request only after the
        // package response arrives. An unsuccessful package response becomes an AppException
        // error, so the rights request never runs and onSuccess is not called.
        addDisposable(DataManager.ins.getVipPackageList(mId!!)
            .concatMap {
                if (it.isSuccessful)
                    // data!! means a successful response with null data throws inside the stream
                    // and ends it as an error.
                    mResponseVIPPackageList = it.data!!
                else
                    return@concatMap Observable.error<ApiResponse<ArrayList<ResponseVIPRightsList>>>(
                        AppException(it.code, it.message)
                    )
                DataManager.ins.getVipRightsList(mId!!)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CustomResourceObserver<ApiResponse<ArrayList<ResponseVIPRightsList>>>(
                this@GoldMemberFragment
            ) {
                override fun onSuccess(t: ApiResponse<ArrayList<ResponseVIPRightsList>>) {
                    if (t.isSuccessful) {
                        // Only index 0 is marked checked, giving a default selection. An empty
                        // list leaves nothing checked, and the open button then shows the "choose
                        // a duration" toast.
                        for ((index, value) in mResponseVIPPackageList.withIndex()) {
                            if (index == 0) {
                                value.isChecked = true
                            }
                        }
                        mAdapter.setNewData(mResponseVIPPackageList)
                        // If the rights response has null data, the rights grid keeps its previous
                        // contents.
                        t.data?.let {
                            mAdapter2.setNewData(it)
                        }
                    } else {
                        showToast(this@GoldMemberFragment, t.message)
                    }
                }

                // Errors reaching this observer get no handling of their own here; the grids
                // simply stay as they were.
                override fun onFailure(errorCode: Int, msg: String) {}

            }))
    }

    private fun getTimeShow() {
        // Both the token object and its token string are force-unwrapped, so a missing login token
        // throws before any request is made.
        addDisposable(DataManager.ins.getVIPTimeShow(UserViewModel.getToken()!!.token!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CustomResourceObserver<ApiResponse<TimeShow>>(
                this@GoldMemberFragment
            ) {
                override fun onSuccess(t: ApiResponse<TimeShow>) {
                    if (t.isSuccessful) {
                        t.data?.let {
                            // day and surplusDay are force-unwrapped; a response missing either
                            // throws inside the callback.
                            EventBusActivityScope.getDefault(_mActivity)
                                .post(EventOpenUpgrade(it.day!!, it.surplusDay!!))
                        }
                    } else {
                        showToast(this@GoldMemberFragment, t.message)
                    }
                }

                override fun onFailure(errorCode: Int, msg: String) {}

            }))
    }

    /**
     * proid is the package id that becomes productChildId, and price is the package's priceSum as
     * a string, shown in the dialog and sent with the order.
     */
    private fun showPaymentDialog(proid: Int, price: String) {
        PaymentView.create(hostActivity).setTitle("价格")
            .setData(price)
            .setPayWayListener { type ->
                when (type) {
                    "zfb" -> {
                        // If the client is not installed, the user gets a toast and the listener
                        // returns, so no pre-order is created.
                        if (!IntentUtil.checkAliPayInstalled(_mActivity)) {
                            showToast(
                                this@GoldMemberFragment,
                                getString(R.string.please_install_alipay_client_before_paying)
                            )
                            return@setPayWayListener
                        }
                        doPay(proid, price, type)
                    }
                    "wx" -> {
                        // Uses the two-step check in isWeChatAppInstalled rather than IntentUtil.
                        if (!isWeChatAppInstalled(_mActivity)) {
                            showToast(
                                this@GoldMemberFragment,
                                getString(R.string.please_install_wechat_client_before_paying)
                            )
                            return@setPayWayListener
                        }
                        doPay(proid, price, type)
                    }
                }
            }.showDialog()
    }

    private fun doPay(proid: Int, price: String, payType: String) {
        // The pre-order always uses order type 2. The fragment's mId is the product and the chosen
        // package is the child product. The type field carries the same "zfb" or "wx" key that
        // later picks the SDK.
        val preOrderEntity = PreOrderEntity().apply {
            orderType = 2
            this.price = price
            productId = mId
            productChildId = proid
            type = payType
        }
        var json = Gson().toJson(preOrderEntity)
        // The entity is serialized with Gson and sent as a UTF-8 JSON body.
        var requestBody: RequestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"), json
        )
        showLoadingDialog()
        addDisposable(DataManager.ins.createPreOrder(UserViewModel.getToken()!!.token!!, requestBody)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : SimpleResourceObserver<ApiResponse<PayResult>>(this) {
                override fun onSuccess(t: ApiResponse<PayResult>) {
                    // The branch is chosen by the payType passed in, not by anything in the
                    // response.
                    if (t.isSuccessful) {
                        when (payType) {
                            "wx" -> {
                                /**
                                 * 微信支付
                                 */
                                wechatPay(t.data!!)
                            }
                            "zfb" -> { // 支付宝支付
                                // The Alipay order string comes from data.alipay and is
                                // force-unwrapped, as is data. The SDK is bound to the host
                                // activity, which it needs in order to launch.
                                YTMPay.pay(
                                    YTMAlipay(),
                                    YTMAlipayInfo().setPayInfo(t.data!!.alipay!!)
                                        .bindActivity(hostActivity),
                                    object : IYTMPayListener {
                                        override fun onSuccess() {
                                            // This check must run before saveVipInfo(2) below;
                                            // otherwise the state would already be 2 and the
                                            // upgrade dialog would never show. State 1 is also the
                                            // state in which onClick routes through getTimeShow.
                                            if (UserViewModel.getVipInfo() == 1) {
                                                TDialog.Builder(hostActivity.supportFragmentManager)
                                                    .setLayoutRes(R.layout.dialog_member_upgrade_success)
                                                    .setScreenWidthAspect(_mActivity, 0.8f)
                                                    .setGravity(Gravity.CENTER)
                                                    .setCancelableOutside(false)
                                                    .addOnClickListener(R.id.tv_confirm)
                                                    .setOnViewClickListener { viewHolder, view, tDialog ->
                                                        when (view.id) {
                                                            R.id.tv_confirm -> {
                                                                tDialog.dismiss()
                                                            }
                                                        }
                                                    }
                                                    .create().show()
                                            }
                                            println("************onSuccess")
                                            showToast(this@GoldMemberFragment, "支付成功")
                                            // The fragment's view is force-unwrapped; the callback
                                            // assumes the view still exists when payment returns.
                                            view!!.findViewById<SuperButton>(R.id.btn_open).text =
                                                "续费高级会员"
                                            UserViewModel.saveVipInfo(2)
                                            if (mCode != 0) {
                                                EventBusActivityScope.getDefault(_mActivity)
                                                    .post(EventRefreshList(mCode!!))
                                            }
                                            showPaySuccess()
                                        }

                                        // Failure and cancel only print to standard output: the
                                        // user sees no message and the member state is unchanged.
                                        override fun onFailed(code: Int, msg: String) {
                                            println("************onFailed$msg")
                                        }

                                        override fun onCancel() {
                                            println("************onCancel")
                                        }
                                    })
                            }
                        }
                    } else {
                        // Response code 1100 is handled with the same payment steps as a
                        // successful response. Any other code ends here with no message.
                        when (t.code) {
                            1100 -> {
                                when (payType) {
                                    "wx" -> {
                                        /**
                                         * 微信支付
                                         */
                                        wechatPay(t.data!!)
                                    }
                                    "zfb" -> { // 支付宝支付
                                        YTMPay.pay(
                                            YTMAlipay(),
                                            YTMAlipayInfo().setPayInfo(t.data!!.alipay!!)
                                                .bindActivity(hostActivity),
                                            object : IYTMPayListener {
                                                // Same steps as the successful branch, except that
                                                // EventRefreshList is not posted on this path, even
                                                // when mCode is non-zero.
                                                override fun onSuccess() {
                                                    if (UserViewModel.getVipInfo() == 1) {
                                                        TDialog.Builder(hostActivity.supportFragmentManager)
                                                            .setLayoutRes(R.layout.dialog_member_upgrade_success)
                                                            .setScreenWidthAspect(_mActivity, 0.8f)
                                                            .setGravity(Gravity.CENTER)
                                                            .setCancelableOutside(false)
                                                            .addOnClickListener(R.id.tv_confirm)
                                                            .setOnViewClickListener { viewHolder, view, tDialog ->
                                                                when (view.id) {
                                                                    R.id.tv_confirm -> {
                                                                        tDialog.dismiss()
                                                                    }
                                                                }
                                                            }
                                                            .create().show()
                                                    }
                                                    println("************onSuccess")
                                                    showToast(this@GoldMemberFragment, "支付成功")
                                                    view!!.findViewById<SuperButton>(R.id.btn_open).text =
                                                        "续费高级会员"
                                                    UserViewModel.saveVipInfo(2)
                                                    showPaySuccess()
                                                }

                                                // As in the other listeners, failure and cancel are
                                                // only printed.
                                                override fun onFailed(code: Int, msg: String) {
                                                    println("************onFailed$msg")
                                                }

                                                override fun onCancel() {
                                                    println("************onCancel")
                                                }
                                            })
                                    }
                                }
                            }
                        }
                    }
                }
            })
        )
    }

    /**
     * 微信支付
     */
    internal fun wechatPay(payInfo: PayResult) {

        // Each PayResult field is copied one-to-one into the WeChat request; PayResult has no
        // alipay field involved here.
        val info = YTMWXPayInfo()
            .setAppid(payInfo.appid)
            .setPartnerid(payInfo.partnerid)
            .setPrepayId(payInfo.prepayid)
            .setPackageValue(payInfo.packageValue)
            .setNonceStr(payInfo.noncestr)
            .setTimestamp(payInfo.timestamp)
            .setSign(payInfo.sign)
        // Uses the shared YTMWXPay.INS instance, the same one whose wxApi isWeChatAppInstalled
        // queries.
        YTMPay.pay(YTMWXPay.INS, info, object : IYTMPayListener {
            override fun onSuccess() {
                // Read before saveVipInfo(2) for the same reason as in the Alipay listener: the
                // upgrade dialog only shows when moving up from state 1.
                if (UserViewModel.getVipInfo() == 1) {
                    TDialog.Builder(hostActivity.supportFragmentManager)
                        .setLayoutRes(R.layout.dialog_member_upgrade_success)
                        .setScreenWidthAspect(_mActivity, 0.8f)
                        .setGravity(Gravity.CENTER)
                        .setCancelableOutside(false)
                        .addOnClickListener(R.id.tv_confirm)
                        .setOnViewClickListener { viewHolder, view, tDialog ->
                            when (view.id) {
                                R.id.tv_confirm -> {
                                    tDialog.dismiss()
                                }
                            }
                        }
                        .create().show()
                }

                println("************onSuccess")
                showToast(this@GoldMemberFragment, "支付成功")
                view!!.findViewById<SuperButton>(R.id.btn_open).text = "续费高级会员"
                UserViewModel.saveVipInfo(2)
                // Posted only when a non-zero code came in through newInstance.
                if (mCode != 0) {
                    EventBusActivityScope.getDefault(_mActivity)
                        .post(EventRefreshList(mCode!!))
                }
                showPaySuccess()
            }

            // Failure and cancel leave the UI and member state unchanged.
            override fun onFailed(code: Int, msg: String) {
                println("************onFailed$msg")
            }

            override fun onCancel() {
                println("************onCancel")
            }
        })

    }

    private fun isWeChatAppInstalled(context: Context): Boolean {
        // The SDK's own answer is tried first. wxApi is force-unwrapped, so the YTMWXPay instance
        // must have its API set up before this runs.
        if (YTMWXPay.INS.wxApi!!.isWXAppInstalled) {
            return true
        }
        // 获取手机所有安装的apk
        val installedPackages = context.packageManager.getInstalledPackages(0)
        if (installedPackages != null) {
            val size = installedPackages.size
            for (i in 0 until size) {
                // 取出包名
                val packageName = installedPackages[i].packageName
                if (packageName.equals("com.tencent.mm", ignoreCase = true)) {
                    return true
                }
            }
        }
        // Reached only when the SDK says no and no package matches, or the package list is null.
        return false
    }


    internal fun showPaySuccess() {
        // The success dialog is built from a freshly inflated layout each time, with the white
        // close icon supplied to AnimDialogUtils.
        val view = View.inflate(_mActivity, R.layout.dialog_member_pay_success, null)
        val utils = AnimDialogUtils.getInstance(_mActivity)
            .initView(view, R.mipmap.img_close_white)
        utils.show(-12, 8.0, 2.0)
        // The dialog can be closed by its close control as well as by the confirm button below.
        utils.setDialogCloseable(true)
        view.findViewById<RTextView>(R.id.btn_confirm).setOnClickListener {
            run {
                utils.dismiss(-11)
            }
        }

    }

    companion object {

        /**
         * The argument keys here must stay in step with parseArguments. id selects the package and
         * rights lists, and a non-zero code enables EventRefreshList after payment.
         */
        fun newInstance(id: Int, code: Int): GoldMemberFragment {
            val fragment = GoldMemberFragment()
            val bundle = Bundle()
            bundle.putInt("id", id)
            bundle.putInt("code", code)
            fragment.arguments = bundle
            return fragment
        }
    }
}
