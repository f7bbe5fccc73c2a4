/*
 * Shows one article and its comments: a WebView loads a local HTML template, and the article body
 * is pushed into it through a JavaScript setData call, beside a header with type, title, time and
 * read count. getData first requests the article details, keeps them in mArticleList, then chains
 * the first comment page, and fills the list and header only when both succeed. Content injection
 * is attempted both when data arrives and when the page finishes loading, so ordering between the
 * two does not matter. Posting goes through the bottom input bar, whose EditText tag decides
 * between a new comment and a reply, after which the comment list is reloaded from page one.
 */
package com.garrator.sugermarry.ui.dynamic

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import cn.iwgang.simplifyspan.SimplifySpanBuild
import cn.iwgang.simplifyspan.other.OnClickableSpanListener
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit
import cn.iwgang.simplifyspan.unit.SpecialTextUnit

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.isEmpty
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.core.models.PagingBean
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.ArticleCommentList
import com.garrator.sugermarry.data.model.ArticleList
import com.garrator.sugermarry.data.model.CommentDynamicEntity
import com.garrator.core.net.AppException
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.TimeUtils
import com.garrator.sugermarry.views.widgets.ShareMenuPopup

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_article_details.*

import okhttp3.MediaType
import okhttp3.RequestBody

import tech.jianyue.auth.Auth
import tech.jianyue.auth.AuthCallback
import tech.jianyue.auth.UserInfoForThird

/**
 * 文章详情
 */
class ArticleDetailsFragment : CommonFragment() {

    /**
     * Created in initializedView; every network callback that touches the list relies on it
     * already being set.
     */
    private lateinit var mAdapter: BaseQuickAdapter<ArticleCommentList, BaseViewHolder>
    /**
     * Null until the details request succeeds; read by onPageFinished and the getData success
     * handler to inject the article body.
     */
    private var mArticleList: ArticleList? = null
    /**
     * Built on the first share tap and reused for later taps.
     */
    private var mShareMenuPopup: ShareMenuPopup? = null
    /**
     * Holds page index and size for comment requests; getArticleCommentList resets the index to 1,
     * and addIndex runs only after a non-empty page.
     */
    private val mPagingBean = PagingBean()

