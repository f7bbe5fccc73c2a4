/*
 * Displays one teacher's profile screen: header details, a three-column grid of expertise areas
 * and a list of the teacher's courses, and lets the user buy a course, play a bought one, or start
 * a chat. The teacher id comes in through the fragment arguments, and getData loads the teacher
 * detail into both adapters and into mResponseTeacherDetail. The contact flow reads that stored
 * detail, so chat opens only after a load has succeeded. Buying goes from the payment-method
 * dialog to a pre-order request and then to the WeChat or Alipay SDK. All of these report to one
 * shared pay listener, which reloads the detail on success.
 */
package com.garrator.sugermarry.ui.professor

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.garrator.sugermarry.ui.chat.ChatFragment
import com.garrator.sugermarry.ui.common.PlayerActivity
import com.garrator.sugermarry.ui.main.MainActivity
import com.garrator.sugermarry.ui.personalcentre.myorders.AllFragment
import com.garrator.sugermarry.utils.GridDividerItemDecoration
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.IntentUtil
import com.garrator.sugermarry.views.AlignTextView
import com.garrator.sugermarry.views.PaymentView
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Handles its own tv_more and tv_contact clicks through onClick; the back arrow gets a separate
 * listener that pops this fragment.
 */
class MyProfessorFragment : CommonFragment(), View.OnClickListener {

    /**
     * Course adapter; each row's buyStatus decides whether a click buys or plays.
     */
    private lateinit var mAdapter: BaseQuickAdapter<MlCourseProduct, BaseViewHolder>

    /**
     * Expertise-area adapter, fed with the teacher's territory string split into items.
     */
    private lateinit var mAdapter2: BaseQuickAdapter<String, BaseViewHolder>

    /**
     * Stays 0 when no arguments arrive; every request below unwraps it with !!.
     */
    private var mTeacherId: Int? = 0
    /**
     * Set only by a successful getData; checkTeacher needs it to build the chat screen.
     */
    private var mResponseTeacherDetail: ResponseTeacherDetail? = null

    /**
     * Bundle.getInt returns 0 for a missing key, so a bundle without "teacherId" also yields 0.
     */
    override fun parseArguments(extras: Bundle?) {
        extras?.getInt("teacherId")?.apply {
            mTeacherId = this
        }
    }

