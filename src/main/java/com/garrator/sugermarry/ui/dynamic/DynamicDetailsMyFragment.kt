/*
 * Shows one of the user's own posts with its comments and the users who liked it, and lets the
 * user delete the post, comment on it or reply to a comment. The first lazy view setup calls
 * getData, which loads the post detail and then, chained by concatMap, the first page of comments,
 * and fills both the header views and the two lists. Load-more appends further pages using the
 * shared mPagingBean cursor, and a successful comment or reply calls refreshList. Deleting returns
 * RESULT_OK with the list position before popping. mMyDynamicDetail is assigned only inside those
 * concatMap steps, so the header and the image preview depend on a detail load having succeeded.
 */
package com.garrator.sugermarry.ui.dynamic

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.iwgang.simplifyspan.SimplifySpanBuild
import cn.iwgang.simplifyspan.customspan.CustomClickableSpan
import cn.iwgang.simplifyspan.other.OnClickableSpanListener
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit
import cn.iwgang.simplifyspan.unit.SpecialTextUnit
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.isEmpty
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.core.models.PagingBean
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.CommentDynamicEntity
import com.garrator.sugermarry.data.model.MyDynamicDetail
import com.garrator.sugermarry.data.model.ResponseDynamicCommentList
import com.garrator.sugermarry.data.model.UserPraiseList
import com.garrator.core.net.AppException
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.ImagePreviewUtil
import com.garrator.sugermarry.utils.TimeUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_dynamic_details_my.*
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * @desc 我的 动态详情
 */
class DynamicDetailsMyFragment : CommonFragment() {

    /**
     * Nullable and defaulting to 0, replaced from the arguments in parseArguments; every request
     * unwraps it with !!.
     */
    private var mDynamicId: Int? = 0
    /**
     * Index of this post in the list of the previous page, sent back in the delete result so that
     * page can find the removed item.
     */
    private var mPosition: Int = 0
    /**
     * Shared page cursor for the comment list. getData resets mPageIndex to 1, each non-empty page
     * advances it through addIndex, and both loadMore and refreshList request the page it
     * currently points at.
     */
    private val mPagingBean = PagingBean()
    /**
     * Horizontal row of avatars for the users who liked the post.
     */
    private lateinit var mAdapterLike: BaseQuickAdapter<UserPraiseList, BaseViewHolder>
    /**
     * Comment rows; tapping a row starts a reply and tapping its avatar opens that commenter's
     * page.
     */
    private lateinit var mAdapter: BaseQuickAdapter<ResponseDynamicCommentList, BaseViewHolder>
    /**
     * lateinit, so reading it before the first successful detail response throws
     * UninitializedPropertyAccessException, for example if iv_img is tapped too early.
     */
    private lateinit var mMyDynamicDetail: MyDynamicDetail

    /**
     * Keys match those written by newInstance; getInt returns 0 for a missing key.
     */
    override fun parseArguments(bundle: Bundle?) {
        bundle?.run {
            mDynamicId = getInt("dynamicId")
            mPosition = getInt("position")
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_dynamic_details_my
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun initializedData() {

    }

    override fun initializedView(viewSaveInstanceState: Bundle?) {
        // Pull-to-refresh calls getData with its default true, so no loading dialog is shown, only
        // the refresh header.
        mSmartRefreshLayout.setOnRefreshListener { getData() }
        mSmartRefreshLayout.setOnLoadMoreListener { loadMore() }

        iv_backward.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                pop()
            }
        })
        tv_title.text = "动态详情"
        // Both views are routed to this fragment's onClick, which dispatches on the view id.
        tv_delete.setOnClickListener(this)
        btn_send.setOnClickListener(this)

