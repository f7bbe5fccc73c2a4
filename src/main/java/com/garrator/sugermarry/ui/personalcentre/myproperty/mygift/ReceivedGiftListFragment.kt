/*
 * Shows a paged, pull-to-refresh list of users, each with an avatar, a name and a summed price,
 * fetched through DataManager.getMyGift for the signed-in user with type 2. initializedView wires
 * the refresh layout, the adapter, the click handlers and a Gloading holder, and onLazyInitView
 * then starts the first load. getData is the single loader for both refresh and load-more, and the
 * retry runnable also goes through it. mPagingBean and holder are the state these paths share.
 * Rows are ranked by their adapter position.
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
import com.garrator.sugermarry.data.model.MyGiftEntity
import com.garrator.sugermarry.data.model.MyGiftList
import com.garrator.sugermarry.data.model.MyGiftUserList
import com.garrator.sugermarry.ui.dynamic.PersonalHomepageFragment
import com.garrator.sugermarry.ui.main.MainActivity
import com.garrator.sugermarry.ui.personalcentre.myproperty.GiftListDetailsFragment
import com.garrator.sugermarry.ui.personalcentre.myproperty.IWantToWithdrawFragment
import com.garrator.sugermarry.utils.ImageLoaderUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import me.yokeyword.fragmentation.ISupportFragment
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 收到的礼物列表
 */
class ReceivedGiftListFragment : CommonFragment() {

    /**
     * Supplies pageNo and pageSize for each request; it moves forward only when a page comes back
     * with rows, so an empty page is requested again on the next load-more.
     */
    private val mPagingBean = PagingBean()
    private lateinit var mAdapter: BaseQuickAdapter<MyGiftUserList, BaseViewHolder>
    /**
     * Assigned at the end of initializedView; every use goes through ?. so calls made before that
     * are skipped.
     */
    private var holder: Gloading.Holder? = null

    override fun getRootViewLayoutId(): Int = R.layout.fragment_list_without_title

    override fun isStatusBarDarkFont(): Boolean = true

    override fun parseArguments(extras: Bundle?) {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).apply {
            // A pull-down reloads from page 1; a pull-up requests the page that
            // mPagingBean.mPageIndex currently holds.
            setOnRefreshListener { getData(true) }
            setOnLoadMoreListener { getData(false) }
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            layoutManager = LinearLayoutManager(hostActivity.applicationContext)
        }

        // Must be assigned before getData runs, because getData touches mAdapter.data on refresh
        // and reading an unset lateinit throws.
        mAdapter = object : BaseQuickAdapter<MyGiftUserList, BaseViewHolder>(
            R.layout.list_item_my_property_gift_list
        ) {
            override fun convert(helper: BaseViewHolder, item: MyGiftUserList) {
                val ivWg: ImageView = helper.getView(R.id.iv_wg)
                val tvSort: TextView = helper.getView(R.id.tv_sort)
                //前三名显示奖牌图标，其余显示名次
                when (helper.adapterPosition) {
                    // Every branch sets both views' visibility because view holders are reused,
                    // and a row scrolled out of the top three would otherwise keep a medal.
                    0 -> {
                        ivWg.setImageResource(R.mipmap.img_wg1)
                        ivWg.visibility = View.VISIBLE
                        tvSort.visibility = View.GONE
                    }
                    1 -> {
                        ivWg.setImageResource(R.mipmap.img_wg2)
                        ivWg.visibility = View.VISIBLE
                        tvSort.visibility = View.GONE
                    }
                    2 -> {
                        ivWg.setImageResource(R.mipmap.img_wg3)
                        ivWg.visibility = View.VISIBLE
                        tvSort.visibility = View.GONE
                    }
                    else -> {
                        // INVISIBLE keeps the icon's layout space while the rank number shows; for
                        // example, position 3 displays "4".
                        tvSort.visibility = View.VISIBLE
                        ivWg.visibility = View.INVISIBLE
                        helper.setText(R.id.tv_sort, (helper.adapterPosition + 1).toString())
                    }
                }

                //头像
                val mIvHead = helper.getView<RImageView>(R.id.riv_head)
                ImageLoaderUtils.loadAvatarImageWithPlaceholder(
                    this@ReceivedGiftListFragment, item.userUrl, mIvHead
                )
                //姓名
                helper.setText(R.id.tv_name, item.userName)

                //金额
                helper.setText(R.id.tv_money, item.sumPrice)
                // Routes avatar taps to the child-click listener below instead of the item-click
                // listener.
                helper.addOnClickListener(R.id.riv_head)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).apply { adapter = mAdapter }

        // An avatar tap opens the tapped user's homepage in the host MainActivity.
        mAdapter.setOnItemChildClickListener { _, view, pos ->
            val item = mAdapter.getItem(pos)
            with(item as MyGiftUserList) {
                if (view.id == R.id.riv_head) {
                    (hostActivity as MainActivity).start(PersonalHomepageFragment.newInstance(userId!!) as ISupportFragment)
                }
            }
        }
        // A tap anywhere else on the row opens GiftListDetailsFragment with the row's userId and
        // userName and the value 2.
        mAdapter.setOnItemClickListener { _, _, pos ->
            val item = mAdapter.getItem(pos)
            with(item as MyGiftUserList) {
                (hostActivity as MainActivity).start(
                    GiftListDetailsFragment.newInstance(
                        userId!!,
                        userName!!,
                        2
                    ) as ISupportFragment
                )
            }
        }

        // Wraps the refresh layout so loading, empty and failed states can cover it; retry shows
        // loading again and reloads from page 1.
        holder = Gloading.getDefault().wrap(requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout))
            .withRetry(object : Runnable {
                override fun run() {
                    holder?.showLoading()
                    getData(true)
                }
            })

