/*
 * Shows a paged list of articles with pull-to-refresh and load-more, and opens an article's
 * details page when an item is tapped. getData is the only loader. A refresh restarts at page 1,
 * and a load-more continues from the stored page index. The fetch uses the user's token and its
 * result either replaces or extends the adapter's data. A Gloading holder wraps the refresh layout
 * to show loading, empty and failed states, and its retry action reloads from page 1. The first
 * fetch starts in onLazyInitView, not in initializedData.
 */
package com.garrator.sugermarry.ui.dynamic

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.billy.android.loading.Gloading
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.core.models.PagingBean
import com.garrator.core.rx.SimpleResourceObserver
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.ArticleList
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.TimeUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_list_with_title.*

class AllArticlesFragment : CommonFragment() {
    // Assigned in initializedView; getData's callbacks read it, so the view must be initialized
    // before any fetch result arrives.
    private lateinit var mAdapter: BaseQuickAdapter<ArticleList, BaseViewHolder>

    // Keeps the page index and size. The index is reset to 1 on refresh, and addIndex is called
    // only after a non-empty page, so an empty load-more asks for the same index next time.
    private val mPagingBean = PagingBean()

    companion object {
        @JvmStatic
        fun newInstance(): AllArticlesFragment {
            return AllArticlesFragment()
        }
    }

    // Created in initializedView; the retry lambda reads it when it runs, by which time the
    // assignment has completed.
    private var holder: Gloading.Holder? = null
    override fun parseArguments(extras: Bundle?) {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        iv_backward.setOnClickListener { pop() }
        tv_title.text = getString(R.string.all_articles)

        // Refresh passes true to restart at page 1; load-more passes false to fetch the page at
        // the current index.
        mSmartRefreshLayout.setOnRefreshListener { getData(true) }
        mSmartRefreshLayout.setOnLoadMoreListener { getData(false) }

        mRecyclerView.layoutManager = LinearLayoutManager(hostActivity)
        // Each row binds the image from item.url, the title, and addTime rendered as a span
        // relative to now.
        mAdapter = object : BaseQuickAdapter<ArticleList, BaseViewHolder>(R.layout.list_item_all_articles) {
            override fun convert(helper: BaseViewHolder, item: ArticleList) {
                ImageLoaderUtils.loadAvatarImageWithPlaceholder(
                    this@AllArticlesFragment, item.url,
                    helper.getView(R.id.ivImg) as ImageView
                )
                helper.setText(R.id.tv_title, item.title)
                helper.setText(R.id.tv_add_time, TimeUtils.getFriendlyTimeSpanByNow(item.addTime))
            }
        }
        mRecyclerView.adapter = mAdapter
        mAdapter.setOnItemChildClickListener { _, _, position ->
            @Suppress("UNUSED_VARIABLE")
            val item = mAdapter.getItem(position) as ArticleList
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.getItem(position) as ArticleList
            // The id, title and subtitle are asserted non-null before being passed to the details
            // page.
            jump2Page(ArticleDetailsFragment.newInstance(item.id!!, item.title!!, item.subtitle!!))
        }

        // Status views overlay the refresh layout; a retry shows loading again and reloads from
        // page 1.
        holder = Gloading.getDefault()
            .wrap(mSmartRefreshLayout)
            .withRetry {
                holder?.showLoading()
                getData(true)
            }
        holder?.showLoading()
    }

    override fun initializedData() {
        // do nothing
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Starts the first fetch as a refresh, so the list begins at page 1.
        holder?.showLoading()
        getData(true)
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_list_with_title
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            else -> {
            }
        }
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    private fun getData(displayRefreshing: Boolean) {
        if (displayRefreshing) {
            // For example, after pages 1–3 have loaded, a refresh sets the index back to 1 and the
            // new result replaces all rows.
            mPagingBean.mPageIndex = 1
        }
        addDisposable(
            DataManager.ins.getArticleData(
                UserViewModel.token!!.token!!,
                mPagingBean.mPageIndex,
                mPagingBean.mPageSize
            )
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (displayRefreshing) {
                        mSmartRefreshLayout?.finishRefresh()
                    } else {
                        mSmartRefreshLayout?.finishLoadMore()
                    }
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<ArticleList>>>(this) {
                    override fun onSuccess(t: ApiResponse<ArrayList<ArticleList>>) {
                        if (t.isSuccessful) {
                            // When the response succeeds but data is null, nothing changes beyond
                            // ending the indicator.
                            t.data?.let { list ->
                                if (displayRefreshing) {
                                    // On refresh, the list replaces the old rows; an empty list
                                    // switches the holder to its empty state instead of success.
                                    mAdapter.setNewData(list)
                                    if (list.isEmpty()) {
                                        holder?.showEmpty()
                                    } else {
                                        holder?.showLoadSuccess()
                                    }
                                } else {
                                    mAdapter.addData(list)
                                }
                                // For example, when page 2 returns items, addIndex is called so
                                // the next load-more requests the following page; when it returns
                                // nothing, the index stays.
                                if (list.isNotEmpty()) {
                                    mPagingBean.addIndex()
                                }
                            }
                        } else {
                            // Only a load-more marks the adapter's load-more as failed; both modes
                            // show the message and the failed state.
                            if (!displayRefreshing) {
                                mAdapter.loadMoreFail()
                            }
                            showToast(t.message)
                            holder?.showLoadFailed()
                        }
                    }
                })
        )
    }
}
