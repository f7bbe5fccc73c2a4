/*
 * Shows the users who viewed the current user's profile, unlocks rows according to membership
 * level, and leads non-members into buying a membership. initializedView sets up the list, its
 * click handlers, a Gloading state holder and an activity-scoped event subscription.
 * onLazyInitView, pull-to-refresh, retry and refresh events all call getData, which fills the
 * adapter and switches between the loading, empty, success and failed states. Tapping a locked row
 * or the open button runs getVIPData, which chains two requests and shows a package dialog;
 * confirming a package calls showPaymentDialog, doPay creates a pre-order, and Alipay or WeChat
 * payment follows. Every successful payment callback saves the new level and calls showPaySuccess,
 * which redraws the list so its rows unlock.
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
import com.garrator.core.models.PagingBean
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
import com.garrator.sugermarry.data.model.ResponseVIPPackageList
import com.garrator.sugermarry.data.model.SeenMeList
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
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import me.yokeyword.eventbusactivityscope.EventBusActivityScope

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe

class HaveSeenMeFragment : CommonFragment() {

    /**
     * Gloading wrapper around the refresh layout, assigned in initializedView. Every use is
     * null-safe, so a getData callback that arrives before it exists leaves the state view alone.
     */
    private var holder: Gloading.Holder? = null
    private lateinit var mAdapter: BaseQuickAdapter<SeenMeList, BaseViewHolder>
    /**
     * Paging state. Each refresh resets it to page 1, and addIndex advances it after every
     * non-empty result.
     */
    private val mPagingBean = PagingBean(mPageSize = 3)
    /**
     * Packages from the last successful package request. onSuccess assigns this field just before
     * it builds the dialog, and the dialog's bind reads it, so it is set whenever the grid is
     * filled.
     */
    lateinit var mResponseVIPPackageList: ArrayList<ResponseVIPPackageList>
    /**
     * Adapter for the package grid. Each dialog bind creates a new one, and the open button reads
     * its data to find the chosen package.
     */
    lateinit var mAdapter2: BaseQuickAdapter<ResponseVIPPackageList, BaseViewHolder>
    /**
     * Id of the tier whose packages were loaded, which is entry 1 of the VIP list.
     * showPaymentDialog receives it as its first argument, and doPay sends it as productId.
     */
    var mId: Int? = 0

    /**
     * Shared layout with a title, a back button and a list. initializedView fills in all three.
     */
    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_list_with_title
    }

    /**
     * Runs once the root view exists. It sets up the list and its handlers, then wraps the refresh
     * layout and shows the loading state until the first fetch answers.
     */
    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.tv_title).apply {
            text = "看过我"
        }
        // Pull-to-refresh always reloads from page 1. Load more is switched off below, so new rows
        // arrive only through refresh, retry and refresh events.
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).apply {
            setOnRefreshListener {
                getData(true)
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).apply {
            setEnableLoadMore(false)
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            setBackgroundColor(Color.parseColor("#f9f9f9"))
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            layoutManager = LinearLayoutManager(getHostActivity())
        }
        // Binds one visitor row. Grade styling comes from the item, while the lock and the banner
        // come from the global UserViewModel.vipInfo. A change of vipInfo therefore shows only
        // after the adapter redraws, as showPaySuccess makes it do.
        mAdapter = object :BaseQuickAdapter<SeenMeList,BaseViewHolder>(R.layout.list_item_have_seen_me){
            override fun convert(helper: BaseViewHolder, item: SeenMeList) {
                val imgAvatar = helper.getView<RImageView>(R.id.img_avatar)
                val lytOpenMember = helper.getView<LinearLayout>(R.id.lyt_open_member)
                ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@HaveSeenMeFragment,item.photoUrl,imgAvatar)
                helper.setText(R.id.tv_name,item.userName)
                helper.setText(R.id.tv_youzanguo,String.format("%s看过了你",item.userName))
                // An empty or null addTime is shown as it is. Any other value is turned into a
                // span relative to now.
                helper.setText(
                    R.id.tv_update,
                    if (TextUtils.isEmpty(item.addTime)) item.addTime else TimeUtils.getFriendlyTimeSpanByNow(item.addTime)
                )
                // Only the gold grade, the platinum grade and the empty string are matched. Any
                // other value, null included, changes neither the tag nor the name colour, so a
                // recycled row keeps what its previous item set.
                when(item.vipGrade){
                    "黄金会员"->{
                        helper.setVisible(R.id.tag_user,true)
                        helper.setImageResource(R.id.tag_user,R.mipmap.viphuangjin)
                        helper.setTextColor(R.id.tv_name,resources.getColor(R.color.color_gold_member_red))
                    }
                    "白金会员"->{
                        helper.setVisible(R.id.tag_user,true)
                        helper.setImageResource(R.id.tag_user,R.mipmap.vipbaijin)
                        helper.setTextColor(R.id.tv_name,resources.getColor(R.color.color_454545))
                    }
                    ""->{
                        helper.setVisible(R.id.tag_user,false)
                        helper.setTextColor(R.id.tv_name,resources.getColor(R.color.color_454545))
                    }
                }
                // The first row is always open. For a non-member (vipInfo 0) it shows the
                // open-member banner instead of a lock, and members see neither.
                when(helper.adapterPosition==0){
                    true-> {
                        when (UserViewModel.vipInfo) {
                            //普通用户
                            0 -> {
                                lytOpenMember.visibility = View.VISIBLE
                                helper.setVisible(R.id.iv_lock,false)
                            }
                            // 白金会员
                            1 -> {
                                lytOpenMember.visibility = View.GONE
                                helper.setVisible(R.id.iv_lock,false)

                            }
                            // 黄金会员
                            2 -> {
                                lytOpenMember.visibility = View.GONE
                                helper.setVisible(R.id.iv_lock,false)
                            }
                        }
                    }
                    // Every other row hides the banner and is locked only for vipInfo 0. A vipInfo
                    // outside 0 to 2 leaves the lock as the recycled view had it.
                    false->{
                        lytOpenMember.visibility = View.GONE
                        when (UserViewModel.vipInfo) {
                            //普通用户
                            0 -> {
                                helper.setVisible(R.id.iv_lock,true)
                            }
                            // 白金会员
                            1 -> {
                                helper.setVisible(R.id.iv_lock,false)

                            }
                            // 黄金会员
                            2 -> {
                                helper.setVisible(R.id.iv_lock,false)
                            }
                        }
                    }
                }
                // Registers tv_open with the child click listener set below. Without this call,
                // clicks on that button never reach the listener.
                helper.addOnClickListener(R.id.tv_open)
            }

        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        // A tap on the open button in any row starts the membership purchase flow, whatever the
        // user's current level.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val seenMeList = adapter.getItem(position) as SeenMeList
            when (view.id) {
                R.id.tv_open->{
                    getVIPData()
                }
            }
        }
        // Row 0 always opens the visitor's homepage. Other rows open it for vipInfo 1 or 2, start
        // the purchase flow for vipInfo 0, and do nothing for any other value. userId is asserted
        // non-null, so a row without one throws.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val seenMeList = adapter.getItem(position) as SeenMeList
            when(position){
                0->{
                    jump2Page(PersonalHomepageFragment.newInstance(seenMeList.userId!!))
                }
                else->{
                    when (UserViewModel.vipInfo) {
                        //普通用户
                        0 -> {
                            getVIPData()
                        }
                        // 白金会员
                        1 -> {
                            jump2Page(PersonalHomepageFragment.newInstance(seenMeList.userId!!))

                        }
                        // 黄金会员
                        2 -> {
                            jump2Page(PersonalHomepageFragment.newInstance(seenMeList.userId!!))
                        }
                    }
                }
            }
        }
        // Wraps the refresh layout so the loading, empty, failed and success views can take its
        // place. Retry shows loading again and reloads page 1. holder is assigned as soon as wrap
        // returns, which is before any retry can run.
        holder = Gloading.getDefault().wrap(
            requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
        )
        .withRetry { holder?.showLoading(); getData(true) };
        holder?.showLoading()
        // Subscribes to events posted within this activity. The unregister in onDestroyView pairs
        // with it, so each view lifetime registers exactly once.
        EventBusActivityScope.getDefault(_mActivity).register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusActivityScope.getDefault(_mActivity).unregister(this)
    }

    /**
     * Reloads the list from page 1 when an EventRefreshList with code 100 arrives. Events with any
     * other code are ignored.
     */
    @Subscribe
    fun onRefreshListEvent(event: EventRefreshList) {
        if (100 == event.code) {
            getData(true)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }

    override fun initializedData() {
    }

    /**
     * Fires when the fragment first becomes visible, and this call starts the initial load.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        holder?.showLoading()
        getData(true)
    }

    override fun parseArguments(bundle: Bundle?) {
    }

    /**
     * Loads the visitor list. When refresh is true it replaces the rows and sets the Gloading
     * state; when false it appends rows and reports failure through loadMoreFail. A logged-in
     * token is required, because both levels of the token are asserted non-null.
     */
    private fun getData(refresh: Boolean) {
        if (refresh) {
            mPagingBean.mPageIndex = 1
        }
        addDisposable(DataManager.ins.getSeenMeList(UserViewModel.token!!.token!!)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(Action {
                if (refresh) {
                    view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh()
                } else {
                    view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishLoadMore()
                }
            })
            .doOnError(Consumer {
                holder?.showLoadFailed()
            })
            .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<SeenMeList>>>(this) {
                override fun onSuccess(apiResponse: ApiResponse<ArrayList<SeenMeList>>) {
                    if (apiResponse.isSuccessful) {
                        apiResponse.data?.let {
                            // On refresh, an empty list shows the empty state and anything else
                            // shows success. For example, 0 visitors gives showEmpty, and 3
                            // visitors give showLoadSuccess.
                            if (refresh) {
                                mAdapter.setNewData(it)
                                when (it.isEmpty()) {
                                    true -> {
                                        holder?.showEmpty()
                                    }
                                    false -> {
                                        holder?.showLoadSuccess()
                                    }
                                }

                            } else {
                                mAdapter.addData(it)
                            }
                            // The index advances only when rows came back, so an empty result
                            // leaves it where it was.
                            if (!it.isNullOrEmpty()) {
                                mPagingBean.addIndex()
                            }
                        }
                    } else {
                        // The response is flagged unsuccessful. A refresh call shows the failed
                        // state, an append call marks load more as failed, and in both cases the
                        // server's message appears as a toast.
                        if (refresh) {
                            holder?.showLoadFailed()
                        } else {
                            mAdapter.loadMoreFail()
                        }
                        showToast(this@HaveSeenMeFragment, apiResponse.message)
                    }
                }
            })
        )
    }

    /**
     * 获取会员套餐
     */
    private fun getVIPData() {
        // Shows a blocking loading dialog. It then requests the tier list and, from its result,
        // the package list.
        showLoadingDialog()
        addDisposable(DataManager.ins.getVipList(UserViewModel.token!!.token!!)
            .concatMap { //请求第一次的数据
                // An unsuccessful tier response becomes an AppException error that carries its
                // code and message, so the package request never runs.
                if (it.isSuccessful) {
                    it.data?.let {
                        // The second tier is always picked, so a tier list with fewer than two
                        // entries throws IndexOutOfBoundsException inside the stream. Its id is
                        // kept in mId for the payment step.
                        mId = it[1].id
                        DataManager.ins.getVipPackageList(it[1].id)
                    }
                } else {
                    Observable.error(AppException(it.code, it.message))
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object :
                CustomResourceObserver<ApiResponse<ArrayList<ResponseVIPPackageList>>>(this) {

                // Runs on the main thread. It marks the first package as checked, so the dialog
                // opens with that package preselected, then builds and shows the dialog.
                override fun onSuccess(apiResponse: ApiResponse<ArrayList<ResponseVIPPackageList>>) {
                    //第二次请求成功
                    if (apiResponse.isSuccessful) {
                        mResponseVIPPackageList = apiResponse.data!!
                        for ((index, it) in mResponseVIPPackageList.withIndex()) {
                            if (index == 0) it.isChecked = true
                        }
                        // A full-width dialog that closes on an outside tap. bindView fills its
                        // contents, and onViewClick handles its close and open buttons.
                        TDialog.Builder(getHostActivity().supportFragmentManager)
                            .setLayoutRes(R.layout.dialog_open_member)
                            .setScreenWidthAspect(_mActivity, 1.0f)
                            .setGravity(Gravity.CENTER)
                            .setDimAmount(0.6f)     //调节灰色背景透明度[0-1]，默认0.5f
                            .setCancelableOutside(true)     //点击灰色背景是否消失 默认true
                            .setDialogAnimationRes(R.style.animate_dialog) //设置dialog动画，不设置为渐现
                            .setOnBindViewListener(object : OnBindViewListener {
                                // Sets up the feature carousel and the package grid each time the
                                // dialog binds its view.
                                override fun bindView(viewHolder: BindViewHolder) {
                                    val viewPagerElements =
                                        resources.getStringArray(R.array.array_open_member)
                                    val magicIndicator =
                                        viewHolder.getView<MagicIndicator>(R.id.magic_indicator)
                                    val viewPager =
                                        viewHolder.getView<ViewPager>(R.id.open_member_pager)
                                    val rcvGoldMemberPrice =
                                        viewHolder.getView<RecyclerView>(R.id.rcv_gold_member_price)
                                    // Creates one indicator circle per string in the array.
                                    // Tapping a circle moves the pager, and ViewPagerHelper moves
                                    // the circles along with the pager.
                                    val circleNavigator = CircleNavigator(_mActivity)
                                    circleNavigator.setCircleCount(viewPagerElements.size)
                                    circleNavigator.setStrokeWidth(4)
                                    circleNavigator.setCircleColor(Color.parseColor("#ffffff"))
                                    circleNavigator.setCircleClickListener {
                                        viewPager.currentItem = it
                                    }
                                    magicIndicator.navigator = circleNavigator
                                    ViewPagerHelper.bind(magicIndicator, viewPager)
                                    viewPager.adapter =
                                        OpenMemberPagerAdapter(viewPagerElements.toList())
                                    // Opens on the third page. ViewPager clamps the index if the
                                    // array has fewer entries than that.
                                    viewPager.currentItem = 2
                                    val radius = UIUtil.dip2px(context, 12.0).toFloat()
                                    val color = Color.parseColor("#ffffff")
                                    rcvGoldMemberPrice.addItemDecoration(
                                        CustomDividerItemDecoration(
                                            radius,
                                            color
                                        )
                                    )
                                    rcvGoldMemberPrice.setHasFixedSize(true)
                                    // Uses three columns, which match the three duration labels
                                    // bound by position below.
                                    rcvGoldMemberPrice.layoutManager =
                                        GridLayoutManager(hostActivity, 3)
                                    mAdapter2 =
                                        object :
                                            BaseQuickAdapter<ResponseVIPPackageList, BaseViewHolder>(
                                                R.layout.layout_gold_member_s
                                            ) {
                                            override fun convert(
                                                helper: BaseViewHolder,
                                                item: ResponseVIPPackageList
                                            ) {
                                                // The label depends on the position, not on the
                                                // package: 0 is the annual card, 1 the quarterly
                                                // card and 2 the monthly card. From position 3 on,
                                                // tv_long keeps its layout text or its recycled
                                                // text.
                                                when (helper.adapterPosition) {
                                                    0 -> helper.setText(
                                                        R.id.tv_long,
                                                        "年卡"
                                                    )
                                                    1 -> helper.setText(
                                                        R.id.tv_long,
                                                        "季卡"
                                                    )
                                                    2 -> helper.setText(
                                                        R.id.tv_long,
                                                        "月卡"
                                                    )
                                                }
                                                helper.setText(
                                                    R.id.tv_duration,
                                                    item.priceSum
                                                )
                                                // The saving is originalPrice minus priceSum,
                                                // truncated toward zero. For example, originalPrice
                                                // "298" and priceSum "198.5" give 99.5, which is
                                                // shown as 99. A price that is not a number throws
                                                // NumberFormatException.
                                                helper.setText(
                                                    R.id.tv_open,
                                                    String.format(
                                                        "立省%s元",
                                                        (item.originalPrice.toDouble() - item.priceSum.toDouble()).toInt()
                                                    )
                                                )

                                                val radiusRelativeLayout =
                                                    helper.getView<RadiusRelativeLayout>(R.id.item_bg)
                                                // A checked card gets its own fill and stroke
                                                // colours. An unchecked card uses the same colour
                                                // for both, so its stroke blends into its fill.
                                                if (item.isChecked) {
                                                    radiusRelativeLayout.delegate.setBackgroundColor(
                                                        Color.parseColor("#FAF2DF")
                                                    )
                                                    radiusRelativeLayout.delegate.setStrokeColor(
                                                        Color.parseColor("#E8CF9F")
                                                    )
                                                    radiusRelativeLayout.delegate.strokeWidth = 4
                                                } else {
                                                    radiusRelativeLayout.delegate.setBackgroundColor(
                                                        Color.parseColor("#EFEFF1")
                                                    )
                                                    radiusRelativeLayout.delegate.setStrokeColor(
                                                        Color.parseColor("#EFEFF1")
                                                    )
                                                    radiusRelativeLayout.delegate.strokeWidth = 4
                                                }

                                            }

                                        }
                                    rcvGoldMemberPrice.adapter = mAdapter2
                                    // Clears every card, then flips the tapped one. Because the
                                    // tapped card was just cleared, the flip always sets it, so
                                    // exactly one package stays selected and tapping the selected
                                    // card keeps it selected. notifyDataSetChanged then redraws
                                    // every card.
                                    mAdapter2.onItemClickListener =
                                        BaseQuickAdapter.OnItemClickListener { adapter1, view, position ->
                                            adapter1.data.let {
                                                val list = it as ArrayList<ResponseVIPPackageList>
                                                list.forEach {
                                                    it.isChecked = false
                                                }
                                            }
                                            (mAdapter2.getItem(position) as ResponseVIPPackageList).isChecked =
                                                !(mAdapter2.getItem(position) as ResponseVIPPackageList).isChecked
                                            mAdapter2.notifyDataSetChanged()
                                        }
                                    // Loads the packages prepared in onSuccess, with the first one
                                    // already checked.
                                    mAdapter2.setNewData(mResponseVIPPackageList)
                                }
                            })
                            .addOnClickListener(R.id.iv_close, R.id.btn_open_vip)
                            .setOnViewClickListener(object : OnViewClickListener {
                                override fun onViewClick(
                                    viewHolder: BindViewHolder,
                                    view: View,
                                    tDialog: TDialog
                                ) {
                                    when (view.id) {
                                        // Takes the last checked package. If none is checked, a
                                        // toast appears and the dialog stays open. Otherwise the
                                        // dialog closes and the payment sheet opens with mId as
                                        // the tier id, the package id, and the package's priceSum.
                                        R.id.btn_open_vip -> {
                                            val gVIPPackageList = mAdapter2.data
                                            var item: ResponseVIPPackageList? = null
                                            for (i in gVIPPackageList.iterator()) {
                                                if (i.isChecked) item = i
                                            }
                                            if (item == null) {
                                                showToast(this@HaveSeenMeFragment, "请选择开通时长")
                                                return
                                            } else {
                                                tDialog.dismiss()
                                                showPaymentDialog(mId!!, item.id, item.priceSum)
                                            }
                                        }
                                        R.id.iv_close -> tDialog.dismiss()
                                    }
                                }
                            })
                            .create()
                            .show()
                    } else {
                        showToast(this@HaveSeenMeFragment, apiResponse.message)
                    }
                }

                // Failures are not shown by this override, and that includes the AppException
                // raised by the tier step.
                override fun onFailure(errorCode: Int, msg: String) {
                }

            })
        )
    }

    /**
     * Shows the price sheet. The chosen payment method arrives as "zfb" or "wx", and any other
     * value does nothing. The matching client must be installed before paying; if it is missing, a
     * toast explains and no order is created.
     */
    fun showPaymentDialog(id: Int, productId: Int, price: String) {
        PaymentView.create(getHostActivity())
            .setTitle("价格")
            .setData(price)
            .setPayWayListener {
                when (it) {
                    "zfb" -> {
                        if (!IntentUtil.checkAliPayInstalled(_mActivity)) {
                            showToast(
                                this,
                                getString(R.string.please_install_alipay_client_before_paying)
                            )
                            return@setPayWayListener
                        }
                        doPay(id, productId, price, it)
                    }
                    "wx" -> {
                        // The WeChat check asks the SDK first and falls back to a package scan in
                        // isWeChatAppInstalled.
                        if (!this.isWeChatAppInstalled(_mActivity)) {
                            showToast(
                                this,
                                getString(R.string.please_install_wechat_client_before_paying)
                            )
                            return@setPayWayListener
                        }
                        doPay(id, productId, price, it)
                    }
                }
            }
            .showDialog()
    }

    /**
     * Creates a server pre-order for the chosen package and passes its result to the selected
     * payment SDK. Note the mapping: the tier id goes into productId and the package id goes into
     * productChildId.
     */
    private fun doPay(id: Int, productId: Int, price: String, payType: String) {
        val entity = PreOrderEntity()
        entity.orderType = 2
        entity.price = price
        entity.productId = id
        entity.productChildId = productId
        entity.type = payType
        // Serialized with Gson and sent as a UTF-8 JSON request body.
        val json = Gson().toJson(entity)
        val body =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        showLoadingDialog()
        addDisposable(
            DataManager.ins.createPreOrder(UserViewModel.token!!.token!!, body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<PayResult>>(this) {
                    override fun onSuccess(apiResponse: ApiResponse<PayResult>) {
                        if (apiResponse.isSuccessful) {
                            // Alipay uses the order string in data.alipay, bound to the host
                            // activity. WeChat uses the signed fields of the whole PayResult.
                            when (payType) {
                                "zfb" -> {
                                    YTMPay.pay(YTMAlipay(), YTMAlipayInfo()
                                        .setPayInfo(apiResponse.data!!.alipay!!)
                                        .bindActivity(hostActivity) as IYTMPayInfo,
                                        object : IYTMPayListener {
                                            // Success flow shared by every payment path. A user at
                                            // vipInfo 1 first gets the upgrade dialog, which an
                                            // outside tap does not close and its confirm button
                                            // does. Then a toast appears, vipInfo becomes 2, and
                                            // showPaySuccess redraws the list. The vipInfo check
                                            // runs before saveVipInfo, so it sees the level held
                                            // before payment.
                                            override fun onSuccess() {
                                                if (UserViewModel.vipInfo == 1) {
                                                    TDialog.Builder(getHostActivity().supportFragmentManager)
                                                        .setLayoutRes(R.layout.dialog_member_upgrade_success)
                                                        .setScreenWidthAspect(this@HaveSeenMeFragment._mActivity, 0.8f)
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
                                                                    R.id.tv_confirm -> tDialog.dismiss()
                                                                }
                                                            }
                                                        })
                                                        .create()
                                                        .show()
                                                }
                                                println("************onSuccess")
                                                //支付成功
                                                showToast(this@HaveSeenMeFragment, "支付成功")
                                                //刷新VIP信息
                                                UserViewModel.saveVipInfo(2)
                                                showPaySuccess()
                                            }

                                            // Failure and cancel are only logged. The user sees no
                                            // message, and vipInfo stays unchanged.
                                            override fun onFailed(i: Int, s: String) {
                                                println("************onFailed$s")
                                            }

                                            override fun onCancel() {
                                                println("************onCancel")
                                            }
                                        })
                                }
                                "wx" -> {
                                    wechatPay(payInfo = apiResponse.data!!)
                                }
                            }
                        } else if (apiResponse.code == 1100) {
                            // Response code 1100 is handled exactly like success, with the same
                            // non-null assertions on data and alipay.
                            when (payType) {
                                "zfb" -> {
                                    YTMPay.pay(YTMAlipay(), YTMAlipayInfo()
                                        .setPayInfo(apiResponse.data!!.alipay!!)
                                        .bindActivity(hostActivity) as IYTMPayInfo,
                                        object : IYTMPayListener {
                                            override fun onSuccess() {
                                                if (UserViewModel.vipInfo == 1) {
                                                    TDialog.Builder(getHostActivity().supportFragmentManager)
                                                        .setLayoutRes(R.layout.dialog_member_upgrade_success)
                                                        .setScreenWidthAspect(this@HaveSeenMeFragment._mActivity, 0.8f)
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
                                                                    R.id.tv_confirm -> tDialog.dismiss()
                                                                }
                                                            }
                                                        })
                                                        .create()
                                                        .show()
                                                }
                                                println("************onSuccess")
                                                //支付成功
                                                showToast(this@HaveSeenMeFragment, "支付成功")
                                                //刷新VIP信息
                                                UserViewModel.saveVipInfo(2)
                                                showPaySuccess()
                                            }

                                            override fun onFailed(i: Int, s: String) {
                                                println("************onFailed$s")
                                            }

                                            override fun onCancel() {
                                                println("************onCancel")
                                            }
                                        })
                                }
                                "wx" -> {
                                    wechatPay(payInfo = apiResponse.data!!)
                                }
                            }
                        } else {
                            // Any other response shows the server's message, and no payment
                            // starts.
                            showToast(this@HaveSeenMeFragment, apiResponse.message)
                        }
                    }
                })
        )
    }

    /**
     * Copies the server's signed WeChat fields into YTMWXPayInfo and pays through the shared
     * YTMWXPay instance. Its result callbacks behave the same as the Alipay ones.
     */
    fun wechatPay(payInfo: PayResult) {
        val data = YTMWXPayInfo()
            .setAppid(payInfo.appid)
            .setPartnerid(payInfo.partnerid)
            .setPrepayId(payInfo.prepayid)
            .setPackageValue(payInfo.packageValue)
            .setNonceStr(payInfo.noncestr)
            .setTimestamp(payInfo.timestamp)
            .setSign(payInfo.sign)
        YTMPay.pay(YTMWXPay.INS, data as IYTMPayInfo,
            object : IYTMPayListener {
                override fun onSuccess() {
                    if (UserViewModel.vipInfo == 1) {
                        TDialog.Builder(getHostActivity().supportFragmentManager)
                            .setLayoutRes(R.layout.dialog_member_upgrade_success)
                            .setScreenWidthAspect(this@HaveSeenMeFragment._mActivity, 0.8f)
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
                                        R.id.tv_confirm -> tDialog.dismiss()
                                    }
                                }
                            })
                            .create()
                            .show()
                    }
                    println("************onSuccess")
                    //支付成功
                    showToast(this@HaveSeenMeFragment, "支付成功")
                    //刷新VIP信息
                    UserViewModel.saveVipInfo(2)
                    showPaySuccess()
                }

                override fun onFailed(i: Int, s: String) {
                    println("************onFailed$s")
                }

                override fun onCancel() {
                    println("************onCancel")
                }
            })
    }

    /**
     * Returns true at once when the SDK reports WeChat as installed. Otherwise it scans the
     * installed packages for the WeChat package name, comparing without case. It returns false
     * when the package list is null or has no match.
     */
    private fun isWeChatAppInstalled(context: Context): Boolean {
        if (YTMWXPay.INS.getWXApi().isWXAppInstalled) {
            return true
        }
        var installed = false
        val installedPackages = context.packageManager.getInstalledPackages(0)
        if (installedPackages != null) {
            for (i in installedPackages.indices) {
                if (installedPackages[i].packageName.equals("com.tencent.mm", ignoreCase = true)) {
                    installed = true
                    break
                }
            }
        }
        return installed
    }

    /**
     * Rebinds every row so the lock and the banner follow the new vipInfo. It then shows an
     * animated success dialog with a white close icon, and the dialog's confirm button dismisses
     * it.
     */
    fun showPaySuccess() {
        mAdapter.notifyDataSetChanged()
        val view =
            View.inflate(_mActivity, R.layout.dialog_member_pay_success, null)
        val animDialogUtils = AnimDialogUtils.getInstance(_mActivity)
            .initView(view, R.mipmap.img_close_white)
        animDialogUtils.show(
            -12, 8.0, 2.0
        )
        animDialogUtils.setDialogCloseable(true)
        view.findViewById<RTextView>(R.id.btn_confirm)
            .setOnClickListener { //点击确定按钮之后隐藏对话框：
                animDialogUtils.dismiss(-11)
            }
    }

    companion object {

        /**
         * Takes no arguments, since parseArguments ignores the bundle.
         */
        fun newInstance() = HaveSeenMeFragment()

    }

    override fun isStatusBarDarkFont() = true
}
