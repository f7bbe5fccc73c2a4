/*
 * Shows paged search results for user profiles, built from a SearchHomeDataEntity passed in the
 * arguments, and lets the viewer like, chat with, shield or report each listed user. The same
 * entity object is read once in parseArguments and then changed and serialized to JSON as the
 * request body for every page. A refresh resets to page 1 and replaces the adapter data, while
 * load-more appends to it. A Gloading holder wrapped around the refresh layout switches between
 * loading, empty, failed and content states, and its retry starts a new refresh. Row taps open a
 * profile with request code 200, and onFragmentResult reads the like state that comes back to
 * update that row.
 */
package com.garrator.sugermarry.ui.home

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.billy.android.loading.Gloading
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.ruffian.library.widget.RImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.core.models.PagingBean
import com.garrator.core.rx.SimpleResourceObserver
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.CommonRequestEntity
import com.garrator.sugermarry.data.model.ResponseHomeData2
import com.garrator.sugermarry.data.model.SearchHomeDataEntity
import com.garrator.sugermarry.data.model.ShieldEntity
import com.garrator.sugermarry.data.model.UserX
import com.garrator.sugermarry.ui.chat.ChatFragment
import com.garrator.sugermarry.ui.dynamic.PersonalHomepageFragment
import com.garrator.sugermarry.ui.main.MainActivity
import com.garrator.sugermarry.ui.main.MainFragment
import com.garrator.sugermarry.ui.personalcentre.OpenVipMemberFragment
import com.garrator.sugermarry.ui.personalcentre.ReportDetailsFragment
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.ImagePreviewUtil
import com.garrator.sugermarry.views.widgets.BottomMenuPopup
import com.garrator.sugermarry.views.widgets.ReportPopup
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Description 搜索结果
 */
class SearchResultFragment : CommonFragment() {

    /**
     * Row adapter, assigned in initializedView; every method that touches it assumes
     * initializedView has already run.
     */
    private lateinit var mAdapter: BaseQuickAdapter<UserX, BaseViewHolder>

    /**
     * Search criteria from the arguments; getData and loadMore change its fields in place, so
     * values written by one request carry over to the next.
     */
    private var mSearchHomeDataEntity: SearchHomeDataEntity? = null

    /**
     * Holds the page size and the next page index; a refresh resets the index to 1, and only a
     * non-empty page advances it.
     */
    private val mPagingBean: PagingBean = PagingBean()

    /**
     * Created in initializedView by wrapping the refresh layout; the null-safe calls let earlier
     * callbacks skip state changes instead of failing.
     */
    private var holder: Gloading.Holder? = null

    /**
     * Created on first use in showReportPopup and reused after that.
     */
    private var mReportPopup: ReportPopup? = null

    /**
     * Created on first use in showBottomMenuPopup and reused after that.
     */
    private var mBottomMenuPopup: BottomMenuPopup? = null


    /**
     * Reads the criteria under the "data" key written by newInstance; the later !! uses of
     * mSearchHomeDataEntity depend on this having stored a value.
     */
    override fun parseArguments(extras: Bundle?) {
        extras?.let {
            mSearchHomeDataEntity = it.getParcelable("data")
        }
    }

