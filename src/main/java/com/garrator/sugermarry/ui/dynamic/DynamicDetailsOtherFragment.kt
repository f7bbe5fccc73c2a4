/*
 * Shows one dynamic posted by another user, with its comment thread, and lets the viewer like it,
 * comment or reply, send gifts, block the author or report the dynamic. Loading always fetches the
 * dynamic's details first and then the first page of comments. The details are stored in
 * mOtherDynamicDetail and bound to the header views, and the comments go to mAdapter. Paging state
 * lives in mPagingBean and is shared by getData, loadMore and refreshList. Gift choices arrive
 * through an activity-scoped EventBus subscription that is registered in initializedView and
 * unregistered in onDestroyView. Closing the page returns like status, like count and list
 * position to the caller as a fragment result.
 */
package com.garrator.sugermarry.ui.dynamic

import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.ruffian.library.widget.RImageView
import com.ruffian.library.widget.RLinearLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.isEmpty
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.core.models.PagingBean
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.BagList
import com.garrator.sugermarry.data.model.BagSendGiftEntity
import com.garrator.sugermarry.data.model.BuyDiamondEntity
import com.garrator.sugermarry.data.model.CommentDynamicEntity
import com.garrator.sugermarry.data.model.OtherDynamicDetail
import com.garrator.sugermarry.data.model.ResponseDynamicCommentList
import com.garrator.sugermarry.data.model.SystemGiftList
import com.garrator.core.net.AppException
import com.garrator.sugermarry.event.EventShowRechargeDialog
import com.garrator.sugermarry.ui.common.GiftView
import com.garrator.sugermarry.ui.common.event.DynamicAllEvent
import com.garrator.sugermarry.ui.main.MainActivity
import com.garrator.sugermarry.ui.personalcentre.ReportDetailsFragment
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.ImagePreviewUtil
import com.garrator.sugermarry.utils.TimeUtils
import com.garrator.sugermarry.views.widgets.BottomMenuPopup
import com.garrator.sugermarry.views.widgets.ReportPopup
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import me.yokeyword.fragmentation.ISupportFragment
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.Subscribe
import java.text.SimpleDateFormat
import java.util.Locale

class DynamicDetailsOtherFragment : CommonFragment() {

    companion object {

        /**
         * Builds the fragment with its arguments in a Bundle under the keys that parseArguments
         * reads back. When the caller leaves them out, position is 0 and isBlack is false.
         */
        fun newInstance(
            userId: Int, dynamicId: Int, position: Int = 0, isBlack: Boolean = false
        ): DynamicDetailsOtherFragment {
            val fragment = DynamicDetailsOtherFragment()
            val args = Bundle()
            args.putInt("userId", userId)
            args.putInt("dynamicId", dynamicId)
            args.putInt("position", position)
            args.putBoolean("isBlack", isBlack)
            fragment.arguments = args
            return fragment
        }

    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_dynamic_details_other
    }

    /**
     * Holds the page index and page size shared by getData, loadMore and refreshList. The index
     * only moves forward after a page comes back non-empty.
     */
    private val mPagingBean = PagingBean()
    private var mBottomMenuPopup: BottomMenuPopup? = null
    private var mReportPopup: ReportPopup? = null
    /**
     * Starts as praiseNum from the loaded details. After each successful like or unlike it is
     * replaced by the count the server returns, and it is handed back to the caller on exit.
     */
    private var mLikeCount: Int = 0
    /**
     * Stays -1 until a like toggle succeeds, then becomes 1 for liked or 0 for unliked. If the
     * user never taps like, the caller receives -1.
     */
    private var mLikeStatus: Int = -1
    /**
     * Set from the arguments. Bundle.getInt gives 0 for a missing key, so these are never null
     * once parseArguments has run with a non-null Bundle.
     */
    private var mUserId: Int? = 0
    private var mDynamicId: Int? = 0
    private var mPosition = 0
    /**
     * Assigned inside the concatMap step of getData or refreshList, before the comment request
     * starts. The click on iv_img reads it, so that click relies on a load having succeeded.
     */
    private lateinit var mOtherDynamicDetail: OtherDynamicDetail
    private lateinit var mAdapter: BaseQuickAdapter<ResponseDynamicCommentList, BaseViewHolder>
    private var isBlack: Boolean = false

    /**
     * Leaves every default in place when extras is null.
     */
    override fun parseArguments(extras: Bundle?) {
        extras?.let {
            mUserId = extras.getInt("userId")
            mDynamicId = extras.getInt("dynamicId")
            mPosition = extras.getInt("position")
            isBlack = extras.getBoolean("isBlack")
        }
    }

