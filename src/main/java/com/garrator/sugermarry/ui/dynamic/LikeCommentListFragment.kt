/*
 * Shows a paged list of likes and comments on the signed-in user's posts, loaded from DataManager
 * with the user's token. Pull-to-refresh reloads page 1 and load-more asks for the next page, and
 * each server item is wrapped in a multi-type entry before it reaches the adapter. Tapping a row
 * opens the post's detail page, choosing the own-post or other-user page by owner, or shows a
 * notice if the post is deleted. A Gloading holder covers the list with loading, empty or failed
 * states, and its retry reloads from page 1. The own-post detail page returns a result that marks
 * deleted posts in place.
 */
package com.garrator.sugermarry.ui.dynamic

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.billy.android.loading.Gloading
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.core.models.PagingBean
import com.garrator.core.rx.SimpleResourceObserver
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.LikeCommentList
import com.garrator.sugermarry.data.model.MultipleItemLikeCommentList
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_list_with_title.*

/**
 * 点赞和评论列表
 */
class LikeCommentListFragment : CommonFragment() {

    // Null until initializedView wraps the refresh layout, so every use goes through a null-safe
    // call.
    private var holder: Gloading.Holder? = null

    private lateinit var mAdapter: BaseMultiItemQuickAdapter<MultipleItemLikeCommentList, BaseViewHolder>

    // mPageIndex holds the page to request next. It is reset to 1 on refresh and advanced only
    // after a non-empty page.
    private val mPagingBean = PagingBean() //分页数据

    private val mDataList = ArrayList<MultipleItemLikeCommentList>() //对象

    private var pageIndexBefore: Int = 0

    override fun parseArguments(extras: Bundle?) {
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_list_with_title
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        iv_backward.setOnClickListener { pop() }

        tv_title.text = "点赞和评论"

        mSmartRefreshLayout.setOnRefreshListener { getData(true) }

        mSmartRefreshLayout.setOnLoadMoreListener { getData(false) }

        mRecyclerView.layoutManager = LinearLayoutManager(getHostActivity().applicationContext)

        // mDataList is the adapter's initial list. Later loads change rows through setNewData and
        // addData.
        mAdapter = LikeCommentListAdapter(_mActivity, mDataList)
        mRecyclerView.adapter = mAdapter

        mAdapter.setOnItemChildClickListener { _, _, position ->
            val bean = mAdapter.getItem(position)
        }

        mAdapter.setOnItemClickListener { _, _, position ->
            val bean = mAdapter.getItem(position)!!
            when (bean.likeCommentList.deleteStatus) {
                //未被删除
                1 -> {
                    // This throws if no user is stored. Own posts are opened with requestCode 100
                    // and the row position, so onFragmentResult can find the row again. Other
                    // users' posts open without a request code, so nothing comes back from them.
                    if (UserViewModel.user!!.id == bean.likeCommentList.belongUserId) {
                        //自己的动态
                        jump2Page(DynamicDetailsMyFragment.newInstance(bean.likeCommentList.id, position), requestCode = 100)
                    } else {
                        //别人的动态
                        jump2Page(DynamicDetailsOtherFragment.newInstance(bean.likeCommentList.belongUserId, bean.likeCommentList.id, -1))
                    }
                }
                //被删除了
                2 -> {
                    // The confirm callback is empty, so the dialog only informs the user.
                    XPopup.Builder(context).asConfirm("提示", "该条动态已经删除，无法查看") {
                    }.show()
                }
            }
        }

        //异常重试
        holder = Gloading.getDefault().wrap(mSmartRefreshLayout).withRetry {
            // Retry brings back the loading overlay and reloads from page 1.
            holder?.showLoading()
            getData(true)
        }
        // Covers the list until the first response arrives.
        holder?.showLoading()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first request is made lazily, when the fragment is first shown.
        holder?.showLoading()
        getData(true)
    }

