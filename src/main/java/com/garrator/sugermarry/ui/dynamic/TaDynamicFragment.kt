/*
 * Lists another user's posts in a paged, pull-to-refresh list. newInstance packs the user id and
 * name, and parseArguments reads them back. initializedView sets up the title, the refresh and
 * load-more listeners, the adapter and a Gloading holder wrapped around the refresh layout, and
 * onLazyInitView starts the first load. getData fetches one page, maps each post to an item type
 * by whether it has a picture, and then either replaces or appends the adapter data, advancing
 * mPagingBean only after a non-empty page.
 */
package com.garrator.sugermarry.ui.dynamic

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.billy.android.loading.Gloading
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.core.models.PagingBean
import com.garrator.core.rx.SimpleResourceObserver
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.model.MultipleItemMyDynamicList
import com.garrator.sugermarry.data.model.MyDynamicList
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_list_with_title.*

/***
 *  列表
 */
class TaDynamicFragment : CommonFragment() {

    private lateinit var mAdapter: BaseMultiItemQuickAdapter<MultipleItemMyDynamicList, BaseViewHolder>
    // Holds the page index sent with each request; it is reset to 1 on refresh and advanced by
    // addIndex after a non-empty page.
    private val mPagingBean = PagingBean()
    private val mDataList = arrayListOf<MultipleItemMyDynamicList>()

    // Starts at 0; parseArguments overwrites it with getInt, which also yields 0 when the key is
    // absent.
    private var mUserId: Int? = 0
    private var mUserName: String? = ""
    // Assigned in initializedView; the retry lambda reads this field when it runs, so it uses the
    // holder stored there.
    private var holder: Gloading.Holder? = null


    override fun parseArguments(extras: Bundle?) {
        extras?.let {
            mUserId = it.getInt("userId")
            mUserName = it.getString("userName")
        }
    }

    override fun initializedData() {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        iv_backward.setOnClickListener { pop() }
        tv_title.text = mUserName + "的动态"

        // Refresh reloads from page 1, while load-more requests whatever index mPagingBean
        // currently holds.
        mSmartRefreshLayout.setOnRefreshListener { getData(true) }
        mSmartRefreshLayout.setOnLoadMoreListener { getData(false) }

        mRecyclerView.layoutManager = LinearLayoutManager(getHostActivity())
        mAdapter = MyDynamicListAdapter(_mActivity, mDataList)
        mRecyclerView.adapter = mAdapter

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position) as MultipleItemMyDynamicList
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position) as MultipleItemMyDynamicList
            // Opens the detail page for the tapped post, passing both the viewed user's id and the
            // post id.
            jump2Page(DynamicDetailsOtherFragment.newInstance(mUserId!!, item.myDynamicList.id!!))
        }

        // Loading, empty and failed states are drawn over the refresh layout; retry shows loading
        // again and reloads from page 1.
        holder = Gloading.getDefault().wrap(mSmartRefreshLayout).withRetry {
            holder?.showLoading()
            getData(true)
        }
        holder?.showLoading()

    }

    override fun onClick(view: View?) {
        when (view!!.id) {

        }
    }

    // The first fetch happens here, with refresh set to true, so paging starts at page 1.
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        holder?.showLoading()
        getData(true)
    }

    // refresh chooses between replacing the whole list (first load, pull-to-refresh, retry) and
    // appending the next page.
    private fun getData(refresh: Boolean) {
        if (refresh) {
            mPagingBean.mPageIndex = 1
        }

        addDisposable(DataManager.ins.getTaDynamicList(mUserId!!, mPagingBean.mPageIndex, mPagingBean.mPageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (refresh) {
                        mSmartRefreshLayout?.finishRefresh()
                    } else {
                        mSmartRefreshLayout?.finishLoadMore()
                    }
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<MyDynamicList>>>(this) {
                    override fun onSuccess(t: ApiResponse<ArrayList<MyDynamicList>>) {
                        if (t.isSuccessful) {
                            // A successful response with null data changes nothing: no list
                            // update, no holder change and no page advance.
                            t.data?.let {
                                // item type 1: text only, 3: with picture
                                if (refresh) {
                                    val list = arrayListOf<MultipleItemMyDynamicList>()
                                    // Posts with a null or empty picUrl become type 1 and the rest
                                    // type 3, so a page of [no picture, picture] becomes types [1,
                                    // 3].
                                    it.forEach { item ->
                                        if (TextUtils.isEmpty(item.picUrl)){
                                            list.add(MultipleItemMyDynamicList(1,item))
                                        }else{
                                            list.add(MultipleItemMyDynamicList(3,item))
                                        }
                                    }
                                    mAdapter.setNewData(list)
                                    // A refresh that returns zero posts shows the empty view
                                    // instead of the list.
                                    if (it.isEmpty()) {
                                        holder?.showEmpty()
                                    } else {
                                        holder?.showLoadSuccess()
                                    }
                                } else {
                                    val list = arrayListOf<MultipleItemMyDynamicList>()
                                    it.forEach { item ->
                                        if (TextUtils.isEmpty(item.picUrl)){
                                            list.add(MultipleItemMyDynamicList(1,item))
                                        }else{
                                            list.add(MultipleItemMyDynamicList(3,item))
                                        }
                                    }
                                    // Appended pages never change the holder state, and an empty
                                    // page adds nothing.
                                    mAdapter.addData(list)
                                }
                                // Because the index only moves after a non-empty page, a load-more
                                // that returns nothing leaves it unchanged, and the next load-more
                                // asks for the same page again.
                                if (!it.isEmpty()) {
                                    mPagingBean.addIndex()
                                }
                            }
                        } else {
                            // On an unsuccessful response, load-more marks the adapter's load-more
                            // as failed, and refresh switches the holder to its failed view with
                            // retry; both cases show the server message.
                            if (!refresh) {
                                mAdapter.loadMoreFail()
                            }
                            showToast(this@TaDynamicFragment, t.message)
                            if (refresh) holder?.showLoadFailed()
                        }
                    }

                }))
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    companion object {
        /**
         * The keys "userId" and "userName" must match the ones parseArguments reads.
         */
        fun newInstance(userId: Int, userName: String): TaDynamicFragment {
            val fragment = TaDynamicFragment()
            val bundle = Bundle()
            bundle.putInt("userId", userId)
            bundle.putString("userName", userName)
            fragment.arguments = bundle

            return fragment
        }
    }

    // This layout supplies the iv_backward, tv_title, mSmartRefreshLayout and mRecyclerView views
    // used through the synthetic import.
    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_list_with_title
    }


}
