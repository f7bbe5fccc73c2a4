/*
 * Shows one teacher's courses as a paged list with pull-to-refresh and load-more, and lets the
 * user buy an unbought course or play a bought one. The teacher id travels from newInstance
 * through the fragment arguments into parseArguments. initializedView then wires the views, the
 * adapter and a Gloading holder, and onLazyInitView starts the first load. getData sends the page
 * index from mPagingBean and either replaces or appends the list. Buying goes from
 * showPaymentDialog, which checks the chosen client app is installed, through doPay, which creates
 * a pre-order on the server, into wechatPay or the Alipay branch of YTMPay; a successful payment
 * shows a toast and opens AllFragment.
 */
package com.garrator.sugermarry.ui.professor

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
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.CourseListEntity
import com.garrator.sugermarry.data.model.MlCourseProduct
import com.garrator.sugermarry.data.model.PayResult
import com.garrator.sugermarry.data.model.PreOrderEntity
import com.garrator.sugermarry.ui.common.PlayerActivity
import com.garrator.sugermarry.ui.personalcentre.myorders.AllFragment
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.IntentUtil
import com.garrator.sugermarry.views.PaymentView

import io.reactivex.android.schedulers.AndroidSchedulers

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * The list views are found through view!!, so every method that touches them needs the fragment's
 * root view to exist when it runs.
 */
class MoreCourseFragment : CommonFragment() {

    /**
     * Paging state shared by refresh and load-more: a refresh resets the index to 1, and addIndex
     * moves it forward only after a page comes back non-empty.
     */
    private val mPagingBean = PagingBean()
    /**
     * Stays 0 until parseArguments reads an argument, and is sent as the teacherId filter of each
     * course-list request.
     */
    private var mTeacherId: Int? = 0

    companion object {
        /**
         * Stores the id under "teacherId", the same key parseArguments reads, so the two must
         * change together.
         */
        fun newInstance(teacherId: Int): MoreCourseFragment {
            val fragment = MoreCourseFragment()
            val bundle = Bundle()
            bundle.putInt("teacherId", teacherId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Assigned in initializedView; getData writes into it, so initializedView has to run before
     * any load.
     */
    private lateinit var mAdapter: BaseQuickAdapter<MlCourseProduct, BaseViewHolder>

    /**
     * Null until the wrap in initializedView; switches the refresh layout between loading, empty,
     * success and failed views, which is why every use goes through ?.
     */
    private var holder: Gloading.Holder? = null

    /**
     * With no arguments mTeacherId keeps its 0; with a bundle but no key, Bundle.getInt also gives
     * 0.
     */
    override fun parseArguments(extras: Bundle?) {
        extras?.let {
            mTeacherId = it.getInt("teacherId")

        }
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_list_with_title

    override fun initializedView(savedInstanceState: Bundle?) {

        view!!.findViewById<ImageView>(R.id.iv_backward).setOnClickListener {
            pop()
        }

        view!!.findViewById<TextView>(R.id.tv_title).apply {
            this.text = "更多课程"
        }


        // Refresh reloads from page 1 and replaces the list; load-more requests the current index
        // and appends.
        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnRefreshListener {
            getData(true)
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnLoadMoreListener {
            getData(false)
        }

        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            layoutManager = LinearLayoutManager(getHostActivity().applicationContext)
        }

        // The duration row splits courseTime seconds into minutes and remainder, for example 125
        // becomes 2分5秒; a null courseTime makes the !! throw while binding.
        mAdapter = object : BaseQuickAdapter<MlCourseProduct, BaseViewHolder>(R.layout.list_item_my_professor) {
            override fun convert(helper: BaseViewHolder, item: MlCourseProduct) {
                ImageLoaderUtils.loadImageDEmpty(this@MoreCourseFragment, item.coursePhoto, (helper.getView<ImageView>(R.id.iv_avatar)))

                helper.setText(R.id.tv_title, item.courseSynopsis)
                helper.setText(R.id.tv_people_count, item.buyCount.toString() + "人")
                helper.setText(R.id.tv_price, String.format("%s元", item.courseUnitPrice))

                // courseTime is in seconds
                helper.setText(R.id.tv_duration, String.format("时长：%s分%s秒", item.courseTime?.toLong()!! / 60L, item.courseTime?.toLong()!! % 60L))
                // Only 0 and 1 set the badge; any other value leaves whatever visibility the
                // recycled holder last had.
                when (item.buyStatus) {
                    0 -> {
                        helper.setVisible(R.id.tv_bought, false)

                    }
                    1 -> {
                        helper.setVisible(R.id.tv_bought, true)
                    }
                }
            }
        }

        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter


        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val product = mAdapter.getItem(position) as MlCourseProduct
        }

        // buyStatus picks the action: 0 opens payment, 1 starts PlayerActivity with the title and
        // url extras, and other values do nothing. The !! calls throw if the needed field is null.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val product = mAdapter.getItem(position) as MlCourseProduct
            when (product.buyStatus) {
                0 -> {
                    showPaymentDialog(product.id!!, product.courseUnitPrice!!)
                }
                1 -> {
                    val intent = Intent()
                    intent.putExtra("title", product.courseSynopsis!!)
                    intent.putExtra("url", product.courseUrl!!)
                    intent.setClass(_mActivity, PlayerActivity::class.java)
                    startActivity(intent)
                }
            }
        }

        // Retry from the failed view shows loading again and reloads the first page.
        holder = Gloading.getDefault().wrap(view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)).withRetry(Runnable {
            holder?.showLoading()
            getData(true)
        })
        // The loading view shows at once, so the list area has a state before the lazy first load
        // runs.
        holder?.showLoading()
    }

    /**
     * The first network load happens here and not in initializedView, so data is fetched only when
     * the fragment is first lazily shown.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        holder?.showLoading()
        getData(true)

    }

    override fun onClick(v: View?) {
        when (v!!.id) {

        }
    }

    /**
     * refresh=true loads page 1 and replaces the list; false loads mPagingBean's current page and
     * appends it.
     */
    private fun getData(refresh: Boolean) {


        if (refresh) {
            mPagingBean.mPageIndex = 1
        }

        val bean = CourseListEntity()
        // The !! calls throw if no user token is held, so this must only run for a logged-in user.
        bean.token = UserViewModel.token!!.token!!
        bean.teacherId = mTeacherId
        bean.pageNo = mPagingBean.mPageIndex
        bean.pageSize = mPagingBean.mPageSize
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))

