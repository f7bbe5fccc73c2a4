/*
 * Shows a paged list of diamond top-up and spending records, with pull-to-refresh reloading the
 * first page and load-more fetching the next one. Each fetch posts a JSON body holding the user
 * token and page values to DataManager. The response rows go into a quick adapter, and a Gloading
 * holder wrapped around the refresh layout switches between loading, empty, failed and content
 * states. The shared mPagingBean carries the page index between calls: a refresh resets it, and a
 * non-empty page advances it.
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
import com.garrator.sugermarry.data.model.DiamondDetailsList
import com.garrator.sugermarry.data.model.DiamondDetailsListEntity
import com.garrator.sugermarry.utils.TimeUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.MediaType
import okhttp3.RequestBody

class RechargeDetailsFragment : CommonFragment() {

    /**
     * Created in initializedView, so it is null before then; every use goes through a safe call.
     */
    private var holder: Gloading.Holder? = null

    companion object {

        fun newInstance(): RechargeDetailsFragment {
            return RechargeDetailsFragment()
        }
    }

    /**
     * Assigned in initializedView, which must run before getData touches it.
     */
    private lateinit var mAdapter: BaseQuickAdapter<DiamondDetailsList, BaseViewHolder>

    /**
     * Holds the page index sent with each request and the page size used for every request.
     */
    private val  mPagingBean: PagingBean=PagingBean()

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_list_with_title
    }

    override fun parseArguments(bundle: Bundle?) {

    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    /**
     * Wires the refresh layout so that a refresh reloads page 1 (true) and load-more appends the
     * current index (false).
     */
    override fun initializedView(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.iv_backward).setOnClickListener { pop() }
        view!!.findViewById<TextView>(R.id.tv_title).text = "钻石明细"
        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnRefreshListener {
            getData(true)
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnLoadMoreListener {
            getData(false)
        }

        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(hostActivity)
        mAdapter = object : BaseQuickAdapter<DiamondDetailsList, BaseViewHolder>(R.layout.list_item_recharge_details) {
            override fun convert(helper: BaseViewHolder, item: DiamondDetailsList) {
                // Type 0 is shown as a credit with a leading plus and type 1 as a debit with a
                // leading minus; any other type sets neither the title nor the price.
                when (item.type) {
                    0 -> {
                        helper.setText(R.id.tv_title, "充值")
                        helper.setText(R.id.tv_prices, String.format("+%s", item.price));
                    }
                    1->{
                        helper.setText(R.id.tv_title, "消费")
                        helper.setText(R.id.tv_prices, String.format("-%s", item.price));
                    }
                }
                // The record time is shown relative to the current moment rather than as an
                // absolute date.
                helper.setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow(item.addTime))
            }
        }
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position) as DiamondDetailsList
        }

        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position) as DiamondDetailsList
        }

        // Retry from the failed state shows loading again and reloads from page 1.
        holder = Gloading.getDefault().wrap(view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)).withRetry {
            holder?.showLoading()
            getData(true)
        }
        holder?.showLoading()

    }

    /**
     * The first load runs here and not in initializedView, which only shows the loading state.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        holder?.showLoading()
        getData(true)
    }

    override fun initializedData() {

    }

    override fun onClick(p0: View?) {
        when (p0!!.id) {
            else -> {

            }
        }
    }

    /**
     * A refresh resets the index to 1 before the request is built; a load-more sends whatever
     * index the last non-empty page left.
     */
    private fun getData(isRefresh: Boolean) {
        if (isRefresh) {
            mPagingBean.mPageIndex = 1
        }
        val entity= DiamondDetailsListEntity()
        entity.token=UserViewModel.token!!.token!!
        entity.pageNo=mPagingBean.mPageIndex
        entity.pageSize=mPagingBean.mPageSize
        val json= Gson().toJson(entity)
        val requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)


        // doFinally stops only the indicator that matches the request kind, whether it succeeded
        // or failed; the safe calls cover a view that is already gone.
        addDisposable(DataManager.ins.getDiamondDetailsList(requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (isRefresh) {
                        view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh()
                    } else {
                        view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishLoadMore()
                    }
                }.doOnError {
                    // A stream error shows the failed page for both refresh and load-more.
                    holder?.showLoadFailed()
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<DiamondDetailsList>>>(this@RechargeDetailsFragment) {
                    override fun onSuccess(t: ApiResponse<ArrayList<DiamondDetailsList>>) {
                        if (t.isSuccessful) {
                            val data = t.data
                            // Null data leaves the list and the holder state unchanged.
                            data?.let {
                                if (isRefresh) {
                                    mAdapter.setNewData(it)
                                    if (it.isEmpty()) {
                                        holder?.showEmpty()
                                    } else {
                                        holder?.showLoadSuccess()
                                    }
                                } else {
                                    mAdapter.addData(it)
                                }
                                // The index advances only on a non-empty page, so an empty
                                // load-more leaves it where it was, and the next load-more asks
                                // for the same page.
                                if (it.isNotEmpty()){
                                    mPagingBean.addIndex()
                                }
                            }
                        } else {
                            // An unsuccessful response fails the whole page on refresh but only
                            // the load-more footer when appending; the server message is shown as
                            // a toast in both cases.
                            if (isRefresh) {
                                holder?.showLoadFailed()
                            } else {
                                mAdapter.loadMoreFail()
                            }
                            showToast(this@RechargeDetailsFragment, t.message)
                        }
                    }
                })
        )
    }
}