        // Shows the loading state until onLazyInitView's first fetch settles it.
        holder?.showLoading()
    }

    override fun onClick(view: View?) {
        // Only the withdraw button is handled; clicks from any other view id do nothing.
        when (view!!.id) {
            R.id.btn_withdraw -> {
                jump2Page(
                    IWantToWithdrawFragment.newInstance()
                )
            }
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first load happens here rather than in initializedData, which is empty.
        holder?.showLoading()
        getData(true)
    }

    override fun initializedData() {
    }

    private fun getData(isRefresh: Boolean) {
        // On refresh, the list is emptied before the request is sent, so it stays blank while the
        // fetch runs.
        if (isRefresh) {
            mPagingBean.mPageIndex = 1
            mAdapter.data.clear()
            mAdapter.notifyDataSetChanged()
        }
        val giftEntity = MyGiftEntity()
        giftEntity.pageNo = mPagingBean.mPageIndex
        giftEntity.pageSize = mPagingBean.mPageSize
        giftEntity.userId = UserViewModel.user!!.id!!
        giftEntity.type = 2

        val gson = Gson()
        val entityJson = gson.toJson(giftEntity)
        // The paging state, the user id and the type are sent as a JSON request body.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), entityJson)
        // Any stream error shows the failed state through doOnError, whether the call was a
        // refresh or a load-more.
        addDisposable(DataManager.ins
            .getMyGift(UserViewModel.token!!.token!!, body)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // Ends only the indicator that this call started; view?. skips this when the
                // fragment's view is already gone.
                if (isRefresh)
                    view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh()
                else
                    view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishLoadMore()
            }
            .doOnError { holder?.showLoadFailed() }
            .subscribeWith(object : SimpleResourceObserver<ApiResponse<MyGiftList>>(this) {
                override fun onSuccess(t: ApiResponse<MyGiftList>) {
                    // A response marked unsuccessful leaves the current rows in place and toasts
                    // the server message.
                    if (t.isSuccessful) {
                        val data = t.data
                        // If data is null, nothing changes: no rows, no state switch, no page
                        // advance.
                        data?.let { _data ->
                            if (isRefresh) {
                                mAdapter.setNewData(_data.userList)
                                // An empty first page shows the empty state instead of the list.
                                if (_data.userList.isEmpty())
                                    holder?.showEmpty()
                                else
                                    holder?.showLoadSuccess()
                            } else {
                                mAdapter.addData(_data.userList)
                            }
                            // With mPageIndex 1 and a page of 10 rows, addIndex advances the
                            // index, so the next load-more asks for the following page.
                            if (_data.userList.isNotEmpty()) {
                                mPagingBean.addIndex()
                            }
                        }
                    } else {
                        // A failed refresh covers the list with the failed state; a failed
                        // load-more only marks the adapter's load-more as failed.
                        if (isRefresh)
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
         * Takes no arguments, matching parseArguments, which reads nothing from extras.
         */
        fun newInstance() = ReceivedGiftListFragment()
    }
}
