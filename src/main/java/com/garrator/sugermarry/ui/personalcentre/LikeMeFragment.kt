/*
 * Shows the list of users who liked the current user, with a paid membership purchase flow for
 * users at VIP level 0. getData fills mAdapter from the like-list request and moves the Gloading
 * holder between loading, empty, success and failed states. A level-0 user sees only the first row
 * unlocked; tapping a locked row or the open button runs getVIPData, which shows a package-picker
 * dialog. Confirming a package leads to showPaymentDialog, then doPay and either wechatPay or the
 * Alipay path. Every payment success stores level 2 before showPaySuccess rebinds the list, so
 * rows unlock.
 */
package com.garrator.sugermarry.ui.personalcentre

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.billy.android.loading.Gloading
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.ruffian.library.widget.RImageView
import com.ruffian.library.widget.RTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.timmy.tdialog.listener.OnViewClickListener
import com.uuch.adlibrary.AnimDialogUtils
import com.aries.ui.view.radius.RadiusRelativeLayout
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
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
import com.garrator.sugermarry.data.model.PayResult
import com.garrator.sugermarry.data.model.PreOrderEntity
import com.garrator.sugermarry.data.model.ResponseILike
import com.garrator.sugermarry.data.model.ResponseVIPPackageList
import com.garrator.core.net.AppException
import com.garrator.sugermarry.event.EventRefreshList
import com.garrator.sugermarry.ui.dynamic.OpenMemberPagerAdapter
import com.garrator.sugermarry.ui.dynamic.PersonalHomepageFragment
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.IntentUtil
import com.garrator.sugermarry.utils.TimeUtils
import com.garrator.sugermarry.views.CustomDividerItemDecoration
import com.garrator.sugermarry.views.PaymentView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.Subscribe

/**
 * Relies on CommonFragment for its lifecycle hooks; initializedView builds the views before
 * onLazyInitView starts the first load.
 */
class LikeMeFragment : CommonFragment() {

    /**
     * Created at the end of initializedView, so getData and the retry callback use safe calls in
     * case it is still null.
     */
    private var holder: Gloading.Holder? = null
    /**
     * Assigned in initializedView; getData and showPaySuccess must not run before that or the
     * lateinit access throws.
     */
    private lateinit var mAdapter: BaseQuickAdapter<ResponseILike, BaseViewHolder>

    companion object {
        fun newInstance(): LikeMeFragment {
            return LikeMeFragment()
        }
    }

    /**
     * Wires the title bar, pull-to-refresh, the list adapter and its click rules, then wraps the
     * refresh layout in a Gloading holder and registers for activity-scoped events.
     */
    override fun initializedView(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.iv_backward).setOnClickListener {
            pop()
        }
        // Sets the title text to "喜欢我" ("Like me").
        view!!.findViewById<TextView>(R.id.tv_title).text = "喜欢我"

        // Pull-to-refresh runs the same getData as the first load; getData's doFinally ends the
        // refresh animation.
        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnRefreshListener {
            getData()
        }
        // Load-more is off because getData always asks for page 1 and replaces the whole list.
        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setEnableLoadMore(false)
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(hostActivity)