    /**
     * Wires the back button, the refresh and load-more listeners, the row adapter with its click
     * routing and the Gloading holder, then shows the loading state; the first request is sent
     * from onLazyInitView.
     */
    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.iv_backward).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Going back returns to MainFragment instead of a search page in between.
                popTo(MainFragment::class.java, false)
            }

        })

        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
                .setOnRefreshListener(object : OnRefreshListener {
                    override fun onRefresh(it: RefreshLayout) {
                        // Pull-to-refresh always reloads from page 1 through getData.
                        getData(true, mSearchHomeDataEntity!!)
                    }
                })
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
                .setOnLoadMoreListener(object : OnLoadMoreListener {
                    override fun onLoadMore(it: RefreshLayout) {
                        // Load-more uses loadMore, which skips the empty-criteria check and the
                        // "不限" replacement that getData performs.
                        loadMore(mSearchHomeDataEntity!!)
                    }
                })
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            layoutManager = LinearLayoutManager(hostActivity)
        }
        mAdapter = object : BaseQuickAdapter<UserX, BaseViewHolder>(R.layout.list_item_home_featured) {
            override fun convert(helper: BaseViewHolder, item: UserX) {
                //头像
                val ivAvatar = helper.getView<RImageView>(R.id.iv_avatar)
                // Image loading is bound to this fragment, so requests follow its lifecycle.
                ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@SearchResultFragment, item.photoUrl, ivAvatar)
                //昵称
                helper.setText(R.id.tv_nickname, item.userName)
                //个人信息
                val personalInfo = String.format("%s岁 . %s . %s", item.age, item.annualIncome, item.workCity)
                // Joins age, income and city, for example age 28 becomes "28岁 . " followed by the
                // other two values.
                helper.setText(R.id.tv_personal_message, personalInfo)
                //内容
                helper.setText(R.id.tv_content, item.introduceOneself)
                //内容
                val contentView = helper.getView<TextView>(R.id.tv_content)
                val content = item.introduceOneself
                // An empty or null self-introduction hides the text view so no blank gap remains
                // in the row.
                if (TextUtils.isEmpty(content)) {
                    contentView.visibility = View.GONE
                } else {
                    contentView.visibility = View.VISIBLE
                }
                //vip认证
                val ivVip = helper.getView<ImageView>(R.id.iv_vip)
                //实名认证
                val ivSmrz = helper.getView<View>(R.id.iv_smrz)
                //婚否认证
                val ivWhrz = helper.getView<View>(R.id.iv_whrz)
                //vip标识
                when (item.vip) {
                    // Rows are recycled, so each vip branch sets both the badge visibility and the
                    // nickname color; a vip value outside 0 to 2 leaves whatever the recycled row
                    // last showed.
                    0 -> {
                        //铜牌会员
                        ivVip.visibility = View.GONE
                        helper.setTextColor(R.id.tv_nickname, resources.getColor(R.color.color_454545))
                    }
                    1 -> {
                        //白金会员
                        ivVip.visibility = View.VISIBLE
                        helper.setImageResource(R.id.iv_vip, R.mipmap.vipbaijin)
                        helper.setTextColor(R.id.tv_nickname, resources.getColor(R.color.color_454545))
                    }
                    2 -> {
                        //黄金会员
                        ivVip.visibility = View.VISIBLE
                        helper.setImageResource(R.id.iv_vip, R.mipmap.viphuangjin)
                        // Only vip 2 switches the nickname to the gold-member color; 0 and 1 share
                        // the default color.
                        helper.setTextColor(R.id.tv_nickname, resources.getColor(R.color.color_gold_member_red))
                    }
                }
                //实名认证
                ivSmrz.visibility = View.GONE
                // The badge is reset to GONE just above, so only realName 3 makes it visible; 0,
                // 1, 2 and any other value keep it hidden.
                when (item.realName) {
                    0 -> {
                        ivSmrz.visibility = View.GONE
                    }
                    1 -> {
                        ivSmrz.visibility = View.GONE
                    }
                    2 -> {
                        ivSmrz.visibility = View.GONE
                    }
                    3 -> {
                        ivSmrz.visibility = View.VISIBLE
                    }

                }
                //婚否认证
                ivWhrz.visibility = View.GONE
                // Same pattern as realName: only unmarried 3 shows the badge.
                when (item.unmarried) {
                    0 -> {
                        ivWhrz.visibility = View.GONE
                    }
                    1 -> {
                        ivWhrz.visibility = View.GONE
                    }
                    2 -> {
                        ivWhrz.visibility = View.GONE
                    }
                    3 -> {
                        ivWhrz.visibility = View.VISIBLE
                    }

                }
                //喜欢
                val tvLike = helper.getView<TextView>(R.id.tv_like)
                // love 0 sets the un-liked icon, so a recycled row that was liked drops the liked icon.
                when (item.love) {
                    0 -> {
                        // Values other than 0 and 1 leave the icon unchanged.
                        helper.setImageResource(R.id.iv_like, R.mipmap.img_xhk)
                    }
                    1 -> {
                        helper.setImageResource(R.id.iv_like, R.mipmap.img_home_xh_zhuangtai)
                    }
                }
                //图片
                val list: MutableList<String> = mutableListOf<String>()
                // Gathers every photo URL; the !! calls assume no entry or URL is null.
                if (item.photoPersonalList != null)
                    for (photoPersonal in item.photoPersonalList!!) {
                        list.add(photoPersonal!!.url!!)
                    }
                val layoutImg1 = helper.getView<RelativeLayout>(R.id.layout_img1)
                val ivImg1 = helper.getView<RImageView>(R.id.iv_img1)
                // Registering iv_img1 here is what lets the child-click listener below receive
                // photo taps.
                helper.addOnClickListener(R.id.iv_img1)
                // With no photos the first slot still shows, using a default image, and the second
                // slot is hidden.
                if (list.isEmpty()) {
                    layoutImg1.visibility = View.VISIBLE
                    ivImg1.setImageResource(R.mipmap.default_img)
                    helper.setVisible(R.id.layout_img2, false)
                } else {
                    layoutImg1.visibility = View.VISIBLE
                    ImageLoaderUtils.loadImageDEmpty(this@SearchResultFragment, list[0], ivImg1)
                    if (list.size >= 2) {
                        // The count shows the photos beyond the first, so 4 photos give "+3".
                        helper.setText(R.id.tv_count, "+" + (list.size - 1))
                        helper.setVisible(R.id.layout_img2, true)
                        helper.setVisible(R.id.tv_count, true)
                    } else {
                        helper.setVisible(R.id.layout_img2, false)
                        helper.setVisible(R.id.tv_count, false)
                    }
                }
                // Only the ids registered with addOnClickListener produce calls to the child-click
                // listener; other views fall through to the row click.
                helper.addOnClickListener(R.id.iv_avatar)
                helper.addOnClickListener(R.id.lyt_like)
                helper.addOnClickListener(R.id.lyt_chat)
                helper.addOnClickListener(R.id.iv_more)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            // The adapter is attached only after it has been built, so the list never binds rows
            // with a missing adapter.
            adapter = mAdapter
        }
        // Sends each registered child view to its action; the item is read at the tapped position
        // at the moment of the tap.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            var item = adapter.getItem(position) as UserX
            when (view.id) {
                // Request code 200 ties the profile page's result back to onFragmentResult, which
                // updates this row's like state.
                R.id.iv_avatar -> {
                    //查看资料
                    jump2Page(PersonalHomepageFragment.newInstance(item.id!!, position), requestCode = 200)
                }
                R.id.iv_more -> {
                    //显示操作菜单
                    showBottomMenuPopup(item.id!!, position)
                }
                // Builds the full photo list again, not just the first image, so the preview can
                // page through every photo starting at index 0.
                R.id.iv_img1 -> {
                    //查看大图
                    val pics: MutableList<String> = java.util.ArrayList<String>()
                    if (item.photoPersonalList != null)
                        for (photoPersonal in item.photoPersonalList!!) {
                            pics.add(photoPersonal!!.url!!)
                        }
                    // The tapped view is passed as the anchor for the preview.
                    ImagePreviewUtil.startPreview(hostActivity, 0, pics, view)
                }
                // Sends the current love value so likeOrCancelLike can pick the opposite state
                // once the server succeeds.
                R.id.lyt_like -> {
                    //点赞
                    likeOrCancelLike(item.id!!, item.love!!, position)
                }
                // Chat depends on the viewer's own VIP level from UserViewModel: level 0 opens the
                // membership page, levels 1 and 2 open a chat, and any other value does nothing.
                R.id.lyt_chat -> {
                    //聊天
                    when (UserViewModel.getVipInfo()) {
                        0 -> {
                            //铜牌会员
                            jump2Page(OpenVipMemberFragment.newInstance())
                        }

                        // A realName of 0 is sent as 1, and other values pass through, so
                        // ChatFragment never receives 0 here; mobile, userName and photoUrl must
                        // be non-null or the !! throws.
                        1 -> {
                            //白金会员
                            (hostActivity as MainActivity).start(
                                ChatFragment.newInstance(1,
                                    item.mobile!!, item.userName!!, item.photoUrl!!,
                                    if (item.realName == 0) 1 else item.realName!!,
                                    false, false, true,
                                    item.id!!, UserViewModel.getVipInfo()))
                        }
                        // Same call as level 1; the viewer's level is passed again as the last
                        // argument.
                        2 -> {
                            //黄金会员
                            (hostActivity as MainActivity).start(
                                ChatFragment.newInstance(1,
                                    item.mobile!!, item.userName!!, item.photoUrl!!,
                                    if (item.realName == 0) 1 else item.realName!!,
                                    false, false, true,
                                    item.id!!, UserViewModel.getVipInfo()))
                        }
                    }
                }
            }
        }
        // Tapping anywhere else on the row opens the same profile as the avatar, with the same
        // request code.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            //查看资料
            val item = adapter.getItem(position) as UserX
            jump2Page(PersonalHomepageFragment.newInstance(item.id!!, position), requestCode = 200)
        }
        // The retry action shows the loading state and then runs a full refresh from page 1.
        holder = Gloading.getDefault().wrap(requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)).withRetry(object : Runnable {
            override fun run() {
                holder?.showLoading()
                getData(true, mSearchHomeDataEntity!!)
            }
        })
        // 开始加载.
        holder?.showLoading()
    }

    /**
     * Sends the first request when the fragment is first shown; it relies on parseArguments having
     * stored the criteria.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        holder?.showLoading()
        getData(true, mSearchHomeDataEntity!!)
    }

    /**
     * Handles the profile page's result: the "like" value updates love at the returned position
     * and redraws only that row.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        when (requestCode) {
            200 -> {
                // The default of -1 means a missing "like" key matches neither branch, so the row
                // stays as it is.
                val like = data.getInt("like", -1)
                // A missing "position" reads as 0, which would update the first row.
                val position = data.getInt("position")
                val item = mAdapter.getItem(position) as UserX
                when (like) {
                    0 -> {
                        //取消喜欢
                        item.love = 0
                        mAdapter.notifyItemChanged(position)
                    }
                    1 -> {
                        //喜欢
                        item.love = 1
                        mAdapter.notifyItemChanged(position)
                    }
                }
            }
        }
    }

    /**
     * Asks for dark status-bar icons, for a light background behind them.
     */
    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    /**
     * Supplies the layout that holds the views looked up in initializedView.
     */
    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_search_result
    }

    override fun initializedData() {
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }

    /**
     * 获取数据
     *
     * @param refresh true--表示刷新 false--表示加载更多
     */
    private fun getData(refresh: Boolean, searchHomeDataEntity: SearchHomeDataEntity) {
        // A refresh starts again at page 1; when every criterion holds its default value, the
        // empty page is shown and no request is sent.
        if (refresh) {
            mPagingBean.mPageIndex = 1
            //显示空界面
            if (TextUtils.equals("0", searchHomeDataEntity.high) &&
                    searchHomeDataEntity.highAge == 0 &&
                    TextUtils.equals("", searchHomeDataEntity.annualIncome) &&
                    searchHomeDataEntity.id == 0 && searchHomeDataEntity.lowAge == 0 &&
                    TextUtils.equals("0", searchHomeDataEntity.lowHigh) &&
                    TextUtils.isEmpty(searchHomeDataEntity.nation) &&
                    TextUtils.isEmpty(searchHomeDataEntity.religion) &&
                    TextUtils.isEmpty(searchHomeDataEntity.uuid) &&
                    TextUtils.isEmpty(searchHomeDataEntity.workCity)) {
                // This early return sends no request, so doFinally never runs on this path.
                holder?.showEmpty()
                return
            }
        }
        // Criteria equal to "不限" are sent as empty strings; because the entity is shared, they
        // stay empty on later refreshes and are then counted as unset by the check above.
        if (TextUtils.equals("不限", searchHomeDataEntity.nation)) {
            searchHomeDataEntity.nation = ""
        }
        if (TextUtils.equals("不限", searchHomeDataEntity.religion)) {
            searchHomeDataEntity.religion = ""
        }
        // Paging values are written into the entity just before serialization, so Gson includes
        // them in the JSON; for example the first refresh sends pageNo 1.
        searchHomeDataEntity.pageSize = mPagingBean.mPageSize
        searchHomeDataEntity.pageNo = mPagingBean.mPageIndex
        val content: String = Gson().toJson(searchHomeDataEntity)
        // The body is the entity's JSON, labeled as UTF-8 JSON.
        val requestBody: RequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content)
        // Requires a logged-in token, since both !! throw when UserViewModel.token or its token is
        // null.
        addDisposable(DataManager.ins
                .searchUsers(UserViewModel.token!!.token!!, requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // doFinally runs after either success or error, so the matching refresh or
                    // load-more spinner always stops; view is null-checked in case the fragment's
                    // view is gone.
                    if (refresh) {
                        view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh()
                    } else {
                        view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishLoadMore()
                    }
                }.doOnError {
                    // A network error replaces the content with the failed state only on refresh;
                    // on load-more the spinner simply stops.
                    if (refresh) {
                        holder?.showLoadFailed()
                    }
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<ResponseHomeData2>>(this) {
                    override fun onSuccess(t: ApiResponse<ResponseHomeData2>) {
                        if (t.isSuccessful) {
                            // The elvis branch below runs only when data is null, because the let
                            // block ends in an if without an else, which yields Unit and never
                            // null.
                            t.data?.let {
                                if (refresh) {
                                    // On refresh the new list replaces the adapter data, and the
                                    // holder shows either the empty state or the content.
                                    mAdapter.setNewData(it.userList)
                                    if (it.userList!!.isEmpty()) {
                                        holder?.showEmpty()
                                        // An empty result for a search with a uuid set shows the
                                        // "user id does not exist" toast.
                                        if (!TextUtils.isEmpty(mSearchHomeDataEntity!!.uuid)) {
                                            showToast("该用户id不存在")
                                        }
                                    } else {
                                        holder?.showLoadSuccess()
                                    }
                                } else {
                                    mAdapter.addData(it.userList!!.toMutableList())
                                }
                                // The page index moves on only when users came back, so an empty
                                // page makes the next load-more ask for the same page again.
                                if (it.userList!!.isNotEmpty()) {
                                    mPagingBean.addIndex()
                                }
                            } ?: let {
                                holder?.showEmpty()
                            }
                        } else {
                            // A server-side failure shows the failed page on refresh or marks the
                            // adapter's load-more as failed, and in both cases shows the server
                            // message.
                            if (refresh) {
                                holder?.showLoadFailed()
                            } else {
                                mAdapter.loadMoreFail()
                            }
                            showToast(t.message)
                        }
                    }
                })
        )
    }

    /**
     * 加载更多
     */
    private fun loadMore(searchHomeDataEntity: SearchHomeDataEntity) {
        // Requests the page in mPageIndex, which getData or an earlier loadMore has already moved
        // on after each non-empty page.
        searchHomeDataEntity.pageSize = mPagingBean.mPageSize
        searchHomeDataEntity.pageNo = mPagingBean.mPageIndex
        val content: String = Gson().toJson(searchHomeDataEntity)
        val requestBody: RequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content)
        addDisposable(DataManager.ins
                .searchUsers(UserViewModel.token!!.token!!, requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Only the load-more spinner is stopped here, because this path never
                    // refreshes.
                    view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishLoadMore()
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<ResponseHomeData2>>(this) {
                    override fun onSuccess(t: ApiResponse<ResponseHomeData2>) {
                        if (t.isSuccessful) {
                            // A null data field adds nothing and leaves the page index unchanged.
                            t.data?.let {
                                mAdapter.addData(it.userList!!.toMutableList())
                                if (it.userList!!.isNotEmpty()) {
                                    mPagingBean.addIndex()
                                }
                            }
                        } else {
                            // A server-side failure marks load-more as failed and shows the server
                            // message.
                            mAdapter.loadMoreFail()
                            showToast(t.message)
                        }
                    }
                })
        )
    }


    /**
     * 喜欢或者取消喜欢
     */
    private fun likeOrCancelLike(loveUserId: Int, love: Int, position: Int) {
        // Builds the like request from the target user, the current user and the current time in
        // "yyyy-MM-dd HH:mm:ss" form with Locale.CHINA.
        val entity = CommonRequestEntity()
        entity.addTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis())
        entity.loveUserId = loveUserId
        // Requires a logged-in user, since UserViewModel.user!! throws otherwise.
        entity.userId = UserViewModel.user!!.id
        val content: String = Gson().toJson(entity)
        val requestBody: RequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content)

        // Shows a blocking dialog while the request runs.
        showLoadingDialog()
        addDisposable(DataManager.ins
                .likeUser(UserViewModel.token!!.token!!, requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        if (t.isSuccessful) {
                            // The row is looked up by the position captured at tap time, and love
                            // is the value read then; 0 becomes 1 and 1 becomes 0.
                            val item = mAdapter.getItem(position) as UserX
                            when (love) {
                                0 -> {
                                    //喜欢
                                    item.love = 1
                                    showToast("喜欢成功")
                                }
                                1 -> {
                                    //取消喜欢
                                    item.love = 0
                                    showToast("取消喜欢成功")
                                }
                            }
                            // The row is redrawn even for a love value outside 0 and 1, in which
                            // case it stays unchanged.
                            mAdapter.notifyItemChanged(position)
                        } else {
                            showToast(t.message)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {

                    }
                })
        )
    }

    /**
     * 屏蔽用户
     */
    private fun shieldUser(userId: Int, position: Int) {
        // Builds the shield request for the chosen user with type 2, the current user and the
        // current time.
        val entity = ShieldEntity()
        entity.addTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis())
        entity.loseInterestUserId = userId
        entity.type = 2
        entity.userId = UserViewModel.user!!.id
        val content: String = Gson().toJson(entity)
        val requestBody: RequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content)

        showLoadingDialog()
        addDisposable(DataManager.ins
                .indexBlockUser(UserViewModel.token!!.token!!, requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        if (t.isSuccessful) {
                            // Removes the row at the position captured when the menu opened, then
                            // redraws the whole list.
                            mAdapter.data.removeAt(position)
                            mAdapter.notifyDataSetChanged()
                            showToast("屏蔽用户成功")
                        } else {
                            showToast(t.message)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {

                    }
                })
        )
    }

    /**
     * 显示菜单弹窗
     */
    private fun showBottomMenuPopup(id: Int, position: Int = 0) {
        // The popup is built once with two fixed menu labels and shown again on later taps.
        if (mBottomMenuPopup == null) {
            mBottomMenuPopup = BottomMenuPopup(_mActivity, "不想看TA", "举报")
        }
        // The popup is reused, so the listener is rebound to the current item each time
        mBottomMenuPopup?.setOnMenuClickListener(object : BottomMenuPopup.OnMenuClickListener {
            override fun onMenu1Click() {
                // The first menu entry shields the user and removes that row from the list.
                shieldUser(id, position)
            }

            override fun onMenu2Click() {
                // The second menu entry opens the report popup for the same user.
                showReportPopup(id)
            }
        })
        mBottomMenuPopup!!.showPopupWindow()
    }

    /**
     * 显示举报弹窗
     */
    private fun showReportPopup(bereportedId: Int) {
        // Built once and reused for every report.
        if (mReportPopup == null) {
            mReportPopup = ReportPopup(_mActivity)
        }
        // The popup is reused, so the listener is rebound to the current user each time
        mReportPopup?.setOnClickListener(object : ReportPopup.OnClickListener {
            override fun onConfirmClick(value: String) {
                //举报详情
                jump2Page(ReportDetailsFragment.newInstance(bereportedId, 0, value), true)
            }

            override fun onCancelClick() {

            }
        })
        mReportPopup!!.showPopupWindow()
    }

    companion object {
        /**
         * Stores the criteria under the "data" key, which parseArguments reads back when the
         * fragment is created.
         */
        fun newInstance(searchHomeDataEntity: SearchHomeDataEntity): SearchResultFragment {
            val fragment = SearchResultFragment()
            val bundle: Bundle = Bundle()
            bundle.putParcelable("data", searchHomeDataEntity)
            fragment.arguments = bundle
            return fragment
        }
    }
}