        // doFinally runs after success or error, and ends the refresh or load-more animation that
        // matches the mode of this call.
        addDisposable(DataManager.ins.getCourseList(body)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (refresh) {
                        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh()
                    } else {
                        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishLoadMore()
                    }
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<MlCourseProduct>>>(this) {
                    override fun onSuccess(response: ApiResponse<ArrayList<MlCourseProduct>>) {
                        // A successful response with null data changes neither the list, the
                        // holder nor the page index.
                        if (response.isSuccessful) {
                            response.data?.let {
                                if (refresh) {
                                    // On refresh the new list replaces the old one, and the holder
                                    // shows empty or success depending on its size.
                                    mAdapter.setNewData(it)
                                    if (it.isEmpty()) {
                                        holder?.showEmpty()
                                    } else {
                                        holder?.showLoadSuccess()
                                    }
                                } else {
                                    // Load-more appends and leaves the holder's state unchanged.
                                    mAdapter.addData(it)
                                }
                                // The index moves only past non-empty pages. For example, page 1
                                // with 10 items moves it to 2; if page 2 comes back empty it stays
                                // 2, and the next load-more asks for page 2 again.
                                if (it.isNotEmpty()) {
                                    mPagingBean.addIndex()
                                }
                            }
                        } else {
                            // On an unsuccessful response the server message is toasted and the
                            // holder switches to its failed view, on load-more as well as on
                            // refresh.
                            if (!refresh) {
                                mAdapter.loadMoreFail()
                            }
                            showToast(this@MoreCourseFragment, response.message)

                            holder?.showLoadFailed()
                        }
                    }
                }))
    }


    /**
     * The dialog hands back the chosen way as "wx" or "zfb"; payment starts only if the matching
     * client app is installed, otherwise a toast asks the user to install it.
     */
    private fun showPaymentDialog(productId: Int, price: String) {
        PaymentView.create(getHostActivity())
                .setTitle("价格")
                .setData(price)
                .setPayWayListener {
                    when (it) {
                        "wx" -> {
                            // isWeChatAppInstalled checks the WeChat SDK first, then the installed
                            // package list.
                            if (isWeChatAppInstalled(_mActivity)) {
                                doPay(productId, price, it)
                            } else {
                                showToast(this@MoreCourseFragment, getString(R.string.please_install_wechat_client_before_paying))
                            }
                        }
                        "zfb" -> {

                            if (IntentUtil.checkAliPayInstalled(_mActivity.applicationContext)) {
                                doPay(productId, price, it)
                            } else {
                                showToast(this@MoreCourseFragment, getString(R.string.please_install_alipay_client_before_paying))
                            }
                        }
                    }
                }
                .showDialog()
    }

    /**
     * Builds a pre-order with orderType 1, the displayed price string, the product id and the pay
     * way. The token is passed separately to createPreOrder.
     */
    private fun doPay(productId: Int, price: String, payType: String) {


        val bean = PreOrderEntity()
        bean.orderType = 1
        bean.price = price
        bean.productId = productId
        bean.type = payType
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(bean))

        showLoadingDialog()
        addDisposable(DataManager.ins
                .createPreOrder(UserViewModel.token!!.token!!, body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<PayResult>>(this) {
                    override fun onSuccess(t: ApiResponse<PayResult>) {
                        // The payType chosen in the dialog selects which payment SDK receives the
                        // server's PayResult.
                        if (t.isSuccessful) {
                            when (payType) {

                                "wx" -> {
                                    // data must be present here; the !! throws otherwise.
                                    wechatPay(t.data!!)
                                }

                                "zfb" -> {
                                    // For Alipay the pay-info string in data.alipay goes to
                                    // YTMAlipay, bound to the host activity that starts the
                                    // payment.
                                    YTMPay.pay(
                                            YTMAlipay(),
                                            YTMAlipayInfo()
                                                    .setPayInfo(t.data!!.alipay!!)
                                                    .bindActivity(getHostActivity()),
                                            object : IYTMPayListener {
                                                // Failure and cancel only print to stdout; the user
                                                // sees no message and stays on this page.
                                                override fun onFailed(code: Int, msg: String) {

                                                    println("************onFailed" + msg)
                                                }

                                                override fun onSuccess() {
                                                    println("************onSuccess")
                                                    showToast(this@MoreCourseFragment, "支付成功")
                                                    // After success the user is sent to the AllFragment
                                                    // page.
                                                    jump2Page(AllFragment.newInstance())
                                                }

                                                override fun onCancel() {
                                                    println("************onCancel")
                                                }
                                            })
                                }
                            }

                        } else if (t.code == 1100) {
                            // Code 1100 starts the payment exactly as a successful response does;
                            // any other unsuccessful code leads to no action in this observer.
                            when (payType) {

                                "wx" -> {
                                    wechatPay(t.data!!)
                                }

                                "zfb" -> {
                                    YTMPay.pay(
                                            YTMAlipay(),
                                            YTMAlipayInfo()
                                                    .setPayInfo(t.data!!.alipay!!)
                                                    .bindActivity(getHostActivity()),
                                            object : IYTMPayListener {
                                                override fun onFailed(code: Int, msg: String) {

                                                    println("************onFailed" + msg)
                                                }

                                                override fun onSuccess() {
                                                    println("************onSuccess")
                                                    showToast(this@MoreCourseFragment, "支付成功")
                                                    jump2Page(AllFragment.newInstance())
                                                }

                                                override fun onCancel() {
                                                    println("************onCancel")
                                                }
                                            })
                                }
                            }
                        }
                    }

                })
        )
    }

    /**
     * Copies the server-signed WeChat fields one by one into YTMWXPayInfo. Both doPay branches
     * call it, and its listener behaves like the Alipay one.
     */
    fun wechatPay(t: PayResult) {
        val wxInfo = YTMWXPayInfo()
                .setAppid(t.appid)
                .setPartnerid(t.partnerid)
                .setPrepayId(t.prepayid)
                .setPackageValue(t.packageValue)
                .setNonceStr(t.noncestr)
                .setTimestamp(t.timestamp)
                .setSign(t.sign)
        YTMPay.pay(
                YTMWXPay.INS,
                wxInfo,
                object : IYTMPayListener {
                    override fun onFailed(code: Int, msg: String) {

                        println("************onFailed" + msg)
                    }

                    override fun onSuccess() {
                        println("************onSuccess")
                        showToast(this@MoreCourseFragment, "支付成功")
                        jump2Page(AllFragment.newInstance())
                    }

                    override fun onCancel() {
                        println("************onCancel")
                    }
                })
    }


    /**
     * Asks the WeChat SDK first; if it says no, the method scans installed packages for the WeChat
     * package name, ignoring case, and returns true on the first match.
     */
    private fun isWeChatAppInstalled(context: Context): Boolean {
        //检测微信
        val iwxapi = YTMWXPay.INS.getWXApi()
        val flag = iwxapi.isWXAppInstalled   //判断 微信是否安装
        if (flag) {
            return true
        } else {
            val wechatPackageName = "com.tencent.mm"
            val list = context.packageManager.getInstalledPackages(0)
            list?.let {
                for (i in it.indices) {
                    if (it[i].packageName.equals(wechatPackageName, ignoreCase = true)) {
                        return true
                    }
                }
            }
            return false
        }
    }

    override fun initializedData() {}

    /**
     * Asks the base fragment for dark status-bar text over this screen's title bar.
     */
    override fun isStatusBarDarkFont(): Boolean = true

}
