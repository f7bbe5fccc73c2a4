/*
 * Loads a paged list of teachers and keeps one of them selected. Selecting a teacher fetches their
 * detail, which fills the text fields, a four-column grid of expertise areas and a list of
 * courses. Tapping a course the user has not bought opens a payment dialog, creates a pre-order on
 * the server and hands the result to the WeChat or Alipay SDK. The shared payListener reports the
 * payment outcome. Tapping a course the user has bought opens PlayerActivity instead. The selected
 * id in mTeacherId drives the detail request, the enlarged teacher card, the "more" page and the
 * contact flow, and the contact flow also needs mResponseTeacherDetail from a successful detail
 * load. All three adapters are lateinit and are only assigned in initializedView, so any request
 * callback that runs before it would throw.
 */
package com.garrator.sugermarry.ui.professor

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.ruffian.library.widget.RImageView
import com.ruffian.library.widget.RRelativeLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.dp2px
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
import com.garrator.sugermarry.data.model.CheckTeacherEntity
import com.garrator.sugermarry.data.model.MlCourseProduct
import com.garrator.sugermarry.data.model.PayResult
import com.garrator.sugermarry.data.model.PreOrderEntity
import com.garrator.sugermarry.data.model.ResponseTeacherDetail
import com.garrator.sugermarry.data.model.ResponseTeacherList
import com.garrator.sugermarry.ui.chat.ChatFragment
import com.garrator.sugermarry.ui.common.PlayerActivity
import com.garrator.sugermarry.ui.main.MainActivity
import com.garrator.sugermarry.ui.personalcentre.myorders.AllFragment
import com.garrator.sugermarry.utils.GridDividerItemDecoration
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.IntentUtil
import com.garrator.sugermarry.views.PaymentView
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_my_professor_list.*
import okhttp3.MediaType
import okhttp3.RequestBody
import java.util.ArrayList

class ProfessorListFragment : CommonFragment(), View.OnClickListener {
    /**
     * Holds the teacher detail from the last successful detail request that returned data, and
     * stays null until then. checkTeacher opens the chat only when this is non-null. Selecting
     * another teacher replaces it rather than clearing it.
     */
    private var mResponseTeacherDetail: ResponseTeacherDetail? = null

    /**
     * Holds the page cursor for the teacher list. A refresh resets it to 1, and it advances only
     * when a page comes back with at least one item.
     */
    private val mPagingBean = PagingBean()
    /**
     * Holds the course list of the selected teacher, filled from the detail response.
     */
    private lateinit var mAdapter: BaseQuickAdapter<MlCourseProduct, BaseViewHolder>
    /**
     * Holds the expertise areas, one string per grid cell, split out of the teacher's territory
     * field.
     */
    private lateinit var mAdapter2: BaseQuickAdapter<String, BaseViewHolder>
    /**
     * Holds the paged teacher list. Its cards are sized by comparing each item id with mTeacherId.
     */
    private lateinit var mAdapter1: BaseQuickAdapter<ResponseTeacherList, BaseViewHolder>
    /**
     * Holds the currently selected teacher id. It starts at 0 and is overwritten by the first id
     * of every refreshed page or by a tapped card. The detail, contact, call and more-courses
     * requests all read it.
     */
    private var mTeacherId: Int? = 0

