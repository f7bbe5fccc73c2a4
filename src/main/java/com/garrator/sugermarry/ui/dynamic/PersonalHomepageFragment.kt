/*
 * Shows a user's profile page, either another user's or the logged-in user's own, and lets the
 * viewer act on it. getData loads the profile once and fills the avatar, album, received gifts,
 * basic facts, verification line and partner preferences into the layout. Every tap goes through
 * onClick, and each action waits until that response is stored in mResponseUserHomeData. Like
 * toggling, blocking, gift sending and VIP purchase each build a JSON body with Gson, send it
 * through DataManager and handle the reply on the main thread. The like state and list position go
 * back to the caller as a fragment result on back or block, and the diamond balance is fetched
 * again each time the page becomes visible.
 */
package com.garrator.sugermarry.ui.dynamic

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.deadline.statebutton.StateButton
import com.google.gson.Gson
import com.ruffian.library.widget.RImageView
import com.ruffian.library.widget.RTextView
import com.timmy.tdialog.TDialog
import com.uuch.adlibrary.AnimDialogUtils
import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.pay.YTMPay
import com.garrator.pay.internal.IYTMPayListener
import com.garrator.pay.wechat.YTMWXPay
import com.garrator.pay.wechat.YTMWXPayInfo
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.BagList
import com.garrator.sugermarry.data.model.BagSendGiftEntity
import com.garrator.sugermarry.data.model.BuyDiamondEntity
import com.garrator.sugermarry.data.model.CommonRequestEntity
import com.garrator.sugermarry.data.model.MlLoveIntention
import com.garrator.sugermarry.data.model.PayResult
import com.garrator.sugermarry.data.model.Photo
import com.garrator.sugermarry.data.model.PreOrderEntity
import com.garrator.sugermarry.data.model.ResponseUserHomeData
import com.garrator.sugermarry.data.model.ResponseUserHomeDataGiftList
import com.garrator.sugermarry.data.model.ResponseVIPPackageList
import com.garrator.sugermarry.data.model.ShieldEntity
import com.garrator.sugermarry.data.model.SystemGiftList
import com.garrator.core.net.AppException
import com.garrator.sugermarry.event.EventShowRechargeDialog
import com.garrator.sugermarry.ui.chat.ChatFragment
import com.garrator.sugermarry.ui.common.GiftView
import com.garrator.sugermarry.ui.common.event.DynamicAllEvent
import com.garrator.sugermarry.ui.main.MainActivity
import com.garrator.sugermarry.ui.personalcentre.OpenVipMemberFragment
import com.garrator.sugermarry.ui.personalcentre.ReportDetailsFragment
import com.garrator.sugermarry.utils.IDCardUtil
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.ImagePreviewUtil
import com.garrator.sugermarry.utils.IntentUtil
import com.garrator.sugermarry.views.PaymentView
import com.garrator.sugermarry.views.widgets.BottomMenuPopup
import com.garrator.sugermarry.views.widgets.ReportPopup

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import me.yokeyword.eventbusactivityscope.EventBusActivityScope

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe

/**
 * One onClick method serves all the tappable views registered in initializedView, switching on the
 * view id.
 */
class PersonalHomepageFragment : CommonFragment(), View.OnClickListener {

    /**
     * The caller's list position. It is sent back unchanged in every fragment result, so the
     * caller can find the row to update.
     */
    private var mPosition: Int = 0
    /**
     * Set from the arguments. The block result always sends true for this key, whatever value
     * arrived here.
     */
    private var isBlack = false

    /**
     * Id of the user whose page is shown. It is compared with the logged-in user's id to pick the
     * own-page layout, and it is the target of like, block, gift and chat.
     */
    private var mUserId: Int? = 0
    /**
     * Last diamond balance fetched by getDiamondNum. It starts at 0, so until the first successful
     * fetch any paid gift with a positive price counts as unaffordable.
     */
    private var mDiamondCount: Int = 0

    /**
     * Id of the VIP entry chosen in getVIPData, which is the entry at index 1 of the list. It is
     * stored before the package list request is chained.
     */
    var mId: Int? = 0
    private lateinit var mAdapter: BaseQuickAdapter<Photo, BaseViewHolder>
    private lateinit var mGiftAdapter: BaseQuickAdapter<ResponseUserHomeDataGiftList, BaseViewHolder>
    /**
     * Whole profile response. It stays null until getData succeeds, and every branch in onClick
     * checks it first, so taps made while loading do nothing.
     */
    private var mResponseUserHomeData: ResponseUserHomeData? = null
    /**
     * Like state reported to the caller. -1 means nothing changed on this page; otherwise it is 1
     * after a successful like and 0 after a successful cancel.
     */
    private var mLikeStatus = -1
    /**
     * Built lazily by showBottomMenuPopup and reused on later calls.
     */
    private var mBottomMenuPopup: BottomMenuPopup? = null
    private var mReportPopup: ReportPopup? = null
    /**
     * Last DynamicAllEvent received while the page was visible. The gift dialog callback reads the
     * id, price, name and type from it and does nothing while it is null.
     */
    private var mDynamicAllEvent: DynamicAllEvent? = null


    lateinit var mResponseVIPPackageList: ArrayList<ResponseVIPPackageList>
    lateinit var mAdapter2: BaseQuickAdapter<ResponseVIPPackageList, BaseViewHolder>

