/*
 * Shows feedback records for the user identified by the stored token in a paged list with
 * pull-to-refresh and load-more. initializedView wires the refresh layout and builds the row
 * adapter. It also wraps the list in a Gloading holder that shows loading, empty and failed
 * states. onLazyInitView, the retry action and the refresh gesture call getData(true), while
 * load-more calls getData(false). getData posts a JSON page request, then replaces or appends the
 * adapter data, updates the holder and calls addIndex on the shared PagingBean.
 */
package com.garrator.sugermarry.ui.personalcentre.settings

import android.graphics.Color
import android.os.Bundle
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
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.core.models.PagingBean
import com.garrator.core.rx.SimpleResourceObserver
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.CommonListEntity
import com.garrator.sugermarry.data.model.FeedbackRecordList
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.ImagePreviewUtil
import com.garrator.sugermarry.utils.TimeUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.MediaType
import okhttp3.RequestBody

class FeedbackRecordListFragment : CommonFragment() {
    override fun getRootViewLayoutId() = R.layout.fragment_list_with_title

    companion object {
        fun newInstance(): FeedbackRecordListFragment {
            return FeedbackRecordListFragment()
        }
    }

    /**
     * Assigned in initializedView, which must run before getData's success callback touches it, or
     * the lateinit access throws.
     */
    private lateinit var mAdapter: BaseQuickAdapter<FeedbackRecordList, BaseViewHolder>
    /**
     * Keeps the page index and page size across calls, so load-more requests continue from where
     * the previous response left off.
     */
    private val mPagingBean = PagingBean()
    override fun parseArguments(extras: Bundle?) {

    }