    override fun initializedView(savedInstanceState: Bundle?) {
        iv_backward.setOnClickListener { pop() }
        tv_more.setOnClickListener(this)
        tv_contact.setOnClickListener(this)
        // Pull-to-refresh reloads from page 1. Load-more appends the page at the current cursor.
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getData(true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Halts any scroll on the teacher list before the next page is requested and
                // appended.
                mRecyclerView.stopScroll()
                mRecyclerView.stopNestedScroll()
                getData(false)
            }

        })
        recyclerView_course.layoutManager = LinearLayoutManager(hostActivity.applicationContext!!)
        mAdapter = object : BaseQuickAdapter<MlCourseProduct, BaseViewHolder>(R.layout.list_item_my_professor) {
            override fun convert(helper: BaseViewHolder, item: MlCourseProduct) {
                ImageLoaderUtils.loadImageDEmpty(
                    this@ProfessorListFragment,
                    item.coursePhoto,
                    helper.getView<ImageView>(R.id.iv_course)
                )
                helper.setText(R.id.tv_title, item.courseSynopsis)
                // Shows the buyer count followed by the unit character, so 12 buyers displays as
                // "12人".
                helper.setText(R.id.tv_buy_count, item.buyCount.toString() + "人")
                helper.setText(R.id.tv_price, String.format("%s元", item.courseUnitPrice))
                // Treats courseTime as seconds and splits it into minutes and the remainder. For
                // example, 125 seconds gives 125/60 = 2 and 125%60 = 5, shown as "2分5秒".
                helper.setText(
                    R.id.tv_duration,
                    String.format("%s分%s秒", item.courseTime!!.toLong() / 60L, item.courseTime!!.toLong() % 60L)
                )
                // A status of 0 hides the bought marker and 1 shows it. Any other value leaves the
                // visibility as the recycled view last had it.
                when (item.buyStatus) {
                    0 -> helper.setVisible(R.id.tv_bought, false)
                    1 -> helper.setVisible(R.id.tv_bought, true)
                }
            }

        }
        recyclerView_course.adapter = mAdapter
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val data = mAdapter.getItem(position) as MlCourseProduct
        }
        // Shown whenever the course list holds no items, for example when the selected teacher has
        // no course products.
        mAdapter.setEmptyView(View.inflate(_mActivity, R.layout.list_item_my_professor_empty_data, null))
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val data = mAdapter.getItem(position) as MlCourseProduct
            // An unbought course (0) opens the payment dialog with its id and unit price. A bought
            // course (1) starts the player with the title and video url as extras. Any other
            // status does nothing.
            when (data.buyStatus) {
                0 -> showPaymentDialog(data.id!!, data.courseUnitPrice!!)
                1 -> {//已购买
                    val intent = Intent()
                    intent.putExtra("title", data.courseSynopsis!!)
                    intent.putExtra("url", data.courseUrl!!)
                    intent.setClass(_mActivity, PlayerActivity::class.java)
                    startActivity(intent)
                }
            }
        }
        // Gives the expertise grid 20dp white spacing. It pairs with the four-column
        // GridLayoutManager below, so a territory of six entries fills two rows.
        recyclerView_area.addItemDecoration(GridDividerItemDecoration(hostActivity, dp2px(hostActivity, 20), dp2px(hostActivity, 20), true, true, Color.parseColor("#FFFFFF")))
        recyclerView_area.setHasFixedSize(true)
        recyclerView_area.layoutManager = GridLayoutManager(hostActivity, 4)
        mAdapter2 = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.list_item_my_professor_areas_of_expertise) {
            override fun convert(helper: BaseViewHolder, item: String) {
                helper.setText(R.id.tv_title, item)
            }

        }
        recyclerView_area.adapter = mAdapter2
        mAdapter1 = object : BaseQuickAdapter<ResponseTeacherList, BaseViewHolder>(R.layout.list_item_professor) {
            override fun convert(helper: BaseViewHolder, item: ResponseTeacherList) {
                ImageLoaderUtils.loadImageDEmpty(
                    this@ProfessorListFragment,
                    item.photoUrl,
                    helper.getView<RImageView>(R.id.icon)
                )
                helper.setText(R.id.tv_name, item.userName)
                val container = helper.getView<RRelativeLayout>(R.id.itemView)
                // The selected teacher's card is drawn at 118x131dp and every other card at
                // 106x118dp. Because this only runs on bind, every change to mTeacherId must be
                // followed by notifyDataSetChanged.
                if (mTeacherId == null || mTeacherId != item.id) {
                    container.layoutParams = RelativeLayout.LayoutParams(
                        dp2px(
                            context!!,
                            106
                        ), dp2px(context!!, 118)
                    )
                } else {
                    container.layoutParams = RelativeLayout.LayoutParams(
                        dp2px(
                            context!!,
                            118
                        ), dp2px(context!!, 131)
                    )
                }
            }

        }
        // Both branches build the same divider, so every teacher card, including the first, gets
        // the same left-side line.
        mRecyclerView.addItemDecoration(object : Y_DividerItemDecoration(hostActivity) {
            override fun getDivider(itemPosition: Int): Y_Divider {
                return if (itemPosition == 0) Y_DividerBuilder()
                    .setLeftSideLine(true, 0, 12f, 0f, 0f)
                    .create() else Y_DividerBuilder()
                    .setLeftSideLine(true, 0, 12f, 0f, 0f)
                    .create()
            }
        })
        mRecyclerView.adapter = mAdapter1
        // A tap records the new selection, rebinds all cards so the enlarged one moves, then loads
        // that teacher's detail.
        mAdapter1.setOnItemClickListener { adapter, view, position ->
            val data = adapter.getItem(position) as ResponseTeacherList
            mTeacherId = data.id
            mAdapter1.notifyDataSetChanged()
            getData()
        }
    }

    override fun initializedData() {
        // Requests page 1. On success it selects the first teacher and chains into the detail
        // request.
        getData(true)
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_my_professor_list
    }

    override fun onClick(v: View?) {
        // Compares by identity against the synthetic view references, so only these two views are
        // handled.
        if (v === tv_more) {//更多视频
            jump2Page(MoreCourseFragment.newInstance(mTeacherId!!))
        } else if (v === tv_contact) {//联系老师
            checkTeacher()
        }
    }

    private fun checkTeacher() {
        // Posts the selected id and the user token as a JSON body. A data value of 0 shows the
        // server's message. A value of 1 starts the chat, but only if a detail is already loaded,
        // and other values do nothing. An unsuccessful response shows the message.
        showLoadingDialog()
        val checkTeacherEntity = CheckTeacherEntity()
        checkTeacherEntity.teacherId = mTeacherId
        checkTeacherEntity.token = UserViewModel.token!!.token!!
        val json = Gson().toJson(checkTeacherEntity)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        addDisposable(DataManager.ins.checkTalkWithTeacher(body)
            .observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : SimpleResourceObserver<ApiResponse<Int?>>(this) {
                override fun onSuccess(sp: ApiResponse<Int?>) {
                    if (sp.isSuccessful) {
                        when (sp.data) {
                            0 -> {
                                showToast(this@ProfessorListFragment, sp.message)
                            }
                            1 -> {
                                val detail = mResponseTeacherDetail
                                if (detail != null) {
                                    // The call notification is fired and not awaited, so the chat
                                    // screen opens regardless of its result. The chat target and
                                    // title come from the loaded detail's user, not from
                                    // mTeacherId.
                                    callTeacher()
                                    (hostActivity as MainActivity).start(
                                        ChatFragment.newInstance(
                                            chatType = 1,
                                            targetUid = detail.user!!.mobile!!,
                                            title = detail.user!!.userName!!,
                                            targetPhotoUrl = detail.user!!.photoUrl!!,
                                            userType = 3,
                                            isHiddenProfessor = false,
                                            isPremiumColumn = true,
                                            isTeacher = true,
                                            teacherId = detail.user!!.id!!,
                                            vipInfo = UserViewModel.vipInfo
                                        )
                                    )
                                }
                            }
                        }
                    } else {
                        showToast(this@ProfessorListFragment, sp.message)
                    }
                }
            })
        )
    }

    private fun callTeacher() {
        // Notifies the server that the user is contacting the selected teacher. An unsuccessful
        // response is toasted, while a transport failure is ignored.
        addDisposable(
            DataManager.ins
                .callTeacher(UserViewModel.token!!.token!!, mTeacherId!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<String?>>(this) {
                    override fun onSuccess(sp: ApiResponse<String?>) {
                        if (!sp.isSuccessful) {
                            showToast(this@ProfessorListFragment, sp.message)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {

                    }
                })
        )
    }

    //老师详情
    fun getData() {
        // Loads the detail of mTeacherId. It runs after a teacher is selected, after each refresh
        // that returns teachers, and after a successful payment, so the courses' buyStatus is
        // reloaded.
        showLoadingDialog()
        addDisposable(
            DataManager.ins.getTeacherDetail(UserViewModel.token!!.token!!, mTeacherId!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<ResponseTeacherDetail>>(this) {
                    override fun onSuccess(detailApiResponse: ApiResponse<ResponseTeacherDetail>) {
                        if (detailApiResponse.isSuccessful) {
                            // A successful response without data returns before any view changes,
                            // so the previous teacher's content stays on screen.
                            if (detailApiResponse.data == null) {
                                return
                            }
                            val data = detailApiResponse.data
                            mResponseTeacherDetail = data!!
                            // Any exception while setting the description is swallowed, so the
                            // remaining fields are still filled.
                            try {
                                if (data!!.user != null) {
                                    tv_description.text = data!!.user!!.introduceOneself
                                }
                            } catch (e: Exception) {
                            }
                            // When mlTeacher is null, the service text, course style and expertise
                            // grid keep whatever the previous teacher showed.
                            if (data!!.mlTeacher != null) {
                                tv_service_detail.text = data!!.mlTeacher!!.serviceDetail
                                tv_course_style.text = data!!.mlTeacher!!.courseStyle
                                // A null or empty territory clears the grid. Otherwise it is split
                                // on semicolons, so "A;B;C" becomes three cells, and a trailing
                                // semicolon adds an empty last cell.
                                if (TextUtils.isEmpty(data!!.mlTeacher!!.territory)) {
                                    mAdapter2.data.clear()
                                    mAdapter2.notifyDataSetChanged()
                                } else {
                                    mAdapter2.setNewData(data!!.mlTeacher!!.territory!!.split(";"))
                                }
                            }
                            val courseProductList = data!!.mlCourseProductList
                            // Replaces the whole course list with the new teacher's products.
                            mAdapter.setNewData(courseProductList)
                        } else {
                            showToast(this@ProfessorListFragment, detailApiResponse.message)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {

                    }
                })
        )
    }

    private fun getData(refresh: Boolean) {
        // Only a refresh rewinds the cursor. Load-more reuses the index advanced by the previous
        // successful page.
        if (refresh) {
            mPagingBean.mPageIndex = 1
        }
        addDisposable(DataManager.ins.getTeacherList(UserViewModel.token!!.token!!, mPagingBean.mPageIndex, mPagingBean.mPageSize)
            .observeOn(AndroidSchedulers.mainThread()).doFinally {
                if (refresh) {
                    refreshLayout?.finishRefresh()
                } else {
                    refreshLayout?.finishLoadMore()
                }
            }
            .subscribeWith(object : CustomResourceObserver<ApiResponse<ArrayList<ResponseTeacherList>>>(this) {
                override fun onSuccess(sp: ApiResponse<ArrayList<ResponseTeacherList>>) {
                    if (sp.isSuccessful) {
                        if (sp.data == null) {
                            return
                        }
                        // A refresh replaces the list and auto-selects the first teacher.
                        // Load-more only appends and leaves the selection alone. An empty
                        // refreshed page clears the list but keeps the old mTeacherId.
                        if (refresh) {
                            mAdapter1.setNewData(sp.data)
                            if (sp.data!!.size > 0) {
                                mTeacherId = sp.data!![0].id
                                mAdapter1.notifyDataSetChanged()
                                getData()
                            }
                        } else {
                            mAdapter1.addData(sp.data!!)
                        }
                        // An empty page leaves the cursor where it was, so the next load-more asks
                        // for the same page. For example, page 1 with 10 items moves the cursor to
                        // 2, and an empty page 2 keeps it at 2.
                        if (sp.data!!.isNotEmpty()) {
                            mPagingBean.addIndex()
                        }
                    } else {
                        // Marks the adapter's load-more as failed only on the load-more path. A
                        // refresh only shows the message.
                        if (!refresh) {
                            mAdapter1.loadMoreFail()
                        }
                        showToast(this@ProfessorListFragment, sp.message)
                    }
                }

                // Transport failures are ignored here, and doFinally still stops the indicator.
                override fun onFailure(errorCode: Int, msg: String) {

                }
            })
        )
    }

    /**
     * 显示支付弹窗
     */
    private fun showPaymentDialog(productId: Int, price: String) {
        // Shows the price in the dialog and dispatches on the chosen pay way. "wx" needs WeChat
        // installed and "zfb" needs Alipay installed, otherwise a toast is shown. Unknown types
        // are ignored.
        PaymentView.create(hostActivity).setTitle("价格").setData(price).setPayWayListener { payType ->
            when (payType) {
                "wx" -> {
                    if (!isWeChatAppInstalled(_mActivity)) {
                        showToast(
                            this@ProfessorListFragment, getString(
                                R.string.please_install_wechat_client_before_paying
                            )
                        )
                        // Leaves only the pay-way lambda, so no pre-order is created for WeChat.
                        return@setPayWayListener
                    }
                    doPay(productId, price, payType)
                }
                "zfb" -> {
                    if (IntentUtil.checkAliPayInstalled(_mActivity)) {
                        doPay(productId, price, payType)
                    } else {
                        showToast(
                            this@ProfessorListFragment, getString(
                                R.string.please_install_alipay_client_before_paying
                            )
                        )
                    }
                }
                else -> {

                }
            }
        }.showDialog()
    }

    private fun doPay(productId: Int, price: String, payType: String) {
        // Builds a pre-order of type 1 carrying the price, the product id and the same pay-type
        // string. The payType string later chooses which SDK receives the server's reply.
        val preOrder = PreOrderEntity()
        preOrder.orderType = 1
        preOrder.price = price
        preOrder.productId = productId
        preOrder.type = payType
        val json = Gson().toJson(preOrder)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        showLoadingDialog()
        addDisposable(
            DataManager.ins
                .createPreOrder(UserViewModel.token!!.token!!, body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<PayResult>>(this) {
                    override fun onSuccess(sp: ApiResponse<PayResult>) {
                        if (sp.isSuccessful) {
                            // A successful reply with null data starts no payment. Any payType
                            // other than "wx" or "zfb" is also ignored.
                            when (payType) {
                                "wx" -> sp.data?.let { wechatPay(it) }
                                "zfb" -> sp.data?.let {
                                    // Passes the server-built Alipay order string to the SDK,
                                    // bound to the host activity. The result arrives through
                                    // payListener.
                                    YTMPay.pay(YTMAlipay(), YTMAlipayInfo().setPayInfo(it.alipay!!).bindActivity(hostActivity), payListener)
                                }
                            }
                        } else {
                            showToast(this@ProfessorListFragment, sp.message)
                        }
                    }

                    // Unlike the other requests in this file, a failed pre-order request is shown
                    // to the user.
                    override fun onFailure(errorCode: Int, msg: String) {
                        showToast(this@ProfessorListFragment, msg)
                    }
                })
        )
    }

    fun wechatPay(payInfo: PayResult) {
        // Copies each prepay field from the server reply into the WeChat request one to one. The
        // result arrives through payListener.
        val wxPayInfo = YTMWXPayInfo()
            .setAppid(payInfo.appid)
            .setPartnerid(payInfo.partnerid)
            .setPrepayId(payInfo.prepayid)
            .setPackageValue(payInfo.packageValue)
            .setNonceStr(payInfo.noncestr)
            .setTimestamp(payInfo.timestamp)
            .setSign(payInfo.sign)
        YTMPay.pay(YTMWXPay.INS, wxPayInfo, payListener)
    }

    /**
     * Both payment channels share this listener. Success reloads the selected teacher's detail, so
     * the bought marker updates, then opens the orders page. Failure and cancel are only printed
     * to standard output.
     */
    private val payListener = object : IYTMPayListener {
        override fun onSuccess() {
            println("************onSuccess")
            showToast(this@ProfessorListFragment, "支付成功")
            getData()
            jump2Page(AllFragment.newInstance())
        }

        override fun onFailed(code: Int, msg: String) {
            println("************onFailed$msg")
        }

        override fun onCancel() {
            println("************onCancel")
        }
    }

    private fun isWeChatAppInstalled(context: Context): Boolean {
        // Asks the WeChat SDK first. If it reports no app, falls back to scanning installed
        // packages for the WeChat package name, ignoring case.
        if (YTMWXPay.INS.wxApi.isWXAppInstalled) {
            return true
        } else {
            val info = context.packageManager.getInstalledPackages(0)
            if (info != null) {
                for (i in 0 until info.size) {
                    val pn = info[i].packageName
                    if (pn.equals("com.tencent.mm", ignoreCase = true)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Reads no arguments. The selected teacher comes from the loaded list.
     */
    override fun parseArguments(extras: Bundle?) {}
    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    companion object {
        /**
         * Needs no arguments, because the first page of teachers supplies the initial selection.
         */
        fun newInstance(): ProfessorListFragment {
            return ProfessorListFragment()
        }
    }
}