    companion object {
        // The argument keys must match the ones parseArguments reads back.
        fun newInstance(id: Int, title: String, subTitle: String): ArticleDetailsFragment {
            val args = Bundle()
            args.putInt("id", id)
            args.putString("title", title)
            args.putString("subTitle", subTitle)
            val fragment = ArticleDetailsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_article_details
    }

    /**
     * When extras are null the fields keep their defaults (0 and empty strings), and getData then
     * requests id 0.
     */
    override fun parseArguments(extras: Bundle?) {
        if (extras != null) {
            mId = extras.getInt("id")
            mTitle = extras.getString("title")
            mSubTitle = extras.getString("subTitle")
        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        iv_backward.setOnClickListener { pop() }
        iv_forward.setOnClickListener(this)
        tv_write.setOnClickListener(this)
        mRecyclerView.layoutManager = LinearLayoutManager(hostActivity)
        // Binds each comment row: avatar, name, like count, like icon and colour from
        // praiseStatus, and content formatted by commentStatus.
        mAdapter = object : BaseQuickAdapter<ArticleCommentList, BaseViewHolder>(R.layout.list_item_article_details) {
            override fun convert(helper: BaseViewHolder, item: ArticleCommentList) {
                ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@ArticleDetailsFragment, item.photoUrl, helper.getView(R.id.iv_avatar))
                helper.setText(R.id.tv_user_name, item.userName)
                helper.setText(R.id.tv_like, item.praiseNum.toString())
                val tvLike = helper.getView<TextView>(R.id.tv_like)
                when (item.praiseStatus) {
                    //点赞状态：0-未点赞；1-已点赞
                    0 -> {
                        val drawable = resources.getDrawable(R.mipmap.img_dianzzan)
                        // setCompoundDrawables draws with the drawable's current bounds, so
                        // without this the icon would have zero size.
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        tvLike.setCompoundDrawables(drawable, null, null, null)
                        tvLike.setTextColor(Color.parseColor("#787878"))
                    }
                    1 -> {
                        val drawable2 = resources.getDrawable(R.mipmap.img_dianzzan_s)
                        drawable2.setBounds(0, 0, drawable2.minimumWidth, drawable2.minimumHeight)
                        tvLike.setCompoundDrawables(drawable2, null, null, null)
                        tvLike.setTextColor(Color.parseColor("#3d6dac"))
                    }
                }

                val simplifySpanBuild: SimplifySpanBuild
                // Status 1 shows the text as is; status 2 renders "回复" plus the replied user's
                // name as a clickable span plus "：" and the text, e.g. name A and text hi give
                // 回复A：hi, with A opening A's homepage.
                if (item.commentStatus == 1) { //评论
                    helper.setText(R.id.tv_content, item.content)
                } else if (item.commentStatus == 2) { //回复
                    simplifySpanBuild = SimplifySpanBuild()
                    //评论的spannableString
                    //回复人
                    simplifySpanBuild.append("回复").append(SpecialTextUnit(item.beReviewedUserName).setClickableUnit(SpecialClickableUnit(helper.getView<TextView>(R.id.tv_content)
                            , OnClickableSpanListener { tv, clickableSpan ->
                        jump2Page(PersonalHomepageFragment.newInstance(item.beReviewedUserId!!)) }) //点击 Span时的背景颜色
                                    .setPressBgColor(-0x783106))  //被点击的人
                                    .setTextColor(Color.parseColor("#3d6dac"))
                    )
                            .append("：")
                            .append(item.content) //评论的信息
                    helper.setText(R.id.tv_content, simplifySpanBuild.build())
                }
                // Only views registered here reach the child click listener below.
                helper.addOnClickListener(R.id.iv_avatar)
                helper.addOnClickListener(R.id.tv_like)
            }
        }
        mRecyclerView.adapter = mAdapter

        //子View的点击事件监听
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val item = mAdapter.getItem(position)
            when (view.id) {
                R.id.iv_avatar -> jump2Page(PersonalHomepageFragment.newInstance(item!!.userId!!))
                R.id.tv_like -> likeComment(item!!.id!!, position, item.praiseStatus!!)
            }

        }
        //监听
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.getItem(position)!!
            requireView().findViewById<RelativeLayout>(R.id.bottom_menu).visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.edt_reply).hint = String.format("回复%s：", item.userName)
            requireView().findViewById<EditText>(R.id.edt_reply).tag = item.userId
            showSoftInput(requireView().findViewById(R.id.edt_reply))

        }

        // Runs after the view exists, since it looks the WebView up through requireView.
        initWebView()
        requireView().findViewById<TextView>(R.id.btn_send).setOnClickListener(this)
        // Caps typed or pasted reply text at 150 characters.
        requireView().findViewById<EditText>(R.id.edt_reply).filters = arrayOf<InputFilter>(MaxTextLengthFilter(150))
    }

    /**
     * Data loading starts here; initializedData is left empty.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        getData()
    }

    override fun initializedData() {

    }

    /**
     * Defaults used until parseArguments runs; getData later overwrites the title fields with the
     * server's article title, which the share actions read.
     */
    private var mId: Int? = 0
    private var mTitle: String? = ""
    private var mSubTitle: String? = ""
    /**
     * Dispatches taps on the share icon, the write-comment entry and the send button.
     */
    override fun onClick(view: View?) {
        if (view == iv_forward) { //分享
            showSharePopup()
        } else if (view == tv_write) { //写评论
            // A switch value of 1 blocks commenting with a maintenance toast; any other value
            // opens the input bar.
            if (UserViewModel.commentSwitch != 1) {
                requireView().findViewById<RelativeLayout>(R.id.bottom_menu).visibility = View.VISIBLE
                showSoftInput(requireView().findViewById(R.id.edt_reply))
            } else {
                showToast("平台正在对评论功能进行升级维护，维护期间不支持发表评论。如有不便，还请广大用户谅解。")
            }
        } else if (view == btn_send) {
            // A null or empty tag means no row was tapped, so a top-level comment is sent;
            // otherwise the tag holds the replied user's id.
            val replyTag = requireView().findViewById<EditText>(R.id.edt_reply).tag
            if (replyTag == null || TextUtils.isEmpty(replyTag.toString())) {
                comment()
            } else {
                commentReply()
            }
        }

    }

    /**
     * The listeners read mTitle, mSubTitle and mId at tap time, so values refreshed by getData are
     * the ones shared.
     */
    private fun showSharePopup() {
        if (mShareMenuPopup == null) {
            mShareMenuPopup = ShareMenuPopup(_mActivity)
            mShareMenuPopup!!.setOnShareMenuClickListener(object : ShareMenuPopup.OnShareMenuClickListener {

                override fun onWxClick() {
                    Auth.withWX(_mActivity)
                            .setAction(132)
                            .shareToSession()
                            .shareLinkTitle(mTitle)
                            .shareLinkDescription(mSubTitle)
                            .shareLinkImage(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                            .shareLinkUrl("https://www.article-share.example/app/articleLink/article?id=$mId")
                            .build(mCallback)
                }

                override fun onWx2Click() {
                    Auth.withWX(_mActivity)
                            .setAction(132)
                            .shareToTimeline()
                            .shareLinkTitle(mTitle)
                            .shareLinkDescription(mSubTitle)
                            .shareLinkImage(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                            .shareLinkUrl("https://www.article-share.example/app/articleLink/article?id=$mId")
                            .build(mCallback)
                }

                // The QQ branch passes the article link through shareProgramName and sets no
                // image.
                override fun onQqClick() {
                    Auth.withQQ(_mActivity)
                            .setAction(136)
                            .shareProgramTitle(mTitle)
                            .shareProgramDescription(mSubTitle)
                            .shareProgramName("https://www.article-share.example/app/articleLink/article?id=$mId")
                            .build(mCallback)

                }

                override fun onWbClick() {
                    Auth.withWB(_mActivity)
                            .setAction(132)
                            .shareLinkTitle(mTitle)
                            .shareLinkImage(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                            .shareLinkUrl("https://www.article-share.example/app/articleLink/article?id=$mId")
                            .shareLinkDescription(mSubTitle)
                            .shareLinkText(mTitle)
                            .build(mCallback)
                }
            })
        }
        mShareMenuPopup!!.showPopupWindow()
    }

    /**
     * Shared by all four share targets; each outcome is reported with a short toast.
     */
    private val mCallback = object : AuthCallback() {

        override fun onSuccessForLogin(info: UserInfoForThird) {}

        override fun onSuccessForShare() {
            Toast.makeText(_mActivity, "分享成功", Toast.LENGTH_SHORT).show()
        }

        override fun onSuccessForPay(code: String, result: String) {
            Toast.makeText(_mActivity, "支付成功: $result", Toast.LENGTH_SHORT).show()
        }

        override fun onSuccessForRouse(code: String, result: String) {
            Toast.makeText(_mActivity, "唤起签约成功: $result", Toast.LENGTH_SHORT).show()
        }

        override fun onCancel() {
            Toast.makeText(_mActivity, "取消", Toast.LENGTH_SHORT).show()
        }

        // Builds the message from the platform and action codes, e.g. with 141 and an action not
        // in the table gives 微信分享失败: msg.
        override fun onFailed(code: String, msg: String) {

            val thirdParty: String
            when (with) {
                141 -> thirdParty = "微信"
                145 -> thirdParty = "银联"
                144 -> thirdParty = "支付宝"
                143 -> thirdParty = "QQ"
                142 -> thirdParty = "微博"
                else -> thirdParty = ""
            }
            val actionName: String
            when (action) {
                121 -> actionName = "登录"
                100 -> actionName = "支付"
                111 -> actionName = "唤起"
                -9992 -> actionName = "未设置Action "
                else -> actionName = "分享"
            }
            Toast.makeText(_mActivity, thirdParty + actionName + "失败: $msg", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * JavaScript must be enabled because the article body is delivered by calling the template's
     * setData function.
     */
    private fun initWebView() {
        val webSettings = requireView().findViewById<WebView>(R.id.wb_view).settings
        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = true
        webSettings.domStorageEnabled = true
        requireView().findViewById<WebView>(R.id.wb_view).webViewClient = object : WebViewClient() {
            // Every link opens inside this WebView instead of an external browser, which is why
            // true is returned.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }

            // If the details already arrived before the template finished loading, the body is
            // injected here; if not, mArticleList is null and the getData success handler does it.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                val data = mArticleList
                if (data != null) {
                    // evaluateJavascript exists only from KitKat on; older versions run the same
                    // script as a javascript: URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        requireView().findViewById<WebView>(R.id.wb_view).evaluateJavascript("javascript:setData(${toJsStringLiteral(data.content)})", PageFinishValueCallback)
                    } else {
                        requireView().findViewById<WebView>(R.id.wb_view).loadUrl("javascript:setData(${toJsStringLiteral(data.content)})")
                    }
                }
            }
        }
        // Overview mode is set through the helper class behind this version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            OverviewModeSetter(webSettings).setLoadWithOverviewMode(true)
        }
        // Loading the local template is what later triggers onPageFinished.
        requireView().findViewById<WebView>(R.id.wb_view).loadUrl("file:///android_asset/html/detail.html")
    }

    /**
     * Gson turns the text into a quoted, escaped JSON string that is also a valid JS string
     * literal: He said "hi" becomes "He said \"hi\"". A null value becomes the text null, because
     * toString on null yields "null".
     */
    private fun toJsStringLiteral(value: Any?): String {
        return Gson().toJson(value.toString())
    }

    /**
     * The comment request is chained with concatMap, so it runs only after the details succeed; an
     * unsuccessful details response becomes an AppException error and the comment request is
     * skipped.
     */
    private fun getData() {
        showLoadingDialog()
        addDisposable(DataManager.ins.getArticleDetails(mId!!)
                .concatMap {
                    if (it.isSuccessful) {
                        // Stored before the comment request so onPageFinished can inject the body
                        // even while comments are still loading.
                        mArticleList = it.data!!
                        DataManager.ins.getArticleCommentList(UserViewModel.getToken()!!.token!!, mId!!, mPagingBean.mPageIndex, mPagingBean.mPageSize)
                    } else
                        Observable.error<ApiResponse<ArrayList<ArticleCommentList>>>(AppException(it.code, it.message))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<ArrayList<ArticleCommentList>>>(this) {
                    override fun onFailure(errorCode: Int, msg: String) {

                    }

                    // List and header are filled only after both requests succeed; the title
                    // fields are replaced so later shares use the server's title.
                    override fun onSuccess(t: ApiResponse<ArrayList<ArticleCommentList>>) {
                        if (t.isSuccessful) {
                            val list = t.data
                            if (list != null) {
                                mAdapter.setNewData(list)
                                if (!list.isEmpty())
                                    mPagingBean.addIndex()
                            }

                            mArticleList?.let {
                                mTitle = it.title
                                mSubTitle = it.subtitle
                                tv_type.text = it.type
                                tv_article_title.text = it.title
                                // When addTime is null the time text is left as is.
                                it.addTime?.let { it1 -> tv_time.text = TimeUtils.getFriendlyTimeSpanByNow(it1) }
                                tv_count.text = String.format("阅读  %s", it.readNum)
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    // Injects the body now; if the template is still loading,
                                    // onPageFinished injects it again once ready.
                                    requireView().findViewById<WebView>(R.id.wb_view).evaluateJavascript("javascript:setData(${toJsStringLiteral(it.content)})", ArticleDataValueCallback)
                                } else {
                                    requireView().findViewById<WebView>(R.id.wb_view).loadUrl("javascript:setData(${toJsStringLiteral(it.content)})")
                                }
                            }
                        } else {
                            showToast(t.message)
                        }

                    }
                }))
    }

    /**
     * Reloads page one and replaces the whole list, so a newly posted comment shows up without
     * paging.
     */
    private fun getArticleCommentList() {
        mPagingBean.mPageIndex = 1
        addDisposable(DataManager.ins.getArticleCommentList(UserViewModel.getToken()!!.token!!, mId!!, mPagingBean.mPageIndex, mPagingBean.mPageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<ArrayList<ArticleCommentList>>>(this) {
                    override fun onFailure(errorCode: Int, msg: String) {

                    }

                    override fun onSuccess(t: ApiResponse<ArrayList<ArticleCommentList>>) {
                        if (t.isSuccessful) {
                            val list = t.data
                            if (list != null) {
                                mAdapter.setNewData(list)
                                if (!list.isEmpty())
                                    mPagingBean.addIndex()
                            }

                        } else {
                            showToast(t.message)
                        }

                    }
                }))

    }

    /**
     * Sends a top-level comment: the trimmed input, the current user's id, the article id as
     * dynamicId and type 2, posted as a JSON body.
     */
    private fun comment() {
        if (edt_reply.isEmpty()) {
            showToast("请输入回复内容")
            return
        }
        val body = CommentDynamicEntity()
        // Local time as year-month-day hours:minutes:seconds in 24-hour form.
        body.addTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis())
        body.content = requireView().findViewById<EditText>(R.id.edt_reply).text.toString().trim()
        body.commentUserId = UserViewModel.getUser()!!.id
        body.dynamicId = mId!!
        body.type = 2
        val bodyString = Gson().toJson(body)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyString)
        showLoadingDialog()
        addDisposable(DataManager.ins.commentAdd(UserViewModel.getToken()!!.token!!, requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this) {
                    override fun onFailure(errorCode: Int, msg: String) {

                    }

                    // On success the keyboard is hidden, the input cleared and comments reloaded;
                    // the server message is shown on success and on failure.
                    override fun onSuccess(t: ApiResponse<String>) {
                        if (t.isSuccessful) {
                            hideSoftInput()
                            requireView().findViewById<EditText>(R.id.edt_reply).setText("")
                            getArticleCommentList()
                        }
                        showToast(t.message)
                    }
                }))
    }

    /**
     * Same request as comment, plus the replied user's id and commentStatus 2, which the adapter
     * renders in the 回复name： form.
     */
    private fun commentReply() {
        if (edt_reply.isEmpty()) {
            showToast("请输入回复内容")
            return
        }
        val body = CommentDynamicEntity()
        body.addTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis())
        body.content = requireView().findViewById<EditText>(R.id.edt_reply).text.toString().trim()
        body.commentUserId = UserViewModel.getUser()!!.id
        body.dynamicId = mId
        body.type = 2
        // The tag holds the userId stored on row tap; a tag that is not a number would make
        // parseInt throw.
        body.beReviewedUserId = Integer.parseInt(requireView().findViewById<EditText>(R.id.edt_reply).tag.toString())
        body.commentStatus = 2
        val bodyString = Gson().toJson(body)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyString)
        showLoadingDialog()
        addDisposable(DataManager.ins.commentAdd(UserViewModel.getToken()!!.token!!, requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this) {
                    override fun onFailure(errorCode: Int, msg: String) {

                    }

                    override fun onSuccess(t: ApiResponse<String>) {
                        if (t.isSuccessful) {
                            hideSoftInput()
                            requireView().findViewById<EditText>(R.id.edt_reply).setText("")
                            // Clearing the tag makes the next send a top-level comment unless
                            // another row is tapped first.
                            requireView().findViewById<EditText>(R.id.edt_reply).tag = null
                            getArticleCommentList()
                        }
                        showToast(t.message)
                    }
                }))
    }

    /**
     * position and praiseStatus are the values captured when the like was tapped.
     */
    private fun likeComment(commentId: Int, position: Int, praiseStatus: Int) {
        showLoadingDialog()
        addDisposable(DataManager.ins.likeComment(UserViewModel.getToken()!!.token!!, commentId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<Int>>(this) {
                    override fun onFailure(errorCode: Int, msg: String) {

                    }

                    // The status is flipped locally from the captured value while the count comes
                    // from the server: status 0 with t.data 5 gives status 1, count 5, and only
                    // that row is redrawn.
                    override fun onSuccess(t: ApiResponse<Int>) {
                        if (t.isSuccessful) {
                            val data = mAdapter.getItem(position)
                            if (praiseStatus == 0) {
                                data!!.praiseStatus = 1
                                data.praiseNum = t.data!!
                            } else {
                                data!!.praiseStatus = 0
                                data.praiseNum = t.data!!
                            }
                            mAdapter.notifyItemChanged(position)
                        } else {
                            showToast(t.message)
                        }

                    }
                }))
    }

    /**
     * Requests dark status bar icons for this screen.
     */
    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    /**
     * keep is the room left after the replaced range is removed, e.g. max 150, 148 chars already
     * there, nothing selected, pasting 5 gives keep 2, so a toast is shown and only the first 2
     * chars are inserted.
     */
    inner class MaxTextLengthFilter(private val mMaxLength: Int) : InputFilter {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {

            val keep = mMaxLength - (dest.length - (dend - dstart))
            val sourceLength = end - start
            if (keep < sourceLength) {
                showToast("评论的字数不能超过150字")
            }
            return when {
                // No room rejects the input with an empty string; enough room returns null so the
                // input is accepted unchanged.
                keep <= 0 -> ""
                keep >= sourceLength -> null
                else -> source.subSequence(start, start + keep)
            }

        }
    }
}
