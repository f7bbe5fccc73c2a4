package com.garrator.sugermarry.ui.dynamic

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.ruffian.library.widget.RImageView
import com.ruffian.library.widget.RRelativeLayout
import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.core.models.PagingBean
import com.garrator.core.rx.SimpleResourceObserver
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.BagList
import com.garrator.sugermarry.data.model.BagSendGiftEntity
import com.garrator.sugermarry.data.model.BuyDiamondEntity
import com.garrator.sugermarry.data.model.DynamicList
import com.garrator.sugermarry.data.model.MlArticle
import com.garrator.sugermarry.data.model.MlDynamicMsgVo
import com.garrator.sugermarry.data.model.MoreDynamicMsg
import com.garrator.sugermarry.data.model.SearchDynamicEntity
import com.garrator.sugermarry.data.model.SystemGiftList
import com.garrator.sugermarry.data.model.UserXXXX
import com.garrator.sugermarry.event.EventRechargeAll
import com.garrator.sugermarry.event.EventShowRechargeDialog
import com.garrator.sugermarry.event.EventShowUnreadMsg
import com.garrator.sugermarry.ui.common.GiftView
import com.garrator.sugermarry.ui.common.event.DynamicAllEvent
import com.garrator.sugermarry.ui.main.MainActivity
import com.garrator.sugermarry.ui.personalcentre.ReportDetailsFragment
import com.garrator.sugermarry.ui.personalcentre.myproperty.RechargeFragment
import com.garrator.sugermarry.ui.personalcentre.myproperty.mygift.MyGiftFragment
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.ImagePreviewUtil
import com.garrator.sugermarry.utils.TimeUtils
import com.garrator.sugermarry.views.expandlayout.ExpandLayout
import com.garrator.sugermarry.views.widgets.BottomMenuPopup
import com.garrator.sugermarry.views.widgets.ReportPopup

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_list_without_title.*

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe

import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import me.yokeyword.fragmentation.ISupportFragment

/**
 * Description:     首页动态
 */
class DynamicAllFragment : CommonFragment() {

    companion object {

        /**
         * Takes no arguments; parseArguments reads the current user from UserViewModel instead of
         * from a bundle.
         */
        fun newInstance(): DynamicAllFragment {
            return DynamicAllFragment()
        }
    }

    /**
     * Holds the page index and page size sent with every feed request. getData resets the index to
     * 1 on refresh, and both loaders call addIndex only after a page that contained posts.
     */
    private val mPagingBean = PagingBean()
    /**
     * Feed adapter. Its data list is indexed by data position, while RecyclerView adapter
     * positions are one higher because of the header view added in initializedView.
     */
    private lateinit var mAdapter: BaseQuickAdapter<MlDynamicMsgVo, BaseViewHolder>
    /**
     * Horizontal hot-article adapter inside the header. It is filled only by a refresh response,
     * and the last-item divider rule in initRecommended reads its itemCount.
     */
    private lateinit var mHotArticlesAdapter: BaseQuickAdapter<MlArticle, BaseViewHolder>
    /**
     * These header views are assigned in getHeaderView and must exist before initRecommended
     * touches recyclerViewHotArticles.
     */
    private lateinit var tvMyDynamic: RRelativeLayout
    private lateinit var tvHotArticles: RelativeLayout
    private lateinit var tvSeeAllArticles: TextView
    private lateinit var recyclerViewHotArticles: RecyclerView
    /**
     * Id of the logged-in user, compared against each post's userId to hide the more button on the
     * user's own posts.
     */
    private var mUserId = 0
    /**
     * Recreated on every call to showBottomMenuPopup, so its listener always refers to the post
     * that was tapped most recently.
     */
    private var mBottomMenuPopup: BottomMenuPopup? = null
    /**
     * Created lazily by showReportPopup and then reused.
     */
    private var mReportPopup: ReportPopup? = null
    /**
     * Last diamond balance returned by getDiamondNum. It stays 0 until the first successful fetch,
     * so a priced gift fails the balance check until then.
     */
    private var mDiamondCount = 0
    private var isFirst = true

    /**
     * Last gift selection received over the event bus. The GiftView callback reads it, so it must
     * be set before the send button acts; while it is null, tapping does nothing.
     */
    internal var mDynamicAllEvent: DynamicAllEvent? = null

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_list_without_title
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    /**
     * Casts UserViewModel.user to UserXXXX and asserts that its id is non-null; the bundle is
     * ignored.
     */
    override fun parseArguments(extras: Bundle?) {
        mUserId = (UserViewModel.user as UserXXXX).id!!
    }

    /**
     * Builds a two-item menu for someone else's post: the first item blocks every post by userId,
     * and the second opens the report flow for post id. The position given here is the data
     * position that dynamicBlock uses to find the author again.
     */
    internal fun showBottomMenuPopup(userId: Int, id: Int, position: Int = 0) {
        mBottomMenuPopup = BottomMenuPopup(_mActivity, "不想看TA", "举报")
        mBottomMenuPopup!!.setOnMenuClickListener(object : BottomMenuPopup.OnMenuClickListener {
            override fun onMenu1Click() {
                dynamicBlock(userId, position)
            }

            override fun onMenu2Click() {
                showReportPopup(userId, id)
            }
        })
        mBottomMenuPopup!!.showPopupWindow()
    }

