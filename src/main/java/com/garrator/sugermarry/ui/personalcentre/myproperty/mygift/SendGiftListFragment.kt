/*
 * Shows a ranked, paged list of users with each one's summed gift price, loaded from
 * DataManager.getMyGift with type 1 for the logged-in user. initializedView builds the row
 * adapter, connects pull-to-refresh and load-more to getData, and wraps the refresh layout in a
 * Gloading holder that shows the loading, empty, failed and content states. onLazyInitView starts
 * the first load. getData resets paging on refresh and posts the page request as a JSON body. On
 * success it replaces or appends rows, and it advances the page only when a page actually returned
 * rows. Tapping an avatar opens that user's homepage, and tapping a row opens that user's gift
 * details.
 */
package com.garrator.sugermarry.ui.personalcentre.myproperty.mygift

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
import com.garrator.sugermarry.data.model.MyGiftEntity
import com.garrator.sugermarry.data.model.MyGiftList
import com.garrator.sugermarry.data.model.MyGiftUserList
import com.garrator.sugermarry.ui.dynamic.PersonalHomepageFragment
import com.garrator.sugermarry.ui.main.MainActivity
import com.garrator.sugermarry.ui.personalcentre.myproperty.GiftListDetailsFragment
import com.garrator.sugermarry.ui.personalcentre.myproperty.IWantToWithdrawFragment
import com.garrator.sugermarry.utils.ImageLoaderUtils

import io.reactivex.android.schedulers.AndroidSchedulers

import okhttp3.MediaType
import okhttp3.RequestBody

class SendGiftListFragment : CommonFragment() {
    private lateinit var mAdapter: BaseQuickAdapter<MyGiftUserList, BaseViewHolder>
    /**
     * Each request asks for three rows; getData sets mPageIndex to 1 on refresh and calls addIndex
     * after every non-empty page.
     */
    private val mPagingBean = PagingBean(mPageSize = 3)
    /**
     * Stays null until initializedView wraps the refresh layout, so every call goes through the
     * safe-call operator.
     */
    private var holder: Gloading.Holder? = null

    override fun getRootViewLayoutId(): Int = R.layout.fragment_list_without_title

    override fun isStatusBarDarkFont(): Boolean = true