    /**
     * Sends the same result Bundle as the back arrow in initializedView, so the previous page gets
     * the like state whichever way the user leaves.
     */
    override fun onBackPressedSupport(): Boolean {
        val bundle = Bundle()
        bundle.putInt("like", mLikeStatus)
        bundle.putInt("position", mPosition)
        bundle.putInt("likeCount", mLikeCount)
        setFragmentResult(ISupportFragment.RESULT_OK, bundle)
        return super.onBackPressedSupport()
    }

    /**
     * Wires every click target, the pull-to-refresh and load-more callbacks, and the comment list.
     * It registers for EventBus events, which onDestroyView undoes. It also caps the reply box at
     * 150 characters.
     */
    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("like", mLikeStatus)
            bundle.putInt("position", mPosition)
            bundle.putInt("likeCount", mLikeCount)
            setFragmentResult(ISupportFragment.RESULT_OK, bundle)
            pop()
        }
        requireView().findViewById<ImageView>(R.id.iv_forward).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_gift).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_like).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_send).setOnClickListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
            .setOnRefreshListener { getData() }
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnLoadMoreListener { loadMore() }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(hostActivity)
        mAdapter = DynamicDetailsCommentAdapter(this, R.layout.list_item_dynamic_details_comment_other)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        // Tapping a commenter's avatar opens that user's homepage. The `!!` on comment.userId
        // throws if the server left it out.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val comment = adapter.getItem(position) as ResponseDynamicCommentList
            when (view.id) {
                R.id.ivAvatar -> {
                    jump2Page(PersonalHomepageFragment.newInstance(comment.userId!!))
                }
            }
        }
        // Tapping a comment row turns the next send into a reply. The hint names the commenter,
        // and the tag stored here makes onClick route btn_send to commentReply instead of comment.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val comment = adapter.getItem(position) as ResponseDynamicCommentList
            requireView().findViewById<EditText>(R.id.edt_reply).hint = String.format("回复%s：", comment.userName)
            // The tag holds the id of the user being replied to
            requireView().findViewById<EditText>(R.id.edt_reply).tag = comment.commentUserId
            showSoftInput(requireView().findViewById<EditText>(R.id.edt_reply))
        }
        EventBusActivityScope.getDefault(_mActivity).register(this)

        requireView().findViewById<RImageView>(R.id.iv_img).setOnClickListener(this)
        // MaxTextLengthFilter trims pasted or typed text so the box never holds more than 150
        // characters.
        requireView().findViewById<EditText>(R.id.edt_reply).filters = arrayOf<InputFilter>(MaxTextLengthFilter(150))
    }

    /**
     * Unregisters the subscriber that initializedView registered, so a destroyed view stops
     * receiving DynamicAllEvent.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBusActivityScope.getDefault(_mActivity).unregister(this)
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    /**
     * The gift last reported through DynamicAllEvent. The tv_gift callback reads this field to
     * decide what to send, not the arguments the callback is given.
     */
    private var mDynamicAllEvent: DynamicAllEvent? = null

    /**
     * Stores the event only while the fragment is visible. Events posted while it is hidden are
     * dropped, and the earlier selection stays in place.
     */
    @Subscribe
    fun onDynamicAllEvent(dynamicAllEvent: DynamicAllEvent) {
        if (isVisible) {
            mDynamicAllEvent = dynamicAllEvent
        }
    }

    override fun initializedData() {
    }

    /**
     * Runs the first load with a loading dialog, because getData(false) shows one. Later
     * pull-to-refresh calls use the default true and rely on the refresh header.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        getData(false)
    }

    /**
     * Fetches the diamond balance again each time the page becomes visible. For example, after
     * returning from a recharge screen, the balance check before sending a system gift sees the
     * new amount.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        getDiamondNum()
    }

    /**
     * The popup is built once and reused. Its listener keeps the ids from the first call, and the
     * only caller always passes mUserId and mDynamicId.
     */
    private fun showBottomMenuPopup(userId: Int, dynamicId: Int) {
        if (null == mBottomMenuPopup) {
            mBottomMenuPopup = BottomMenuPopup(_mActivity, "不想看TA", "举报")
            mBottomMenuPopup!!.setOnMenuClickListener(object : BottomMenuPopup.OnMenuClickListener {
                override fun onMenu1Click() {
                    dynamicBlock(userId)
                }

                override fun onMenu2Click() {
                    showReportPopup(userId, dynamicId)
                }
            })
        }
        mBottomMenuPopup!!.showPopupWindow()
    }

    /**
     * The view is assumed non-null. Each branch starts a different flow: posting, liking, the more
     * menu, the gift panel or image preview.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.btn_send -> {
                // When commentSwitch equals 1, posting is refused and a notice is shown. Otherwise
                // an empty tag on the reply box means a top-level comment, and a set tag means a
                // reply to that user.
                if (UserViewModel.commentSwitch != 1) {
                    if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.edt_reply).tag?.toString())) {
                        comment()
                    } else {
                        commentReply()
                    }
                } else {
                    showToast(this, "平台正在对评论功能进行升级维护，维护期间不支持发表评论。如有不便，还请广大用户谅解。")
                }
            }
            R.id.tv_like -> {
                likeDynamic(mDynamicId!!)
            }
            R.id.iv_forward -> {
                showBottomMenuPopup(mUserId!!, mDynamicId!!)
            }
            R.id.tv_gift -> {
                // The balance shown in the panel is mDiamondCount as last fetched. Type 0 is
                // priced in diamonds and checked against that balance first. Type 1 is sent from
                // the bag with no balance check. If no event has arrived yet, nothing is sent.
                GiftView.build(hostActivity, hostActivity.supportFragmentManager)
                    .setClickCallback { gift, bag, _, _ ->
                        mDynamicAllEvent?.let {
                            when (it.type) {
                                0 -> {
                                    // For example, a balance of 30 and a price of 50 gives a toast
                                    // and a recharge-dialog event instead of a request.
                                    if (mDiamondCount < it.price) {
                                        showToast(this, "余额不足，请先充值")
                                        EventBusActivityScope.getDefault(_mActivity).post(EventShowRechargeDialog())
                                    } else {
                                        // Only id, price and name are copied into SystemGiftList.
                                        // sendGift reads exactly these three, and the name travels
                                        // in the vipGrade field.
                                        val systemGiftList = SystemGiftList()
                                        systemGiftList.id = it.id
                                        systemGiftList.price = it.price
                                        systemGiftList.vipGrade = it.name
                                        sendGift(mUserId!!, systemGiftList)
                                    }
                                }
                                1 -> {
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
            R.id.iv_img -> {
                // picUrl is split on ';' exactly as in getData, and preview always opens at index
                // 0, the image shown in the header.
                ImagePreviewUtil.startPreview(hostActivity, 0, mOtherDynamicDetail.picUrl!!.split(";"), view)
            }
        }

    }

    /**
     * Requests the details, then the first page of comments, in that order through concatMap, so
     * the comment request only starts after the details succeed. A failed details response becomes
     * an AppException error. The observer's error path then runs, and the comment request is never
     * sent.
     */
    private fun getData(refresh: Boolean = true) {
        if (!refresh) {
            showLoadingDialog()
        }
        // Resets to the first page so a refresh replaces the list instead of continuing from where
        // load-more stopped.
        mPagingBean.mPageIndex = 1
        addDisposable(DataManager.ins.getOtherDynamicDetails(UserViewModel.token!!.token!!, mDynamicId!!, mUserId!!)
            .concatMap(object : Function<ApiResponse<OtherDynamicDetail>, ObservableSource<ApiResponse<ArrayList<ResponseDynamicCommentList>>>> {
                override fun apply(t: ApiResponse<OtherDynamicDetail>): ObservableSource<ApiResponse<ArrayList<ResponseDynamicCommentList>>> {
                    return if (t.isSuccessful) {
                        mOtherDynamicDetail = t.data!!
                        DataManager.ins.getCommentData(
                            UserViewModel.token!!.token!!,
                            mDynamicId!!,
                            mPagingBean.mPageIndex,
                            mPagingBean.mPageSize
                        )
                    } else {
                        Observable.error(
                            AppException(
                                t.code,
                                t.message
                            )
                        )
                    }
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // doFinally runs on success and on error, so the refresh header always stops
                // spinning.
                requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh()
            }
            .subscribeWith(object : CustomResourceObserver<ApiResponse<ArrayList<ResponseDynamicCommentList>>>(this) {
                override fun onSuccess(t: ApiResponse<ArrayList<ResponseDynamicCommentList>>) {
                    if (t.isSuccessful) {
                        // Binds every header view from the stored details. Only the comment list
                        // comes from t itself.
                        mOtherDynamicDetail?.let {
                            ImageLoaderUtils.loadAvatarImageWithPlaceholder(
                                this@DynamicDetailsOtherFragment,
                                it.photoUrl,
                                requireView().findViewById<RImageView>(R.id.iv_avatar)
                            )
                            requireView().findViewById<TextView>(R.id.tv_name).text = it.userName
                            // vipType 0 hides the badge. 1 and 2 show different badge images, and
                            // 2 also colours the name. Any other value leaves the name colour and
                            // badge as they were.
                            when (it.vipType) {
                                0 -> {
                                    requireView().findViewById<TextView>(R.id.tv_name)
                                        .setTextColor(resources.getColor(R.color.color_454545))
                                    requireView().findViewById<ImageView>(R.id.iv_vip).visibility = View.GONE
                                }
                                1 -> {
                                    requireView().findViewById<TextView>(R.id.tv_name)
                                        .setTextColor(resources.getColor(R.color.color_454545))
                                    requireView().findViewById<ImageView>(R.id.iv_vip).visibility = View.VISIBLE
                                    requireView().findViewById<ImageView>(R.id.iv_vip).setImageResource(R.mipmap.vipbaijin)
                                }
                                2 -> {
                                    requireView().findViewById<TextView>(R.id.tv_name)
                                        .setTextColor(resources.getColor(R.color.color_gold_member_red))
                                    requireView().findViewById<ImageView>(R.id.iv_vip).visibility = View.VISIBLE
                                    requireView().findViewById<ImageView>(R.id.iv_vip).setImageResource(R.mipmap.viphuangjin)
                                }
                            }

                            // Only an exact match on the string literal picks the first icon.
                            // Every other value, including null, shows the second icon.
                            if (TextUtils.equals("男", it.sex)) {
                                requireView().findViewById<ImageView>(R.id.iv_gender).visibility = View.VISIBLE
                                requireView().findViewById<ImageView>(R.id.iv_gender).setImageResource(R.mipmap.img_sex_man)
                            } else {
                                requireView().findViewById<ImageView>(R.id.iv_gender).visibility = View.VISIBLE
                                requireView().findViewById<ImageView>(R.id.iv_gender).setImageResource(R.mipmap.img_sex_woman)
                            }
                            // Fills the info line from age, height in cm and city, in that order.
                            requireView().findViewById<TextView>(R.id.tv_info).text =
                                String.format("%s岁 . %scm . %s", it.age, it.high, it.workCity)
                            requireView().findViewById<TextView>(R.id.tv_time).text =
                                TimeUtils.getFriendlyTimeSpanByNow(it.addTime)
                            if (TextUtils.isEmpty(it.content)) {
                                requireView().findViewById<TextView>(R.id.tv_content).visibility = View.GONE
                            } else {
                                requireView().findViewById<TextView>(R.id.tv_content).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tv_content).text = it.content
                            }
                            requireView().findViewById<TextView>(R.id.tv_location).text = it.position
                            if (TextUtils.isEmpty(it.position)) {
                                requireView().findViewById<TextView>(R.id.tv_location).visibility = View.GONE
                            } else {
                                requireView().findViewById<TextView>(R.id.tv_location).visibility = View.VISIBLE
                            }
                            requireView().findViewById<TextView>(R.id.tv_gift).text = it.giftNum.toString()
                            requireView().findViewById<TextView>(R.id.tv_like).text = it.praiseNum.toString()
                            mLikeCount = it.praiseNum

                            requireView().findViewById<TextView>(R.id.tv_comment).text = it.commentNum.toString()
                            // An empty or null picUrl gives no images. Otherwise "a;b;c" splits
                            // into three URLs: the first is loaded and the counter shows 2, the
                            // number of images beyond the one displayed.
                            val picUrlArray = if (TextUtils.isEmpty(it.picUrl)) arrayListOf() else it.picUrl!!.split(";")
                            if (picUrlArray.isNotEmpty()) {
                                requireView().findViewById<RImageView>(R.id.iv_img).visibility = View.VISIBLE
                                requireView().findViewById<RelativeLayout>(R.id.lyt_img).visibility = View.VISIBLE
                                ImageLoaderUtils.loadImageDEmpty(
                                    this@DynamicDetailsOtherFragment,
                                    picUrlArray[0],
                                    requireView().findViewById<RImageView>(R.id.iv_img)
                                )
                                // With only one image the counter and its background are hidden.
                                if (picUrlArray.size >= 2) {
                                    requireView().findViewById<TextView>(R.id.tv_photo_number).text =
                                        (picUrlArray.size - 1).toString()
                                    requireView().findViewById<TextView>(R.id.tv_photo_number).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<RLinearLayout>(R.id.lyt_photo_number).visibility =
                                        View.VISIBLE
                                } else {
                                    requireView().findViewById<TextView>(R.id.tv_photo_number).visibility = View.GONE
                                    requireView().findViewById<RLinearLayout>(R.id.lyt_photo_number).visibility =
                                        View.GONE
                                }
                            } else {
                                requireView().findViewById<RelativeLayout>(R.id.lyt_img).visibility = View.GONE
                            }

                            // The tag carries praiseStatus so that likeDynamic can tell whether
                            // the next tap likes or unlikes.
                            requireView().findViewById<TextView>(R.id.tv_like).tag = it.praiseStatus
                            when (it.praiseStatus) {
                                0 -> {
                                    val drawable = resources.getDrawable(R.mipmap.img_dianzzan);
                                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
                                    requireView().findViewById<TextView>(R.id.tv_like).setCompoundDrawables(drawable, null, null, null);
                                }
                                1 -> {
                                    val drawable = resources.getDrawable(R.mipmap.img_dianzzan_s);
                                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
                                    requireView().findViewById<TextView>(R.id.tv_like).setCompoundDrawables(drawable, null, null, null);
                                }
                            }
                        }
                        // setNewData replaces any old comments. The index advances only if page 1
                        // had rows, so an empty thread keeps asking for page 1.
                        t.data?.let {
                            mAdapter.setNewData(it)
                            if (it.isNotEmpty()) {
                                mPagingBean.addIndex()
                            }
                        }
                    } else {
                        showToast(this@DynamicDetailsOtherFragment, t.message)
                    }
                }

                override fun onFailure(errorCode: Int, msg: String) {
                }
            })
        )
    }

    /**
     * Requests whatever page mPageIndex points at without resetting it. The result is appended,
     * and the index advances only on a non-empty page. An empty page leaves the index unchanged,
     * so the next load-more asks for the same page again.
     */
    private fun loadMore() {
        addDisposable(DataManager.ins.getCommentData(
            UserViewModel.token!!.token!!,
            mDynamicId!!,
            mPagingBean.mPageIndex,
            mPagingBean.mPageSize
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).finishLoadMore() }
            .subscribeWith(object : CustomResourceObserver<ApiResponse<ArrayList<ResponseDynamicCommentList>>>(this) {
                override fun onSuccess(t: ApiResponse<ArrayList<ResponseDynamicCommentList>>) {
                    if (t.isSuccessful) {
                        t.data?.let {
                            mAdapter.addData(it)
                            if (it.isNotEmpty()) {
                                mPagingBean.addIndex()
                            }
                        }
                    } else {
                        mAdapter.loadMoreFail()
                        showToast(this@DynamicDetailsOtherFragment, t.message)
                    }
                }

                override fun onFailure(errorCode: Int, msg: String) {
                }
            })
        )
    }

    /**
     * Reloads the details and comments after the user posts. listSize is captured before any
     * clearing, and the success callback uses it to choose between replacing and appending.
     */
    private fun refreshList() {
        val listSize = mAdapter.data.size
        // Short lists are reloaded from the first page, longer ones get the next page appended
        if (listSize < 20) {
            // The data is cleared before the request is sent. Until the response arrives, the
            // adapter's backing list is empty, and the adapter is notified of the change.
            mAdapter.data.clear()
            mAdapter.notifyDataSetChanged()
            // With fewer than 20 rows, e.g. 12, the list restarts at page 1 and setNewData
            // replaces it. With 25 rows the list is kept, the current mPageIndex is requested, and
            // the rows are appended with addData.
            mPagingBean.mPageIndex = 1
        }
        addDisposable(DataManager.ins.getOtherDynamicDetails(UserViewModel.token!!.token!!, mDynamicId!!, mUserId!!)
            .concatMap(object : Function<ApiResponse<OtherDynamicDetail>, ObservableSource<ApiResponse<ArrayList<ResponseDynamicCommentList>>>> {
                override fun apply(t: ApiResponse<OtherDynamicDetail>): ObservableSource<ApiResponse<ArrayList<ResponseDynamicCommentList>>> {
                    return if (t.isSuccessful) {
                        mOtherDynamicDetail = t.data!!
                        DataManager.ins.getCommentData(
                            UserViewModel.token!!.token!!,
                            mDynamicId!!,
                            mPagingBean.mPageIndex,
                            mPagingBean.mPageSize
                        )
                    } else {
                        Observable.error(
                            AppException(
                                t.code,
                                t.message
                            )
                        )
                    }
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh()
            }
            .subscribeWith(object : CustomResourceObserver<ApiResponse<ArrayList<ResponseDynamicCommentList>>>(this) {
                // Unlike getData, only the counters and the like icon are updated, because the
                // rest of the header is already bound.
                override fun onSuccess(t: ApiResponse<ArrayList<ResponseDynamicCommentList>>) {
                    if (t.isSuccessful) {
                        mOtherDynamicDetail?.let {
                            requireView().findViewById<TextView>(R.id.tv_gift).text = it.giftNum.toString()
                            requireView().findViewById<TextView>(R.id.tv_like).text = it.praiseNum.toString()
                            requireView().findViewById<TextView>(R.id.tv_comment).text = it.commentNum.toString()
                            requireView().findViewById<TextView>(R.id.tv_like).tag = it.praiseStatus
                            when (it.praiseStatus) {
                                0 -> {
                                    val drawable = resources.getDrawable(R.mipmap.img_dianzzan);
                                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
                                    requireView().findViewById<TextView>(R.id.tv_like).setCompoundDrawables(drawable, null, null, null);
                                }
                                1 -> {
                                    val drawable = resources.getDrawable(R.mipmap.img_dianzzan_s);
                                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
                                    requireView().findViewById<TextView>(R.id.tv_like).setCompoundDrawables(drawable, null, null, null);
                                }
                            }
                        }
                        t.data?.let {
                            if (listSize < 20) {
                                mAdapter.setNewData(it)
                            } else {
                                mAdapter.addData(it)
                            }
                            if (it.isNotEmpty()) {
                                mPagingBean.addIndex()
                            }
                        }
                    } else {
                        showToast(this@DynamicDetailsOtherFragment, t.message)
                    }
                }

                override fun onFailure(errorCode: Int, msg: String) {
                }
            })
        )
    }

    /**
     * The server toggles the like and returns the new total. The tag set from praiseStatus decides
     * which way the icon and mLikeStatus flip. For example, tag 0 with a response of 8 shows 8
     * with the filled icon, stores tag 1, and sets mLikeStatus to 1.
     */
    private fun likeDynamic(dynamicId: Int) {
        showLoadingDialog()
        addDisposable(DataManager.ins.likeDynamic(UserViewModel.token!!.token!!, dynamicId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CustomResourceObserver<ApiResponse<Int?>>(this) {
                override fun onSuccess(t: ApiResponse<Int?>) {
                    if (t.isSuccessful) {
                        mLikeCount = t.data!!
                        requireView().findViewById<TextView>(R.id.tv_like).text = t.data!!.toString()
                        // The tag must already hold 0 or 1, which getData or refreshList set. Any
                        // other value updates the count but leaves the icon and mLikeStatus
                        // unchanged.
                        when (requireView().findViewById<TextView>(R.id.tv_like).tag.toString().toInt()) {
                            0 -> {
                                requireView().findViewById<TextView>(R.id.tv_like).tag = 1
                                val drawable = resources.getDrawable(R.mipmap.img_dianzzan_s);
                                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
                                requireView().findViewById<TextView>(R.id.tv_like).setCompoundDrawables(drawable, null, null, null);
                                mLikeStatus = 1
                                showToast(this@DynamicDetailsOtherFragment, "点赞成功")
                            }
                            1 -> {
                                requireView().findViewById<TextView>(R.id.tv_like).tag = 0
                                val drawable = resources.getDrawable(R.mipmap.img_dianzzan);
                                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
                                requireView().findViewById<TextView>(R.id.tv_like).setCompoundDrawables(drawable, null, null, null);
                                mLikeStatus = 0
                                showToast(this@DynamicDetailsOtherFragment, "取消点赞成功")
                            }
                        }
                    } else {
                        showToast(this@DynamicDetailsOtherFragment, t.message)
                    }
                }

                override fun onFailure(errorCode: Int, msg: String) {
                }
            })
        )
    }

    /**
     * Posts a top-level comment as a JSON body built with Gson. addTime is formatted on the device
     * in yyyy-MM-dd HH:mm:ss. The text is trimmed before sending.
     */
    private fun comment() {
        // Stops with a prompt when the reply box is empty according to the isEmpty extension, so
        // no request is made.
        if (requireView().findViewById<EditText>(R.id.edt_reply).isEmpty()) {
            showToast(this, "请输入回复内容")
            return
        }

        val data = CommentDynamicEntity()
        data.addTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis())
        data.content = requireView().findViewById<EditText>(R.id.edt_reply).text.toString().trim()
        data.commentUserId = UserViewModel.user!!.id
        data.dynamicId = mDynamicId
        data.type = 1
        val strEntity = Gson().toJson(data)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strEntity)
        showLoadingDialog()
        addDisposable(DataManager.ins
            .commentAdd(UserViewModel.token!!.token!!, body)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CustomResourceObserver<ApiResponse<String?>>(this) {
                // On success the box is cleared and refreshList pulls the new comment in. The
                // server message is shown whether the post succeeded or not.
                override fun onSuccess(t: ApiResponse<String?>) {
                    if (t.isSuccessful) {
                        hideSoftInput()
                        requireView().findViewById<EditText>(R.id.edt_reply).setText("")
                        refreshList()
                    }
                    showToast(this@DynamicDetailsOtherFragment, t.message)
                }

                override fun onFailure(errorCode: Int, msg: String) {
                }
            })
        )
    }

    /**
     * Same request as comment(), plus the target user id taken from the reply box tag and
     * commentStatus 2. The tag must hold a value that parses as an Int, which the row click in
     * initializedView provides.
     */
    private fun commentReply() {
        if (requireView().findViewById<EditText>(R.id.edt_reply).isEmpty()) {
            showToast(this, "请输入回复内容")
            return
        }

        val data = CommentDynamicEntity()
        data.addTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis())
        data.content = requireView().findViewById<EditText>(R.id.edt_reply).text.toString().trim()
        data.commentUserId = UserViewModel.user!!.id
        data.dynamicId = mDynamicId
        data.type = 1
        data.beReviewedUserId = requireView().findViewById<EditText>(R.id.edt_reply).tag.toString().toInt()
        data.commentStatus = 2
        val strEntity = Gson().toJson(data)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strEntity)
        showLoadingDialog()
        addDisposable(DataManager.ins
            .commentAdd(UserViewModel.token!!.token!!, body)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CustomResourceObserver<ApiResponse<String?>>(this) {
                override fun onSuccess(t: ApiResponse<String?>) {
                    if (t.isSuccessful) {
                        hideSoftInput()
                        requireView().findViewById<EditText>(R.id.edt_reply).setText("")
                        // Clearing the tag after a successful reply makes the next send a
                        // top-level comment again.
                        requireView().findViewById<EditText>(R.id.edt_reply).tag = null
                        refreshList()
                    }
                    showToast(this@DynamicDetailsOtherFragment, t.message)
                }

                override fun onFailure(errorCode: Int, msg: String) {
                }
            })
        )
    }

    /**
     * After a successful block, the result Bundle adds isBlack = true so the caller can act on the
     * item at mPosition. The fragment then pops itself.
     */
    private fun dynamicBlock(userId: Int) {
        showLoadingDialog()
        addDisposable(DataManager.ins.dynamicBlock(UserViewModel.token!!.token!!, userId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CustomResourceObserver<ApiResponse<String?>>(this) {
                override fun onSuccess(t: ApiResponse<String?>) {
                    if (t.isSuccessful) {
                        val bundle = Bundle()
                        bundle.putInt("like", mLikeStatus)
                        bundle.putInt("position", mPosition)
                        bundle.putInt("likeCount", mLikeCount)
                        bundle.putBoolean("isBlack", true)
                        setFragmentResult(ISupportFragment.RESULT_OK, bundle)
                        pop()
                        showToast(this@DynamicDetailsOtherFragment, "动态屏蔽成功")
                    } else {
                        showToast(this@DynamicDetailsOtherFragment, t.message)
                    }
                }

                override fun onFailure(errorCode: Int, msg: String) {
                }
            })
        )
    }

    /**
     * Built once and reused. Confirming casts hostActivity to MainActivity and opens the report
     * details with the chosen reason.
     */
    private fun showReportPopup(bereportedId: Int, dynamicId: Int) {
        if (null == mReportPopup) {
            mReportPopup = ReportPopup(_mActivity)
            mReportPopup!!.setOnClickListener(object : ReportPopup.OnClickListener {
                override fun onConfirmClick(value: String) {
                    (hostActivity as MainActivity).start(
                        ReportDetailsFragment.newInstance(
                            bereportedId, dynamicId, value
                        )
                    )
                }

                override fun onCancelClick() {
                }
            })
        }
        mReportPopup!!.showPopupWindow()
    }

    /**
     * The diamond balance from the last successful getDiamondNum call. It stays 0 until the first
     * response arrives.
     */
    private var mDiamondCount = 0

    /**
     * Sends a system gift paid in diamonds. The server token goes inside the JSON body rather than
     * as a separate argument.
     */
    private fun sendGift(doneeId: Int, systemGiftList: SystemGiftList) {
        val data = BuyDiamondEntity()
        data.doneeId = doneeId
        data.price = systemGiftList.price
        data.productId = systemGiftList.id
        data.productName = systemGiftList.vipGrade
        data.token = UserViewModel.token!!.token!!

        val strEntity = Gson().toJson(data)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strEntity)
        showLoadingDialog()
        addDisposable(DataManager.ins.sendGift(body)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CustomResourceObserver<ApiResponse<String?>>(this) {
                override fun onSuccess(t: ApiResponse<String?>) {
                    if (t.isSuccessful) {
                        // The gift counter is bumped locally by parsing its text, e.g. "7" becomes
                        // "8", instead of reloading the details. getDiamondNum then refreshes the
                        // balance that was just spent.
                        requireView().findViewById<TextView>(R.id.tv_gift).text =
                            (requireView().findViewById<TextView>(R.id.tv_gift).text.toString()
                                .toInt() + 1).toString()
                        showToast(this@DynamicDetailsOtherFragment, "送礼成功")
                        getDiamondNum()
                    } else {
                        showToast(this@DynamicDetailsOtherFragment, t.message)
                    }
                }

                override fun onFailure(errorCode: Int, msg: String) {
                }
            })
        )
    }

    /**
     * Updates mDiamondCount only when the response succeeds and carries data. Otherwise the
     * previous balance is kept.
     */
    private fun getDiamondNum() {
        addDisposable(DataManager.ins.getDiamondNum(UserViewModel.token!!.token!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CustomResourceObserver<ApiResponse<Int?>>(this) {
                override fun onSuccess(t: ApiResponse<Int?>) {
                    if (t.isSuccessful) {
                        t.data?.let {
                            mDiamondCount = it
                        }
                    }
                }

                override fun onFailure(errorCode: Int, msg: String) {
                }
            })
        )
    }

    /**
     * Sends one item from the bag. productNum is always 1, and userId is the current user. The
     * diamond balance is not fetched again afterwards.
     */
    private fun sendBagGift(doneeId: Int, bagList: BagList) {
        val data = BagSendGiftEntity()
        data.doneeId = doneeId
        data.id = bagList.id
        data.productId = bagList.productId
        data.productName = bagList.productName
        data.productNum = 1
        data.userId = UserViewModel.user!!.id

        val strEntity = Gson().toJson(data)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strEntity)
        showLoadingDialog()
        addDisposable(DataManager.ins.bagGiveGift(UserViewModel.token!!.token!!, body)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CustomResourceObserver<ApiResponse<String?>>(this) {
                override fun onSuccess(t: ApiResponse<String?>) {
                    if (t.isSuccessful) {
                        requireView().findViewById<TextView>(R.id.tv_gift).text =
                            (requireView().findViewById<TextView>(R.id.tv_gift).text.toString()
                                .toInt() + 1).toString()
                        showToast(this@DynamicDetailsOtherFragment, "送礼成功")
                    } else {
                        showToast(this@DynamicDetailsOtherFragment, t.message)
                    }
                }

                override fun onFailure(errorCode: Int, msg: String) {
                }

            })
        )
    }

    /**
     * Caps the reply box at mMaxLength characters, shows a toast whenever input has to be cut, and
     * passes as much of the input as still fits.
     */
    inner class MaxTextLengthFilter(private val mMaxLength: Int) : InputFilter {
        override fun filter(
            source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int
        ): CharSequence? {
            // Characters that can still be accepted after the replaced range is removed
            val keep: Int = mMaxLength - (dest.length - (dend - dstart))
            val sourceLength = end - start
            // Warns whenever the incoming text is longer than the space left, including when none
            // of it fits.
            if (keep < sourceLength) {
                showToast(this@DynamicDetailsOtherFragment, "评论的字数不能超过150字")
            }
            // Returning "" rejects the input, returning null accepts it unchanged under the
            // InputFilter contract, and otherwise the first keep characters are kept. In the
            // 148-character example, pasting five characters inserts only two.
            return when {
                keep <= 0 -> {
                    ""
                }
                keep >= end - start -> {
                    null
                }
                else -> {
                    source.subSequence(start, start + keep)
                }
            }

        }

    }

}
