/*
 * Shows a paged feed of posts from users in the current user's work city, with a header that holds
 * a horizontal list of hot articles and links to the article list and the user's own posts. Lazy
 * init triggers a pull-to-refresh, which calls getData(true): it resets paging and replaces both
 * the post list and the article list. Load-more calls loadMore, which appends rows from a
 * different endpoint. Row taps open detail screens with startForResult, and onFragmentResult
 * writes their changes back into the adapter. Gifting depends on two pieces of fragment state: the
 * gift choice stored from the activity-scoped EventBus, and the diamond balance, which is
 * refreshed each time the fragment becomes visible.
 */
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

import me.yokeyword.eventbusactivityscope.EventBusActivityScope

import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe

/**
 * 动态同城
 */
class DynamicSameCityFragment : CommonFragment() {

    /**
     * Paging state shared by getData and loadMore. A refresh sets mPageIndex to 1. addIndex is
     * called only after a non-empty page, so an empty page leaves the index unchanged and the next
     * load-more asks for that page again. mPageSize (3) is sent as pageSize with every request.
     */
    private val mPagingBean = PagingBean(0, 3)

    /**
     * Logged-in user's id, filled in parseArguments and used only to hide the more button on rows.
     * The click handlers read UserViewModel.user directly instead.
     */
    private var mUserId: Int = 0

    private var isFirst = true

    // 个人动态
    private lateinit var mAdapter: BaseQuickAdapter<MlDynamicMsgVo, BaseViewHolder>

    // 头条
    private lateinit var mHotArticlesAdapter: BaseQuickAdapter<MlArticle, BaseViewHolder>

    /**
     * These four header views are assigned when the headerView getter runs at addHeaderView.
     * initRecommended reads recyclerViewHotArticles, so it must run after the header has been
     * added, or the lateinit access throws.
     */
    private lateinit var tvHotArticles: RelativeLayout
    private lateinit var tvMyDynamic: RRelativeLayout
    private lateinit var tvSeeAllArticles: TextView
    private lateinit var recyclerViewHotArticles: RecyclerView

    /**
     * Last gift choice received through onDynamicAllEvent while the fragment was visible. The gift
     * dialog callback reads this instead of its own arguments; while it is null, confirming a gift
     * does nothing.
     */
    private var mDynamicAllEvent: DynamicAllEvent? = null

    /**
     * Diamond balance from getDiamondNum. It is refreshed on every onSupportVisible and after a
     * successful system gift, compared against the gift price before sending, and passed to
     * GiftView as the displayed balance.
     */
    private var mDiamondCount = 0

    /**
     * A new popup is built on every showBottomMenuPopup call; this field only holds the latest
     * one.
     */
    private var mBottomMenuPopup: BottomMenuPopup? = null
    // 举报弹窗
    private var mReportPopup: ReportPopup? = null

