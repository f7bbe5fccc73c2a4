/*
 * Shows the gifts one user received, each row with a gift image, gift name and count, for the user
 * id and type passed through `newInstance`. `parseArguments` stores those values, and
 * `initializedView` wires the title, the refresh layout, the adapter and a Gloading status holder.
 * `getData` is the single loader: the first lazy init, pull-to-refresh and the holder's retry all
 * call it. On success it replaces the adapter's data and switches the holder to its empty or
 * loaded state. `mAdapter` and `holder` must exist before a response arrives, so `initializedView`
 * has to run before the first load finishes.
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.core.rx.SimpleResourceObserver
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.GiftList
import com.garrator.sugermarry.utils.ImageLoaderUtils

import io.reactivex.android.schedulers.AndroidSchedulers

class GiftListDetailsFragment : CommonFragment() {
    /**
     * `mUserId` and `mType` go straight into the `getGiftDetails2` request, and they stay 0 when
     * no arguments were given.
     */
    private var mUserId = 0
    /**
     * Used only as the title text; it becomes null if the bundle lacks the "username" key.
     */
    private var mUsername: String? = ""
    private var mType = 0
    /**
     * Assigned in `initializedView` and read in `getData`'s success callback, so a response that
     * arrives before `initializedView` would hit an uninitialized property.
     */
    private lateinit var mAdapter: BaseQuickAdapter<GiftList, BaseViewHolder>

    /**
     * Reads the same keys `newInstance` writes; a null bundle leaves the defaults above.
     */
    override fun parseArguments(extras: Bundle?) {
        if (extras != null) {
            mUserId = extras.getInt("userId")
            mUsername = extras.getString("username")
            mType = extras.getInt("type")
        }
    }

    override fun getRootViewLayoutId() = R.layout.fragment_my_property_gift_list_details

    override fun isStatusBarDarkFont() = true

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener {
            pop()
        }
        requireView().findViewById<TextView>(R.id.tv_title).text = mUsername
        // A pull reloads the whole list. Load-more is switched off, so the list only ever changes
        // through a full reload.
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
            .setOnRefreshListener {
                getData()
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
            .setEnableLoadMore(false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(hostActivity)
        // `singleGiftCount` is converted to a String because the adapter's `setText` overload that
        // takes an Int treats it as a string resource id.
        mAdapter = object : BaseQuickAdapter<GiftList, BaseViewHolder>(R.layout.list_item_my_property_gift_list_details) {
            override fun convert(helper: BaseViewHolder, item: GiftList) {
                ImageLoaderUtils.loadImage(
                    this@GiftListDetailsFragment,
                    item.giftUrl,
                    helper.getView(R.id.iv_avatar)
                )
                helper.setText(R.id.tv_gift_name, item.giftName)
                    .setText(R.id.tv_gift_count, item.singleGiftCount.toString())
            }
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position) as GiftList
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position) as GiftList
        }
        // Gloading wraps the refresh layout so loading, empty and failed views can stand in for
        // it. Retry shows loading again and refetches.
        holder = Gloading.getDefault().wrap(requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout))
            .withRetry {
                holder?.showLoading()
                getData()
            }
        holder?.showLoading()
    }

    /**
     * The first fetch happens here rather than in `initializedView`.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        holder?.showLoading()
        getData()
    }

    override fun initializedData() {

    }

    override fun onClick(view: View?) {
        when (view!!.id) {
        }
    }

    /**
     * `token!!` throws if no token is stored. `doFinally` stops the refresh spinner after both
     * success and error, and uses `view?` because the view may already be destroyed.
     * `addDisposable` registers the subscription with the fragment.
     */
    private fun getData() {
        addDisposable(
            DataManager.ins.getGiftDetails2(
                UserViewModel.token?.token!!,
                mUserId,
                mType
            ).observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh()
                }.subscribeWith(object : SimpleResourceObserver<ApiResponse<java.util.ArrayList<GiftList>>>(this@GiftListDetailsFragment) {
                    override fun onSuccess(response: ApiResponse<java.util.ArrayList<GiftList>>) {
                        when {
                            response.isSuccessful -> {
                            // If `data` is null, nothing here runs and the holder keeps showing
                            // loading.
                            response.data?.apply {
                                mAdapter.setNewData(this)
                                if (this.isEmpty())
                                    holder?.showEmpty()
                                else
                                    holder?.showLoadSuccess()
                            }
                        }
                            else -> {
                                showToast(this@GiftListDetailsFragment, response.message)
                                holder?.showLoadFailed()
                            }
                        }
                    }
                })
        )
    }

    /**
     * Null until `initializedView` assigns it, which is why every call uses `?.`.
     */
    private var holder: Gloading.Holder? = null

    companion object {
        /**
         * Packs the three values under the keys that `parseArguments` reads.
         */
        fun newInstance(userId: Int, username: String, type: Int) = GiftListDetailsFragment().apply {
            Bundle().apply {
                putInt("userId", userId)
                putString("username", username)
                putInt("type", type)
            }.also {
                arguments = it
            }
        }
    }
}