    override fun parseArguments(extras: Bundle?) {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        // Pull-down reloads from page one, and pull-up appends the next page, using the same
        // getData method.
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnRefreshListener { getData(true) }
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnLoadMoreListener { getData(false) }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(hostActivity.applicationContext)
        mAdapter = object : BaseQuickAdapter<MyGiftUserList, BaseViewHolder>(R.layout.list_item_my_property_gift_list) {
            override fun convert(helper: BaseViewHolder, item: MyGiftUserList) {
                val wg = helper.getView<ImageView>(R.id.iv_wg)
                val tvSort = helper.getView<TextView>(R.id.tv_sort)
                // The first three ranks show a medal image, the rest show their number
                when (helper.adapterPosition) {
                    0 -> {
                        wg.setImageResource(R.mipmap.img_wg1)
                        wg.visibility = View.VISIBLE
                        tvSort.visibility = View.GONE
                    }
                    1 -> {
                        wg.setImageResource(R.mipmap.img_wg2)
                        wg.visibility = View.VISIBLE
                        tvSort.visibility = View.GONE
                    }
                    2 -> {
                        wg.setImageResource(R.mipmap.img_wg3)
                        wg.visibility = View.VISIBLE
                        tvSort.visibility = View.GONE
                    }
                    else -> {
                        tvSort.visibility = View.VISIBLE
                        wg.visibility = View.INVISIBLE
                        helper.setText(R.id.tv_sort, (helper.adapterPosition + 1).toString())
                    }
                }
                ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@SendGiftListFragment, item.userUrl, helper.getView(R.id.riv_svatar))
                helper.setText(R.id.tv_nickname, item.userName)
                helper.setText(R.id.tv_coin_orange_number, item.sumPrice)
                // Avatar taps are reported to setOnItemChildClickListener below, not to the row
                // click listener.
                helper.addOnClickListener(R.id.riv_svatar)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val item = mAdapter.getItem(position) as MyGiftUserList
            // item.userId!! throws if the server sent a row without a user id.
            when (view!!.id) {
                R.id.riv_svatar -> {
                    (hostActivity as MainActivity).start(PersonalHomepageFragment.newInstance(item.userId!!))
                }
            }
        }
        // Opens the details page with type 1, the same type that getData sends in its request.
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.getItem(position) as MyGiftUserList
            (hostActivity as MainActivity).start(GiftListDetailsFragment.newInstance(item.userId!!, item.userName!!, 1))
        }
        // Retry shows the loading view again and reloads from page one.
        holder = Gloading.getDefault().wrap(requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)).withRetry {
            holder?.showLoading()
            getData(true)
        }
        // The loading view appears right away; the data request itself starts in onLazyInitView.
        holder?.showLoading()
    }


    override fun initializedData() {
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        //加载框
        holder?.showLoading()
        getData(true)
    }

    /**
     * Opens the withdrawal page for the tv_withdrawal view; any other view id is ignored.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_withdrawal -> {
                jump2Page(IWantToWithdrawFragment.newInstance())
            }
        }
    }

    /**
     * refresh true starts again from page 1 and replaces the list; false requests mPageIndex and
     * appends its rows.
     */
    private fun getData(refresh: Boolean) {
        if (refresh) {
            mPagingBean.mPageIndex = 1
            // Old rows are cleared before the request is sent, so a failed refresh leaves the list
            // empty instead of showing stale rows.
            mAdapter.data.clear()
            mAdapter.notifyDataSetChanged()
        }
        val myGiftEntity = MyGiftEntity()
        myGiftEntity.pageNo = mPagingBean.mPageIndex
        myGiftEntity.pageSize = mPagingBean.mPageSize
        // The user id and the token below are both force-unwrapped, so this call needs a logged-in
        // user and throws without one.
        myGiftEntity.userId = UserViewModel.user!!.id!!
        myGiftEntity.type = 1
        val json = Gson().toJson(myGiftEntity)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        addDisposable(
                DataManager.ins.getMyGift(UserViewModel.token!!.token!!, body).observeOn(AndroidSchedulers.mainThread())
                        .doFinally {
                            if (refresh) {
                                view?.findViewById<SmartRefreshLayout?>(R.id.mSmartRefreshLayout)?.finishRefresh()
                            } else {
                                view?.findViewById<SmartRefreshLayout?>(R.id.mSmartRefreshLayout)?.finishLoadMore()
                            }
                        }.doOnError {
                            // Any stream error switches the holder to its failed view, whether the
                            // request was a refresh or a load-more.
                            holder?.showLoadFailed()
                        }.subscribeWith(object : SimpleResourceObserver<ApiResponse<MyGiftList>>(this) {
                            override fun onSuccess(t: ApiResponse<MyGiftList>) {
                                if (t.isSuccessful) {
                                    t.data?.let { data ->
                                        if (refresh) {
                                            mAdapter.setNewData(data.userList)
                                            // An empty first page shows the empty state rather
                                            // than a blank list.
                                            if (data.userList.isEmpty()) {
                                                holder?.showEmpty()
                                            } else {
                                                holder?.showLoadSuccess()
                                            }
                                        } else {
                                            mAdapter.addData(data.userList)
                                        }
                                        // Example: page 2 returns three rows, so the next
                                        // load-more asks for page 3. An empty page leaves the
                                        // index unchanged, so the next pull-up requests the same
                                        // page again.
                                        if (data.userList.isNotEmpty()) {
                                            mPagingBean.addIndex()
                                        }
                                    }
                                } else {
                                    // For a server-reported failure, a refresh shows the failed
                                    // view and a load-more marks the adapter's load-more as
                                    // failed; the server message is shown as a toast in both
                                    // cases.
                                    if (refresh)
                                        holder?.showLoadFailed()
                                    else
                                        mAdapter.loadMoreFail()
                                    showToast(t.message)
                                }
                            }
                        })
        )
    }

    companion object {
        /**
         * Takes no arguments, and parseArguments reads none.
         */
        fun newInstance(): SendGiftListFragment = SendGiftListFragment()
    }
}
