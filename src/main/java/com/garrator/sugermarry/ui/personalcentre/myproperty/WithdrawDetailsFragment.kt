/*
 * Shows a paged list of withdrawal records, with a title bar, pull-to-refresh and load-more.
 * initializedView wires the views, builds the adapter and wraps the refresh layout in a Gloading
 * holder, and onLazyInitView then starts the first load. getData posts a JSON page request through
 * DataManager and, on the main thread, replaces or appends the adapter's data and moves the shared
 * page counter on. Its refresh flag decides which page is asked for, whether rows are replaced or
 * appended, and which refresh animation is closed.
 */
package com.garrator.sugermarry.ui.personalcentre.myproperty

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
import com.garrator.sugermarry.data.model.WithdrawDetailsList
import com.garrator.sugermarry.utils.TimeUtils

import io.reactivex.android.schedulers.AndroidSchedulers

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 提现明细
 */
class WithdrawDetailsFragment : CommonFragment() {

    /**
     * Gloading wrapper around the refresh layout that switches between loading, empty, failed and
     * content states; it stays null until initializedView runs, so the earlier `?.` calls do
     * nothing.
     */
    private var holder: Gloading.Holder? = null

    override fun parseArguments(extras: Bundle?) {
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_list_with_title

    override fun isStatusBarDarkFont(): Boolean = true

    override fun initializedData() {
    }

    override fun initializedView(savedInstanceState: Bundle?) {

        view!!.findViewById<ImageView>(R.id.iv_backward)
                .setOnClickListener {
                    pop()
                }

        view!!.findViewById<TextView>(R.id.tv_title).text = getString(R.string.withdraw_details)

        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnRefreshListener {
            getData(true)
        }

        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnLoadMoreListener {
            getData(false)
        }

        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).also {
            it.layoutManager = LinearLayoutManager(hostActivity)
            // getData's callbacks use mAdapter, so it must be assigned here before any response
            // arrives.
            mAdapter = object : BaseQuickAdapter<WithdrawDetailsList, BaseViewHolder>(R.layout.list_item_withdraw_details) {
                override fun convert(helper: BaseViewHolder, item: WithdrawDetailsList) {
                    helper.setText(R.id.tv_title, "提现")
                            .setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow(item.addTime))
                            .setText(R.id.tv_score, item.withdrawPrice)
                    // Maps the numeric state to a status label; any other state sets no status
                    // text.
                    when (item.state) {
                        1 -> helper.setText(R.id.tv_status, "申请中")
                        2 -> helper.setText(R.id.tv_status, "通过")
                        3 -> helper.setText(R.id.tv_status, "不通过")
                        else -> {
                        }
                    }
                }
            }.also { adapter ->
                it.adapter = adapter
                adapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
                    override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                        val bean = mAdapter.getItem(position) as WithdrawDetailsList
                    }
                }
                // A tapped row opens BillingDetailsFragment with the record at that adapter
                // position.
                adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                        val item = mAdapter.getItem(position) as WithdrawDetailsList
                        jump2Page(BillingDetailsFragment.newInstance(item))
                    }
                }
            }
        }

        // Retry from the failed state shows loading again and reloads from page 1.
        holder = Gloading.getDefault().wrap(view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)).withRetry {
                    holder?.showLoading()
                    getData(true)
                }
        holder?.showLoading()
    }

    override fun onClick(view: View?) {
        when (view!!.id) {

        }
    }

    /**
     * The first load happens here as a refresh, so the page index is reset to 1 before the
     * request.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        holder?.showLoading()
        getData(true)
    }

    /**
     * Page position shared by refresh and load-more: refresh resets it to 1, and it only advances
     * after a non-empty page.
     */
    private val mPagingBean = PagingBean()
    private lateinit var mAdapter: BaseQuickAdapter<WithdrawDetailsList, BaseViewHolder>

    /**
     * Builds a page request from mPagingBean. For example, a refresh asks for pageNo 1 with the
     * bean's page size, and a later load-more asks for whatever index addIndex left behind.
     */
    private fun getData(refresh: Boolean) {
        if (refresh) mPagingBean.mPageIndex = 1
        val requestBean = CommonListEntity()
        // Needs a stored login token; if the token or its value is null, the `!!` throws before
        // any request is made.
        requestBean.token = UserViewModel.getToken()!!.token!!
        requestBean.pageNo = mPagingBean.mPageIndex
        requestBean.pageSize = mPagingBean.mPageSize

        // The request bean is serialised with Gson and sent as a UTF-8 JSON body.
        val json = Gson().toJson(requestBean)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        addDisposable(DataManager.ins
                .getWithdrawDetailsList(body)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (refresh) {
                        view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh()
                    } else {
                        view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishLoadMore()
                    }
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<WithdrawDetailsList>>>(this) {
                    override fun onSuccess(response: ApiResponse<ArrayList<WithdrawDetailsList>>) {
                        if (response.isSuccessful) {

                            // When data is null, neither the list, the holder state nor the page
                            // index changes.
                            response.data?.run {
                                if (refresh) {
                                    mAdapter.run {
                                        setNewData(response.data!!)
                                        // An empty first page shows the empty view instead of the
                                        // list.
                                        if (response.data!!.isEmpty()) {
                                            holder?.showEmpty()
                                        } else {
                                            holder?.showLoadSuccess()
                                        }
                                    }
                                } else {
                                    // Load-more appends the page to the rows already shown.
                                    mAdapter.addData(this)
                                }
                                // The index advances only when a page has rows, so after an empty
                                // page the next load-more asks for the same page again.
                                if (response.data!!.isNotEmpty()) mPagingBean.addIndex()
                            }
                        } else {
                            // On a failed response, load-more also marks the adapter's load-more
                            // as failed. Both modes show the server message and switch the holder
                            // to its failed state.
                            if (!refresh) {
                                mAdapter.loadMoreFail()
                            }
                            this@WithdrawDetailsFragment.showToast(response.message)
                            holder?.showLoadFailed()
                        }
                    }
                }))
    }

    companion object {
        /**
         * Takes no arguments, matching parseArguments, which reads nothing.
         */
        fun newInstance() = WithdrawDetailsFragment()
    }
}