    override fun initializedView(savedInstanceState: Bundle?) {

        // Pull-to-refresh reloads from page 1. onLazyInitView also triggers this listener through
        // autoRefresh for the first load.
        mSmartRefreshLayout
                .setOnRefreshListener {
                    getData(true)
                }
        // Load-more fetches the page at the current index and appends it, without resetting the
        // index.
        mSmartRefreshLayout
                .setOnLoadMoreListener {
                    loadMore()
                }

        // The application context is enough for a layout manager and does not hold a reference to
        // the activity.
        mRecyclerView.layoutManager = LinearLayoutManager(
                hostActivity.applicationContext!!)
        // Binds one post row. Every branch sets visibility explicitly because view holders are
        // recycled and can carry the state of an earlier post.
        mAdapter = object : BaseQuickAdapter<MlDynamicMsgVo, BaseViewHolder>(R.layout.list_item_dynamic) {
            override fun convert(helper: BaseViewHolder, item: MlDynamicMsgVo) {
                // Registers the child views whose taps reach onItemChildClickListener below; a
                // view that is not registered here never reaches the when(view.id) branches.
                helper.addOnClickListener(R.id.iv_avatar)
                helper.addOnClickListener(R.id.tv_gift_count)
                helper.addOnClickListener(R.id.tv_praise_count)
                helper.addOnClickListener(R.id.iv_more)
                helper.addOnClickListener(R.id.tv_content)

                // The more menu offers block and report, so it is hidden on the user's own posts.
                helper.setVisible(R.id.iv_more, item.userId != mUserId)

                val rivAvatar = helper.getView<RImageView>(R.id.iv_avatar)
                ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@DynamicAllFragment, item.photoUrl, rivAvatar)

                helper.setText(R.id.tv_name, item.userName)
                // Shows the post time relative to now instead of as an absolute timestamp.
                helper.setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow(item.addTime))

                // Only an exact match with that sex string gets the man icon; any other value,
                // including null, falls through to the woman icon.
                if (TextUtils.equals("男", item.sex)) {
                    helper.setImageResource(R.id.iv_gender, R.mipmap.img_sex_man)
                } else {
                    helper.setImageResource(R.id.iv_gender, R.mipmap.img_sex_woman)
                }

                val rivVipGrade = helper.getView<ImageView>(R.id.iv_show_vip)
                // vipType 0 hides the badge and uses the normal name colour, 1 shows the first
                // badge with the normal colour, and 2 shows the second badge with the gold-member
                // red name colour.
                when (item.vipType) {
                    0 -> {
                        rivVipGrade.visibility = View.GONE
                        helper.setTextColor(R.id.tv_name, resources.getColor(R.color.color_454545))
                    }
                    1 -> {
                        rivVipGrade.visibility = View.VISIBLE
                        helper.setImageResource(R.id.iv_show_vip, R.mipmap.vipbaijin)
                        helper.setTextColor(R.id.tv_name, resources.getColor(R.color.color_454545))
                    }
                    2 -> {
                        rivVipGrade.visibility = View.VISIBLE
                        helper.setImageResource(R.id.iv_show_vip, R.mipmap.viphuangjin)
                        helper.setTextColor(R.id.tv_name, resources.getColor(R.color.color_gold_member_red))
                    }
                }
                // Joins age, height and work city with " . " separators, and a unit after the
                // first two. For age 25, high 170 and city X the text reads 25, the age unit, " .
                // 170cm . X".
                val ageHighWeight: String = String.format("%s岁 . %scm . %s", item.age, item.high, item.workCity)
                helper.setText(R.id.tv_age_height_weight, ageHighWeight)

                val content = helper.getView<ExpandLayout>(R.id.tv_content)
                // content must be non-null here. Tapping the expand control opens details with the
                // same rules as a row tap, but it computes the data position itself.
                content.setText(item.content!!, false, object : ExpandLayout.OnExpandListener {
                    override fun expandChange() {
                        val user = UserViewModel.user as UserXXXX
                        // adapterPosition counts the header view, the data position does not
                        val position = helper.adapterPosition - headerLayoutCount
                        // The own-post screen uses request code 4000 and the other-user screen
                        // uses 2000; onFragmentResult branches on these codes, so they must stay
                        // in step.
                        if (user.id == item.userId) {
                            (hostActivity as MainActivity).startForResult(
                                    DynamicDetailsMyFragment.newInstance(item.id!!, position),
                                    4000)
                        } else if (!TextUtils.equals(user.sex, item.sex)) {
                            (hostActivity as MainActivity).startForResult(
                                    DynamicDetailsOtherFragment.newInstance(item.userId!!, item.id!!, position),
                                    2000)
                        } else {
                            showToast(this@DynamicAllFragment, "同性之间不能查看动态详情哦~")
                        }
                    }
                })
                // An empty post text hides the whole expandable block, so no blank space is left
                // in the row.
                if (TextUtils.isEmpty(item.content)) {
                    content.visibility = View.GONE
                } else {
                    content.visibility = View.VISIBLE
                }

                // Counts are turned into strings explicitly so that the Int overload of setText is
                // not chosen; that overload would treat them as resource ids.
                helper.setText(R.id.tv_gift_count, item.giftNum.toString())
                helper.setText(R.id.tv_praise_count, item.praiseNum.toString())
                helper.setText(R.id.tv_comment_count, item.commentNum.toString())

                val tvPraiseCount = helper.getView<TextView>(R.id.tv_praise_count)
                // praiseStatus 0 means not liked and 1 means liked. Any other value leaves the
                // icon the recycled view already had.
                when (item.praiseStatus) {
                    0 -> {
                        val drawable = resources.getDrawable(R.mipmap.img_dianzzan)
                        // setCompoundDrawables draws nothing unless bounds are set, so each
                        // drawable is sized to its intrinsic minimum first.
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        tvPraiseCount.setCompoundDrawables(drawable, null, null, null)
                    }
                    1 -> {
                        val drawable = resources.getDrawable(R.mipmap.img_dianzzan_s)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        tvPraiseCount.setCompoundDrawables(drawable, null, null, null)
                    }
                }


                val tvPosition = helper.getView<TextView>(R.id.tv_dynamic_position)
                val viewSpace = helper.getView<View>(R.id.view_space)
                // Location text and its spacer are shown and hidden together, so no gap remains
                // when there is no location.
                if (TextUtils.isEmpty(item.position)) {
                    tvPosition.visibility = View.GONE
                    viewSpace.visibility = View.GONE
                } else {
                    tvPosition.visibility = View.VISIBLE
                    viewSpace.visibility = View.VISIBLE
                    helper.setText(R.id.tv_dynamic_position, item.position)
                }

                // picUrl is a semicolon-separated list. It must be non-null, and an empty string
                // yields no images, so the image area is hidden.
                var images: List<String> = ArrayList()
                val imgUrl = item.picUrl!!
                if (!TextUtils.isEmpty(imgUrl)) {
                    images = item.picUrl!!.split(";")
                }
                val rivImg = helper.getView<RImageView>(R.id.iv_dynamic_img)
                val lytPhoto = helper.getView<RelativeLayout>(R.id.lyt_dynamic_img)
                helper.addOnClickListener(R.id.iv_dynamic_img)
                // Only the first image is loaded into the row. With more than one, a badge shows
                // how many more there are.
                when {
                    images.isEmpty() -> {
                        rivImg.visibility = View.GONE
                        lytPhoto.visibility = View.GONE
                        helper.setVisible(R.id.tv_img_num, false)
                        helper.setVisible(R.id.iv_img_left, false)
                    }
                    images.size == 1 -> {
                        rivImg.visibility = View.VISIBLE
                        lytPhoto.visibility = View.VISIBLE
                        ImageLoaderUtils.loadImageDEmpty(this@DynamicAllFragment, images[0], rivImg)
                        helper.setVisible(R.id.tv_img_num, false)
                        helper.setVisible(R.id.iv_img_left, false)
                    }
                    images.size >= 2 -> {
                        rivImg.visibility = View.VISIBLE
                        lytPhoto.visibility = View.VISIBLE
                        ImageLoaderUtils.loadImageDEmpty(this@DynamicAllFragment, images[0], rivImg)
                        // For picUrl "a;b;c" the split gives 3 images: "a" is shown and the badge
                        // reads 2.
                        helper.setText(R.id.tv_img_num, (images.size - 1).toString())
                        helper.setVisible(R.id.tv_img_num, true)
                        helper.setVisible(R.id.iv_img_left, true)
                    }
                }
            }
        }
        // Setting the adapter before addHeaderView is fine because the header is added to the
        // adapter itself.
        mRecyclerView.adapter = mAdapter
        // getHeaderView also assigns recyclerViewHotArticles, so this call must come before
        // initRecommended.
        mAdapter.addHeaderView(getHeaderView())
        // position here is used as a data index by getItem and is passed on to the detail screen,
        // which hands it back in onFragmentResult.
        mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as MlDynamicMsgVo
            val user = UserViewModel.user as UserXXXX
            when {
                // Own posts open the editable detail screen. Another user's post opens only if the
                // sexes differ; otherwise a toast refuses.
                user.id == item.userId -> {
                    (hostActivity as MainActivity).startForResult(
                            DynamicDetailsMyFragment.newInstance(item.id!!, position),
                            4000)
                }
                !TextUtils.equals(user.sex, item.sex) -> {
                    (hostActivity as MainActivity).startForResult(
                            DynamicDetailsOtherFragment.newInstance(item.userId!!, item.id!!, position),
                            2000)
                }
                else -> {
                    showToast(this@DynamicAllFragment, "同性之间不能查看动态详情哦~")
                }
            }
        }
        // Dispatches taps on the child views registered in convert. position is the data index
        // used by getItem and later by the request callbacks.
        mAdapter.onItemChildClickListener =
                BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
                    val item = adapter.getItem(position) as MlDynamicMsgVo
                    when (view.id) {
                        // Avatar taps open the profile for the user's own posts and for posts by
                        // someone of the other sex; the same sex gets a toast.
                        R.id.iv_avatar -> {
                            val user = UserViewModel.user as UserXXXX
                            when {
                                user.id == item.userId -> {
                                    (hostActivity as MainActivity)
                                            .start(PersonalHomepageFragment.newInstance(item.userId!!))
                                }
                                !TextUtils.equals(user.sex, item.sex) -> {
                                    (hostActivity as MainActivity)
                                            .start(PersonalHomepageFragment.newInstance(item.userId!!))
                                }
                                else -> {
                                    showToast(this@DynamicAllFragment, "同性之间不能查看对方主页哦~")
                                }
                            }
                        }
                        // Opens the full image viewer at the first image, with every URL from
                        // picUrl and the tapped view as the origin of the transition.
                        R.id.iv_dynamic_img -> {
                            ImagePreviewUtil.startPreview(
                                    hostActivity,
                                    0,
                                    item.picUrl!!.split(";"),
                                    view
                            )
                        }
                        // iv_more is visible only on other users' posts, so the ids given here
                        // always belong to someone else.
                        R.id.iv_more -> {
                            showBottomMenuPopup(item.userId!!, item.id!!, position)
                        }
                        // Same routing as a row tap, so tapping the text behaves like tapping the
                        // row.
                        R.id.tv_content -> {
                            val user = UserViewModel.user as UserXXXX
                            when {
                                user.id == item.userId -> {
                                    (hostActivity as MainActivity).startForResult(
                                            DynamicDetailsMyFragment.newInstance(item.id!!, position),
                                            4000)
                                }
                                !TextUtils.equals(user.sex, item.sex) -> {
                                    (hostActivity as MainActivity).startForResult(
                                            DynamicDetailsOtherFragment.newInstance(item.userId!!, item.id!!, position),
                                            2000)
                                }
                                else -> {
                                    showToast(this@DynamicAllFragment, "同性之间不能查看动态详情哦~")
                                }
                            }
                        }
                        // Tapping one's own gift count opens the user's received-gifts list. For
                        // the other sex it opens the gift picker, and for the same sex it shows a
                        // toast.
                        R.id.tv_gift_count -> {
                            val user = UserViewModel.user as UserXXXX
                            when {
                                user.id == item.userId -> {
                                    (hostActivity as MainActivity).start(MyGiftFragment.newInstance(0))
                                }
                                !TextUtils.equals(user.sex, item.sex) -> {
                                    // The picker gets the cached balance. Its click callback
                                    // ignores its own arguments and acts on mDynamicAllEvent,
                                    // which the event bus delivered.
                                    GiftView.build(hostActivity, hostActivity.supportFragmentManager)
                                            .setClickCallback { _, _, _, _ ->
                                                mDynamicAllEvent?.apply {
                                                    // type 0 is a purchased gift paid from the diamond
                                                    // balance; type 1 is a gift from the bag and has no
                                                    // balance check.
                                                    when (type) {
                                                        0 -> {
                                                            // With a balance of 50 and a price of 80 this shows
                                                            // the toast and posts EventShowRechargeDialog; with
                                                            // a price of 50 or less it sends.
                                                            if (mDiamondCount < price) {
                                                                showToast(this@DynamicAllFragment, "余额不足，请先充值")
                                                                EventBusActivityScope.getDefault(_mActivity)
                                                                        .post(EventShowRechargeDialog())
                                                            } else {
                                                                // The event's name is stored in the vipGrade field,
                                                                // and sendGift later sends that field as
                                                                // productName.
                                                                val systemGiftList = SystemGiftList()
                                                                systemGiftList.id = id
                                                                systemGiftList.price = price
                                                                systemGiftList.vipGrade = name
                                                                sendGift(item.userId!!, item.id!!, systemGiftList, position)
                                                            }
                                                        }
                                                        1 -> {
                                                            // Only productId and productName are set.
                                                            // sendBagGift also copies bagList.id, which this
                                                            // object never sets.
                                                            val bagList = BagList()
                                                            bagList.productId = id
                                                            bagList.productName = name

                                                            sendBagGift(item.userId!!, item.id!!, bagList, position)
                                                        }
                                                    }
                                                }
                                            }
                                            .setBalance(mDiamondCount)
                                            .show()
                                }
                                else -> {
                                    showToast(this@DynamicAllFragment, "同性之间不能送礼哦~")
                                }
                            }
                        }
                        // Liking is allowed on one's own posts and on the other sex's posts. For
                        // the same sex the toast reuses the details message.
                        R.id.tv_praise_count -> {
                            val user = UserViewModel.user as UserXXXX
                            when {
                                user.id == item.userId -> {
                                    likeDynamic(item.id!!, position, item.praiseStatus!!)
                                }
                                !TextUtils.equals(user.sex, item.sex) -> {
                                    likeDynamic(item.id!!, position, item.praiseStatus!!)

                                }
                                else -> {
                                    showToast(this@DynamicAllFragment, "同性之间不能查看动态详情哦~")
                                }
                            }
                        }
                    }
                }
        // Needs recyclerViewHotArticles, which getHeaderView assigned above.
        initRecommended()

        // Registration is tied to the view lifetime: it happens here and is undone in
        // onDestroyView, so events never reach a destroyed view.
        EventBusActivityScope.getDefault(_mActivity).register(this)

        // Glide requests are paused while the list scrolls or flings and resumed once it settles,
        // so images load only for the rows that come to rest.
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(this@DynamicAllFragment).resumeRequests()
                } else {
                    Glide.with(this@DynamicAllFragment).pauseRequests()
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in initializedView. Without it a recreated view would
        // register a second time.
        EventBusActivityScope.getDefault(_mActivity).unregister(this)
    }

    /**
     * Only the visible fragment keeps the selection. If several fragments listen on the same
     * activity bus, a hidden one does not take a gift meant for another screen.
     */
    @Subscribe
    fun onDynamicAllEvent(dynamicAllEvent: DynamicAllEvent) {
        if (isVisible) {
            mDynamicAllEvent = dynamicAllEvent
        }
    }

    @Subscribe
    fun onRechargeAllEvent(event: EventRechargeAll) {
        // Only the visible fragment reacts, so a single recharge screen opens even if other
        // listeners are registered.
        if (isVisible){
            goRechargeFragment()
        }
    }

    /**
     * SINGLETOP reuses a RechargeFragment already on top instead of stacking another.
     */
    private fun goRechargeFragment() {
        (hostActivity as MainActivity).start(RechargeFragment.newInstance(), ISupportFragment.SINGLETOP)
    }

    /**
     * 获取钻石余额
     */
    private fun getDiamondNum() {
        // Updates mDiamondCount only when the response succeeded and carried a value. Failures
        // leave the old balance, because onFailure is empty.
        addDisposable(
                DataManager.ins.getDiamondNum(UserViewModel.token!!.token!!)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : CustomResourceObserver<ApiResponse<Int>>(this) {
                            override fun onSuccess(data: ApiResponse<Int>) {
                                if (data.isSuccessful) {
                                    data.data?.let {
                                        mDiamondCount = it
                                    }
                                }
                            }

                            override fun onFailure(errorCode: Int, msg: String) {

                            }

                        }))
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Refetches the balance on every return to this screen, so the gift check uses a fresh
        // figure after a recharge elsewhere.
        getDiamondNum()
    }

    override fun initializedData() {}

    /**
     * Runs when the fragment first becomes visible. autoRefresh shows the refresh header and fires
     * the refresh listener, which calls getData(true).
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        isFirst = false
        mSmartRefreshLayout.autoRefresh()
    }

    /**
     * Inflates the header with mRecyclerView as the parent but does not attach it, so layout
     * params resolve correctly while the adapter adds the view itself.
     */
    private fun getHeaderView(): View {
        val headerView = mInflater!!.inflate(R.layout.header_dynamic, mRecyclerView, false)
        tvMyDynamic = headerView.findViewById(R.id.tv_my_dynamic)
        tvHotArticles = headerView.findViewById(R.id.tv_hot_articles)
        tvSeeAllArticles = headerView.findViewById(R.id.tv_see_all_articles)
        recyclerViewHotArticles = headerView.findViewById(R.id.recyclerView_hot_articles)
        // All three header views route to this fragment's onClick.
        tvMyDynamic.setOnClickListener(this)
        tvHotArticles.setOnClickListener(this)
        tvSeeAllArticles.setOnClickListener(this)

        return headerView
    }

    private fun initRecommended() {
        // Spacing for the article strip: the first item gets 12 on its left, the last gets 7 left
        // and 12 right, and the others get 7 left, so the outer edges are wider than the gaps.
        // When only one item exists, position 0 matches first and gets no right side.
        recyclerViewHotArticles.addItemDecoration(object : Y_DividerItemDecoration(hostActivity) {
            override fun getDivider(itemPosition: Int): Y_Divider {
                return when (itemPosition) {
                    0 -> {
                        Y_DividerBuilder()
                                .setLeftSideLine(true, 0, 12f, 0f, 0f)
                                .create()
                    }
                    // Reads the adapter's current count each time a divider is requested, so it
                    // follows whatever setNewData last loaded.
                    mHotArticlesAdapter.itemCount - 1 -> {
                        Y_DividerBuilder()
                                .setLeftSideLine(true, 0, 7f, 0f, 0f)
                                .setRightSideLine(true, 0, 12f, 0f, 0f)
                                .create()
                    }
                    else -> {
                        Y_DividerBuilder()
                                .setLeftSideLine(true, 0, 7f, 0f, 0f)
                                .create()
                    }
                }
            }
        })
        recyclerViewHotArticles.layoutManager = LinearLayoutManager(hostActivity.applicationContext, RecyclerView.HORIZONTAL, false)
        mHotArticlesAdapter = object : BaseQuickAdapter<MlArticle, BaseViewHolder>(R.layout.list_item_dynamic_hot_articles) {
            override fun convert(helper: BaseViewHolder, item: MlArticle) {
                val rivArticleImg = helper.getView<RImageView>(R.id.iv_dynamic_img)
                ImageLoaderUtils.loadImageDEmpty(this@DynamicAllFragment, item.url, rivArticleImg)
                helper.setText(R.id.tv_title, item.title)
            }

        }
        recyclerViewHotArticles.adapter = mHotArticlesAdapter
        // Opens the article with its id, title and subtitle, each asserted non-null.
        mHotArticlesAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as MlArticle
            (hostActivity as MainActivity).start(
                    ArticleDetailsFragment.newInstance(item.id!!, item.title!!, item.subtitle!!))
        }
    }

    /**
     * Handles the header shortcuts. The hot-articles title and the see-all link both open the full
     * article list.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_my_dynamic -> {
                (hostActivity as MainActivity).start(MyDynamicFragment.newInstance())
            }
            R.id.tv_hot_articles -> {
                (hostActivity as MainActivity).start(AllArticlesFragment.newInstance())

            }
            R.id.tv_see_all_articles -> {
                (hostActivity as MainActivity).start(AllArticlesFragment.newInstance())
            }
        }
    }

    /**
     * Loads the first screen of the feed. On refresh the page index goes back to 1 before the
     * request is built, and the response replaces both the posts and the hot articles.
     */
    private fun getData(refresh: Boolean) {
        if (refresh) {
            mPagingBean.mPageIndex = 1
        }
        val searchDynamicEntity = SearchDynamicEntity()
        searchDynamicEntity.pageNo = mPagingBean.mPageIndex
        searchDynamicEntity.pageSize = mPagingBean.mPageSize
        val json = Gson().toJson(searchDynamicEntity)
        // The paging object is sent as a JSON body, with the token passed separately.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        addDisposable(
                DataManager.ins.dynamicHome(UserViewModel.token!!.token!!, body)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally {
                            // doFinally runs after success, error or disposal, so the refresh or
                            // load-more spinner is always stopped. The safe call tolerates the
                            // layout lookup returning null.
                            if (refresh) {
                                mSmartRefreshLayout?.finishRefresh()
                            } else {
                                mSmartRefreshLayout?.finishLoadMore()
                            }
                        }
                        .subscribeWith(object : SimpleResourceObserver<ApiResponse<DynamicList?>>(this) {
                            override fun onSuccess(data: ApiResponse<DynamicList?>) {

                                if (data.isSuccessful) {
                                    // A successful response with null data changes nothing.
                                    data.data?.let { dynamicList ->

                                        mAdapter.setNewData(dynamicList.mlDynamicMsgVoList!!)
                                        mHotArticlesAdapter.setNewData(dynamicList.mlArticleList!!)
                                        // For example, after a refresh the index is 1. If the page
                                        // had posts, addIndex runs before the next load-more reads
                                        // the index; an empty page leaves it unchanged.
                                        if (dynamicList.mlDynamicMsgVoList!!.isNotEmpty()) {
                                            mPagingBean.addIndex()
                                        }

                                        // readStatus 1 posts EventShowUnreadMsg so that another
                                        // listener can show the unread marker; null or any other
                                        // value posts nothing.
                                        dynamicList.readStatus?.let { readStatus ->
                                            if (readStatus == 1) {
                                                EventBusActivityScope.getDefault(_mActivity)
                                                        .post(EventShowUnreadMsg())
                                            }
                                        }
                                    }
                                } else {
                                    // loadMoreFail is called only when this was not a refresh; the
                                    // error message is shown either way.
                                    if (!refresh) {
                                        mAdapter.loadMoreFail()
                                    }
                                    showToast(this@DynamicAllFragment, data.message)
                                }
                            }
                        }))
    }

    /**
     * Appends the next page from a different endpoint than getData, using the current index
     * without resetting it.
     */
    private fun loadMore() {
        val searchDynamicEntity = SearchDynamicEntity()
        searchDynamicEntity.pageNo = mPagingBean.mPageIndex
        searchDynamicEntity.pageSize = mPagingBean.mPageSize
        val json = Gson().toJson(searchDynamicEntity)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        addDisposable(
                DataManager.ins.getDynamicList(UserViewModel.token!!.token!!, body)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally { mSmartRefreshLayout?.finishLoadMore() }
                        .subscribeWith(object : SimpleResourceObserver<ApiResponse<MoreDynamicMsg?>>(this) {
                            override fun onSuccess(data: ApiResponse<MoreDynamicMsg?>) {
                                if (data.isSuccessful) {
                                    data.data?.let { moreDynamicMsg ->
                                        mAdapter.addData(moreDynamicMsg.mlDynamicMsgVoList!!)
                                        // An empty page leaves the index as it is, so the next
                                        // load-more asks for the same page again.
                                        if (moreDynamicMsg.mlDynamicMsgVoList!!.isNotEmpty()) {
                                            mPagingBean.addIndex()
                                        }
                                        moreDynamicMsg.readStatus?.let { readStatus ->
                                            if (readStatus == 1) {
                                                EventBusActivityScope.getDefault(_mActivity)
                                                        .post(EventShowUnreadMsg())
                                            }
                                        }
                                    }
                                } else {
                                    // Marks the load-more footer as failed on a server error; the
                                    // toast shows the server message.
                                    mAdapter.loadMoreFail()
                                    showToast(this@DynamicAllFragment, data.message)
                                }
                            }
                        }))
    }

    private fun dynamicBlock(userId: Int, position: Int) {
        // showLoadingDialog is shown before the request; the observer base class is given this
        // fragment.
        showLoadingDialog()
        addDisposable(
                DataManager.ins.dynamicBlock(UserViewModel.token!!.token!!, userId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : CustomResourceObserver<ApiResponse<String?>>(this) {
                            override fun onSuccess(data: ApiResponse<String?>) {
                                if (data.isSuccessful) {
                                    // Resolves the author from the row that was tapped, then
                                    // removes every loaded post by that author, not only the
                                    // tapped one.
                                    val item = mAdapter.getItem(position) as MlDynamicMsgVo
                                    val tempList = ArrayList<MlDynamicMsgVo>()
                                    // Matches are collected first and removed afterwards, because
                                    // removing while iterating the same list would throw.
                                    for (i in mAdapter.data) {
                                        if (item.userId == i.userId) {
                                            tempList.add(i)
                                        }
                                    }
                                    // For authors 5, 7, 5 with position 0, both posts by 5 are
                                    // removed and 7 stays.
                                    mAdapter.data.removeAll(tempList)
                                    // A full refresh is used because the removed rows need not be
                                    // next to each other.
                                    mAdapter.notifyDataSetChanged()
                                    showToast(this@DynamicAllFragment, "动态屏蔽成功")
                                } else {
                                    showToast(this@DynamicAllFragment, data.message)
                                }
                            }

                            override fun onFailure(errorCode: Int, msg: String) {

                            }
                        }))
    }

    /**
     * 动态点赞
     */
    internal fun likeDynamic(dynamicId: Int, position: Int, praiseStatus: Int) {
        // Toggles the like on a post. The direction comes from the praiseStatus captured when the
        // row was tapped, and the new count comes from the server.
        showLoadingDialog()
        addDisposable(
                DataManager.ins.likeDynamic(UserViewModel.token!!.token!!, dynamicId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : CustomResourceObserver<ApiResponse<Int?>>(this) {
                            override fun onSuccess(data: ApiResponse<Int?>) {
                                if (data.isSuccessful) {
                                    val item = mAdapter.getItem(position) as MlDynamicMsgVo
                                    // A status of 0 becomes 1 and any other value becomes 0. The
                                    // count is always taken from data.data, which must be
                                    // non-null.
                                    if (praiseStatus == 0) {
                                        item.praiseStatus = 1
                                        item.praiseNum = data.data!!
                                        showToast(this@DynamicAllFragment, "点赞成功")
                                    } else {
                                        item.praiseStatus = 0
                                        item.praiseNum = data.data!!
                                        showToast(this@DynamicAllFragment, "取消点赞成功")
                                    }
                                    // Adds one for the header row: data position 3 is adapter
                                    // position 4.
                                    mAdapter.notifyItemChanged(position + 1)
                                } else {
                                    showToast(this@DynamicAllFragment, data.message)
                                }
                            }

                            override fun onFailure(errorCode: Int, msg: String) {

                            }


                        }))
    }

    /**
     * Opens the report popup for dynamicId, posted by bereportedId.
     */
    private fun showReportPopup(bereportedId: Int, dynamicId: Int) {
        // The popup is built once and reused; the listener takes this post's ids each time.
        if (null == mReportPopup) {
            mReportPopup = ReportPopup(_mActivity)
        }
        // Confirming opens the report details screen with the value the popup returns; cancelling
        // does nothing.
        mReportPopup!!.setOnClickListener(object : ReportPopup.OnClickListener {
            override fun onConfirmClick(value: String) {
                (hostActivity as MainActivity).start(
                        ReportDetailsFragment.newInstance(bereportedId, dynamicId, value))
            }

            override fun onCancelClick() {}
        })
        mReportPopup!!.showPopupWindow()
    }

    /**
     * Sends a purchased gift to the post's author for dynamicId, paid from the diamond balance.
     */
    internal fun sendGift(doneeId: Int, dynamicId: Int, systemGiftList: SystemGiftList, position: Int) {
        val dynamicGiftEntity = BuyDiamondEntity()
        dynamicGiftEntity.doneeId = doneeId
        dynamicGiftEntity.dynamicId = dynamicId
        dynamicGiftEntity.price = systemGiftList.price
        dynamicGiftEntity.productId = systemGiftList.id
        dynamicGiftEntity.productName = systemGiftList.vipGrade
        // This endpoint carries the token inside the JSON body, unlike the bag endpoint, which
        // takes it as a separate argument.
        dynamicGiftEntity.token = UserViewModel.token!!.token!!
        val json: String = Gson().toJson(dynamicGiftEntity)
        val body: RequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        showLoadingDialog()
        addDisposable(
                DataManager.ins.sendGift(body)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : CustomResourceObserver<ApiResponse<String?>>(this) {
                            override fun onSuccess(data: ApiResponse<String?>) {
                                if (data.isSuccessful) {
                                    val item = mAdapter.getItem(position) as MlDynamicMsgVo
                                    // The gift count is bumped locally by one instead of being
                                    // reloaded; the row is then redrawn at the header-shifted
                                    // position.
                                    item.giftNum = item.giftNum!! + 1
                                    mAdapter.notifyItemChanged(position + 1)
                                    showToast(this@DynamicAllFragment, "送礼成功")
                                    // A paid gift spends diamonds, so the balance is refetched to
                                    // keep the next balance check current.
                                    getDiamondNum()
                                } else {
                                    showToast(this@DynamicAllFragment, data.message)
                                }
                            }

                            override fun onFailure(errorCode: Int, msg: String) {

                            }
                        }))
    }

    /**
     * Sends one gift from the user's bag to the post's author. No balance check or refresh is
     * needed because no diamonds are spent.
     */
    internal fun sendBagGift(doneeId: Int, dynamicId: Int, bagList: BagList, position: Int) {
        val bagSendGiftEntity = BagSendGiftEntity()
        bagSendGiftEntity.doneeId = doneeId
        bagSendGiftEntity.dynamicId = dynamicId
        bagSendGiftEntity.id = bagList.id
        bagSendGiftEntity.productId = bagList.productId
        bagSendGiftEntity.productName = bagList.productName
        // Always gives exactly one item per send.
        bagSendGiftEntity.productNum = 1
        bagSendGiftEntity.userId = UserViewModel.user!!.id
        val json: String = Gson().toJson(bagSendGiftEntity)
        val body: RequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        showLoadingDialog()
        addDisposable(
                DataManager.ins
                        .bagGiveGift(UserViewModel.token!!.token!!, body)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : CustomResourceObserver<ApiResponse<String?>>(this) {
                            override fun onSuccess(data: ApiResponse<String?>) {
                                if (data.isSuccessful) {
                                    val item = mAdapter.getItem(position) as MlDynamicMsgVo
                                    item.giftNum = item.giftNum!! + 1
                                    // Same local update as sendGift: the count goes up by one and
                                    // the row at position + 1 is redrawn.
                                    mAdapter.notifyItemChanged(position + 1)
                                    showToast(this@DynamicAllFragment, "送礼成功")
                                } else {
                                    showToast(this@DynamicAllFragment, data.message)
                                }
                            }

                            override fun onFailure(errorCode: Int, msg: String) {

                            }
                        }))
    }

    /**
     * 跳转详情页返回需要刷新数据
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // Results without a bundle are ignored. Each position read here is the data position that
        // was passed to the detail screen when it opened.
        super.onFragmentResult(requestCode, resultCode, data)
        if (data != null) {
            when (requestCode) {
                // From the own-post screen, whose request code is 4000. If the post was deleted
                // there, it is removed at the returned position and the whole list is redrawn.
                4000 -> {
                    if (data.getBoolean("delete", false)) {
                        val position = data.getInt("position")
                        mAdapter.data.removeAt(position)
                        mAdapter.notifyDataSetChanged()
                    }
                }
                // From another user's post screen, whose request code is 2000. It returns either a
                // block or the latest like state and count.
                2000 -> {
                    // When "like" is missing, its value defaults to -1, which matches neither
                    // branch below, so the row is left unchanged.
                    val like = data.getInt("like", -1)
                    val likeCount = data.getInt("likeCount", 0)
                    val position = data.getInt("position")

                    // When the author was blocked on the detail screen, only this one post is
                    // removed, unlike dynamicBlock, which removes all posts by that author.
                    if (data.getBoolean("isBlack")) {
                        mAdapter.data.removeAt(position)
                        mAdapter.notifyDataSetChanged()

                    } else {
                        val item = mAdapter.getItem(position) as MlDynamicMsgVo
                        // The like state and count are copied straight from the result, so the row
                        // shows what the detail screen last saw.
                        when (like) {
                            0 -> {
                                item.praiseStatus = 0
                                item.praiseNum = likeCount
                                mAdapter.notifyItemChanged(position + 1)
                            }
                            1 -> {
                                item.praiseStatus = 1
                                item.praiseNum = likeCount
                                mAdapter.notifyItemChanged(position + 1)
                            }
                        }
                    }
                }
                // Request code 3000 reloads the feed from page 1 instead of patching a row.
                3000 -> getData(true)
            }
        }
    }

}
