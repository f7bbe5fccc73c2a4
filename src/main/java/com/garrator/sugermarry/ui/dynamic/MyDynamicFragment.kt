/*
 * Shows the signed-in user's own dynamic posts as a paged list with pull-to-refresh and load-more.
 * initializedView wires up the refresh layout, the adapter and a Gloading holder, and
 * onLazyInitView then starts the first load through getData. getData fetches one page with the
 * user's token and turns each entry into a text-only row (type 1) or a picture row (type 3). It
 * then replaces or appends the adapter data, while mPagingBean tracks which page to ask for next.
 * Tapping a row opens the details page with request code 100, and onFragmentResult removes that
 * row again when the details page reports a deletion.
 */
package com.garrator.sugermarry.ui.dynamic

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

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
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.MultipleItemMyDynamicList
import com.garrator.sugermarry.data.model.MyDynamicList

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_list_with_title.view.*

class MyDynamicFragment : CommonFragment() {

    companion object {
        fun newInstance(): MyDynamicFragment {
            return MyDynamicFragment()
        }
    }

    // Holds the page index and page size sent with every request; getData resets the index on
    // refresh and calls addIndex after each non-empty page.
    private val mPagingBean = PagingBean()
    override fun parseArguments(extras: Bundle?) {

    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_list_with_title

    override fun initializedView(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.iv_backward).setOnClickListener {
            pop()
        }
        view!!.tv_title.text = getString(R.string.my_dynamic)
        // Pull-down reloads from page 1, and the load-more gesture requests the index kept in
        // mPagingBean.
        view!!.mSmartRefreshLayout.setOnRefreshListener {
            getData(true)
        }
        view!!.mSmartRefreshLayout.setOnLoadMoreListener {
            getData(false)
        }
        view!!.mRecyclerView.layoutManager = LinearLayoutManager(hostActivity.applicationContext)
        // The adapter registers layouts only for types 1 and 3, which are the only types getData
        // creates.
        mAdapter = MyDynamicListAdapter(_mActivity,mDataList)
        view!!.mRecyclerView.adapter = mAdapter
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val itemBean = mAdapter.getItem(position) as MultipleItemMyDynamicList?
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val itemBean = mAdapter.getItem(position) as MultipleItemMyDynamicList
            // The clicked position goes to the details page and comes back in its result, where
            // onFragmentResult uses it to remove this row; request code 100 links the two.
            jump2Page(
                DynamicDetailsMyFragment.newInstance(
                    itemBean.myDynamicList.id!!,
                    position
                ), false, 100
            )
        }
        // The holder wraps the refresh layout so that the loading, empty, failed and success
        // states stand in for the list. Retry shows loading and reloads page 1. The lambda reads
        // holder only when retry fires, so it sees the value assigned here.
        holder = Gloading.getDefault().wrap(view!!.mSmartRefreshLayout)
            .withRetry {
                holder?.showLoading()
                getData(true)
            }
        holder?.showLoading()
    }

    // The first request runs here, when the fragment is first shown, rather than during view
    // setup.
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        holder?.showLoading()
        getData(true)
    }

    private var holder: Gloading.Holder? = null

    override fun initializedData() {

    }

    private lateinit var mAdapter: BaseMultiItemQuickAdapter<MultipleItemMyDynamicList, BaseViewHolder>
    private val mDataList: ArrayList<MultipleItemMyDynamicList> = arrayListOf()

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // the details page reports a deleted entry together with its list position
        if (null != data && requestCode == 100) {
            val delete = data.getBoolean("delete")
            if (delete) {
                val position = data.getInt("position", -1)
                if (-1 != position) {
                    // The position indexes the adapter's current rows, so deleting position 2 of 5
                    // rows leaves 4. When the last row goes, the empty state replaces the blank
                    // list.
                    mAdapter.data.removeAt(position)
                    mAdapter.notifyDataSetChanged()
                    if (mAdapter.data.size <= 0) {
                        holder?.showEmpty()
                    }
                }

            }
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

        }
    }

    // With refresh true, the request starts at page 1 and replaces the rows; with false, it uses
    // the current index and appends.
    private fun getData(refresh: Boolean) {
        if (refresh) {
            mPagingBean.mPageIndex = 1
        }
        addDisposable(
            DataManager.ins.getMyDynamicList(
                UserViewModel.token!!.token!!,
                mPagingBean.mPageIndex,
                mPagingBean.mPageSize
            )
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // doFinally runs after either success or error, on the main thread, and stops
                    // whichever indicator started this request.
                    if (refresh) {
                        view!!.mSmartRefreshLayout?.finishRefresh()
                    } else {
                        view!!.mSmartRefreshLayout?.finishLoadMore()
                    }
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<MyDynamicList>>>(this) {
                    override fun onSuccess(t: ApiResponse<ArrayList<MyDynamicList>>) {
                        if (t.isSuccessful) {
                            if (null != t.data) {
                                if (refresh) {
                                    var mList: ArrayList<MultipleItemMyDynamicList> = arrayListOf()
                                    t.data!!.forEach {
                                        // An entry whose picUrl is null or empty becomes a type 1
                                        // row; any other value becomes type 3.
                                        if (TextUtils.isEmpty(it.picUrl)) {
                                            mList.add(MultipleItemMyDynamicList(1, it))
                                        } else {
                                            mList.add(
                                                MultipleItemMyDynamicList(
                                                    3,
                                                    it
                                                )
                                            )
                                        }
                                    }
                                    // When the first page has no entries, the state view switches
                                    // to empty.
                                    mAdapter.setNewData(mList)
                                    if (t.data!!.isEmpty()) {
                                        holder?.showEmpty()
                                    } else {
                                        holder?.showLoadSuccess()
                                    }
                                } else {
                                    var mList: ArrayList<MultipleItemMyDynamicList> = arrayListOf()
                                    t.data!!.forEach {
                                        if (TextUtils.isEmpty(it.picUrl)) {
                                            mList.add(MultipleItemMyDynamicList(1, it))
                                        } else {
                                            mList.add(
                                                MultipleItemMyDynamicList(
                                                    3,
                                                    it
                                                )
                                            )
                                        }
                                    }
                                    mAdapter.addData(mList)
                                }
                                // The index advances only after a non-empty page. An empty page
                                // leaves it unchanged, so the next load-more asks for the same
                                // index again.
                                if (t.data!!.isNotEmpty()) {
                                    mPagingBean.addIndex()
                                }
                            }
                        } else {
                            // A failed load-more is marked on the adapter, and a failed refresh
                            // shows the failed state with retry; in both cases the server message
                            // appears as a toast.
                            if (!refresh) {
                                mAdapter.loadMoreFail()
                            }
                            showToast(this@MyDynamicFragment, t.message)
                            if (refresh) {
                                holder?.showLoadFailed()
                            }
                        }
                    }

                })
        )
    }
}