    companion object {
        /**
         * Takes no arguments; parseArguments reads the user id from UserViewModel rather than from
         * a bundle.
         */
        fun newInstance(): DynamicSameCityFragment {
            return DynamicSameCityFragment()
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_list_without_title
    }

    /**
     * Ignores extras and requires a logged-in user; either !! throws if the user or its id is
     * null.
     */
    override fun parseArguments(extras: Bundle?) {
        mUserId = UserViewModel.user!!.id!!
    }

    override fun initializedData() {
    }

    /**
     * Wires refresh and load-more, builds the post adapter, adds the header, and then calls
     * initRecommended, which relies on the header's views. It also registers on the
     * activity-scoped EventBus, which onDestroyView undoes.
     */
    override fun initializedView(savedInstanceState: Bundle?) {
        // A pull-down always reloads from page 1 through the home endpoint, which also returns the
        // articles.
        mSmartRefreshLayout.setOnRefreshListener {
            getData(true)
        }
        // Load-more goes through loadMore, which appends rows and leaves the article list
        // unchanged.
        mSmartRefreshLayout.setOnLoadMoreListener {
            loadMore()
        }

        mRecyclerView.layoutManager = LinearLayoutManager(hostActivity.applicationContext)
        // Binds one post row. Views are recycled, so every branch below sets both visibility and
        // content; a branch that sets nothing keeps whatever the previous post left.
        mAdapter = object : BaseQuickAdapter<MlDynamicMsgVo, BaseViewHolder>(R.layout.list_item_dynamic) {
            override fun convert(helper: BaseViewHolder, item: MlDynamicMsgVo) {
                // These registrations route taps on the avatar, gift count, like count, more
                // button and content to the child-click listener below.
                helper.addOnClickListener(R.id.iv_top_icon_a32)
                helper.addOnClickListener(R.id.iv_first)
                helper.addOnClickListener(R.id.iv_second)
                helper.addOnClickListener(R.id.iv_more)
                helper.addOnClickListener(R.id.tv_content)
                // 自己的动态不显示更多按钮
                helper.setVisible(R.id.iv_more, mUserId != item.userId)

                val ivAvatar = helper.getView<RImageView>(R.id.iv_top_icon_a32)
                // The avatar load is tied to this fragment, so it also pauses and resumes with the
                // scroll listener's Glide calls.
                ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@DynamicSameCityFragment, item.photoUrl, ivAvatar)
                helper.setText(2131297262, item.userName)
                helper.setText(2131297317, TimeUtils.getFriendlyTimeSpanByNow(item.addTime))
                // Compares sex with a fixed literal. Any other value, including null, takes the
                // else branch and gets the other icon.
                if (TextUtils.equals("男", item.sex)) {
                    helper.setImageResource(2131296648, R.mipmap.img_sex_man)
                } else {
                    helper.setImageResource(2131296648, R.mipmap.img_sex_woman)
                }

                val ivVip = helper.getView<ImageView>(2131296677)
                // 0 hides the badge. 1 and 2 show different badges, and 2 also changes the name
                // color. There is no else branch, so any other value, including null, leaves the
                // recycled row's previous badge and color in place.
                when (item.vipType) {
                    0 -> {
                        ivVip.visibility = View.GONE
                        helper.setTextColor(2131297262, this@DynamicSameCityFragment.resources.getColor(R.color.color_454545))
                    }
                    1 -> {
                        ivVip.visibility = View.VISIBLE
                        helper.setImageResource(2131296677, R.mipmap.vipbaijin)
                        helper.setTextColor(2131297262, this@DynamicSameCityFragment.resources.getColor(R.color.color_454545))
                    }
                    2 -> {
                        ivVip.visibility = View.VISIBLE
                        helper.setImageResource(2131296677, R.mipmap.viphuangjin)
                        helper.setTextColor(2131297262, this@DynamicSameCityFragment.resources.getColor(R.color.color_gold_member_red))
                    }
                }
                // With %s, null fields print as the text "null". For example, age 25, high 170 and
                // workCity null give "25岁 . 170cm . null".
                helper.setText(2131297226, String.format("%s岁 . %scm . %s", item.age, item.high, item.workCity))

                val tvContent = helper.getView<ExpandLayout>(R.id.tv_content)
                // content is asserted non-null here. The emptiness check below hides the view only
                // when the text is an empty string.
                tvContent.setText(item.content!!, false, object : ExpandLayout.OnExpandListener {
                    override fun expandChange() {
                        // 适配器位置包含头部，需换算成数据位置
                        val position = helper.adapterPosition - headerLayoutCount
                        // Uses the same three-way routing as a row tap. Your own post opens the
                        // owner detail with code 4000, a post by the other sex opens the
                        // other-user detail with code 2000, and a same-sex post shows a toast. The
                        // position passed on comes back in onFragmentResult.
                        if (UserViewModel.user!!.id == item.userId) {
                            (hostActivity as MainActivity).startForResult(DynamicDetailsMyFragment.newInstance(item.id!!, position), 4000)
                        } else if (!TextUtils.equals(UserViewModel.user!!.sex, item.sex)) {
                            (hostActivity as MainActivity).startForResult(DynamicDetailsOtherFragment.newInstance(item.userId!!, item.id!!, position), 2000)
                        } else {
                            showToast("同性之间不能查看动态详情哦~")
                        }
                    }
                })
                if (TextUtils.isEmpty(item.content)) {
                    tvContent.visibility = View.GONE
                } else {
                    tvContent.visibility = View.VISIBLE
                }

                // A null count turns into the text "null" through Kotlin's nullable toString.
                helper.setText(R.id.iv_first, item.giftNum.toString())
                helper.setText(R.id.iv_second, item.praiseNum.toString())
                helper.setText(2131297171, item.commentNum.toString())

                val tvLike = helper.getView<TextView>(R.id.iv_second)
                // setCompoundDrawables uses the drawable's current bounds, so setBounds to the
                // intrinsic size is needed; without it the icon is drawn at zero size. Values
                // other than 0 and 1 keep the recycled icon.
                when (item.praiseStatus) {
                    0 -> {
                        val leftDrawable = this@DynamicSameCityFragment.resources.getDrawable(R.mipmap.img_dianzzan)
                        leftDrawable.setBounds(0, 0, leftDrawable.minimumWidth, leftDrawable.minimumHeight)
                        tvLike.setCompoundDrawables(leftDrawable, null, null, null)
                    }
                    1 -> {
                        val leftDrawable = this@DynamicSameCityFragment.resources.getDrawable(R.mipmap.img_dianzzan_s)
                        leftDrawable.setBounds(0, 0, leftDrawable.minimumWidth, leftDrawable.minimumHeight)
                        tvLike.setCompoundDrawables(leftDrawable, null, null, null)
                    }
                }

                val tvLocation = helper.getView<TextView>(2131297237)
                val viewSpace = helper.getView<View>(R.id.view_space)
                // The location text and its spacer are hidden or shown together, so no gap is left
                // when the position is empty.
                if (TextUtils.isEmpty(item.position)) {
                    tvLocation.visibility = View.GONE
                    viewSpace.visibility = View.GONE
                } else {
                    tvLocation.visibility = View.VISIBLE
                    viewSpace.visibility = View.VISIBLE
                    helper.setText(2131297237, item.position)
                }

                // picUrl is asserted non-null and split on ';'. For example, "a.jpg;b.jpg;c.jpg"
                // gives three entries: only a.jpg is loaded, and the extra-count label shows "2".
                var picList: List<String> = ArrayList()
                if (!TextUtils.isEmpty(item.picUrl!!)) {
                    picList = item.picUrl!!.split(";")
                }
                val ivImg = helper.getView<RImageView>(R.id.iv_image)
                val lytImg = helper.getView<RelativeLayout>(2131296778)
                helper.addOnClickListener(R.id.iv_image)
                // With no pictures, the image and both count views are hidden. With one picture,
                // only the image is shown. With two or more, the first picture is shown plus a
                // count of the others.
                if (picList.isEmpty()) {
                    ivImg.visibility = View.GONE
                    lytImg.visibility = View.GONE
                    helper.setVisible(2131297279, false)
                    helper.setVisible(2131296796, false)
                } else if (picList.size == 1) {
                    ivImg.visibility = View.VISIBLE
                    lytImg.visibility = View.VISIBLE
                    ImageLoaderUtils.loadImageDEmpty(this@DynamicSameCityFragment, picList[0], ivImg)
                    helper.setVisible(2131297279, false)
                    helper.setVisible(2131296796, false)
                } else if (picList.size >= 2) {
                    ivImg.visibility = View.VISIBLE
                    lytImg.visibility = View.VISIBLE
                    ImageLoaderUtils.loadImageDEmpty(this@DynamicSameCityFragment, picList[0], ivImg)
                    helper.setText(2131297279, (picList.size - 1).toString())
                    helper.setVisible(2131297279, true)
                    helper.setVisible(2131296796, true)
                }
            }
        }
        // After the header is added at adapter position 0, data index i sits at adapter position i
        // + 1. The notifyItemChanged(position + 1) calls further down rely on this offset.
        mRecyclerView.adapter = mAdapter

        mAdapter.addHeaderView(headerView)
        // The position here is used directly as the data index for getItem and is handed to the
        // detail screen, which returns it for onFragmentResult to update the same row.
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as MlDynamicMsgVo
            if(UserViewModel.user!!.id == item.userId){
                (hostActivity as MainActivity).startForResult(DynamicDetailsMyFragment.newInstance(item.id!!, position), 4000)
            } else if(!TextUtils.equals(UserViewModel.user!!.sex, item.sex)){
                (hostActivity as MainActivity).startForResult(DynamicDetailsOtherFragment.newInstance(item.userId!!, item.id!!, position), 2000)
            } else {
                showToast("同性之间不能查看动态详情哦~")
            }
        }