        // Binds one ResponseILike per row and decides, from the row position and the stored VIP
        // level, whether the row is locked or shows the open-member bar.
        mAdapter = object : BaseQuickAdapter<ResponseILike, BaseViewHolder>(R.layout.list_item_like_me) {
            override fun convert(helper: BaseViewHolder, item: ResponseILike) {
                val view = helper.getView<RImageView>(R.id.iv_avatar_image_view)
                val lyt = helper.getView<LinearLayout>(R.id.lyt_open_member)
                ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@LikeMeFragment, item.photoUrl, view)
                helper.setText(R.id.tv_name, item.userName)
                // Signature line reads "<name>对你心动啦", built with the user's name.
                helper.setText(R.id.tv_signature, String.format("%s对你心动啦", item.userName))
                // An empty or null addTime is shown unchanged; any other value is turned into a
                // span relative to now by TimeUtils.
                helper.setText(
                    R.id.tv_time,
                    if (TextUtils.isEmpty(item.addTime)) item.addTime else TimeUtils.getFriendlyTimeSpanByNow(
                        item.addTime
                    )
                )
                // Only the gold ("黄金会员"), platinum ("白金会员") and empty grade strings have branches;
                // any other value matches none and leaves the VIP icon and name colour as they
                // were.
                when (item.vipGrade) {
                    "黄金会员" -> {
                        helper.setVisible(R.id.iv_vip, true)
                        helper.setImageResource(R.id.iv_vip, R.mipmap.viphuangjin)
                        helper.setTextColor(
                            R.id.tv_name,
                            resources.getColor(R.color.color_gold_member_red)
                        )
                    }
                    "白金会员" -> {
                        helper.setVisible(R.id.iv_vip, true)
                        helper.setImageResource(R.id.iv_vip, R.mipmap.vipbaijin)
                        helper.setTextColor(R.id.tv_name, resources.getColor(R.color.color_454545))
                    }
                    "" -> {
                        helper.setVisible(R.id.iv_vip, false)
                        helper.setTextColor(R.id.tv_name, resources.getColor(R.color.color_454545))
                    }
                }
                // The first row is never locked: at level 0 it shows the open-member bar, at
                // levels 1 and 2 it hides it; other levels match no branch.
                if(helper.adapterPosition==0){
                    when (UserViewModel.getVipInfo()) {
                        0 -> {
                            lyt.visibility = View.VISIBLE
                            helper.setVisible(R.id.iv_lock, false)
                        }
                        1, 2 -> {
                            lyt.visibility = View.GONE
                            helper.setVisible(R.id.iv_lock, false)
                        }
                    }
                }else {
                    // Rows after the first never show the open-member bar; at level 0 they show
                    // the lock icon instead.
                    lyt.visibility = View.GONE
                    when (UserViewModel.getVipInfo()) {
                        0 -> {
                            helper.setVisible(R.id.iv_lock, true)
                        }
                        1, 2 -> {
                            helper.setVisible(R.id.iv_lock, false)
                        }
                    }
                }
                // Registers tv_open so taps on it go to the item-child listener rather than the
                // row listener.
                helper.addOnClickListener(R.id.tv_open)
            }
        }
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        // Only the tv_open button is handled; it starts the purchase flow whatever the row's
        // position.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position) as ResponseILike
            when (view.id) {
                R.id.tv_open -> {
                    getVIPData()
                }
            }
        }
        // Row 0 always opens the liked user's homepage; later rows open it only for levels 1 or 2
        // and start the purchase flow for level 0, matching the lock icons set in convert.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position) as ResponseILike
            when (position) {
                0 -> {
                    jump2Page(PersonalHomepageFragment.newInstance(item.userId!!))
                }
                else -> {
                    when (UserViewModel.getVipInfo()) {
                        0 -> {
                            getVIPData()
                        }
                        1 -> {
                            jump2Page(
                                PersonalHomepageFragment.newInstance(item.userId!!)
                            )
                        }
                        2 -> {
                            jump2Page(
                                PersonalHomepageFragment.newInstance(item.userId!!)
                            )
                        }
                    }
                }
            }
        }
        // Wraps the refresh layout so the holder can swap in loading, empty and failed views;
        // retry shows loading again and repeats getData.
        holder = Gloading.getDefault().wrap(view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout))
            .withRetry {
                holder?.showLoading()
                getData()
            }
        // The loading view is shown here, and onLazyInitView shows it again before its own getData
        // call.
        holder?.showLoading()
        // Registered here and unregistered in onDestroyView, so the pair follows the view's
        // lifetime rather than the fragment's.
        EventBusActivityScope.getDefault(_mActivity).register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the same activity-scoped bus used in initializedView, stopping refresh
        // events after the view is gone.
        EventBusActivityScope.getDefault(_mActivity).unregister(this)
    }

    /**
     * Only an event with code 100 reloads the list; all other codes are ignored.
     */
    @Subscribe
    fun onRefreshListEvent(eventRefreshList: EventRefreshList) {
        if (100 == eventRefreshList.code){
            getData()
        }
    }

    /**
     * Nothing to load here; the first request is made in onLazyInitView.
     */
    override fun initializedData() {
    }

    /**
     * First real load: shows the loading view and fetches the list once the fragment is first made
     * visible.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        holder?.showLoading()
        getData()
    }

    /**
     * No view ids are handled here, so any click routed to this method does nothing.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            else -> {
            }
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_list_with_title
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    /**
     * This fragment reads no arguments; newInstance passes none.
     */
    override fun parseArguments(extras: Bundle?) {

    }

    /**
     * Fetches page 1 of the like list with the stored token and replaces the adapter data.
     */
    private fun getData() {
        // doFinally uses safe calls because the view may already be destroyed when the request
        // ends; doOnError shows the failed view for errors before the observer sees them.
        addDisposable(
            DataManager.ins.getLikeList(UserViewModel.getToken()!!.token!!, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view?.findViewById<SmartRefreshLayout?>(R.id.mSmartRefreshLayout)?.finishRefresh() }
                .doOnError {
                    holder?.showLoadFailed()
                }
                .subscribeWith(object :
                    SimpleResourceObserver<ApiResponse<ArrayList<ResponseILike>>>(this@LikeMeFragment) {
                    // A successful response with null data changes neither the list nor the holder
                    // state, so the loading view stays up.
                    override fun onSuccess(t: ApiResponse<ArrayList<ResponseILike>>) {
                        if (t.isSuccessful) {
                            t.data?.let {
                                mAdapter.setNewData(it)
                                // An empty list shows the holder's empty view; for example, zero
                                // likes gives showEmpty, three likes gives showLoadSuccess.
                                if (it.isEmpty()) holder?.showEmpty() else holder?.showLoadSuccess()
                            }
                        } else {
                            // A server-side failure shows the failed view (with retry) and toasts
                            // the server message.
                            holder?.showLoadFailed()
                            showToast(this@LikeMeFragment, t.message)
                        }
                    }
                })
        )
    }

    ////////////////////////////////////购买VIP//////////////////////////////////////////

    lateinit var mResponseVIPPackageList: ArrayList<ResponseVIPPackageList>
    /**
     * Created inside the dialog's bindView, so it exists only after the package dialog has been
     * shown; the confirm handler reads its data.
     */
    lateinit var mAdapter2: BaseQuickAdapter<ResponseVIPPackageList, BaseViewHolder>
    /**
     * Holds the id of the second VIP entry from getVipList, set in getVIPData and later passed to
     * showPaymentDialog as the product id.
     */
    var mId: Int? = 0
    /**
     * Loads the VIP tiers, then the packages of the second tier, and shows the package-picker
     * dialog with the first package preselected.
     */
    private fun getVIPData() {
        showLoadingDialog()
        addDisposable(
            DataManager.ins.getVipList(UserViewModel.getToken()!!.token!!)
                .concatMap {
                    // Requires the tier list to hold at least two entries, since index 1 is read
                    // for both mId and the package request.
                    if (it.isSuccessful) {
                        it.data?.let { data ->
                            mId = data[1].id
                            // concatMap waits for the tier response before asking for the
                            // packages, so mId is set before the dialog can be confirmed.
                            DataManager.ins.getVipPackageList(data[1].id)
                        }
                    } else {
                        // A failed tier response becomes an AppException error carrying the server
                        // code and message, so the package request is skipped.
                        Observable.error(
                            AppException(
                                it.code,
                                it.message
                            )
                        )
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    CustomResourceObserver<ApiResponse<ArrayList<ResponseVIPPackageList>>>(this@LikeMeFragment) {
                    // On success the packages are kept in mResponseVIPPackageList, which becomes
                    // the dialog adapter's data.
                    override fun onSuccess(t: ApiResponse<ArrayList<ResponseVIPPackageList>>) {
                        if (t.isSuccessful) {
                            mResponseVIPPackageList = t.data!!
                            // Marks only index 0 as checked so the dialog opens with the first
                            // package selected; other entries keep their own isChecked value.
                            mResponseVIPPackageList.forEachIndexed { index, responseVIPPackageList ->
                                if(index==0)responseVIPPackageList.isChecked=true
                            }
                            // Full-width, centred, dimmed dialog that can be closed by tapping
                            // outside; close and confirm buttons are routed to the view click
                            // listener.
                            TDialog.Builder(hostActivity.supportFragmentManager)
                                .setLayoutRes(R.layout.dialog_open_member)
                                .setScreenWidthAspect(_mActivity, 1.0f)
                                .setGravity(Gravity.CENTER)
                                .setDimAmount(0.6f)
                                .setCancelableOutside(true)
                                .setDialogAnimationRes(R.style.animate_dialog)
                                .setOnBindViewListener(object : OnBindViewListener {
                                    override fun bindView(viewHolder: BindViewHolder) {
                                        // The string array drives both the indicator's circle
                                        // count and the pager pages, so both stay the same length.
                                        val stringArray = resources.getStringArray(R.array.array_open_member)
                                        val magicIndicator =
                                            viewHolder.getView<MagicIndicator>(R.id.magic_indicator)
                                        val viewPager = viewHolder.getView<ViewPager>(R.id.view_pager)
                                        val recyclerView =
                                            viewHolder.getView<RecyclerView>(R.id.mRecyclerView)

                                        // 设置 MagicIndicator
                                        val circleNavigator = CircleNavigator(_mActivity).apply {
                                            // One circle per string array entry; tapping a circle
                                            // moves the pager to that index.
                                            setCircleCount(stringArray.size)
                                            setStrokeWidth(4)
                                            setCircleColor(Color.parseColor("#ffffff"))
                                            setCircleClickListener(CircleNavigator.OnCircleClickListener { index ->
                                                viewPager.setCurrentItem(index)
                                            })
                                        }
                                        magicIndicator.setNavigator(circleNavigator)
                                        // Binds indicator and pager so the indicator follows page
                                        // swipes.
                                        ViewPagerHelper.bind(magicIndicator, viewPager)

                                        // 设置 viewPager
                                        viewPager.adapter = OpenMemberPagerAdapter(stringArray.toList())
                                        // Opens on the second page rather than the first.
                                        viewPager.currentItem = 1

                                        // 设置 recyclerView
                                        recyclerView.addItemDecoration(
                                            CustomDividerItemDecoration(
                                                UIUtil.dip2px(
                                                    context,
                                                    12.0
                                                ).toFloat(), Color.parseColor("#ffffff")
                                            )
                                        )
                                        recyclerView.setHasFixedSize(true)
                                        // Packages are laid out three to a row.
                                        recyclerView.layoutManager = GridLayoutManager(hostActivity, 3)
                                        // Binds each package card: a length label by position, the
                                        // total price, the saving, and a highlighted style for the
                                        // checked card.
                                        mAdapter2 =
                                            object : BaseQuickAdapter<ResponseVIPPackageList, BaseViewHolder>(R.layout.layout_gold_member_s) {
                                                override fun convert(
                                                    helper: BaseViewHolder,
                                                    item: ResponseVIPPackageList
                                                ) {
                                                    // Positions 0, 1 and 2 are labelled annual ("年卡"),
                                                    // quarterly ("季卡") and monthly ("月卡"); any later
                                                    // position keeps the layout's own text.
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
                                                    helper.setText(
                                                        R.id.tv_price,
                                                        item.priceSum
                                                    )
                                                    helper.setText(
                                                        R.id.tv_open,
                                                        String.format(
                                                            "立省%s元",
                                                            (item.originalPrice.toDouble() - item.priceSum.toDouble()).toInt()
                                                        )
                                                    )
                                                    val helperItemBg =
                                                        helper.getView<RadiusRelativeLayout>(R.id.item_bg)
                                                    // The checked card gets a tinted background and
                                                    // stroke; unchecked cards use one grey for both, so
                                                    // the 4-pixel stroke blends in.
                                                    if (item.isChecked) {
                                                        helperItemBg.delegate.setBackgroundColor(
                                                            Color.parseColor(
                                                                "#FAF2DF"
                                                            )
                                                        )
                                                        helperItemBg.delegate.setStrokeColor(
                                                            Color.parseColor(
                                                                "#E8CF9F"
                                                            )
                                                        )
                                                        helperItemBg.delegate.setStrokeWidth(4)
                                                    } else {
                                                        helperItemBg.delegate.setBackgroundColor(
                                                            Color.parseColor(
                                                                "#EFEFF1"
                                                            )
                                                        )
                                                        helperItemBg.delegate.setStrokeColor(
                                                            Color.parseColor(
                                                                "#EFEFF1"
                                                            )
                                                        )
                                                        helperItemBg.delegate.setStrokeWidth(4)
                                                    }
                                                }
                                            }
                                        recyclerView.adapter = mAdapter2
                                        // Clears every checked flag and then flips the tapped one,
                                        // so after a tap exactly one package is checked; a full
                                        // rebind redraws all cards.
                                        mAdapter2.setOnItemClickListener { adapter, view, position ->
                                            adapter.data.forEach { it ->
                                                (it as ResponseVIPPackageList).isChecked=false }
                                            (adapter.getItem(position) as ResponseVIPPackageList).isChecked = !(adapter.getItem(position) as ResponseVIPPackageList).isChecked
                                            mAdapter2.notifyDataSetChanged()
                                        }
                                        // Setting the data last means the click listener and
                                        // convert are in place before the first bind.
                                        mAdapter2.setNewData(mResponseVIPPackageList)
                                    }
                                })
                                .addOnClickListener(R.id.iv_close, R.id.tv_confirm)
                                .setOnViewClickListener(object : OnViewClickListener {
                                    override fun onViewClick(
                                        viewHolder: BindViewHolder,
                                        view: View,
                                        tDialog: TDialog
                                    ) {
                                        when (view.id) {
                                            R.id.tv_confirm -> {
                                                // Takes the last checked package; with single
                                                // selection kept by the click listener this is the
                                                // one selected card.
                                                val item =
                                                    mAdapter2.data.findLast { it.isChecked }
                                                // Shows "请选择开通时长" and keeps the dialog open when no
                                                // package is checked.
                                                if (null == item) {
                                                    showToast(
                                                        this@LikeMeFragment,
                                                        "请选择开通时长"
                                                    )
                                                    return
                                                }
                                                // The picker is closed before the payment dialog
                                                // opens so the two don't stack.
                                                tDialog.dismiss()
                                                // Passes the tier id from mId, the chosen package id
                                                // and its price string on to the payment step.
                                                showPaymentDialog(
                                                    mId!!,
                                                    item.id,
                                                    item.priceSum
                                                )
                                            }
                                            R.id.iv_close -> {
                                                tDialog.dismiss()
                                            }
                                            else -> {
                                            }
                                        }
                                    }
                                })
                                .create()
                                .show()
                        } else {
                            showToast(
                                this@LikeMeFragment,
                                t.message
                            )
                        }
                    }

                    // Failures reported to this observer do nothing in this class.
                    override fun onFailure(errorCode: Int, msg: String) {
                    }
                })
        )
    }

    /**
     * Opens the payment-method sheet showing the price; each method first checks that its app is
     * installed and toasts a prompt instead of paying when it is not.
     */
    internal fun showPaymentDialog(i: Int, productId: Int, price: String) {
        PaymentView.create(hostActivity)
            .setTitle("价格")
            .setData(price)
            .setPayWayListener {
                // Only "wx" and "zfb" are handled; any other method string does nothing.
                when (it) {
                    "wx" -> {
                        // Returning from the lambda label stops the flow without calling doPay.
                        if (!isWeChatAppInstalled(_mActivity)) {
                            showToast(
                                this@LikeMeFragment,
                                getString(R.string.please_install_wechat_client_before_paying)
                            )
                            return@setPayWayListener
                        }
                        doPay(i, productId, price, it)
                    }
                    "zfb" -> {
                        // Alipay presence is checked through IntentUtil, while WeChat uses
                        // isWeChatAppInstalled.
                        if (!IntentUtil.checkAliPayInstalled(_mActivity)) {
                            showToast(
                                this@LikeMeFragment,
                                getString(R.string.please_install_alipay_client_before_paying)
                            )
                            return@setPayWayListener
                        }
                        doPay(i, productId, price, it)
                    }
                }
            }.showDialog()
    }

    /**
     * Creates a pre-order on the server and, on success, starts WeChat or Alipay payment with the
     * returned data.
     */
    private fun doPay(
        i: Int,
        productId: Int,
        price: String,
        payType: String
    ) {
        // The order carries orderType 2, the price string and the chosen pay type.
        val preOrderEntity =
            PreOrderEntity()
        preOrderEntity.orderType =
            2
        preOrderEntity.price =
            price
        // The tier id passed as i is sent as productId, and the package id is sent as
        // productChildId.
        preOrderEntity.productId =
            i
        preOrderEntity.productChildId =
            productId
        preOrderEntity.type =
            payType
        // Serialised with Gson and sent as a UTF-8 JSON request body.
        val json =
            Gson().toJson(preOrderEntity)
        val body =
            RequestBody.create(
                MediaType.parse(
                    "application/json; charset=utf-8"
                ), json
            )
        // Shows a loading dialog for the pre-order request.
        showLoadingDialog()
        addDisposable(
            DataManager.ins.createPreOrder(
                (UserViewModel.getToken()!!).token!!, body
            ).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribeWith(
                object : SimpleResourceObserver<ApiResponse<PayResult>>(this@LikeMeFragment) {
                    // A successful result and a result with code 1100 take the same payment steps;
                    // any other result only toasts the server message.
                    override fun onSuccess(result: ApiResponse<PayResult>) {
                        if (result.isSuccessful) {
                            // "wx" hands the whole PayResult to wechatPay; "zfb" needs the alipay
                            // string in the result or the non-null assertion throws.
                            when (payType) {
                                "wx" -> {
                                    wechatPay(result.data!!)
                                }
                                "zfb" -> {
                                    // Builds the Alipay request from the server's alipay string
                                    // and binds it to the host activity before paying.
                                    val aliPayInfo =
                                        YTMAlipayInfo().setPayInfo(result.data!!.alipay!!)
                                    YTMPay.pay(
                                        YTMAlipay(),
                                        aliPayInfo.bindActivity(hostActivity),
                                        object : IYTMPayListener {
                                            override fun onSuccess() {
                                                // The upgrade dialog appears only when the stored
                                                // level was 1 before payment; levels 0 and 2 show
                                                // nothing extra here.
                                                when (UserViewModel.getVipInfo()) {
                                                    0 -> {
                                                    }
                                                    1 -> {
                                                        TDialog.Builder(hostActivity.supportFragmentManager)
                                                            .setLayoutRes(R.layout.dialog_member_upgrade_success)
                                                            .setScreenWidthAspect(_mActivity, 0.8f)
                                                            .setGravity(Gravity.CENTER)
                                                            .setCancelableOutside(false)
                                                            .addOnClickListener(R.id.tv_confirm)
                                                            .setOnViewClickListener(object :
                                                                OnViewClickListener {
                                                                override fun onViewClick(
                                                                    viewHolder: BindViewHolder,
                                                                    view: View,
                                                                    tDialog: TDialog
                                                                ) {
                                                                    when (view.id) {
                                                                        R.id.tv_confirm -> {
                                                                            tDialog.dismiss()
                                                                        }
                                                                    }
                                                                }
                                                            })
                                                            .create()
                                                            .show()
                                                    }
                                                    2 -> {
                                                    }
                                                }
                                                println("************onSuccess")
                                                showToast(this@LikeMeFragment, "支付成功")
                                                // Level 2 is stored before showPaySuccess so that
                                                // rebinding the list sees the new level and removes
                                                // the locks.
                                                UserViewModel.saveVipInfo(2)
                                                // Rebinds the like list and shows the animated
                                                // success dialog.
                                                showPaySuccess()
                                            }

                                            // Failure and cancel only print to standard output; no
                                            // state changes and no message is shown.
                                            override fun onFailed(
                                                code: Int,
                                                msg: String
                                            ) {
                                                println("************onFailed$msg")
                                            }

                                            override fun onCancel() {
                                                println("************onCancel")
                                            }
                                        })
                                }
                            }
                        } else if (result.code == 1100) {
                            // Code 1100 is handled exactly like a successful result, with the same
                            // WeChat and Alipay paths.
                            when (payType) {
                                "wx" -> {
                                    wechatPay(result.data!!)
                                }
                                "zfb" -> {
                                    val aliPayInfo =
                                        YTMAlipayInfo().setPayInfo(result.data!!.alipay!!)
                                    YTMPay.pay(
                                        YTMAlipay(),
                                        aliPayInfo.bindActivity(hostActivity),
                                        object : IYTMPayListener {
                                            override fun onSuccess() {
                                                when (UserViewModel.getVipInfo()) {
                                                    0 -> {
                                                    }
                                                    1 -> {
                                                        TDialog.Builder(hostActivity.supportFragmentManager)
                                                            .setLayoutRes(R.layout.dialog_member_upgrade_success)
                                                            .setScreenWidthAspect(_mActivity, 0.8f)
                                                            .setGravity(Gravity.CENTER)
                                                            .setCancelableOutside(false)
                                                            .addOnClickListener(R.id.tv_confirm)
                                                            .setOnViewClickListener(object :
                                                                OnViewClickListener {
                                                                override fun onViewClick(
                                                                    viewHolder: BindViewHolder,
                                                                    view: View,
                                                                    tDialog: TDialog
                                                                ) {
                                                                    when (view.id) {
                                                                        R.id.tv_confirm -> {
                                                                            tDialog.dismiss()
                                                                        }
                                                                    }
                                                                }
                                                            })
                                                            .create()
                                                            .show()
                                                    }
                                                    2 -> {
                                                    }
                                                }
                                                println("************onSuccess")
                                                showToast(this@LikeMeFragment, "支付成功")
                                                UserViewModel.saveVipInfo(2)
                                                showPaySuccess()
                                            }

                                            override fun onFailed(
                                                code: Int,
                                                msg: String
                                            ) {
                                                println("************onFailed$msg")
                                            }

                                            override fun onCancel() {
                                                println("************onCancel")
                                            }
                                        })
                                }
                            }
                        } else {
                            // Any other result code only toasts the server message; no payment is
                            // started.
                            showToast(
                                this@LikeMeFragment,
                                result.message
                            )
                        }
                    }
                })
        )
    }

    /**
     * Copies the server's WeChat pay fields into a YTMWXPayInfo and pays through the shared
     * YTMWXPay instance.
     */
    internal fun wechatPay(payInfo: PayResult) {
        val wxAppid = payInfo.appid
        val wxPartnerid = payInfo.partnerid
        val wxPrepayid = payInfo.prepayid
        val wxPackage = payInfo.packageValue
        val wxNoncestr = payInfo.noncestr
        val wxTimestamp = payInfo.timestamp
        val wxSign = payInfo.sign

        // Each field comes straight from PayResult; the builder order has no effect on the result.
        val wxPayInfo = YTMWXPayInfo()
            .setAppid(wxAppid)
            .setPartnerid(wxPartnerid)
            .setPrepayId(wxPrepayid)
            .setPackageValue(wxPackage)
            .setNonceStr(wxNoncestr)
            .setTimestamp(wxTimestamp)
            .setSign(wxSign)

        // The same success rules as the Alipay path follow: optional upgrade dialog at level 1, a
        // toast, level 2 stored, then showPaySuccess.
        YTMPay.pay(
            YTMWXPay.INS,
            wxPayInfo as IYTMPayInfo,
            object : IYTMPayListener {
                override fun onSuccess() {
                    // Reads the level before it is overwritten below, so level 1 users see the
                    // upgrade dialog once.
                    when (UserViewModel.getVipInfo()) {
                        0 -> {
                        }
                        1 -> {
                            TDialog.Builder(hostActivity.supportFragmentManager)
                                .setLayoutRes(R.layout.dialog_member_upgrade_success)
                                .setScreenWidthAspect(_mActivity, 0.8f)
                                .setGravity(Gravity.CENTER)
                                .setCancelableOutside(false)
                                .addOnClickListener(R.id.tv_confirm)
                                .setOnViewClickListener(object : OnViewClickListener {
                                    override fun onViewClick(
                                        viewHolder: BindViewHolder,
                                        view: View,
                                        tDialog: TDialog
                                    ) {
                                        when (view.id) {
                                            R.id.tv_confirm -> {
                                                tDialog.dismiss()
                                            }
                                        }
                                    }
                                })
                                .create()
                                .show()
                        }
                        2 -> {
                        }
                    }
                    println("************onSuccess")
                    showToast(this@LikeMeFragment, "支付成功")
                    UserViewModel.saveVipInfo(2)
                    showPaySuccess()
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
     * Returns true as soon as either check finds WeChat, and false only when both fail.
     */
    private fun isWeChatAppInstalled(context: Context): Boolean {
        // 先用微信 SDK 判断，不成立时再遍历已安装应用的包名
        if (YTMWXPay.INS.getWXApi().isWXAppInstalled) {
            return true
        }

        // Falls back to scanning every installed package when the SDK check says WeChat is
        // missing.
        val pm = context.packageManager
        val info = pm.getInstalledPackages(0)
        if (info != null) {
            for (i in info.indices) {
                val name = info[i].packageName
                // Compares each package name with "com.tencent.mm", ignoring case.
                if ("com.tencent.mm".equals(name, ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Called after any successful payment; rebinds the list and shows an animated, closeable
     * success dialog.
     */
    internal fun showPaySuccess() {
        // Rebinding makes convert read the new VIP level, so lock icons and the open-member bar
        // update.
        mAdapter.notifyDataSetChanged()
        val view =
            View.inflate(_mActivity, R.layout.dialog_member_pay_success, null)
        val utils: AnimDialogUtils =
            AnimDialogUtils.getInstance(_mActivity)
                .initView(view, R.mipmap.img_close_white)
        // The show arguments are passed straight to AnimDialogUtils.
        utils.show(-12, 8.0, 2.0)
        utils.setDialogCloseable(true)
        val btnConfirm = view.findViewById<RTextView>(R.id.btn_confirm)
        btnConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The confirm button closes the dialog through the same utility that showed it.
                utils.dismiss(-11)
            }
        })
    }
}