    override fun initializedData() {
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Only results from the own-post detail page are handled here.
        if (data != null && requestCode == 100) {
            //删除条目(我的动态详情)
            if (data.getBoolean("delete")) {
                val position = data.getInt("position", -1)
                if (-1 != position) {
                    // The position indexes the rows as they were when the detail page opened.
                    // Every row for the same post is marked, e.g. a like and a comment both on
                    // post 42 both get deleteStatus 2. Later taps on them then show the deleted
                    // notice.
                    val bean = mAdapter.data[position]
                    mAdapter.data.forEach {
                        if (bean.likeCommentList.id == it.likeCommentList.id) {
                            //设置成已删除状态
                            it.likeCommentList.deleteStatus = 2
                        }
                    }
                    // Several rows may have changed, so the whole list is redrawn.
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }

    /**
     * 获取数据
     */
    private fun getData(refresh: Boolean) {
        // On load-more the index already points to the next page, because addIndex ran after the
        // last non-empty page.
        if (refresh) {
            mPagingBean.mPageIndex = 1
        }
        //获取点赞和评论列表
        addDisposable(DataManager.ins
                .getMyDynamicCommentAndLikeList(UserViewModel.token!!.token!!, mPagingBean.mPageIndex, mPagingBean.mPageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Stops whichever indicator started this request, on success and on error
                    // alike.
                    if (refresh) {
                        mSmartRefreshLayout?.finishRefresh()
                    } else {
                        mSmartRefreshLayout?.finishLoadMore()
                    }
                }
                .doOnError {
                    // A network or stream error swaps the list for the failed view. Its retry
                    // starts over from page 1.
                    holder?.showLoadFailed()
                }
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<LikeCommentList>>>(this@LikeCommentListFragment) {
                    override fun onSuccess(response: ApiResponse<ArrayList<LikeCommentList>>) {
                        if (response.isSuccessful) {
                            val dataList = response.data
                            if (null != dataList) {
                                if (refresh) {
                                    //不能直接用原有的LIST，需要转换后的新LIST
                                    val mList = arrayListOf<MultipleItemLikeCommentList>()
                                    for (item in dataList) {
                                        // Server type 1 becomes item type 2 and every other type
                                        // becomes 1, e.g. type 0 → 1. The adapter uses this to
                                        // pick the row layout.
                                        if (1 == item.type) {
                                            mList.add(MultipleItemLikeCommentList(2, item))
                                        } else {
                                            mList.add(MultipleItemLikeCommentList(1, item))
                                        }
                                    }
                                    // Refresh replaces all rows. An empty first page shows the
                                    // empty view instead of the list.
                                    mAdapter.setNewData(mList)
                                    if (dataList.isEmpty()) {
                                        holder?.showEmpty()
                                    } else {
                                        holder?.showLoadSuccess()
                                    }
                                } else { //loadmore
                                    //不能直接用原有的LIST，需要转换后的新LIST
                                    val mList = arrayListOf<MultipleItemLikeCommentList>()
                                    for (item in dataList) {
                                        if (1 == item.type) {
                                            mList.add(MultipleItemLikeCommentList(2, item))
                                        } else {
                                            mList.add(MultipleItemLikeCommentList(1, item))
                                        }
                                    }
                                    // Load-more appends the new rows after the existing ones.
                                    mAdapter.addData(mList)
                                }
                                // After an empty page the index stays put, so the next load-more
                                // asks for the same page again.
                                if (dataList.isNotEmpty()) {
                                    mPagingBean.addIndex()
                                }
                            }
                        } else {
                            // Only load-more tells the adapter it failed. Both paths toast the
                            // server message and show the failed view over the list.
                            if (!refresh) {
                                mAdapter.loadMoreFail()
                            }
                            showToast(response.message)
                            holder?.showLoadFailed()
                        }
                    }
                }))
    }

    companion object {
        /**
         * Takes no arguments, and parseArguments ignores any it is given.
         */
        fun newInstance(): LikeCommentListFragment {
            return LikeCommentListFragment()
        }
    }
}