        // Dispatches taps on the row views registered in convert. Every branch except the image
        // preview and the more menu first checks ownership or sex.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as MlDynamicMsgVo
            when (view.id) {
                R.id.iv_top_icon_a32 -> {
                    // Opening a profile has no owner branch; any user of the other sex passes, and
                    // a same-sex user gets a toast.
                    if(!TextUtils.equals(UserViewModel.user!!.sex, item.sex)){
                        (hostActivity as MainActivity).start(PersonalHomepageFragment.newInstance(item.userId!!))
                    } else {
                        showToast("同性之间不能查看对方主页哦~")
                    }
                }
                R.id.tv_content -> {
                    if(UserViewModel.user!!.id == item.userId){
                        (hostActivity as MainActivity).startForResult(DynamicDetailsMyFragment.newInstance(item.id!!, position), 4000)
                    } else if(!TextUtils.equals(UserViewModel.user!!.sex, item.sex)){
                        (hostActivity as MainActivity).startForResult(DynamicDetailsOtherFragment.newInstance(item.userId!!, item.id!!, position), 2000)
                    } else {
                        showToast("同性之间不能查看动态详情哦~")
                    }
                }
                // On your own post, tapping the gift count opens MyGiftFragment with 0. For a post
                // by the other sex, it opens the gift dialog, whose confirm callback sends
                // whatever gift mDynamicAllEvent currently holds.
                R.id.iv_first -> {
                    if(UserViewModel.user!!.id == item.userId){
                        (hostActivity as MainActivity).start(MyGiftFragment.newInstance(0))
                    } else if(!TextUtils.equals(UserViewModel.user!!.sex, item.sex)){
                        GiftView.build(hostActivity, hostActivity.supportFragmentManager)
                            .setClickCallback { _, _, _, _ ->
                                if (mDynamicAllEvent != null) {
                                    when (mDynamicAllEvent!!.type) {
                                        0 -> { // 系统礼物赠送
                                            // Sending is blocked only when the balance is strictly
                                            // below the price. With 50 diamonds, a gift priced 66
                                            // goes to recharge (toast, recharge event,
                                            // RechargeFragment), while a gift priced 50 is sent.
                                            if (mDiamondCount < mDynamicAllEvent!!.price) {
                                                showToast("余额不足，请先充值")
                                                EventBusActivityScope.getDefault(_mActivity)
                                                    .post(EventShowRechargeDialog())
                                                (hostActivity as MainActivity).start(RechargeFragment.newInstance())
                                            } else {
                                                // The gift's name is stored in vipGrade; sendGift
                                                // then reads vipGrade back out as the productName.
                                                val systemGiftList = SystemGiftList()
                                                systemGiftList.id = mDynamicAllEvent!!.id
                                                systemGiftList.price = mDynamicAllEvent!!.price
                                                systemGiftList.vipGrade = mDynamicAllEvent!!.name
                                                sendGift(item.userId!!, item.id!!, systemGiftList, position)
                                            }
                                        }
                                        1 -> { // 背包礼物赠送
                                            // Only productId and productName are set here;
                                            // sendBagGift also copies bagList.id, which is left at
                                            // whatever BagList gives by default.
                                            val bagList = BagList()
                                            bagList.productId = mDynamicAllEvent!!.id
                                            bagList.productName = mDynamicAllEvent!!.name
                                            sendBagGift(item.userId!!, item.id!!, bagList, position)
                                        }
                                    }
                                }
                            }
                            .setBalance(mDiamondCount)
                            .show()
                    } else {
                        showToast("同性之间不能送礼哦~")
                    }
                }
                // The owner case and the other-sex case both toggle the like, so only same-sex
                // users on other people's posts are refused.
                R.id.iv_second -> {
                    if(UserViewModel.user!!.id == item.userId){
                        likeDynamic(item.id!!, position, item.praiseStatus!!)
                    } else if(!TextUtils.equals(UserViewModel.user!!.sex, item.sex)){
                        likeDynamic(item.id!!, position, item.praiseStatus!!)
                    } else {
                        showToast("同性之间不能查看动态详情哦~")
                    }
                }
                R.id.iv_image -> {
                    // The preview always starts at the first picture. It re-splits picUrl with !!,
                    // so a null picUrl throws here.
                    ImagePreviewUtil.startPreview(hostActivity, 0, item.picUrl!!.split(";"), view)
                }
                R.id.iv_more -> {
                    // Passes the post's author and id, so the menu can block that author or report
                    // this post.
                    showBottomMenuPopup(item.userId!!, item.id!!, position)
                }
            }
        }
        // Must come after addHeaderView, because it configures the header's article list.
        initRecommended()

        // 注册EventBus
        EventBusActivityScope.getDefault(_mActivity).register(this)

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Glide image loads are paused during drag or fling and resumed when scrolling
                // stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Tied to this fragment's Glide request manager, so only loads started with
                    // this fragment are paused.
                    Glide.with(this@DynamicSameCityFragment).resumeRequests()
                } else {
                    Glide.with(this@DynamicSameCityFragment).pauseRequests()
                }
            }
        })
    }

    /**
     * Mirrors the register call in initializedView, so a later view of this fragment registers
     * afresh.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 反注册EventBus
        EventBusActivityScope.getDefault(_mActivity).unregister(this)
    }

    /**
     * Stores the choice only while the fragment is visible, so events posted while another page is
     * shown are ignored and the previous choice is kept.
     */
    @Subscribe
    fun onDynamicAllEvent(dynamicAllEvent: DynamicAllEvent) {
        if (isVisible) {
            mDynamicAllEvent = dynamicAllEvent
        }
    }

    /**
     * Refreshes the balance every time the fragment becomes visible, so the gift check uses a
     * recent value.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        getDiamondNum()
    }

    /**
     * Runs on first visibility; autoRefresh fires the refresh listener, which performs the first
     * getData(true).
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        isFirst = false
        mSmartRefreshLayout.autoRefresh()
    }

    /**
     * 头部集合
     */
    private val headerView: View
        get() {
            // Each read of this getter inflates a new header and reassigns the four lateinit
            // fields; it is read once, at addHeaderView. Passing mRecyclerView with attachToRoot
            // false gives the header the list's layout params while the adapter does the
            // attaching.
            val headerView = mInflater!!.inflate(R.layout.header_dynamic, mRecyclerView, false)

            tvHotArticles = headerView.findViewById(R.id.tv_hot_articles)
            tvMyDynamic = headerView.findViewById(R.id.tv_my_dynamic)
            tvSeeAllArticles = headerView.findViewById(R.id.tv_see_all_articles)
            recyclerViewHotArticles = headerView.findViewById(R.id.recyclerView_hot_articles)

            // The fragment itself receives these clicks through its onClick override.
            tvHotArticles.setOnClickListener(this)
            tvMyDynamic.setOnClickListener(this)
            tvSeeAllArticles.setOnClickListener(this)
            return headerView
        }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    /**
     * 初始化推荐
     */
    private fun initRecommended() {
        // The first card gets a left gap of 12, the last gets 7 left and 12 right, and the rest
        // get 7 left. With a single article, position 0 matches the first branch, so it gets no
        // right gap.
        recyclerViewHotArticles.addItemDecoration(object : Y_DividerItemDecoration(hostActivity) {
            override fun getDivider(position: Int): Y_Divider? {
                return if (position == 0) {
                    Y_DividerBuilder()
                        .setLeftSideLine(true, 0, 12f, 0f, 0f)
                        .create()
                } else if (position == mHotArticlesAdapter.itemCount - 1) {
                    Y_DividerBuilder()
                        .setLeftSideLine(true, 0, 7f, 0f, 0f)
                        .setRightSideLine(true, 0, 12f, 0f, 0f)
                        .create()
                } else {
                    Y_DividerBuilder().setLeftSideLine(true, 0, 7f, 0f, 0f).create()
                }
            }
        })
        // Uses the application context, so the layout manager does not hold the activity.
        recyclerViewHotArticles.layoutManager = LinearLayoutManager(hostActivity.applicationContext, RecyclerView.HORIZONTAL, false)

        mHotArticlesAdapter = object : BaseQuickAdapter<MlArticle, BaseViewHolder>(R.layout.list_item_dynamic_hot_articles) {
            override fun convert(helper: BaseViewHolder, item: MlArticle) {
                val mImageView = helper.getView<RImageView>(R.id.iv_image)
                ImageLoaderUtils.loadImageDEmpty(this@DynamicSameCityFragment, item.url, mImageView)

                helper.setText(R.id.tv_title, item.title)
            }
        }
        recyclerViewHotArticles.adapter = mHotArticlesAdapter

        // id, title and subtitle are all asserted non-null; an article missing any of them throws
        // on tap.
        mHotArticlesAdapter.setOnItemClickListener { _, _, position ->
            //头条点击
            val item = mHotArticlesAdapter.getItem(position) as MlArticle
            (hostActivity as MainActivity).start(
                ArticleDetailsFragment.newInstance(item.id!!, item.title!!, item.subtitle!!)
            )
        }
    }

    /**
     * The hot-articles title and the see-all link both open the full article list.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_hot_articles -> (hostActivity as MainActivity).start(AllArticlesFragment.newInstance()) // 查看所有头条
            R.id.tv_my_dynamic -> (hostActivity as MainActivity).start(MyDynamicFragment.newInstance()) //我的动态
            R.id.tv_see_all_articles -> (hostActivity as MainActivity).start(AllArticlesFragment.newInstance()) // 查看所有头条
            else -> {
            }
        }
    }

    /**
     * 获取数据
     */
    private fun getData(refresh: Boolean) {
        // A refresh restarts at page 1 before the request body is built, so the body always
        // carries the reset index.
        if (refresh) {
            mPagingBean.mPageIndex = 1
        }
        // The feed is filtered by the current user's workCity and sent as a JSON body together
        // with the page number and page size.
        val searchDynamicEntity = SearchDynamicEntity()
        searchDynamicEntity.pageNo = mPagingBean.mPageIndex
        searchDynamicEntity.pageSize = mPagingBean.mPageSize
        searchDynamicEntity.workCity = UserViewModel.user!!.workCity
        val requestBody = RequestBody.create(
            okhttp3.MediaType.parse("application/json; charset=utf-8"),
            Gson().toJson(searchDynamicEntity)
        )

        // doFinally stops the matching indicator on success and on error alike. Note that
        // mSmartRefreshLayout is a synthetic view reference, hence the safe calls.
        addDisposable(
            DataManager.ins
                .dynamicHome(UserViewModel.token!!.token!!, requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (refresh) {
                        mSmartRefreshLayout?.finishRefresh()
                    } else {
                        mSmartRefreshLayout?.finishLoadMore()
                    }
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<DynamicList>>(this) {
                    override fun onSuccess(response: ApiResponse<DynamicList>) {
                        if (response.isSuccessful) {
                            if (response.data != null) {
                                // Replaces both lists. For example, after a refresh sets the index
                                // to 1 and three posts arrive, addIndex is called, so the next
                                // load-more asks the following page. A null list inside data
                                // throws on these asserts.
                                mAdapter.setNewData(response.data!!.mlDynamicMsgVoList!!)
                                mHotArticlesAdapter.setNewData(response.data!!.mlArticleList!!)
                                if (response.data!!.mlDynamicMsgVoList!!.isNotEmpty()) {
                                    mPagingBean.addIndex()
                                }
                                // Only a readStatus of 1 announces unread messages; null or any
                                // other value does nothing.
                                if (response.data!!.readStatus != null) {
                                    if (response.data!!.readStatus == 1) {
                                        EventBusActivityScope.getDefault(_mActivity)
                                            .post(EventShowUnreadMsg())
                                    }
                                }
                            }
                        } else {
                            // On an unsuccessful response, only the load-more path marks the
                            // adapter's load-more as failed; a refresh shows just the message.
                            if(!refresh){
                                mAdapter.loadMoreFail()
                            }
                            showToast(response.message)
                        }
                    }
                })
        )
    }

    /**
     * 加载更多
     */
    private fun loadMore() {
        // Unlike getData, this never resets the index. It sends the current page, appends the rows
        // through a separate endpoint, and leaves the article list alone.
        val searchDynamicEntity = SearchDynamicEntity()
        searchDynamicEntity.pageNo = mPagingBean.mPageIndex
        searchDynamicEntity.pageSize = mPagingBean.mPageSize
        searchDynamicEntity.workCity = UserViewModel.user!!.workCity
        val requestBody = RequestBody.create(
            okhttp3.MediaType.parse("application/json; charset=utf-8"),
            Gson().toJson(searchDynamicEntity)
        )

        addDisposable(
            DataManager.ins.getDynamicList(UserViewModel.token!!.token!!, requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { mSmartRefreshLayout?.finishLoadMore() }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<MoreDynamicMsg>>(this) {
                    override fun onSuccess(response: ApiResponse<MoreDynamicMsg>) {
                        if (response.isSuccessful) {
                            if (response.data != null) {
                                // addData appends after existing rows, so the data indexes of
                                // earlier rows, and their +1 header offset, stay valid.
                                mAdapter.addData(response.data!!.mlDynamicMsgVoList!!)
                                if (response.data!!.mlDynamicMsgVoList!!.isNotEmpty()) {
                                    mPagingBean.addIndex()
                                }
                                if (response.data!!.readStatus != null) {
                                    if (response.data!!.readStatus == 1) {
                                        EventBusActivityScope.getDefault(_mActivity)
                                            .post(EventShowUnreadMsg())
                                    }
                                }
                            }
                        }else{
                            // Marks the adapter's load-more as failed, while doFinally also stops
                            // the layout's load-more indicator.
                            mAdapter.loadMoreFail()
                            showToast(response.message)
                        }
                    }
                })
        )
    }

    /**
     * 不想看lis弹窗
     */
    fun showBottomMenuPopup(userId: Int, id: Int, position: Int = 0) {
        // The first menu item blocks the author's posts and the second opens the report popup for
        // this post.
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

    /**
     * 动态屏蔽
     */
    private fun dynamicBlock(userId: Int, position: Int) {
        // Shows the loading dialog and asks the server to block this author. No onFailure handling
        // is shown here.
        showLoadingDialog()
        addDisposable(
            DataManager.ins.dynamicBlock(UserViewModel.token!!.token!!, userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this) {

                    override fun onSuccess(response: ApiResponse<String>) {
                        if (response.isSuccessful) {
                            // The author is resolved from the row at the time of the response, and
                            // every post by that author is removed, not just the tapped one. For
                            // example, rows [A, B, A] blocked at position 0 leave [B].
                            // notifyDataSetChanged is used because several rows may go.
                            val dynamicMsgVo = mAdapter.getItem(position) as MlDynamicMsgVo

                            val removeList = ArrayList<MlDynamicMsgVo>()
                            for (item in mAdapter.data) {
                                if (dynamicMsgVo.userId == item.userId) {
                                    removeList.add(item)
                                }
                            }
                            mAdapter.data.removeAll(removeList)
                            mAdapter.notifyDataSetChanged()

                            showToast("动态屏蔽成功")
                        }else{
                            showToast(response.message)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                    }
                })
        )
    }
    
    /**
     * 点赞
     */
    fun likeDynamic(dynamicId: Int, position: Int, praiseStatus: Int) {
        // Toggles according to the praiseStatus captured when the row was tapped. The server's
        // data is taken as the new like count.
        showLoadingDialog()
        addDisposable(
            DataManager.ins.likeDynamic(UserViewModel.token!!.token!!, dynamicId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<Int>>(this) {

                    override fun onSuccess(response: ApiResponse<Int>) {
                        if (response.isSuccessful) {
                            // Flips the status and stores the returned count, then redraws the row
                            // at position + 1 to skip the header.
                            val dynamicMsgVo = mAdapter.getItem(position) as MlDynamicMsgVo
                            if (praiseStatus == 0) {
                                dynamicMsgVo.praiseStatus = 1
                                dynamicMsgVo.praiseNum =  response.data!!
                                showToast("点赞成功")
                            } else {
                                dynamicMsgVo.praiseStatus = 0
                                dynamicMsgVo.praiseNum =  response.data!!
                                showToast("取消点赞成功")
                            }
                            mAdapter.notifyItemChanged(position + 1)
                        }else{
                            showToast(response.message)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                    }
                })
        )
    }

    /**
     * 显示举报弹窗
     */
    private fun showReportPopup(bereportedId: Int, dynamicId: Int) {
        // The popup is built once and reused; the listener takes this post's ids each time.
        if (mReportPopup == null) {
            mReportPopup = ReportPopup(_mActivity)
        }
        mReportPopup!!.setOnClickListener(object : ReportPopup.OnClickListener {
            override fun onCancelClick() {

            }

            // Confirming only opens ReportDetailsFragment with the author, the post id and the
            // chosen reason; nothing is sent from here.
            override fun onConfirmClick(reason: String) {
                (hostActivity as MainActivity).start(ReportDetailsFragment.newInstance(
                    bereportedId,
                    dynamicId,
                    reason
                ))
            }
        })
        mReportPopup!!.showPopupWindow()
    }

    /**
     * 获取用户钻石数量
     */
    private fun getDiamondNum() {
        // Updates the balance only on a successful response with data. Failures and null data keep
        // the previous value, which the gift check then uses.
        addDisposable(
            DataManager.ins.getDiamondNum(UserViewModel.token!!.token!!).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<Int>>(this@DynamicSameCityFragment) {
                    override fun onSuccess(response: ApiResponse<Int>) {
                        if (response.isSuccessful) {
                            if (response.data != null) {
                                mDiamondCount = response.data!!.toInt()
                            }
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                    }
                })
        )
    }

    /**
     * 送礼
     *
     * @param doneeId      接受者ID
     * @param dynamicId    动态ID
     * @param systemGiftList 礼物
     */
    fun sendGift(doneeId: Int, dynamicId: Int, systemGiftList: SystemGiftList?, position: Int) {
        // Unlike the other calls, the token travels inside the JSON body. The price and id come
        // from the chosen gift, and the name from vipGrade.
        val buyDiamondEntity = BuyDiamondEntity()
        buyDiamondEntity.doneeId = doneeId
        buyDiamondEntity.dynamicId = dynamicId
        buyDiamondEntity.price = systemGiftList!!.price
        buyDiamondEntity.productId = systemGiftList.id
        buyDiamondEntity.productName = systemGiftList.vipGrade
        buyDiamondEntity.token = UserViewModel.token!!.token!!
        val requestBody = RequestBody.create(
            okhttp3.MediaType.parse("application/json; charset=utf-8"),
            Gson().toJson(buyDiamondEntity)
        )

        showLoadingDialog()
        addDisposable(
            DataManager.ins.sendGift(requestBody).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this@DynamicSameCityFragment) {
                    override fun onSuccess(response: ApiResponse<String>) {
                        // Counts the gift locally as +1 rather than reloading the post, and then
                        // refreshes the balance because the gift cost diamonds.
                        if (response.isSuccessful) {
                            val dynamicMsgVo = mAdapter.getItem(position) as MlDynamicMsgVo
                            dynamicMsgVo.giftNum = dynamicMsgVo.giftNum!! + 1
                            mAdapter.notifyItemChanged(position + 1)
                            showToast("送礼成功")
                            getDiamondNum()
                        }else{
                            showToast(response.message)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                    }
                })
        )
    }

    /**
     * 背包赠送礼物
     *
     * @param doneeId 接受者ID
     * @param dynamicId 动态ID
     * @param bagList   背包礼物
     */
    fun sendBagGift(doneeId: Int, dynamicId: Int, bagList: BagList, position: Int) {
        // Sends exactly one item from the bag on behalf of the current user. On success, the row's
        // gift count goes up by one without a balance refresh.
        val bagSendGiftEntity = BagSendGiftEntity()
        bagSendGiftEntity.doneeId = doneeId
        bagSendGiftEntity.dynamicId = dynamicId
        bagSendGiftEntity.id = bagList.id
        bagSendGiftEntity.productId = bagList.productId
        bagSendGiftEntity.productName = bagList.productName
        bagSendGiftEntity.productNum = 1
        bagSendGiftEntity.userId = UserViewModel.user!!.id
        val requestBody = RequestBody.create(
            okhttp3.MediaType.parse("application/json; charset=utf-8"),
            Gson().toJson(bagSendGiftEntity)
        )

        showLoadingDialog()
        addDisposable(
            DataManager.ins.bagGiveGift(UserViewModel.token!!.token!!, requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this@DynamicSameCityFragment) {

                    override fun onSuccess(response: ApiResponse<String>) {
                        if (response.isSuccessful) {
                            val dynamicMsgVo = mAdapter.getItem(position) as MlDynamicMsgVo
                            dynamicMsgVo.giftNum = dynamicMsgVo.giftNum!! + 1
                            mAdapter.notifyItemChanged(position + 1)
                            showToast("送礼成功")
                        }else{
                            showToast(response.message)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                    }
                })
        )
    }

    /**
     * Applies changes that detail screens returned. A null bundle means nothing changed. The
     * returned position is the data index that was passed when the screen was opened.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (data != null) {
            when (requestCode) {
                2000 -> {
                    // -1 (the default) means the like state was not reported, so the row is left
                    // as is. 0 and 1 set the status and count and redraw the row at position + 1.
                    val like = data.getInt("like", -1)
                    val likeCount = data.getInt("likeCount", 0)
                    val position = data.getInt("position")

                    // When isBlack is set, only the returned row is removed, unlike dynamicBlock,
                    // which removes every post by the author.
                    if(data.getBoolean("isBlack")){
                        mAdapter.data.removeAt(position)
                        mAdapter.notifyDataSetChanged()
                    } else {
                        val item = mAdapter.getItem(position) as MlDynamicMsgVo
                        when (like) {
                            0 -> {
                                item.praiseStatus = 0
                                item.praiseNum =  likeCount
                                mAdapter.notifyItemChanged(position + 1)
                            }
                            1 -> {
                                item.praiseStatus = 1
                                item.praiseNum =  likeCount
                                mAdapter.notifyItemChanged(position + 1)
                            }
                            else -> {

                            }
                        }
                    }
                }
                // Reloads the whole feed from page 1.
                3000 -> {
                    getData(true)
                }
                4000 -> {
                    // Removes the row only when the owner detail screen reports a deletion;
                    // position defaults to 0 when the bundle omits it.
                    val isDelete = data.getBoolean("delete", false)
                    if(isDelete){
                        val position = data.getInt("position")
                        mAdapter.data.removeAt(position)
                        mAdapter.notifyDataSetChanged()
                    }
                }
                else -> {

                }
            }
        }
    }
}