    /**
     * Stays null until initializedView wraps the refresh layout, so every use goes through ?.
     * calls.
     */
    private var holder: Gloading.Holder? = null
    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.tv_title).text = "反馈记录"

        // Pull-to-refresh and load-more share getData, and the boolean decides whether page 1 is
        // reloaded and the list replaced, or the next page is appended.
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
            .setOnRefreshListener {
                getData(true)
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
            .setOnLoadMoreListener {
                getData(false)
            }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
            .setBackgroundColor(Color.parseColor("#f9f9f9"))
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(hostActivity.applicationContext)

        // Holders are recycled, so each handled reportedType branch sets the visibility of all
        // three content views rather than relying on the layout defaults.
        mAdapter = object : BaseQuickAdapter<FeedbackRecordList, BaseViewHolder>(R.layout.list_item_feedback_record) {
            override fun convert(helper: BaseViewHolder, item: FeedbackRecordList) {

                ImageLoaderUtils.loadAvatarImageWithPlaceholder(
                    this@FeedbackRecordListFragment,
                    item.photoUrl,
                    helper.getView<RImageView>(R.id.iv_avatar)
                )
                helper.setText(R.id.tv_name, item.userName)
                helper.setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow(item.addTime))

                val lytReportObject = helper.getView<RelativeLayout>(R.id.lyt_report_object)
                val lytReportReason = helper.getView<RelativeLayout>(R.id.lyt_report_reason)
                val tvFeedbackContent = helper.getView<TextView>(R.id.tv_feedback_content)
                when (item.reportedType) {
                    1 -> {
                        lytReportObject.visibility = View.GONE
                        lytReportReason.visibility = View.GONE
                        tvFeedbackContent.visibility = View.VISIBLE
                        helper.setText(R.id.tv_feedback_content, item.content)
                    }
                    2 -> {
                        lytReportObject.visibility = View.VISIBLE
                        lytReportReason.visibility = View.VISIBLE
                        tvFeedbackContent.visibility = View.GONE
                        // Renders the reported party's name followed by its id in full-width
                        // parentheses; for example, name Ann and id 42 give "Ann（42）".
                        helper.setText(R.id.tv_report_object, String.format("%s（%s）", item.bereportedName, item.bereportedId))
                        helper.setText(R.id.tv_report_reason, item.content)
                    }
                    3->{
                        lytReportObject.visibility = View.GONE
                        lytReportReason.visibility = View.GONE
                        tvFeedbackContent.visibility = View.VISIBLE
                        helper.setText(R.id.tv_feedback_content, item.content)
                    }
                }
                // feedbackUrl holds image URLs joined by semicolons, and only the first is loaded
                // into iv_img1. For example, "a;b;c" splits into three entries, so a.jpg-style
                // first URL is shown and tv_img_count reads "+2".
                val list = item.feedbackUrl!!.split(";")
                val lytImg = helper.getView<RelativeLayout>(R.id.lyt_feedback_img)
                val ivImg1 = helper.getView<RImageView>(R.id.iv_img1)
                // Registers iv_img1 as a child view, so taps on it reach the item-child click
                // listener set up below instead of the row click listener.
                helper.addOnClickListener(R.id.iv_img1)
                if (list.isEmpty()) {
                    lytImg.visibility = View.GONE
                } else {
                    lytImg.visibility = View.VISIBLE
                    ImageLoaderUtils.loadImageDEmpty(this@FeedbackRecordListFragment, list[0], ivImg1)

                    if (list.size >= 2) {
                        helper.setText(R.id.tv_img_count, "+" + (list.size - 1))
                        helper.setVisible(R.id.tv_img_count, true)
                    } else {
                        helper.setVisible(R.id.tv_img_count, false)
                    }
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter

        // Rebuilds the same semicolon-split URL list as the row binding and opens the preview at
        // index 0, passing the tapped image view along.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)!!
            when (view.id) {
                R.id.iv_img1 -> {
                    var list: List<String> = ArrayList()
                    try {
                        list = item.feedbackUrl!!.split(";")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    ImagePreviewUtil.startPreview(hostActivity, 0, list, view)
                }
            }
        }

        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)!!
        }

        // Wrapping the refresh layout lets the holder swap it for loading, empty or failed views.
        // Retry shows loading again and reloads from page 1.
        holder = Gloading.getDefault().wrap(
            requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
        ).withRetry {
            holder?.showLoading()
            getData(true)
        }
        holder?.showLoading()
    }

    override fun initializedData() {

    }

    /**
     * The first data load waits for lazy initialization rather than initializedData, so it starts
     * at page 1 with the loading view showing.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        holder?.showLoading()
        getData(true)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
        }
    }

    override fun isStatusBarDarkFont() = true

    /**
     * A refresh resets the page index to 1. A load-more keeps the index that earlier non-empty
     * pages left behind.
     */
    private fun getData(refresh: Boolean) {
        if (refresh) {
            mPagingBean.mPageIndex = 1
        }

        val dataBean = CommonListEntity()
        // Both the token holder and its token must be non-null here; otherwise the !! operators
        // throw before any request is sent.
        dataBean.token = UserViewModel.token!!.token!!
        dataBean.pageNo = mPagingBean.mPageIndex
        dataBean.pageSize = mPagingBean.mPageSize

        // The body is the Gson JSON of CommonListEntity (token, pageNo, pageSize), sent as UTF-8
        // JSON.
        val bodyStr = Gson().toJson(dataBean)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyStr)

        addDisposable(
            DataManager.ins.getFeedbackRecordList(requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (refresh) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishLoadMore()
                    }
                }
                .doOnError {
                    if (refresh) {
                        holder?.showLoadFailed()
                    }
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<FeedbackRecordList>>>(this) {
                    override fun onSuccess(data: ApiResponse<ArrayList<FeedbackRecordList>>) {
                        if (data.isSuccessful) {
                            data.data?.let {
                                // A refresh replaces the list and shows the empty or success state
                                // depending on whether the page had rows. A load-more appends
                                // without changing the holder state.
                                if (refresh) {
                                    mAdapter.setNewData(it)
                                    if (it.isEmpty()) {
                                        holder?.showEmpty()
                                    } else {
                                        holder?.showLoadSuccess()
                                    }
                                } else {
                                    mAdapter.addData(it)
                                }

                                // addIndex runs only for a non-empty page, so an empty page leaves
                                // the index unchanged, and the next load-more asks for that same
                                // page again.
                                if (it.isNotEmpty()) {
                                    mPagingBean.addIndex()
                                }
                            }
                        } else {
                            // When the response reports failure, a refresh shows the failed state
                            // and a load-more marks the adapter's load-more as failed. In both
                            // cases the server message is shown as a toast.
                            if (refresh) {
                                holder?.showLoadFailed()
                            } else {
                                mAdapter.loadMoreFail()
                            }
                            showToast(this@FeedbackRecordListFragment, data.message)
                        }
                    }
                })
        )
    }

}
