/*
 * Shows the signed-in user's orders in a paged, pull-to-refresh list and lets the user pay for
 * unpaid ones. getData loads one page through DataManager. On refresh it replaces the adapter's
 * data, on load-more it appends, and the Gloading holder wrapped around the refresh layout shows
 * loading, empty, failed or loaded states. Tapping a row branches on the order status. Unpaid
 * orders open a payment dialog that leads to payOrder, which posts a JSON body and hands the reply
 * to the chosen payment SDK; a successful payment reloads page one. getData relies on mAdapter,
 * which is lateinit and only assigned in initializedView.
 */
package com.garrator.sugermarry.ui.personalcentre.myorders

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.billy.android.loading.Gloading
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.core.models.PagingBean
import com.garrator.core.rx.SimpleResourceObserver
import com.garrator.pay.YTMPay
import com.garrator.pay.alipay.YTMAlipay
import com.garrator.pay.alipay.YTMAlipayInfo
import com.garrator.pay.internal.IYTMPayListener
import com.garrator.pay.wechat.YTMWXPay
import com.garrator.pay.wechat.YTMWXPayInfo
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.OrderStatus
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.MyOrderList
import com.garrator.sugermarry.data.model.OrderPayEntity
import com.garrator.sugermarry.data.model.PayResult
import com.garrator.sugermarry.ui.common.PlayerActivity
import com.garrator.sugermarry.ui.professor.MyProfessorFragment
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.IntentUtil
import com.garrator.sugermarry.views.PaymentView

import io.reactivex.android.schedulers.AndroidSchedulers

import okhttp3.MediaType
import okhttp3.RequestBody

class AllFragment : CommonFragment() {

