/*
 * Shows a paged list of system notifications with pull-to-refresh and load-more, each row's text
 * partly coloured and its bubble opening a screen chosen by the row's showType. initializedView
 * sets up the title, the refresh listeners and the adapter, and wraps the refresh layout in a
 * Gloading holder. onLazyInitView starts the first fetch. getData sends the token and page as
 * JSON, then replaces or appends rows, updates the holder state and advances mPagingBean. A
 * doFinally closes whichever refresh or load-more indicator started the request.
 */
package com.garrator.sugermarry.ui.message

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.billy.android.loading.Gloading
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.core.models.PagingBean
import com.garrator.core.rx.SimpleResourceObserver
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.CommonListEntity
import com.garrator.sugermarry.data.model.SystemNotificationList
import com.garrator.sugermarry.event.EventJumpFourthTab
import com.garrator.sugermarry.ui.dynamic.PersonalHomepageFragment
import com.garrator.sugermarry.ui.personalcentre.EditInformationFragment
import com.garrator.sugermarry.ui.personalcentre.InviteFriendsFragment
import com.garrator.sugermarry.utils.TimeUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import okhttp3.MediaType
import okhttp3.RequestBody

class SystemNotificationListFragment: CommonFragment() {

    companion object {
        fun newInstance(): SystemNotificationListFragment {
            return SystemNotificationListFragment()
        }
    }