        // The avatars scroll sideways in a single row.
        recyclerView_like.layoutManager = LinearLayoutManager(getHostActivity().applicationContext, LinearLayoutManager.HORIZONTAL, false)
        mAdapterLike = object :
            BaseQuickAdapter<UserPraiseList, BaseViewHolder>(R.layout.list_item_avatar) {
            override fun convert(helper: BaseViewHolder, item: UserPraiseList) {
                ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@DynamicDetailsMyFragment, item.photoUrl, helper.getView<ImageView>(R.id.iv_avatar))
            }
        }
        recyclerView_like.adapter = mAdapterLike
        mAdapterLike.setOnItemClickListener(object: BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Opens the liker's home page; a null userId throws at the !!.
                val mlUserPraiseVO = adapter.getItem(position) as UserPraiseList
                jump2Page(
                    PersonalHomepageFragment.newInstance(
                        mlUserPraiseVO.userId!!
                    )
                )
            }
        })

        // Comments are listed vertically under the post header.
        mRecyclerView.layoutManager = LinearLayoutManager(getHostActivity())
        mAdapter =
            object : BaseQuickAdapter<ResponseDynamicCommentList, BaseViewHolder>(R.layout.list_item_dynamic_details_comment_my) {
                override fun convert(helper: BaseViewHolder, item: ResponseDynamicCommentList) {
                    ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@DynamicDetailsMyFragment, item.photoUrl, helper.getView<ImageView>(R.id.iv_avatar))
                    helper.setText(R.id.tv_name, item.userName)
                    helper.setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow(item.addTime))

                    // 评论状态 1正常的评论 2回复别人的评论
                    when (item.commentStatus) {
                        1 -> {
                            helper.setText(R.id.tv_comment, item.content)
                        }
                        2 -> {
                            // The TextView is taken from this row's holder, so the clickable span
                            // is attached to the view that is bound here.
                            val tv_comment = helper.getView<TextView>(R.id.tv_comment)
                            // Builds "回复" + the reviewed user's name + "：" + content. For example,
                            // a reply to user A with content "ok" reads "回复A：ok", with A drawn in
                            // blue and showing a light blue press background.
                            val simplifySpanBuild = SimplifySpanBuild()
                            simplifySpanBuild.append("回复")
                                .append(
                                    SpecialTextUnit(item.beReviewedUserName)
                                        .setClickableUnit(
                                            SpecialClickableUnit(tv_comment,
                                                object :
                                                    OnClickableSpanListener {
                                                    override fun onClick(
                                                        tv: TextView,
                                                        clickedSpan: CustomClickableSpan
                                                    ) {
                                                        jump2Page(
                                                            PersonalHomepageFragment.newInstance(
                                                                item.beReviewedUserId!!
                                                            )
                                                        )
                                                    }
                                                }).setPressBgColor(0xff87cefa.toInt()))
                                        .setTextColor(Color.parseColor("#3d6dac")))
                                .append("：")
                                .append(item.content)
                            // The built spans are kept, so the reviewed user name is styled and
                            // opens that user's page when tapped.
                            helper.setText(R.id.tv_comment, simplifySpanBuild.build())
                        }
                    }
                    // Registers the avatar as a child view so that taps on it reach the
                    // OnItemChildClickListener below instead of the row click.
                    helper.addOnClickListener(R.id.iv_avatar)
                }
            }
        mRecyclerView.adapter = mAdapter
        // Only avatar taps are handled here; they open the commenter's home page, and a null
        // userId throws.
        mAdapter.setOnItemChildClickListener(object: BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = mAdapter.getItem(position) as ResponseDynamicCommentList
                when (view.id) {
                    R.id.iv_avatar -> {
                        jump2Page(
                            PersonalHomepageFragment.newInstance(
                                item.userId!!
                            )
                        )
                    }
                }
            }
        })
        // Tapping a row turns the input into a reply: bottom_menu is shown, the hint names the
        // commenter, and item.commentUserId is stored in edt_reply.tag. onClick later picks
        // commentReply because the tag is set, and commentReply sends it as beReviewedUserId.
        mAdapter.setOnItemClickListener(object: BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = mAdapter.getItem(position) as ResponseDynamicCommentList
                bottom_menu.visibility = View.VISIBLE
                edt_reply.hint = String.format(
                    "回复%s：",
                    item.userName
                )
                edt_reply.tag = item.commentUserId
                showSoftInput(edt_reply)
            }
        })
        iv_img.setOnClickListener(this)

        // Replaces any existing filters with one that caps the reply text at 150 characters.
        edt_reply.filters =
            arrayOfNulls<InputFilter>(1).apply { set(0, MaxTextLengthFilter(150)) }
    }

    /**
     * The first load passes false so a loading dialog is shown, since no pull gesture is in
     * progress.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        getData(false)
    }

    /**
     * 初始化数据
     */
    private fun getData(isPullToRefresh: Boolean = true) {
        // Reset before the request so the comment page fetched below is page 1 and replaces the
        // list.
        mPagingBean.mPageIndex = 1
        if (!isPullToRefresh) {
            showLoadingDialog()
        }
        // Loads the detail first, and only when it succeeds starts the comment request. A rejected
        // detail response becomes an AppException error, so the observer sees an error instead of
        // a comment list.
        addDisposable(
                DataManager.ins
                        .getMyDynamicDetails(UserViewModel.token!!.token!!, mDynamicId!!)
                        .concatMap { myDynamicDetailApiResponse ->
                            return@concatMap if (myDynamicDetailApiResponse.isSuccessful) {
                                // Stored before the comment request runs so that onSuccess can
                                // fill the header from it; a null data throws here.
                                mMyDynamicDetail = myDynamicDetailApiResponse.data!!
                                // 获取评论列表数据
                                DataManager.ins
                                    .getCommentData(UserViewModel.token!!.token!!, mDynamicId!!, mPagingBean.mPageIndex, mPagingBean.mPageSize)
                            } else {
                                Observable.error(AppException(myDynamicDetailApiResponse.code, myDynamicDetailApiResponse.message))
                            }
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally {
                            // Ends the refresh animation on success, error or disposal; the safe
                            // call avoids touching the layout once the view is gone.
                            mSmartRefreshLayout?.finishRefresh()
                        }
                        .subscribeWith(object :
                            CustomResourceObserver<ApiResponse<ArrayList<ResponseDynamicCommentList>>>(
                                this
                            ) {
                            override fun onSuccess(t: ApiResponse<ArrayList<ResponseDynamicCommentList>>) {
                                if (t.isSuccessful) {
                                    t.data?.apply {
                                        // The first page replaces the list. The cursor advances
                                        // only for a non-empty page, so with no comments it stays
                                        // at 1.
                                        mAdapter.setNewData(this)
                                        if (this.isNotEmpty()) mPagingBean.addIndex()
                                    }

                                    val mMyDynamicDetailMlDynamicMsgVO = mMyDynamicDetail.mlDynamicMsgVO!!
                                    ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@DynamicDetailsMyFragment, mMyDynamicDetailMlDynamicMsgVO.photoUrl, iv_avatar)
                                    tv_name.text = mMyDynamicDetailMlDynamicMsgVO.userName
                                    tv_time.text = TimeUtils.getFriendlyTimeSpanByNow(mMyDynamicDetailMlDynamicMsgVO.addTime)

                                    // An empty or null text hides the content line instead of
                                    // showing a blank one.
                                    if (TextUtils.isEmpty(mMyDynamicDetailMlDynamicMsgVO.content)) {
                                        tv_content.visibility = View.GONE
                                    }else{
                                        tv_content.visibility = View.VISIBLE
                                        tv_content.text = mMyDynamicDetailMlDynamicMsgVO.content
                                    }

                                    // Only the exact value "男" gets the man icon; any other value,
                                    // null included, gets the woman icon.
                                    if ("男" == mMyDynamicDetailMlDynamicMsgVO.sex) {
                                        iv_gender.visibility = View.VISIBLE
                                        iv_gender.setImageResource(R.mipmap.img_sex_man)
                                    } else {
                                        iv_gender.visibility = View.VISIBLE
                                        iv_gender.setImageResource(R.mipmap.img_sex_woman)
                                    }

                                    // Reads the global UserViewModel.vipInfo. 0 hides the badge, 1
                                    // and 2 show different badges and 2 also colors the name, and
                                    // any other value leaves the name color and badge unchanged.
                                    when (UserViewModel.vipInfo) {
                                        0 -> {
                                            tv_name.setTextColor(resources.getColor(R.color.color_454545))
                                            iv_vip.visibility = View.GONE
                                        }
                                        1 -> {
                                            tv_name.setTextColor(resources.getColor(R.color.color_454545))
                                            iv_vip.visibility = View.VISIBLE
                                            iv_vip.setImageResource(R.mipmap.vipbaijin)
                                        }
                                        2 -> {
                                            tv_name.setTextColor(resources.getColor(R.color.color_gold_member_red))
                                            iv_vip.visibility = View.VISIBLE
                                            iv_vip.setImageResource(R.mipmap.viphuangjin)
                                        }
                                    }

                                    // picUrl holds URLs separated by ";". For "a.jpg;b.jpg;c.jpg"
                                    // there are 3 entries: the first is shown in iv_img and the
                                    // badge shows 2, the number of further images. A single URL
                                    // hides the badge. A trailing ";" adds an empty entry that is
                                    // counted too.
                                    var picUrlArr: List<String> = mutableListOf()
                                    if (!TextUtils.isEmpty(mMyDynamicDetailMlDynamicMsgVO.picUrl)) picUrlArr = mMyDynamicDetailMlDynamicMsgVO.picUrl!!.split(";")
                                    if (picUrlArr.isNotEmpty()) {
                                        // 显示数量
                                        iv_img.visibility = View.VISIBLE
                                        lyt_img.visibility = View.VISIBLE
                                        ImageLoaderUtils.loadImageDEmpty(this@DynamicDetailsMyFragment, picUrlArr.get(0), iv_img)
                                        if (picUrlArr.size >= 2) {
                                            val number: Int = picUrlArr.size - 1
                                            tv_photo_number.text = "$number"
                                            tv_photo_number.visibility = View.VISIBLE
                                            lyt_photo_number.visibility = View.VISIBLE
                                        } else {
                                            tv_photo_number.visibility = View.GONE
                                            lyt_photo_number.visibility = View.GONE
                                        }
                                    } else {
                                        // With no picture URL the whole image block is hidden.
                                        lyt_img.visibility = View.GONE
                                    }

                                    // 显示点赞的用户
                                    val mMyDynamicDetailMlUserPraiseVOList = mMyDynamicDetail.mlUserPraiseVOList
                                    // A null liker list leaves the previous avatars and count as
                                    // they were.
                                    if (null != mMyDynamicDetailMlUserPraiseVOList) {
                                        mAdapterLike.setNewData(mMyDynamicDetailMlUserPraiseVOList)
                                        tv_like_count.text = mMyDynamicDetailMlUserPraiseVOList.size.toString()
                                    }
                                } else {
                                    // A rejected comment response only shows its message; the
                                    // header and lists are not updated.
                                    showToast(t.message)
                                }
                            }

                            override fun onFailure(errorCode: Int, msg: String) {

                            }
                        })
        )
    }

    /**
     * Requests the page mPagingBean currently points at and appends it. Because an empty page does
     * not advance the cursor, a later load-more asks for the same page again.
     */
    private fun loadMore() {
        addDisposable(
            DataManager.ins
                .getCommentData(
                    UserViewModel.token!!.token!!,
                    mDynamicId!!,
                    mPagingBean.mPageIndex, mPagingBean.mPageSize
                )
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Stops the load-more footer whatever the outcome.
                    mSmartRefreshLayout.finishLoadMore()
                }
                .subscribeWith(object :
                    CustomResourceObserver<ApiResponse<ArrayList<ResponseDynamicCommentList>>>(
                        this
                    ) {
                    override fun onSuccess(t: ApiResponse<ArrayList<ResponseDynamicCommentList>>) {
                        if (t.isSuccessful) {
                            t.data?.apply {
                                mAdapter.addData(this)
                                if (this.isNotEmpty()) mPagingBean.addIndex()
                            }
                        } else {
                            // Marks the adapter's load-more as failed and shows the server
                            // message.
                            mAdapter.loadMoreFail()
                            showToast(t.message)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {

                    }
                })
        )
    }

    /**
     * Reloads after posting. When fewer than 20 comments are shown, the list is cleared and
     * restarts at page 1, for example 5 rows shown leads to page 1 being fetched again and
     * replacing them. With 20 or more, the page at the current cursor is fetched and appended.
     * mAdapterSize is read before the request, so onSuccess takes the same branch.
     */
    private fun refreshList() {
        val mAdapterSize = mAdapter.data.size
        if (mAdapterSize < 20) {
            mAdapter.data.clear()
            // Redraws at once so the cleared list is empty while the request runs.
            mAdapter.notifyDataSetChanged()
            mPagingBean.mPageIndex = 1
        }
        addDisposable(
            DataManager.ins
                .getMyDynamicDetails(
                    UserViewModel.token!!.token!!,
                    mDynamicId!!
                )
                .concatMap { myDynamicDetailApiResponse ->
                    return@concatMap if (myDynamicDetailApiResponse.isSuccessful) {
                        // Refreshes the stored detail so the liker list below uses fresh data.
                        mMyDynamicDetail = myDynamicDetailApiResponse.data!!
                        // 获取评论列表数据
                        DataManager.ins
                            .getCommentData(
                                UserViewModel.token!!.token!!,
                                mDynamicId!!,
                                mPagingBean.mPageIndex,
                                mPagingBean.mPageSize
                            )
                    } else {
                        Observable.error(
                            AppException(
                                myDynamicDetailApiResponse.code,
                                myDynamicDetailApiResponse.message
                            )
                        )
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    CustomResourceObserver<ApiResponse<ArrayList<ResponseDynamicCommentList>>>(
                        this
                    ) {
                    override fun onSuccess(t: ApiResponse<ArrayList<ResponseDynamicCommentList>>) {
                        if (t.isSuccessful) {
                            t.data?.apply {
                                // Same threshold as above: a cleared list is replaced, a long list
                                // is appended to.
                                if (mAdapterSize < 20) {
                                    mAdapter.setNewData(this)
                                } else {
                                    mAdapter.addData(this)
                                }
                                if (this.isNotEmpty()) mPagingBean.addIndex()
                            }
                            // 显示点赞的用户
                            val mMyDynamicDetailMlUserPraiseVOList =
                                mMyDynamicDetail.mlUserPraiseVOList
                            if (null != mMyDynamicDetailMlUserPraiseVOList) {
                                mAdapterLike.setNewData(mMyDynamicDetailMlUserPraiseVOList)
                            }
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
     * 删除动态
     */
    private fun deleteDynamic(dynamicId: Int) {
        // Asks the server to delete the post; called only after the confirm dialog.
        showLoadingDialog()
        addDisposable(
            DataManager.ins
                .dynamicDelete(UserViewModel.token!!.token!!, dynamicId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<String?>>(
                    this
                ) {
                    override fun onSuccess(apiResponse: ApiResponse<String?>) {
                        if(apiResponse.isSuccessful){
                            // 返回给上一个页面
                            setFragmentResult(Activity.RESULT_OK, Bundle().apply {
                                putBoolean("delete", true)
                                putInt("position", mPosition)
                            })
                            pop()

                            // Shown after pop, once the fragment has been removed.
                            showToast("删除动态成功")
                        }else {
                            showToast(apiResponse.message)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {

                    }
                }))
    }

    override fun onClick(p0: View?) {
        // Dispatches on the view id; a null view would throw at the !!.
        when (p0!!.id) {
            R.id.tv_delete -> {
                // The post is deleted only when the user confirms the dialog.
                XPopup.Builder(context)
                    .asConfirm(
                        "提示",
                        "您确定删除该动态吗？",
                        object: OnConfirmListener {
                            override fun onConfirm() {
                                deleteDynamic(mDynamicId!!)
                            }
                        })
                    .show()
            }
            R.id.btn_send -> {
                // When commentSwitch is 1, posting is blocked and a maintenance notice is shown
                // instead.
                if (UserViewModel.commentSwitch == 1) {
                    showToast("平台正在对评论功能进行升级维护，维护期间不支持发表评论。如有不便，还请广大用户谅解。")
                } else {
                    // A null or empty tag means no row was tapped, so a plain comment is sent;
                    // otherwise the tag holds the user being replied to.
                    if (TextUtils.isEmpty(edt_reply.tag?.toString())) {
                        comment()
                    } else {
                        commentReply()
                    }
                }
            }
            R.id.iv_img -> {
                // 预览图片
                ImagePreviewUtil.startPreview(getHostActivity(), 0, mMyDynamicDetail.mlDynamicMsgVO!!.picUrl!!.split(";"), p0)
            }
        }
    }

    /*-----------------------------------------评论---------------------------------------------*/

    /**
     * 评论
     */
    private fun comment() {
        // Stops before building the request when the extension reports the input as empty.
        if (edt_reply.isEmpty()) {
            showToast("请输入回复内容")
            return
        }
        val commentDynamicEntity = CommentDynamicEntity()
        // The time is formatted on the device with the pattern yyyy-MM-dd HH:mm:ss.
        commentDynamicEntity.addTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis())
        commentDynamicEntity.content = edt_reply.text.toString().trim()
        commentDynamicEntity.commentUserId = UserViewModel.user!!.id
        commentDynamicEntity.dynamicId = mDynamicId
        // A plain comment leaves commentStatus unset, while commentReply sets it to 2, the value
        // the list renders as a reply.
        commentDynamicEntity.type = 1

        // Gson serializes the entity, and it is sent as a UTF-8 JSON body.
        val json = Gson().toJson(commentDynamicEntity)
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json
        )

        showLoadingDialog()
        addDisposable(
            DataManager.ins
                .commentAdd(UserViewModel.token!!.token!!, body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<String?>>(
                    this
                ) {
                    override fun onSuccess(response: ApiResponse<String?>) {
                        if (response.isSuccessful) {
                            // On success the keyboard is hidden, the input is cleared and the list
                            // reloads. The server message is shown either way.
                            hideSoftInput()
                            requireView().findViewById<EditText>(R.id.edt_reply).setText("")
                            refreshList()
                        }
                        showToast(response.message)
                    }

                    override fun onFailure(errorCode: Int, msg: String) {

                    }
                })
        )
    }

    /**
     * 回复评论
     */
    private fun commentReply() {
        if (edt_reply.isEmpty()) {
            showToast("请输入回复内容")
            return
        }
        val commentDynamicEntity = CommentDynamicEntity()
        commentDynamicEntity.addTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis())
        commentDynamicEntity.content = edt_reply.text.toString().trim()
        commentDynamicEntity.commentUserId = UserViewModel.user!!.id
        commentDynamicEntity.dynamicId = mDynamicId
        commentDynamicEntity.type = 1
        // The tag holds the commentUserId stored by the row click; a value that is not an integer
        // throws NumberFormatException here.
        commentDynamicEntity.beReviewedUserId = edt_reply.tag.toString().toInt()
        // Status 2 makes the list show this comment as "回复<name>：<content>".
        commentDynamicEntity.commentStatus = 2

        val json = Gson().toJson(commentDynamicEntity)
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json
        )

        showLoadingDialog()
        addDisposable(
            DataManager.ins
                .commentAdd(UserViewModel.token!!.token!!, body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<String?>>(
                    this
                ) {
                    override fun onSuccess(response: ApiResponse<String?>) {
                        if (response.isSuccessful) {
                            hideSoftInput()
                            requireView().findViewById<EditText>(R.id.edt_reply).setText("")
                            // Clearing the tag makes the next send a plain comment unless another
                            // row is tapped.
                            edt_reply.tag = null
                            refreshList()
                        }
                        showToast(response.message)
                    }

                    override fun onFailure(errorCode: Int, msg: String) {

                    }
                })
        )
    }

    /**
     * 限制输入框的最大字数
     */
    inner class MaxTextLengthFilter(private val mMaxLength: Int) :
        InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // keep is the room left once the replaced range is removed. With a limit of 150, 148
            // existing characters, no selection and 5 pasted characters: keep = 2 and adding = 5,
            // so only the first 2 are inserted. Replacing a 10-character selection in a full 150
            // gives keep = 10.
            val keep = mMaxLength - (dest.length - (dend - dstart))
            val adding = end - start
            if (keep < adding) {
                // The warning is shown whenever the input does not fit completely, even if part of
                // it is accepted.
                showToast("评论的字数不能超过150字")
            }
            // An empty result rejects the input, null accepts the source unchanged, and otherwise
            // the source is cut to the first keep characters.
            return if (keep <= 0) {
                ""
            } else if (keep >= end - start) {
                null // keep original
            } else {
                source.subSequence(start, keep + start)
            }
        }
    }

    companion object {

        /**
         * 获取一个fragment实例，并传递参数
         *
         * @return fragment实例
         */
        fun newInstance(dynamicId: Int, position: Int) = DynamicDetailsMyFragment().apply {
            // Writes the same keys that parseArguments reads back.
            val bundle = Bundle()
            bundle.putInt("dynamicId", dynamicId)
            bundle.putInt("position", position)
            arguments = bundle
        }
    }
}