    /**
     * Runs before initializedData, so both adapters exist before getData's callback fills them.
     */
    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    pop()
                }
            }
        )
        requireView().findViewById<TextView>(R.id.tv_more).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_contact).setOnClickListener(this)
        mAdapter =
            object : BaseQuickAdapter<MlCourseProduct, BaseViewHolder>(R.layout.list_item_my_professor) {

                // Binds one course row: cover image, synopsis, buyer count, price, duration and
                // the bought tag.
                override fun convert(helper: BaseViewHolder, item: MlCourseProduct) {
                    ImageLoaderUtils.loadImageDEmpty(
                        this@MyProfessorFragment,
                        item.coursePhoto,
                        helper.getView(R.id.iv_avatar) as ImageView
                    )
                    helper.setText(R.id.tv_title, item.courseSynopsis)
                    helper.setText(R.id.tv_people, item.buyCount.toString() + "人")
                    val textPrice = String.format("%s元", item.courseUnitPrice)
                    helper.setText(R.id.tv_price, textPrice)
                    // courseTime is in seconds and must be non-null; for example, 125 gives 125 /
                    // 60 = 2 minutes and 125 % 60 = 5 seconds.
                    val textDuration = String.format(
                        "时长：%s分%s秒",
                        item.courseTime!!.toLong() / 60,
                        item.courseTime!!.toLong() % 60
                    )
                    helper.setText(R.id.tv_duration, textDuration)
                    // A buyStatus of 0 hides the bought tag and a buyStatus of 1 shows it.
                    when (item.buyStatus) {
                        0 -> helper.setVisible(R.id.tv_bought, false)

                        1 -> helper.setVisible(R.id.tv_bought, true)
                    }

                }
            }
        requireView().findViewById<RecyclerView>(R.id.recyclerView_course).apply {
            layoutManager = LinearLayoutManager(getHostActivity().applicationContext!!)
            adapter = mAdapter
        }


        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val data: MlCourseProduct = mAdapter.getItem(position) as MlCourseProduct
        }
        // shown when the course list is empty
        val emptyView = View.inflate(_mActivity, R.layout.list_item_my_professor_empty_data, null)
        // Set on the adapter after it is attached to recyclerView_course.
        mAdapter.emptyView = emptyView

        // Tapping a course row branches on buyStatus; for any value other than 0 or 1, nothing
        // happens.
        mAdapter.setOnItemClickListener { adapter, view, position ->

            val data: MlCourseProduct = mAdapter.getItem(position) as MlCourseProduct

            when (data.buyStatus) {
                0 -> {
                    // Both the id and the unit price must be non-null; the price string goes
                    // unchanged to the dialog and then into the pre-order.
                    val id: Int = data.id!!
                    val price: String = data.courseUnitPrice!!
                    showPaymentDialog(id, price)
                }
                1 -> {
                    // 进入播放页
                    val intent: Intent = Intent()
                    intent.putExtra("title", data.courseSynopsis!!)
                    intent.putExtra("url", data.courseUrl!!)
                    intent.setClass(_mActivity, PlayerActivity::class.java)
                    startActivity(intent)
                }
            }
        }
        // Expertise grid: three columns, 20dp spacing in both directions, and white dividers.
        requireView().findViewById<RecyclerView>(R.id.recyclerView_area).apply {
            addItemDecoration(
                GridDividerItemDecoration(
                    getHostActivity(),
                    dp2px(getHostActivity(), 20),
                    dp2px(getHostActivity(), 20),
                    true,
                    true,
                    Color.parseColor("#FFFFFF")
                )
            )
            setHasFixedSize(true)
            layoutManager = GridLayoutManager(getHostActivity(), 3)
            mAdapter2 = object :
                BaseQuickAdapter<String, BaseViewHolder>(R.layout.list_item_my_professor_areas_of_expertise) {
                override fun convert(helper: BaseViewHolder, item: String) {
                    helper.setText(R.id.tv_title, item)
                }
            }
            adapter = mAdapter2
        }

    }

    /**
     * Called after view setup, so the teacher detail loads once when the screen opens.
     */
    override fun initializedData() {
        getData()
    }

    /**
     * Compares the clicked view by identity with the two views looked up again from the root.
     */
    override fun onClick(v: View?) {
        if (v == requireView().findViewById<TextView>(R.id.tv_more)) {
            jump2Page(MoreCourseFragment.newInstance(mTeacherId!!))

        } else if (v == requireView().findViewById<TextView>(R.id.tv_contact)) {

            checkTeacher()

        }
    }

    /**
     * Asks the server whether this user may talk to the teacher. Data 0 shows the server's
     * message. Data 1 records the call through callTeacher and opens the chat screen. A response
     * that is not successful shows its message.
     */
    private fun checkTeacher() {

        showLoadingDialog()
        val bean: CheckTeacherEntity =
            CheckTeacherEntity()
        bean.teacherId = mTeacherId
        // A stored login token is required; the request body is the JSON of the teacher id plus
        // that token.
        bean.token = UserViewModel.getToken()?.token!!
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            Gson().toJson(bean)
        )
        addDisposable(
            DataManager.getIns().checkTalkWithTeacher(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<Int>>(this) {
                    override fun onSuccess(t: ApiResponse<Int>) {

                        if (t.isSuccessful) {

                            when (t.data) {

                                0 -> {
                                    showToast(this@MyProfessorFragment, t.message)
                                }

                                1 -> {
                                    // 聊天
                                    mResponseTeacherDetail?.run {
                                        callTeacher()
                                        (getHostActivity() as MainActivity).start(
                                            ChatFragment.newInstance(
                                                1,
                                                user?.mobile!!,
                                                user?.userName!!,
                                                user?.photoUrl!!,
                                                3,
                                                false,
                                                true,
                                                true,
                                                user?.id!!,
                                                UserViewModel.getVipInfo()
                                            )
                                        )
                                    }
                                }
                            }
                        } else {
                            showToast(this@MyProfessorFragment, t.message)

                        }
                    }
                })
        )

    }


    /**
     * Sends the call record for this teacher; the UI changes only to show the server's message
     * when the response is not successful.
     */
    private fun callTeacher() {

        addDisposable(
            DataManager.getIns()
                .callTeacher(UserViewModel.getToken()?.token!!, mTeacherId!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {

                        if (!t.isSuccessful) {
                            showToast(this@MyProfessorFragment, t.message)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {

                    }

                })
        )
    }


    /**
     * Loads the teacher detail and fills the whole screen from it. It is called again after a
     * successful payment so the course rows show their new buyStatus.
     */
    fun getData() {
        showLoadingDialog()
        addDisposable(
            DataManager.getIns().getTeacherDetail(
                UserViewModel.getToken()?.token!!,
                mTeacherId!!
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    CustomResourceObserver<ApiResponse<ResponseTeacherDetail>>(this) {
                    override fun onSuccess(t: ApiResponse<ResponseTeacherDetail>) {

                        if (t.isSuccessful) {

                            // When the response carries no data, the screen and the stored detail
                            // stay as they were.
                            t.data?.let {

                                mResponseTeacherDetail = it

                                // user 个人信息
                                it.user?.run {
                                    ImageLoaderUtils.loadAvatarImageWithPlaceholder(
                                        this@MyProfessorFragment,
                                        photoUrl,
                                        requireView().findViewById(R.id.iv_avatar)
                                    )
                                    requireView().findViewById<TextView>(R.id.tv_name)
                                        .setText(userName)
                                    requireView().findViewById<AlignTextView>(R.id.tv_description)
                                        .setText(introduceOneself)
                                }

                                // consuleCount is unwrapped with !!, so a successful response must
                                // include it.
                                requireView().findViewById<TextView>(R.id.tv_people).text =
                                    String.format(
                                        "%s人", it.consuleCount!!
                                    )

                                it.mlTeacher?.run {

                                    requireView().findViewById<TextView>(R.id.tv_title).text =
                                        titleName
                                    requireView().findViewById<TextView>(R.id.tv_year).text =
                                        String.format("%s年", jobYear)
                                    requireView().findViewById<AlignTextView>(R.id.tv_service_detail).text =
                                        serviceDetail
                                    requireView().findViewById<AlignTextView>(R.id.tv_course_style).text =
                                        courseStyle

                                    // territory is a ";"-separated list; for example, "a;b;c"
                                    // becomes three grid cells filling one row.
                                    if (TextUtils.isEmpty(territory).not()) {
                                        val list: List<String>? = territory?.split(";")

                                        mAdapter2.setNewData(list)
                                    } else {
                                        // An empty or missing territory clears the cells left over
                                        // from an earlier load.
                                        mAdapter2.data.clear()
                                        mAdapter2.notifyDataSetChanged()
                                    }
                                }

                                // Replaces the course list in full; the empty view shows when it
                                // has no items.
                                mAdapter.setNewData(it.mlCourseProductList)

                            }
                        } else {
                            showToast(this@MyProfessorFragment, t.message)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                    }
                })
        )


    }


    /**
     * 弹出支付选择
     */
    private fun showPaymentDialog(productId: Int, price: String) {
        // The dialog shows the price and returns the chosen method as "wx" or "zfb". A pre-order
        // is created only when the matching client app is installed; otherwise a toast asks the
        // user to install it, and the listener returns.
        PaymentView.create(getHostActivity()).setTitle("价格").setData(price)
            .setPayWayListener(fun(payWay: String) {
                when (payWay) {
                    "wx" -> if (isWeChatAppInstalled(_mActivity).not()) {
                        showToast(
                            this@MyProfessorFragment,
                            getString(R.string.please_install_wechat_client_before_paying)
                        )
                        return
                    } else {
                        // 请求获取微信支付订单
                        doPay(productId, price, payWay)
                    }
                    "zfb" -> if (IntentUtil.checkAliPayInstalled(_mActivity).not()) {
                        showToast(
                            this@MyProfessorFragment,
                            getString(R.string.please_install_alipay_client_before_paying)
                        )
                        return
                    } else {
                        // 请求获取支付宝支付订单
                        doPay(productId, price, payWay)
                    }
                }

            }).showDialog()
    }

    /**
     * Creates a server pre-order with orderType 1, the product, the price and the method key. It
     * then hands the returned PayResult to the SDK that matches payType.
     */
    private fun doPay(productId: Int, payPrice: String, payType: String) {
        val params: PreOrderEntity = PreOrderEntity()
        params.run {
            this.orderType = 1
            price = payPrice
            this.productId = productId
            type = payType
        }
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            Gson().toJson(params)
        )

        showLoadingDialog()
        addDisposable(
            DataManager.getIns().createPreOrder(UserViewModel.getToken()?.token!!, body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<PayResult>>(this) {
                    override fun onSuccess(t: ApiResponse<PayResult>) {
                        if (t.isSuccessful) {
                            // For "wx", the PayResult supplies the WeChat request fields; for
                            // "zfb", it supplies the alipay order string, which must be non-null.
                            when (payType) {
                                "wx" -> t.data?.let { wechatPay(it) }
                                "zfb" -> t.data?.let {
                                    // The Alipay call is bound to the host activity, and its
                                    // result goes to payListener like WeChat's.
                                    YTMPay.pay(YTMAlipay(), YTMAlipayInfo().setPayInfo(it.alipay!!).bindActivity(getHostActivity()), payListener)
                                }
                            }
                        } else {
                            showToast(this@MyProfessorFragment, t.message)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                        showToast(this@MyProfessorFragment, msg)
                    }
                })
        )
    }

    /**
     * Copies the app id, partner id, prepay id, package value, nonce, timestamp and sign from the
     * server's PayResult into the WeChat request.
     */
    fun wechatPay(payInfo: PayResult) {
        val wxPayInfo = YTMWXPayInfo()
            .setAppid(payInfo.appid)
            .setPartnerid(payInfo.partnerid)
            .setPrepayId(payInfo.prepayid)
            .setPackageValue(payInfo.packageValue)
            .setNonceStr(payInfo.noncestr)
            .setTimestamp(payInfo.timestamp)
            .setSign(
                payInfo.sign
            )
        YTMPay.pay(YTMWXPay.INS, wxPayInfo, payListener)

    }

    /**
     * Shared by both payment methods; only success changes the UI, while failure and cancel just
     * print a line.
     */
    private val payListener = object : IYTMPayListener {
        override fun onSuccess() {
            println("************onSuccess")
            showToast(this@MyProfessorFragment, "支付成功")
            // The detail is refetched before the orders page is pushed, so on return this screen
            // reflects the purchase.
            getData()
            jump2Page(AllFragment.newInstance())
        }

        override fun onFailed(code: Int, msg: String) {
            println("************onFailed" + msg)

        }

        override fun onCancel() {
            println("************onCancel")
        }
    }

    /**
     * Trusts the WeChat SDK's check first. If that says no, it scans the installed packages for
     * the WeChat client's package name, ignoring case.
     */
    private fun isWeChatAppInstalled(context: Context): Boolean {
        if (YTMWXPay.INS.getWXApi().isWXAppInstalled) {
            return true
        }
        val packageManager = context.packageManager
        val pinfo =
            packageManager.getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                if (pn.equals("com.tencent.mm", true)) {
                    return true
                }
            }
        }
        return false
    }


    /**
     * Returning false keeps the status-bar text from being dark on this screen.
     */
    override fun isStatusBarDarkFont(): Boolean = false

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_my_professor
    }

    companion object {

        /**
         * Stores the id under "teacherId", the same key parseArguments reads back.
         */
        fun newInstance(teacherId: Int): MyProfessorFragment {
            val f: MyProfessorFragment = MyProfessorFragment()
            val b: Bundle = Bundle()
            b.putInt("teacherId", teacherId)
            f.arguments = b
            return f
        }
    }
}