    /**
     * Page cursor: getData resets it to 1 on refresh and advances it only after a successful,
     * non-empty page, so the next load-more asks for the following page.
     */
    private val mPagingBean: PagingBean = PagingBean()
    /**
     * Null until initializedView wraps the refresh layout; every use goes through ?. so calls made
     * before then are skipped.
     */
    private var holder: Gloading.Holder? = null
    /**
     * Assigned in initializedView; getData's success callback reads it, and reading a lateinit
     * before assignment throws.
     */
    private lateinit var mAdapter: BaseQuickAdapter<SystemNotificationList, BaseViewHolder>

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_list_with_title
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<LinearLayout>(R.id.root_view).setBackgroundColor(Color.parseColor("#f8f8f8"))

        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener {
            pop()
        }
        requireView().findViewById<TextView>(R.id.tv_title).text = "系统通知"
        // Refresh restarts from page 1 and replaces the rows; load-more requests the current page
        // index and appends.
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnRefreshListener {
            getData(true)
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnLoadMoreListener {
            getData(false)
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(getHostActivity())
        // Each row builds a SpannableString from the content, colours part of it according to
        // showType, and registers the bubble for child clicks.
        mAdapter = object : BaseQuickAdapter<SystemNotificationList, BaseViewHolder>(R.layout.list_item_system_notification) {
            override fun convert(helper: BaseViewHolder, item: SystemNotificationList) {
                val tvContent = helper.getView<TextView>(R.id.tv_content)
                helper.setText(R.id.time, TimeUtils.getFriendlyTimeSpanByNow(item.addTime))
                val ssb = SpannableString(item.content)
                val colour = ForegroundColorSpan(Color.parseColor("#00C1C1"))
                // Highlights the text from the keyword to the end of the content
                fun markSpan(keyWord: String) {
                    // indexOf gives -1 when the keyword is absent, so no span is set. For content
                    // of length 14 with the keyword at index 10, characters 10 to 13 are coloured.
                    val index = item.content?.indexOf(keyWord)
                        if (index != null && index >= 0) {
                            ssb.setSpan(colour, index,
                                item.content?.let { it.length } ?: throw NullPointerException(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        }
                }
                // Type 1 colours the first five characters, and types 2 and 3 highlight the same
                // keyword. Any other value leaves the text uncoloured.
                when(item.showType) {
                    1 -> {       //showType枚举
                        ssb.setSpan(colour, 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                    2 -> {
                        markSpan("前去查看")
                    }
                    3 -> {
                        markSpan("前去查看")
                    }
                    4 -> {
                        markSpan("前去邀请")
                    }
                }
                tvContent.text = ssb
                // Without this registration, taps on the bubble would not reach the child-click
                // listener below.
                helper.addOnClickListener(R.id.bubble)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        // Navigation follows the same showType values as the highlighting. Type 2 needs showUserId
        // and throws if it is null, and unknown types do nothing.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val item = mAdapter.getItem(position) as SystemNotificationList
            if (view.id == R.id.bubble) {              //showType枚举
                when(item.showType) {
                    1 -> {
                        jump2Page(EditInformationFragment.newInstance())
                    }
                    2 -> {
                        jump2Page(PersonalHomepageFragment.newInstance(item.showUserId ?: throw NullPointerException()))
                    }
                    3 -> {
                        // This fragment is popped first, and then EventJumpFourthTab is posted on
                        // the bus scoped to the host activity.
                        pop()
                        EventBusActivityScope.getDefault(_mActivity).post(EventJumpFourthTab())
                    }
                    4 -> {
                        jump2Page(InviteFriendsFragment.newInstance())
                    }
                }
            }
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.getItem(position) as SystemNotificationList

        }
        // The retry action shows the loading state again and reloads from page 1.
        holder = Gloading.getDefault().wrap(requireView().findViewById(R.id.mSmartRefreshLayout)).withRetry {// 设置重试加载逻辑
            holder?.showLoading()
            getData(true)
        }
        // The loading view appears at once; onLazyInitView shows it again and performs the actual
        // first fetch.
        holder?.showLoading()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        holder?.showLoading()
        getData(true)
    }

    override fun initializedData() {
    }

    override fun parseArguments(extras: Bundle?) {
    }

    override fun onClick(v: View?) {
        when(v?.id ?: throw NullPointerException()) {

        }
    }

    private fun getData(isRefresh: Boolean) {
        if (isRefresh) {
            // Load-more leaves the index as it is, because it was already advanced after the
            // previous non-empty page.
            mPagingBean.mPageIndex = 1
        }
        val body = CommonListEntity().apply {
            // A missing token object, or a null token inside it, throws here before any request is
            // built.
            token = (UserViewModel.token ?: throw NullPointerException()).token ?: throw NullPointerException()
            pageNo = mPagingBean.mPageIndex
            pageSize = mPagingBean.mPageSize
        }

        val bodyContent = Gson().toJson(body)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyContent)
        // Results are observed on the main thread because the callbacks update the adapter, the
        // holder and the refresh layout.
        addDisposable(DataManager.ins.getSystemNotificationList(requestBody)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally{
                if (isRefresh) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishLoadMore()
                }
            }.subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<SystemNotificationList>>>(this) {
                override fun onSuccess(t: ApiResponse<ArrayList<SystemNotificationList>>) {
                    // A successful response with null data changes nothing apart from the
                    // indicator closed in doFinally.
                    if (t.isSuccessful) {
                        val list = t.data
                        if (list != null) {
                            if (isRefresh) {
                                // Only a refresh switches the holder state: an empty first page
                                // shows the empty view, and any rows show the content.
                                mAdapter.setNewData(list)
                                if (list.isEmpty()) {
                                    holder?.showEmpty()
                                } else {
                                    holder?.showLoadSuccess()
                                }
                            } else {
                                // Load-more appends without touching the holder, so the list stays
                                // visible.
                                mAdapter.addData(list)
                            }

                            // An empty page leaves the index unchanged, so a later load-more
                            // requests that same page again.
                            if (!list.isEmpty()) {
                                mPagingBean.addIndex()
                            }
                        }
                    } else {
                        // A failed refresh shows the holder's failed state, whose retry reloads
                        // page 1. A failed load-more is reported to the adapter instead, and both
                        // cases toast the server message.
                        if (isRefresh) {
                            holder?.showLoadFailed()
                        } else {
                            mAdapter.loadMoreFail()
                        }
                        showToast(t.message)
                    }
                }
            }))
    }

    /**
     * Requests dark status-bar icons.
     */
    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

}