    companion object {
        // Packs the target user, the caller's list position and the block flag into the arguments;
        // position and isBlack default to 0 and false.
        fun newInstance(userId: Int, position: Int = 0, isBlack: Boolean = false): PersonalHomepageFragment {
            val fragment = PersonalHomepageFragment()
            val args = Bundle()
            args.putInt("userId", userId)
            args.putInt("position", position)
            args.putBoolean("isBlack", isBlack)
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Missing keys fall back to Bundle defaults of 0 and false, so without arguments the page
     * requests user id 0.
     */
    override fun parseArguments(extras: Bundle?) {
        extras?.let {
            mUserId = it.getInt("userId")
            mPosition = it.getInt("position")
            isBlack = it.getBoolean("isBlack")

        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {

        // The back arrow sends the same like/position result as onBackPressedSupport and then
        // pops, so the caller gets the result either way.
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("like", mLikeStatus)
            bundle.putInt("position", mPosition)
            setFragmentResult(RESULT_OK, bundle)
            pop()
        }

        // On the own profile, the menu, like, gift and chat controls are hidden, since all of them
        // act on mUserId. A logged-in user is required because getUser() is force-unwrapped.
        if (UserViewModel.getUser()!!.id == mUserId){
            requireView().findViewById<ImageView>(R.id.iv_forward).visibility     = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_xindong).visibility     = View.GONE
            requireView().findViewById<RTextView>(R.id.tv_gift_giving).visibility = View.GONE
            requireView().findViewById<StateButton>(R.id.btn_chat).visibility     = View.GONE
        }else{
            requireView().findViewById<ImageView>(R.id.iv_forward).visibility     = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_xindong).visibility     = View.VISIBLE
            requireView().findViewById<RTextView>(R.id.tv_gift_giving).visibility = View.VISIBLE
            requireView().findViewById<StateButton>(R.id.btn_chat).visibility     = View.VISIBLE
        }

        // Each of these views is handled by onClick below.
        requireView().findViewById<ImageView>(R.id.iv_forward).setOnClickListener(this)
        requireView().findViewById<RImageView>(R.id.iv_avatar).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_xindong).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.lyt_dynamics).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.lyt_gift_count).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_view_more_standard).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_see_more_small_file).setOnClickListener(this)
        requireView().findViewById<RTextView>(R.id.tv_gift_giving).setOnClickListener(this)
        requireView().findViewById<StateButton>(R.id.btn_chat).setOnClickListener(this)

        // Spacing for the horizontal gift row: every item gets a left side line built with 20f,
        // and the last item also gets a right one of the same size. Position 0 is tested first, so
        // a list with one item gets only the left line.
        requireView().findViewById<RecyclerView>(R.id.recyclerView_gift_giving).addItemDecoration(object : Y_DividerItemDecoration(hostActivity) {
            override fun getDivider(itemPosition: Int): Y_Divider {
                if (itemPosition == 0) {
                    return Y_DividerBuilder().setLeftSideLine(true, 0, 20f, 0f, 0f).create()
                } else if (itemPosition == mGiftAdapter.itemCount - 1) {
                    return Y_DividerBuilder().setLeftSideLine(true, 0, 20f, 0f, 0f).setRightSideLine(true, 0, 20f, 0f, 0f).create()
                } else {
                    return Y_DividerBuilder().setLeftSideLine(true, 0, 20f, 0f, 0f).create()
                }
            }
        })
        // Horizontal single row, built with the application context.
        requireView().findViewById<RecyclerView>(R.id.recyclerView_gift_giving).layoutManager = LinearLayoutManager(hostActivity!!.applicationContext, RecyclerView.HORIZONTAL, false)
        // Each received gift cell shows the gift image from giftUrl, giftName, and singleCount
        // converted to text.
        mGiftAdapter = object : BaseQuickAdapter<ResponseUserHomeDataGiftList, BaseViewHolder>(R.layout.list_item_dynamic_personal_homepage) {
            override fun convert(helper: BaseViewHolder, item: ResponseUserHomeDataGiftList) {
                helper.getView<ImageView>(R.id.iv_gift_image).run {
                    ImageLoaderUtils.loadImage(this@PersonalHomepageFragment, item.giftUrl, this)
                }
                helper.setText(R.id.tv_gift_name, item.giftName)
                helper.setText(R.id.tv_gift_num, item.singleCount.toString())
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView_gift_giving).adapter = mGiftAdapter

        // Registers for DynamicAllEvent on the activity-scoped bus. onDestroyView unregisters it,
        // which keeps one registration per view lifetime.
        EventBusActivityScope.getDefault(_mActivity).register(this)

        // Album row: every photo gets only a left side line built with 12f.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(object : Y_DividerItemDecoration(hostActivity) {
            override fun getDivider(itemPosition: Int): Y_Divider {
                return Y_DividerBuilder().setLeftSideLine(true, 0, 12f, 0f, 0f).create()
            }
        })
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(hostActivity!!.applicationContext, RecyclerView.HORIZONTAL, false)
        // Album cells load each photo url through loadImageDEmpty.
        mAdapter = object : BaseQuickAdapter<Photo, BaseViewHolder>(R.layout.list_item_user_album) {
            override fun convert(helper: BaseViewHolder, item: Photo) {
                helper.getView<ImageView>(R.id.iv_picture).run {
                    ImageLoaderUtils.loadImageDEmpty(this@PersonalHomepageFragment, item.url, this)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        // Tapping a photo previews the whole album, starting at the tapped index. For example,
        // tapping the third of five photos opens all five urls at index 2.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val size = adapter.data.size
            val urlList = ArrayList<String>(size)
            adapter.data.forEach {
                // Every Photo here needs a non-null url, or the force-unwrap throws.
                urlList.add((it as Photo).url!!)
            }
            ImagePreviewUtil.startPreview(hostActivity!!, position, urlList, view)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters after super, matching the register call in initializedView, so a recreated
        // view registers again without doubling.
        EventBusActivityScope.getDefault(_mActivity).unregister(this)
    }

    @Subscribe
    fun onDynamicAllEvent(dynamicAllEvent: DynamicAllEvent) {
        // Stores the event only while this page is visible, so events posted while another page
        // covers it do not replace the stored gift.
        if (isVisible) {
            mDynamicAllEvent = dynamicAllEvent
        }
    }

    override fun initializedData() {
        // The profile is loaded here; sendGift and sendBagGift call getData again to refresh the
        // gift row and totals.
        getData()
    }

    /**
     * Builds the two-item menu once: the first item blocks the user, the second opens the report
     * popup. The listener keeps the userId from the first call, and later calls only show the same
     * popup again.
     */
    private fun showBottomMenuPopup(userId: Int) {
        if (null == mBottomMenuPopup) {
            mBottomMenuPopup = BottomMenuPopup(_mActivity, "加入黑名单", "举报")
            mBottomMenuPopup?.setOnMenuClickListener(object : BottomMenuPopup.OnMenuClickListener {
                override fun onMenu1Click() {
                    shieldUser(userId)
                }

                override fun onMenu2Click() {
                    showReportPopup(userId)
                }
            })
        }
        mBottomMenuPopup?.showPopupWindow()
    }

    override fun onClick(v: View?) {
        // v is force-unwrapped, and each branch below acts only after the profile has loaded.
        when (v!!.id) {
            // Passes the current love value of the stored profile. likeOrCancelLike writes the new
            // value back on success, so the next tap goes the other way.
            R.id.iv_xindong -> if (null != mResponseUserHomeData) {
                likeOrCancelLike(mUserId!!, mResponseUserHomeData!!.mlUser!!.love!!)
            }
            // The avatar tap previews a one-item list holding only the avatar url.
            R.id.iv_avatar -> if (null != mResponseUserHomeData) {
                val photoUrlList = ArrayList<String>(1)
                photoUrlList.add(mResponseUserHomeData!!.mlUser!!.photoUrl!!)
                ImagePreviewUtil.startPreview(hostActivity!!, 0, photoUrlList, requireView().findViewById<RImageView>(R.id.iv_avatar))
            }
            // On the own profile the file page always opens. For others, VIP info 0 starts the VIP
            // purchase flow, 1 and 2 open the page directly, and any other value does nothing.
            R.id.lyt_see_more_small_file -> if (null != mResponseUserHomeData) {
                if (UserViewModel.getUser()!!.id == mResponseUserHomeData!!.mlUser!!.id!!) {
                    jump2Page(SmallFileFragment.newInstance(mResponseUserHomeData!!.mlUser))
                } else {
                    // Read fresh on each tap, so a purchase finished on this page takes effect on
                    // the next tap.
                    when (UserViewModel.getVipInfo()) {
                        0 -> {
                            getVIPData()
                        }
                        1 -> {
                            jump2Page(SmallFileFragment.newInstance(mResponseUserHomeData!!.mlUser))
                        }
                        2 -> {
                            jump2Page(SmallFileFragment.newInstance(mResponseUserHomeData!!.mlUser))
                        }
                    }
                }
            }
            // Same gating as the file page. A missing preference object is replaced by an empty
            // MlLoveIntention, so LoveStandardFragment always receives one.
            R.id.lyt_view_more_standard -> if (null != mResponseUserHomeData) {
                if (UserViewModel.getUser()!!.id == mResponseUserHomeData!!.mlUser!!.id!!) {
                    if (null == mResponseUserHomeData!!.mlLoveIntention) {
                        jump2Page(LoveStandardFragment.newInstance(MlLoveIntention()))
                    } else {
                        jump2Page(LoveStandardFragment.newInstance(mResponseUserHomeData!!.mlLoveIntention!!))
                    }
                } else {
                    when (UserViewModel.getVipInfo()) {
                        0 -> {
                            getVIPData()
                        }
                        1 -> {
                            if (mResponseUserHomeData!!.mlLoveIntention == null) {
                                jump2Page(LoveStandardFragment.newInstance(MlLoveIntention()))
                            } else {
                                jump2Page(LoveStandardFragment.newInstance(mResponseUserHomeData!!.mlLoveIntention!!))
                            }
                        }
                        2 -> {
                            if (mResponseUserHomeData!!.mlLoveIntention == null) {
                                jump2Page(LoveStandardFragment.newInstance(MlLoveIntention()))
                            } else {
                                jump2Page(LoveStandardFragment.newInstance(mResponseUserHomeData!!.mlLoveIntention!!))
                            }
                        }
                    }
                }
            }
            // Opens this user's dynamics list, passing the id and userName from the profile; both
            // must be non-null.
            R.id.lyt_dynamics -> if (null != mResponseUserHomeData) {
                jump2Page(TaDynamicFragment.newInstance(mResponseUserHomeData!!.mlUser!!.id!!, mResponseUserHomeData!!.mlUser!!.userName!!))
            }

            R.id.tv_gift_giving -> if (null != mResponseUserHomeData) {
                // Opens the gift picker with the current balance. The callback works from
                // mDynamicAllEvent rather than from its own parameters: type 0 is a paid gift
                // checked against mDiamondCount, type 1 sends one bag item, and other types do
                // nothing.
                GiftView.build(hostActivity!!, hostActivity!!.supportFragmentManager)
                        .setClickCallback { selectedSystem: SystemGiftList, selectedBag: BagList, selectedType: Int, usable: Boolean ->
                            mDynamicAllEvent?.let {
                                // If no event has been stored, the let block is skipped and the
                                // tap has no effect.
                                when (it.type) {
                                    0 -> {
                                        // 余额不足
                                        if (mDiamondCount < it.price) {
                                            // Example: with a balance of 50 and a price of 80, the
                                            // toast shows and EventShowRechargeDialog is posted.
                                            // With a price of 50 the gift is sent, because only a
                                            // strictly smaller balance is refused.
                                            showToast(this, "余额不足，请先充值")
                                            EventBusActivityScope.getDefault(_mActivity).post(EventShowRechargeDialog())
                                        } else {
                                            // The event's name is carried in vipGrade, which
                                            // sendGift copies into productName.
                                            val systemGiftList = SystemGiftList()
                                            systemGiftList.id = it.id
                                            systemGiftList.price = it.price
                                            systemGiftList.vipGrade = it.name
                                            sendGift(mUserId!!, systemGiftList)
                                        }
                                    }
                                    1 -> {
                                        // Only productId and productName are set here; sendBagGift
                                        // copies BagList.id as well, which this code leaves unset.
                                        val bagList = BagList()
                                        bagList.productId = it.id
                                        bagList.productName = it.name
                                        sendBagGift(mUserId!!, bagList)
                                    }
                                }
                            }

                        }
                        .setBalance(mDiamondCount)
                        .show()
            }
            // Chat is reached with VIP info 1 or 2, while 0 opens the membership page. The fifth
            // argument is 1 when no mlRealName came back and 3 when one did.
            R.id.btn_chat -> if (null != mResponseUserHomeData) {
                when (UserViewModel.getVipInfo()) {
                    0 -> {
                        jump2Page(OpenVipMemberFragment.newInstance())
                    }
                    // Starts ChatFragment through MainActivity, so the host must be a
                    // MainActivity; mobile, userName and photoUrl must all be non-null.
                    1 -> {
                        (hostActivity as MainActivity).start(ChatFragment.newInstance(1, mResponseUserHomeData!!.mlUser!!.mobile!!, mResponseUserHomeData!!.mlUser!!.userName!!
                                , mResponseUserHomeData!!.mlUser!!.photoUrl!!,
                                if (mResponseUserHomeData?.mlRealName == null) 1 else 3, false, false, true, mUserId!!, UserViewModel.getVipInfo()))
                    }
                    2 -> {
                        (hostActivity as MainActivity).start(ChatFragment.newInstance(1, mResponseUserHomeData!!.mlUser!!.mobile!!, mResponseUserHomeData!!.mlUser!!.userName!!
                                , mResponseUserHomeData!!.mlUser!!.photoUrl!!,
                                if (mResponseUserHomeData?.mlRealName == null) 1 else 3, false, false, true, mUserId!!, UserViewModel.getVipInfo()))
                    }
                }
            }
            // Opens the block/report menu for the shown user.
            R.id.iv_forward -> {
                if (null != mResponseUserHomeData) {
                    showBottomMenuPopup(mUserId!!)
                }
            }
        }
    }

    /**
     * Refreshes mDiamondCount. A failed call, an unsuccessful reply or null data keeps the
     * previous value.
     */
    private fun getDiamondNum() {
        addDisposable(DataManager.ins.getDiamondNum(UserViewModel.getToken()!!.token!!)
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : CustomResourceObserver<ApiResponse<Int>>(this) {
                    override fun onSuccess(t: ApiResponse<Int>) {
                        if (t.isSuccessful()) {
                            t.data?.let {
                                mDiamondCount = it
                            }
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                    }
                }))
    }

    /**
     * Loads the full profile and fills the page on the main thread. An unsuccessful reply shows
     * the server message, while onFailure does nothing here.
     */
    private fun getData() {
        showLoadingDialog()
        addDisposable(DataManager.ins.getUserHomeData(UserViewModel.getToken()!!.token!!, mUserId!!)
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : CustomResourceObserver<ApiResponse<ResponseUserHomeData>>(this) {
                    override fun onSuccess(t: ApiResponse<ResponseUserHomeData>) {
                        if (t.isSuccessful()) {
                            // Replaces the stored profile, so values changed locally, such as
                            // love, are overwritten by the server copy.
                            mResponseUserHomeData = t.data!!
                            mResponseUserHomeData?.let {
                                ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@PersonalHomepageFragment, it.mlUser!!.photoUrl, requireView().findViewById(R.id.iv_avatar))
                                mAdapter.setNewData(it.photoList)
                                // Like icon: 0 shows img_xhk and 1 shows img_xhs; any other value
                                // leaves the icon unchanged.
                                when (it.mlUser!!.love) {
                                    0 -> {
                                        requireView().findViewById<ImageView>(R.id.iv_xindong).setImageResource(R.mipmap.img_xhk)
                                    }
                                    1->{
                                        requireView().findViewById<ImageView>(R.id.iv_xindong).setImageResource(R.mipmap.img_xhs)
                                    }
                                }
                                // An empty gift list shows the no-data text in place of the row.
                                // The list itself must not be null, because of the force-unwrap.
                                if (it.mlGiftRelevanceVoList!!.isEmpty()) {
                                    requireView().findViewById<RecyclerView>(R.id.recyclerView_gift_giving).visibility = View.GONE
                                    requireView().findViewById<TextView>(R.id.tv_gift_no_data).visibility = View.VISIBLE
                                } else {
                                    requireView().findViewById<RecyclerView>(R.id.recyclerView_gift_giving).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.tv_gift_no_data).visibility = View.GONE
                                }
                                mGiftAdapter.setNewData(it.mlGiftRelevanceVoList)
                                // The total gift count comes from gifTotalCount, separate from the
                                // per-gift counts in the row.
                                requireView().findViewById<TextView>(R.id.tv_gift_count).text = t.data!!.gifTotalCount.toString()
                                requireView().findViewById<TextView>(R.id.tv_user_name).text = it.mlUser!!.userName

                                // The sex icon is set only for the two expected strings; any other
                                // value keeps the layout's default image.
                                when (it.mlUser!!.sex) {
                                    "男" -> requireView().findViewById<ImageView>(R.id.iv_sex).setImageResource(R.mipmap.img_sex_man)
                                    "女" -> requireView().findViewById<ImageView>(R.id.iv_sex).setImageResource(R.mipmap.img_sex_woman)
                                }

                                requireView().findViewById<RTextView>(R.id.tv_city).visibility = View.VISIBLE
                                requireView().findViewById<RTextView>(R.id.tv_city).text = it.mlUser!!.workCity
                                requireView().findViewById<RTextView>(R.id.tv_marry_status).text = it.mlUser!!.marriageHistory
                                requireView().findViewById<RTextView>(R.id.tv_marry_status).visibility = View.VISIBLE
                                // Units are appended as text; for example, high 170 becomes
                                // "170CM".
                                requireView().findViewById<RTextView>(R.id.tv_my_height).text = String.format("%sCM", it.mlUser!!.high)
                                requireView().findViewById<RTextView>(R.id.tv_my_height).visibility = View.VISIBLE
                                requireView().findViewById<RTextView>(R.id.tv_my_age).text = String.format("%s岁", it.mlUser!!.age)
                                requireView().findViewById<RTextView>(R.id.tv_my_age).visibility = View.VISIBLE
                                requireView().findViewById<RTextView>(R.id.tv_income).text = it.mlUser!!.annualIncome
                                requireView().findViewById<RTextView>(R.id.tv_income).visibility = View.VISIBLE
                                requireView().findViewById<RTextView>(R.id.tv_my_education).text = it.mlUser!!.educational
                                requireView().findViewById<RTextView>(R.id.tv_my_education).visibility = View.VISIBLE
                                // addTime is shown as it arrives from the server, with no
                                // reformatting.
                                requireView().findViewById<RTextView>(R.id.tv_register_time).text = String.format("账号注册时间：%s", it.mlUser!!.addTime)
                                requireView().findViewById<RTextView>(R.id.tv_register_time).visibility = View.VISIBLE

                                // Verification row: state 1 hides it. State 3 shows it only if
                                // mlRealName came back, with trueName joined by "**" to the ID
                                // number masked by IDCardUtil.idMask with 10 and 0. Other states
                                // leave the row as the layout defines it.
                                when (it.mlUser!!.realnameState) {
                                    //实名认证信息
                                    1 -> {
                                        requireView().findViewById<LinearLayout>(R.id.lyt_certified).visibility = View.GONE
                                    }
                                    3 -> {
                                        it.mlRealName?.let { it1 ->
                                            requireView().findViewById<LinearLayout>(R.id.lyt_certified).visibility = View.VISIBLE
                                            // The masked number is read through it.mlRealName
                                            // again rather than through it1, but both point to the
                                            // same object.
                                            requireView().findViewById<TextView>(R.id.tv_certification_data).text = String.format("%s**%s", it1.trueName, IDCardUtil.idMask(it.mlRealName?.identityCard, 10, 0))
                                        }
                                    }
                                    else -> {
                                    }
                                }
                                requireView().findViewById<TextView>(R.id.tv_dynamics).text = it.dynamicTotalCount.toString()
                                requireView().findViewById<RTextView>(R.id.tv_id).text = String.format("ID:%s", it.mlUser!!.uuid)
                                requireView().findViewById<RTextView>(R.id.tv_id).visibility = View.VISIBLE

                                // Each preference uses the not-filled text when it is empty or
                                // null. When there is no preference object at all,
                                // setLoveIntention fills all four fields with that text.
                                if (null != it.mlLoveIntention) {
                                    if (!TextUtils.isEmpty(it.mlLoveIntention?.age)) {
                                        requireView().findViewById<TextView>(R.id.tv_age).text = String.format("年龄：%s岁", it.mlLoveIntention!!.age)
                                    } else {
                                        requireView().findViewById<TextView>(R.id.tv_age).text = String.format("年龄：%s", "未填写")
                                    }
                                    if (!TextUtils.isEmpty(it.mlLoveIntention?.high)) {
                                        requireView().findViewById<TextView>(R.id.tv_height).text = String.format("身高：%sCM", it.mlLoveIntention!!.high)
                                    } else {
                                        requireView().findViewById<TextView>(R.id.tv_height).text = String.format("身高：%s", "未填写")
                                    }
                                    if (!TextUtils.isEmpty(it.mlLoveIntention?.weight)) {
                                        requireView().findViewById<TextView>(R.id.tv_weight).text = String.format("体重：%sKG", it.mlLoveIntention!!.weight)
                                    } else {
                                        requireView().findViewById<TextView>(R.id.tv_weight).text = String.format("体重：%s", "未填写")
                                    }
                                    if (!TextUtils.isEmpty(it.mlLoveIntention?.educational)) {
                                        requireView().findViewById<TextView>(R.id.tv_education).text = String.format("学历：%s", it.mlLoveIntention!!.educational)
                                    } else {
                                        requireView().findViewById<TextView>(R.id.tv_education).text = String.format("学历：%s", "未填写")
                                    }
                                } else {
                                    setLoveIntention()
                                }

                                // Self-introduction, hobbies, household, nation and occupation
                                // each fall back to a fixed placeholder when empty or null;
                                // TextUtils.isEmpty treats both the same.
                                if (TextUtils.isEmpty(it.mlUser?.introduceOneself)) {
                                    requireView().findViewById<TextView>(R.id.tv_self_introduction).text = "TA还没自我介绍哦~"
                                } else {
                                    requireView().findViewById<TextView>(R.id.tv_self_introduction).text = it.mlUser?.introduceOneself
                                }

                                if (TextUtils.isEmpty(it.mlUser?.interest)) {
                                    requireView().findViewById<TextView>(R.id.tv_hobbies).text = "未填写"
                                } else {
                                    requireView().findViewById<TextView>(R.id.tv_hobbies).text = it.mlUser?.interest
                                }

                                if (!TextUtils.isEmpty(it.mlUser?.householdRegister)) {
                                    requireView().findViewById<TextView>(R.id.tv_account).text = String.format("户口：%s", it.mlUser?.householdRegister)
                                } else {
                                    requireView().findViewById<TextView>(R.id.tv_account).text = String.format("户口：%s", "未填写")
                                }
                                if (!TextUtils.isEmpty(it.mlUser?.nation)) {
                                    requireView().findViewById<TextView>(R.id.tv_nationality).text = String.format("民族：%s", it.mlUser?.nation)
                                } else {
                                    requireView().findViewById<TextView>(R.id.tv_nationality).text = String.format("民族：%s", "未填写")
                                }
                                if (!TextUtils.isEmpty(it.mlUser?.occupation)) {
                                    requireView().findViewById<TextView>(R.id.tv_career).text = String.format("职业：%s", it.mlUser?.occupation)
                                } else {
                                    requireView().findViewById<TextView>(R.id.tv_career).text = String.format("职业：%s", "未填写")
                                }
                            }
                        } else {
                            // Runs when the server answers with a non-success status; the page
                            // keeps whatever it showed before.
                            showToast(this@PersonalHomepageFragment, t.message)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                    }
                }))
    }

    /**
     * Writes the not-filled text into the four preference fields; it is used when the profile has
     * no mlLoveIntention.
     */
    private fun setLoveIntention() {
        requireView().findViewById<TextView>(R.id.tv_age).text = String.format("年龄：%s", "未填写")
        requireView().findViewById<TextView>(R.id.tv_height).text = String.format("身高：%s", "未填写")
        requireView().findViewById<TextView>(R.id.tv_weight).text = String.format("体重：%s", "未填写")
        requireView().findViewById<TextView>(R.id.tv_education).text = String.format("学历：%s", "未填写")
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Fetches the balance again each time the page becomes visible, for example after a page
        // on top of it is popped, so the gift check uses a fresh value.
        getDiamondNum()
    }

    /**
     * Blocks the user by posting a ShieldEntity with the current time, type 1, the target id and
     * the own id. On success it returns like, position and isBlack true to the caller, pops the
     * page, and then shows the toast.
     */
    private fun shieldUser(userId: Int) {
        val entity = ShieldEntity()
        // The time is sent as a string formatted with the pattern yyyy-MM-dd HH:mm:ss and
        // Locale.CHINA; likeOrCancelLike uses the same pattern.
        entity.addTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis())
        entity.loseInterestUserId = userId
        entity.type = 1
        entity.userId = UserViewModel.getUser()!!.id
        val json = Gson().toJson(entity)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        showLoadingDialog()
        addDisposable(DataManager.ins.indexBlockUser(UserViewModel.getToken()!!.token!!, requestBody)
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        if (t.isSuccessful()) {
                            val bundle = Bundle()
                            bundle.putInt("like", mLikeStatus)
                            bundle.putInt("position", mPosition)
                            bundle.putBoolean("isBlack",true)
                            setFragmentResult(RESULT_OK, bundle)
                            // pop runs before the toast, so the toast is issued after the page has
                            // already been removed.
                            pop()

                            showToast(this@PersonalHomepageFragment, "加入黑名单成功")
                        } else {
                            showToast(this@PersonalHomepageFragment, t.message)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                    }
                }))
    }

    /**
     * Like and cancel use the same likeUser request, and the body carries no direction. The love
     * argument is the state before the tap and decides how the page updates after success.
     */
    private fun likeOrCancelLike(userId: Int, love: Int) {
        val entity = CommonRequestEntity()
        entity.addTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis())
        entity.loveUserId = userId
        entity.userId = UserViewModel.getUser()!!.id
        val json = Gson().toJson(entity)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        showLoadingDialog()
        addDisposable(DataManager.ins.likeUser(UserViewModel.getToken()!!.token!!, requestBody)
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        if (t.isSuccessful()) {
                            // Example: love 0 before the tap sets the icon to img_xhs, stores love
                            // 1 in the profile and sets mLikeStatus to 1 for the caller. Love 1
                            // reverses all three. Other values change nothing but still count as
                            // success.
                            when (love) {
                                //已取消喜欢
                                0 -> {
                                    requireView().findViewById<ImageView>(R.id.iv_xindong).setImageResource(R.mipmap.img_xhs)
                                    mResponseUserHomeData?.mlUser?.love = 1
                                    mLikeStatus = 1
                                    showToast(this@PersonalHomepageFragment, "喜欢成功")
                                }
                                //喜欢
                                1 -> {
                                    requireView().findViewById<ImageView>(R.id.iv_xindong).setImageResource(R.mipmap.img_xhk)
                                    mResponseUserHomeData?.mlUser?.love = 0
                                    mLikeStatus = 0
                                    showToast(this@PersonalHomepageFragment, "取消喜欢成功")
                                }
                            }

                        } else {
                            showToast(this@PersonalHomepageFragment, t.message)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                    }
                }))
    }

    /**
     * Sends a paid gift. The body holds the recipient, price, product id and name, and the token
     * is placed inside the JSON instead of being passed as a separate argument as the other calls
     * do.
     */
    private fun sendGift(doneeId: Int, systemGiftList: SystemGiftList) {
        val entity = BuyDiamondEntity()
        entity.doneeId = doneeId
        entity.price = systemGiftList.price
        entity.productId = systemGiftList.id
        entity.productName = systemGiftList.vipGrade
        entity.token = UserViewModel.getToken()!!.token!!

        val json = Gson().toJson(entity)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)

        showLoadingDialog()
        addDisposable(DataManager.ins.sendGift(requestBody)
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        if (t.isSuccessful()) {
                            // On success the profile is reloaded so the gift row and total include
                            // the new gift, and then the balance is fetched again.
                            getData()
                            showToast(this@PersonalHomepageFragment, "送礼成功")
                            getDiamondNum()
                        } else {
                            showToast(this@PersonalHomepageFragment, t.message)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                    }
                }))
    }

    /**
     * Gives one item (productNum 1) from the user's bag, with the own id as userId. After success
     * only the profile is reloaded, not the balance.
     */
    private fun sendBagGift(doneeId: Int, bagList: BagList) {
        val entity = BagSendGiftEntity()
        entity.doneeId = doneeId
        entity.id = bagList.id
        entity.productId = bagList.productId
        entity.productName = bagList.productName
        entity.productNum = 1
        entity.userId = UserViewModel.getUser()!!.id

        val json = Gson().toJson(entity)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)

        showLoadingDialog()
        addDisposable(DataManager.ins.bagGiveGift(UserViewModel.getToken()!!.token!!, requestBody)
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        if (t.isSuccessful()) {
                            getData()
                            showToast(this@PersonalHomepageFragment, "送礼成功")
                        } else {
                            showToast(this@PersonalHomepageFragment, t.message)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                    }
                }))
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_dynamic_personal_homepage
    }

    /**
     * False here, so this page asks for a light status bar font.
     */
    override fun isStatusBarDarkFont(): Boolean {
        return false
    }

    /**
     * Sets the same like/position result as the back arrow, without the isBlack key, and then lets
     * the base class handle the back press.
     */
    override fun onBackPressedSupport(): Boolean {
        val bundle = Bundle()
        bundle.putInt("like", mLikeStatus)
        bundle.putInt("position", mPosition)
        setFragmentResult(RESULT_OK, bundle)
        return super.onBackPressedSupport()
    }

    /**
     * Builds the report popup once. Confirming opens ReportDetailsFragment with the reported id, 0
     * and the chosen value. As with the menu, the id from the first call is kept.
     */
    private fun showReportPopup(bereportedId: Int) {
        if (null == mReportPopup) {
            mReportPopup = ReportPopup(_mActivity)
            mReportPopup?.setOnClickListener(object : ReportPopup.OnClickListener {
                override fun onConfirmClick(value: String) {
                    jump2Page(ReportDetailsFragment.newInstance(bereportedId, 0, value))
                }

                override fun onCancelClick() {
                }
            })
        }
        mReportPopup?.showPopupWindow()
    }

    /**
     * Starts the VIP purchase flow for a viewer whose VIP info is 0. It loads the VIP list, takes
     * the entry at index 1, stores its id in mId and chains the package request for that id.
     * VipDataObserver receives the package list or the error on the main thread.
     */
    private fun getVIPData() {
        showLoadingDialog()
        addDisposable(DataManager.ins.getVipList(UserViewModel.getToken()!!.token!!)
                .concatMap {
                    // concatMap runs the package request only after the list reply has arrived, so
                    // mId is set before that request starts.
                    when {
                        it.isSuccessful() -> {
                            it.data?.let {
                                mId = it[1].id
                                DataManager.ins.getVipPackageList(it[1].id)
                            }
                        }
                        else -> {
                            // An unsuccessful list reply becomes an AppException carrying the
                            // server code and message. The package request is then skipped, and
                            // the observer gets the error path.
                            Observable.error(AppException(it.code, it.message))
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(VipDataObserver(this, this)))
    }

    /**
     * Shows the price sheet and starts payment for the chosen way, "wx" or "zfb", only if the
     * matching app is installed; otherwise a toast asks the user to install it. Any other way
     * string does nothing.
     */
    fun showPaymentDialog(id: Int, productId: Int, price: String) {
        PaymentView.create(hostActivity!!)
                .setTitle("价格")
                .setData(price)
                .setPayWayListener {
                    when (it) {
                        "wx" -> {
                            // The WeChat check is negated here, while the second branch tests its
                            // check directly; both reach doPay only when the app is present.
                            if (!isWeChatAppInstalled(_mActivity)) {
                                showToast(this, getString(R.string.please_install_wechat_client_before_paying))
                            } else {
                                doPay(id, productId, price, it)
                            }
                        }
                        "zfb" -> {
                            if (IntentUtil.checkAliPayInstalled(_mActivity)) {
                                doPay(id, productId, price, it)
                            } else {
                                showToast(this, getString(R.string.please_install_alipay_client_before_paying))
                            }
                        }
                    }
                }
                .showDialog()
    }

    /**
     * Creates a pre-order with orderType 2. The id argument goes into productId and the productId
     * argument into productChildId, together with the price string and the pay type.
     * PayResultObserver gets the reply along with the pay type.
     */
    private fun doPay(id: Int, productId: Int, price: String, payType: String) {
        val preOrderEntity = PreOrderEntity()
        preOrderEntity.orderType = 2
        preOrderEntity.price = price
        preOrderEntity.productId = id
        preOrderEntity.productChildId = productId
        preOrderEntity.type = payType

        val json = Gson().toJson(preOrderEntity)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)

        showLoadingDialog()
        addDisposable(DataManager.ins.createPreOrder(UserViewModel.getToken()!!.token!!, requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(PayResultObserver(this, payType, this)))
    }

    fun wechatPay(payInfo: PayResult) {
        //拉取微信支付
        val info = YTMWXPayInfo()
                .setAppid(payInfo.appid)
                .setPartnerid(payInfo.partnerid)
                .setPrepayId(payInfo.prepayid)
                .setPackageValue(payInfo.packageValue)
                .setNonceStr(payInfo.noncestr)
                .setTimestamp(payInfo.timestamp)
                .setSign(payInfo.sign)
        // Hands the signed order fields to the WeChat pay wrapper. On success the upgrade dialog
        // appears only if the stored VIP info is still 1. That check runs before saveVipInfo(2),
        // so the order of these lines decides it. Failure and cancel only print.
        YTMPay.pay(YTMWXPay.getINS(), info, object : IYTMPayListener {
            override fun onSuccess() {
                if (UserViewModel.getVipInfo() == 1) {
                    TDialog.Builder(hostActivity!!.supportFragmentManager)
                            .setLayoutRes(R.layout.dialog_member_upgrade_success)
                            .setScreenWidthAspect(_mActivity, 0.8f)
                            .setGravity(Gravity.CENTER)
                            .setCancelableOutside(false)
                            .addOnClickListener(R.id.tv_confirm)
                            .setOnViewClickListener(WechatPayConfirmClickListener)
                            .create()
                            .show()
                }
                println("************onSuccess")
                showToast(this@PersonalHomepageFragment, "支付成功")
                // After this call, later taps in onClick read VIP info 2 and open the gated pages
                // directly.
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
     * Asks the WeChat SDK first. If it reports no install, the method scans the installed packages
     * for one fixed package name, ignoring case, and stops at the first match. A null package list
     * counts as not installed.
     */
    private fun isWeChatAppInstalled(context: Context): Boolean {
        return if (YTMWXPay.getINS().wxApi.isWXAppInstalled) {
            true
        } else {
            val packages = context.packageManager.getInstalledPackages(0)
            var found = false
            var i = 0
            // The null-safe size lets a null list skip the loop, leaving found false.
            val size = packages?.size ?: 0
            while (i < size) {
                val packageName = packages[i].packageName
                if (packageName.equals("com.tencent.mm", ignoreCase = true)) {
                    found = true
                    break
                }
                ++i
            }
            found
        }
    }

    /**
     * Shows the payment success dialog and connects its confirm button to
     * PaySuccessDismissListener, which receives the same dialog.
     */
    internal fun showPaySuccess() {
        val contentView = View.inflate(_mActivity, R.layout.dialog_member_pay_success, null)
        val dialog = AnimDialogUtils.getInstance(_mActivity)
                .initView(contentView, R.mipmap.img_close_white)
        dialog.show(-12, 8.0, 2.0)
        // The dialog is set to be closeable after it is shown.
        dialog.setDialogCloseable(true)
        (contentView.findViewById(R.id.btn_confirm) as RTextView).setOnClickListener(PaySuccessDismissListener(dialog))
    }
}