    /**
     * Null until initializedView wraps the refresh layout, so every call goes through ?. and does
     * nothing before then.
     */
    private var holder: Gloading.Holder? = null

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_list_with_title
    }

    override fun parseArguments(extras: Bundle?) {

    }


    override fun initializedView(savedInstanceState: Bundle?) {

        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener {
            pop()
        }

        requireView().findViewById<TextView>(R.id.tv_title).let {
            it.text = getString(R.string.my_orders)
        }

        // Pull-to-refresh restarts from page one, while load-more requests whatever index
        // mPagingBean currently holds.
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnRefreshListener {
            getData(true)
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnLoadMoreListener {
            getData(false)
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).run {
            layoutManager = LinearLayoutManager(hostActivity.applicationContext)
        }

        // Binds one order row, adding a unit suffix to the buyer count and the price. orderStatus
        // is upper-cased so any casing matches the OrderStatus names; a null status throws. A
        // value matching none of the three branches changes neither the status text nor the bought
        // marker.
        object : BaseQuickAdapter<MyOrderList, BaseViewHolder>(R.layout.list_item_my_orders_all) {
            override fun convert(helper: BaseViewHolder, item: MyOrderList) {

                ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@AllFragment,item.photoUrl,helper.getView(R.id.iv_head_teacher))
                ImageLoaderUtils.loadImageDEmpty(this@AllFragment,item.coursePhoto,helper.getView(R.id.iv_course))

                helper.setText(R.id.tv_head_teacher,item.teacherName)
                helper.setText(R.id.tv_course_name,item.courseSynopsis)
                helper.setText(R.id.tv_student_num,String.format("%s人",item.buyCount))
                helper.setText(R.id.tv_cost,String.format("%s元",item.coursePrice))

                when(item.orderStatus!!.toUpperCase()){
                    OrderStatus.PAY_NONE.name -> {
                        helper.setText(R.id.tv_order_status,"等待买家付款")
                        helper.setVisible(R.id.tv_bought,false)
                    }
                    OrderStatus.PAY_FAIL.name -> {
                        helper.setText(R.id.tv_order_status,"交易失效")
                        helper.setVisible(R.id.tv_bought,false)
                    }
                    OrderStatus.PAY_SUCCESS.name -> {
                        helper.setText(R.id.tv_order_status,"交易成功")
                        helper.setVisible(R.id.tv_bought,true)
                    }
                }
                // Registers the two images as child-click targets, so onItemChildClickListener
                // receives taps on them separately from whole-row clicks.
                helper.addOnClickListener(R.id.iv_head_teacher)
                helper.addOnClickListener(R.id.iv_course)
            }
        }.let {
            // Assigned before the adapter is attached and before its listeners are set, since all
            // of these read the lateinit property.
            mAdapter = it
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter

        mAdapter.onItemChildClickListener = object :
            BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {

                // i is the adapter position; the !! assertions here and below throw if the item or
                // the field used is null.
                var myOrderList: MyOrderList = mAdapter.getItem(i)!!
                when (view.id) {
                    R.id.iv_head_teacher -> { //老师
                        jump2Page(MyProfessorFragment.newInstance(myOrderList.teacherId!!), true)
                    }
                    R.id.iv_course -> {
                        // PlayerActivity receives the course text and URL as the "title" and "url"
                        // extras.
                        val intent = Intent()
                        intent.putExtra("title", myOrderList.courseSynopsis!!)
                        intent.putExtra("url", myOrderList.courseUrl!!)
                        intent.setClass(_mActivity, PlayerActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        }

        // Row clicks branch on the same upper-cased status as convert, so the action always
        // follows the status shown.
        mAdapter.setOnItemClickListener { _, _, position ->
          val myOrderList: MyOrderList=mAdapter.getItem(position)!!

            when(myOrderList.orderStatus!!.toUpperCase()){
                OrderStatus.PAY_NONE.name -> { //等待付款
                    // courseId is parsed with toInt, which throws NumberFormatException when the
                    // id is not an integer string.
                    showPaymentDialog(myOrderList.orderCode!!,myOrderList.courseId!!.toInt(),myOrderList.coursePrice!!)
                }
                OrderStatus.PAY_FAIL.name -> { //交易失效

                    jump2Page(MyOrdersDetailsFragment.newInstance(myOrderList.orderCode!!), true)
                }
                OrderStatus.PAY_SUCCESS.name -> { //交易成功

                    jump2Page(MyOrdersDetailsSuccessfulFragment.newInstance(myOrderList.orderCode!!,myOrderList.courseSynopsis!!,myOrderList.courseUrl!!), true)
                }
            }
        }


        // Retry shows loading again and reloads page one. The runnable reads the holder field when
        // it runs, after this assignment, so the ?. calls reach the wrapper.
        this.holder = Gloading.getDefault().wrap(requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)).withRetry(object :Runnable{
            override fun run() {
                holder?.showLoading()
                getData(true)
            }

        })
        // The loading state shows at once, so the list area stays covered until a response
        // switches the holder.
        holder?.showLoading()
    }

    override fun initializedData() {

    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // First load of page one; later loads come from refresh, load-more, retry or a completed
        // payment.
        holder?.showLoading()
        getData(true)
    }

    override fun onClick(view: View?) {
        // No ids are handled, but view!! still throws if the view is null.
        when (view!!.id) {

        }
    }

    /**
     * Holds the page index and size. The index is reset to 1 on refresh and advanced only when a
     * page returns items.
     */
    private val mPagingBean = PagingBean()

    private lateinit var mAdapter: BaseQuickAdapter<MyOrderList, BaseViewHolder>

    /**
     * For example, a refresh that returns items shows page 1 and calls addIndex, so the next
     * load-more asks for the following page. An empty load-more leaves the index unchanged, so the
     * next one asks for the same page again.
     */
    private fun getData(refresh: Boolean) {
        if (refresh) {
            mPagingBean.mPageIndex = 1
        }
        // The token assertions throw when no user token is stored.
        addDisposable(
            DataManager.ins.getMyOrderList(
                UserViewModel.getToken()!!.token!!,
                mPagingBean.mPageIndex,
                mPagingBean.mPageSize
            ).observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Stops whichever spinner this call started; view? skips this when the
                    // fragment's view is already gone.
                    if (refresh) {
                        view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh()
                    } else {
                        view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishLoadMore()
                    }
                }
                .doOnError {
                    // Only a refresh switches the holder to the failed state on error. A failed
                    // load-more keeps the rows already shown.
                    if (refresh) {
                        holder?.showLoadFailed()
                    }
                }
                .subscribeWith(object :
                    SimpleResourceObserver<ApiResponse<ArrayList<MyOrderList>>>(this@AllFragment) {
                    override fun onSuccess(response: ApiResponse<ArrayList<MyOrderList>>) {
                        if (response.isSuccessful()) {
                            val data = response.data
                            // Null data returns without touching the adapter or holder, so a
                            // refresh leaves the holder in its loading state.
                            if (data == null) {
                                return
                            }
                            if (refresh) {
                                // Replaces every row; an empty first page shows the empty state
                                // instead of the list.
                                mAdapter.setNewData(data)
                                if (data.isEmpty()) {
                                    holder?.showEmpty()
                                } else {
                                    holder?.showLoadSuccess()
                                }
                            } else {
                                // Appends the page after the existing rows.
                                mAdapter.addData(data)
                            }

                            if (data.isNotEmpty()) {
                                mPagingBean.addIndex()
                            }
                        } else {
                            // A non-successful response fails the whole view on refresh but only
                            // the load-more footer otherwise; the message is shown as a toast in
                            // both cases.
                            if (refresh) {
                                holder?.showLoadFailed()
                            } else {
                                mAdapter.loadMoreFail()
                            }

                            showToast(response.message)
                        }
                    }
                })
        )

    }


    companion object {
        fun newInstance(

        ): AllFragment {
            val fragment = AllFragment()
            return fragment
        }
    }

    /**
     * Copies the PayResult fields into YTMWXPayInfo and launches payment through YTMWXPay.INS.
     * Success shows a toast and reloads page one so the paid order shows its new status. Failure
     * and cancel are only printed.
     */
    private fun wechatPay(payInfo: PayResult) {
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
                showToast("支付成功")
                getData(true)
            }

            override fun onFailed(i: Int, msg: String) {
                println("************onFailed$msg")
            }

            override fun onCancel() {
                println("************onCancel")
            }
        })

    }
    /**
     * Trusts the SDK's own check first, then scans installed packages for a fixed package name,
     * compared case-insensitively. If the list is null, it returns false.
     */
    private fun isWeChatAppInstalled(context: Context): Boolean {
        if (YTMWXPay.INS.wxApi.isWXAppInstalled) {
            return true
        }
        val installedPackages = context.packageManager.getInstalledPackages(0)
        if (installedPackages != null) {
            for (i in 0 until installedPackages.size) {
                if (installedPackages[i].packageName.equals("com.tencent.mm", ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 展示 支付方式 弹窗
     */
    private fun showPaymentDialog(orderCode:String,productId: Int,price: String) {
        // The dialog shows the price and reports the chosen way as "zfb" or "wx". Each branch
        // checks that the matching client is installed; if it is missing, it shows a toast and
        // returns before payOrder. Any other value does nothing.
        PaymentView
            .create(hostActivity)
            .setTitle("价格")
            .setData(price)
            .setPayWayListener { payWay ->
                when(payWay){
                    "zfb" -> {
                        //检查是否安装支付宝客户端
                        if (!IntentUtil.checkAliPayInstalled(_mActivity)) {
                            showToast(getString(R.string.please_install_alipay_client_before_paying))
                            return@setPayWayListener
                        }
                        payOrder(orderCode,productId,price,payWay)
                    }
                    "wx" -> {
                        if (!isWeChatAppInstalled(_mActivity)) {
                            showToast(getString(R.string.please_install_wechat_client_before_paying))
                            return@setPayWayListener
                        }
                        payOrder(orderCode,productId,price,payWay)
                    }
                }
            }
            .showDialog()

    }
    /**
     * 购买课程
     */
    private fun payOrder(orderCode:String,productId: Int, price: String, type: String){

        // The order code, chosen pay type, price, product id and token are sent together. The
        // token assertion throws when no user is signed in.
        val orderPayEntity = OrderPayEntity().apply {
            this.orderCode=orderCode
            this.type = type
            this.price = price
            this.productId = productId
            this.token = UserViewModel.getToken()!!.token!!
        }
        // Serialized with Gson and posted as a UTF-8 JSON request body.
        val json = Gson().toJson(orderPayEntity)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        // Shown before the request starts.
        showLoadingDialog()
        addDisposable(
            DataManager.ins.payOrder(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    SimpleResourceObserver<ApiResponse<PayResult>>(this@AllFragment) {
                    override fun onSuccess(t: ApiResponse<PayResult>) {
                        // Only a successful response starts a payment; the type picked in the
                        // dialog selects the SDK. An unsuccessful response matches no branch here.
                        if (t.isSuccessful()) {
                            when (type) {
                                "zfb" -> {
                                    // For "zfb", the alipay string from the reply is bound to the
                                    // host activity and handed to YTMAlipay. Success shows a toast
                                    // and reloads page one, while failure and cancel are only
                                    // printed.
                                    YTMPay.pay(
                                        YTMAlipay(),
                                        YTMAlipayInfo().setPayInfo(t.data!!.alipay!!)
                                            .bindActivity(hostActivity),
                                        object :
                                            IYTMPayListener {
                                            override fun onSuccess() {
                                                println("************onSuccess")
                                                showToast("支付成功")
                                                getData(true)
                                            }

                                            override fun onFailed(i: Int, msg: String) {
                                                println("************onFailed$msg")
                                            }

                                            override fun onCancel() {
                                                println("************onCancel")
                                            }
                                        }
                                    )
                                }
                                "wx" -> {
                                    // For "wx", the whole PayResult goes to wechatPay, which
                                    // builds the WeChat request from its fields.
                                    wechatPay(t.data!!)
                                }
                            }

                        }
                    }

                })
        )
    }
}
