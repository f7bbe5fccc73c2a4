/*
 * Shows a paged list of recommended users, with pull-to-refresh and load-more from a
 * SmartRefreshLayout. Both gestures go into getData, which posts a JSON page request and passes
 * the result to a BaseQuickAdapter. A Gloading holder wraps the refresh layout and switches
 * between loading, empty, failed and success views, but only for refresh loads. Load-more results
 * are shown through the refresh layout and the adapter instead. getData relies on mAdapter and
 * holder built in initializedView, and mPagingBean carries the page index from call to call.
 */
package com.garrator.sugermarry.ui.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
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
import com.garrator.sugermarry.data.model.MoreRecommendEntity
import com.garrator.sugermarry.data.model.MoreRecommendList
import com.garrator.sugermarry.ui.dynamic.PersonalHomepageFragment
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.TimeUtils

import io.reactivex.android.schedulers.AndroidSchedulers

import okhttp3.MediaType
import okhttp3.RequestBody

class MoreRecommendFragment : CommonFragment() {
    companion object {
        fun newInstance(): MoreRecommendFragment {
            return MoreRecommendFragment()
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_list_with_title
    }

    override fun parseArguments(args: Bundle?) {
    }

    private lateinit var mAdapter: BaseQuickAdapter<MoreRecommendList, BaseViewHolder>
    /**
     * This holds the page index and page size sent with each request. A refresh resets the index,
     * and each non-empty page advances it.
     */
    private val mPagingBean =
        PagingBean()
    /**
     * This stays null until initializedView wraps the layout, so calls through it before then do
     * nothing.
     */
    private var holder: Gloading.Holder? = null
    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.tv_title).text = "更多优质推荐"
        // Refresh reloads from the first page, and load-more requests the current page index.
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
            .setOnRefreshListener {
                getData(true)
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
            .setOnLoadMoreListener { getData(false) }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(hostActivity)
        // Each row shows the avatar, name, age and city, a friendly relative time, and a VIP badge
        // chosen by vipType.
        mAdapter =
            object : BaseQuickAdapter<MoreRecommendList, BaseViewHolder>(R.layout.list_item_same_city_recommend) {
                override fun convert(helper: BaseViewHolder, item: MoreRecommendList) {
                    val iv = helper.getView<RImageView>(R.id.iv_avatar)
                    val url = item.url
                    ImageLoaderUtils.loadAvatarImageWithPlaceholder(
                        this@MoreRecommendFragment,
                        url,
                        iv
                    )
                    helper.setText(R.id.tv_name, item.userName)
                    // For example, age 28 and workCity "X" give "28岁 X".
                    val dis = String.format(
                        "%s岁" + " " + "%s",
                        item.age,
                        item.workCity
                    )
                    helper.setText(R.id.tv_dis, dis)
                    helper.setText(
                        R.id.tv_time,
                        TimeUtils.getFriendlyTimeSpanByNow(item.addTime)
                    )
                    // Only 0, 1 and 2 have branches. Any other value leaves the badge visibility
                    // and name colour unchanged.
                    when (item.vipType) {
                        0 -> {
                            helper.setVisible(R.id.iv_vip, false)
                            helper.setTextColor(
                                R.id.tv_name,
                                resources.getColor(R.color.color_454545)
                            )
                        }
                        1 -> {
                            helper.setVisible(R.id.iv_vip, true)
                            helper.setImageResource(R.id.iv_vip, R.mipmap.vipbaijin)
                            helper.setTextColor(
                                R.id.tv_name,
                                resources.getColor(R.color.color_454545)
                            )
                        }
                        2 -> {
                            helper.setVisible(R.id.iv_vip, true)
                            helper.setImageResource(R.id.iv_vip, R.mipmap.viphuangjin)
                            helper.setTextColor(
                                R.id.tv_name,
                                resources.getColor(R.color.color_gold_member_red)
                            )
                        }
                    }
                    // Registering the child id sends taps on it to the child-click listener, not
                    // the row click listener.
                    helper.addOnClickListener(R.id.tv_wave_say_hello)
                }
            }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        mAdapter.setOnItemChildClickListener { _, _, position ->
            val item = mAdapter.getItem(position) as MoreRecommendList
        }
        // A row tap opens the user's homepage. The `!!` throws if userId is null.
        mAdapter.setOnItemClickListener { _, view, position ->
            val item = mAdapter.getItem(position) as MoreRecommendList
            when (view.id) {
                else -> {
                    jump2Page(
                        PersonalHomepageFragment.newInstance(item.userId!!)
                    )
                }
            }
        }

        // When the user retries from the failed view, it shows loading again and reloads from page
        // 1.
        holder =
            Gloading.getDefault().wrap(requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout))
                .withRetry {
                    holder?.showLoading()
                    getData(true)
                }
        holder?.showLoading()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        holder?.showLoading()
        // This is the first load, triggered lazily when the fragment becomes visible.
        getData(true)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
        }
    }

    override fun initializedData() {
    }

    /**
     * Refresh mode sets the index to 1 before building the request, so the page sent is always 1.
     * Load-more sends the index that earlier pages have advanced.
     */
    private fun getData(refresh: Boolean) {
        if (refresh)
            mPagingBean.mPageIndex = 1
        val entity =
            MoreRecommendEntity()
        entity.pageNo = mPagingBean.mPageIndex
        entity.pageSize = mPagingBean.mPageSize
        val json = Gson().toJson(entity)
        val body =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        // The response is handled on the main thread, because the adapter and views are updated
        // from it.
        addDisposable(
            DataManager.ins.getMoreRecommendList(body)
                .observeOn(AndroidSchedulers.mainThread()).doFinally {
                    // This stops whichever indicator matches the mode, on success and on error
                    // alike.
                    if (refresh) (requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout))?.finishRefresh()
                    else (requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout))?.finishLoadMore()
                }
                .doOnError {
                    // A load-more error only stops the footer indicator, with no failed view or
                    // toast here.
                    if (refresh) holder?.showLoadFailed()
                }.subscribeWith(object :
                    SimpleResourceObserver<ApiResponse<ArrayList<MoreRecommendList>>>(this) {
                    override fun onSuccess(t: ApiResponse<ArrayList<MoreRecommendList>>) {
                        when {
                            // The call has succeeded, but the body is still checked for status. A
                            // null data field on success changes nothing, apart from the indicator
                            // stopping.
                            t.isSuccessful() -> {
                                if (t.data != null) {
                                    if (refresh) {
                                        // Refresh replaces the rows and picks the empty or success
                                        // view from the page size.
                                        mAdapter.setNewData(t.data)
                                        if (t.data!!.isEmpty()) holder?.showEmpty()
                                        else holder?.showLoadSuccess()
                                    } else {
                                        // Load-more appends the rows, and the holder's view is
                                        // left as it is.
                                        mAdapter.addData(t.data)
                                    }
                                    // The index advances only for non-empty pages. For example,
                                    // page 1 with 10 rows makes the next request page 2. If page 2
                                    // then comes back empty, the index stays at 2, so the next
                                    // load-more asks for page 2 again.
                                    if (!t.data!!.isEmpty())
                                        mPagingBean.addIndex()
                                }
                            }
                            else -> {
                                // A failure status shows the failed view on refresh, or marks
                                // load-more failed, and both cases show the server message.
                                if (refresh)
                                    holder?.showLoadFailed()
                                else
                                    mAdapter.loadMoreFail()
                                showToast(this@MoreRecommendFragment, t.message)
                            }
                        }
                    }
                })
        )
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }
}
