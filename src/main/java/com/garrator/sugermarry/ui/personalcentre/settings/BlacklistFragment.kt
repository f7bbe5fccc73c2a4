/*
 * Shows the signed-in user's blacklist as a paged list with pull-to-refresh and load-more, and
 * lets the user remove an entry or open that user's homepage. Each time the fragment becomes
 * visible, getData(true) runs. getData posts a JSON body for the current page, and the reply
 * either replaces the list or is appended to it. The shared mPagingBean decides which page is
 * asked for next. The Gloading holder switches the refresh area between loading, empty, failed and
 * content states. delete removes a row locally only after the server accepts the removal.
 */
package com.garrator.sugermarry.ui.personalcentre.settings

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
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.core.models.PagingBean
import com.garrator.core.rx.SimpleResourceObserver
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.BlackUserEntity
import com.garrator.sugermarry.data.model.DeleteBlackUserEntity
import com.garrator.sugermarry.data.model.ResponseBlockUserList
import com.garrator.sugermarry.ui.dynamic.PersonalHomepageFragment
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.TimeUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * #黑名单列表Fragment
 */
class BlacklistFragment : CommonFragment() {
    private lateinit var mAdapter: BaseQuickAdapter<ResponseBlockUserList, BaseViewHolder>
    /**
     * Paging state shared by every getData call: it is reset to page 1 on refresh and advanced
     * only after a page that returned users.
     */
    private val mPagingBean = PagingBean()

    /**
     * Stays null until initializedView wraps the refresh layout, so every use goes through a safe
     * call.
     */
    private var holder: Gloading.Holder? = null

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener {
            pop()
        }
        //标题
        requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.blacklist)
        //刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnRefreshListener {
            getData(true)
        }
        //加载更多
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnLoadMoreListener {
            getData(false)
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(hostActivity)
        mAdapter = object : BaseQuickAdapter<ResponseBlockUserList, BaseViewHolder>(
            R.layout.list_item_blacklist
        ) {
            // Binds one blocked user to a row: avatar, nickname, a city-and-age line, a relative
            // time since the user was added, and the VIP badge.
            override fun convert(helper: BaseViewHolder, item: ResponseBlockUserList) {
                ImageLoaderUtils.loadAvatarImageWithPlaceholder(
                    this@BlacklistFragment,
                    item.photoUrl, helper.getView(R.id.mRImageView)
                )
                helper.setText(R.id.mTextView_nickName, item.userName)
                // With workCity "A" and age 25 this shows "A 25岁".
                helper.setText(
                    R.id.mTextView_introduction,
                    String.format("%s %s岁", item.workCity, item.age)
                )
                helper.setText(
                    R.id.mTextView_time,
                    TimeUtils.getFriendlyTimeSpanByNow2(item.addTime)
                )

                // Only VIP levels 0, 1 and 2 are handled. Level 0 hides the badge, level 1 shows
                // the platinum icon, and level 2 shows the gold icon with a red nickname.
                when (item.vip) {
                    0 -> {
                        helper.setVisible(R.id.mImageView_icon, false)
                        helper.setTextColor(
                            R.id.mTextView_nickName,
                            resources.getColor(R.color.color_454545)
                        )
                    }
                    1 -> {
                        helper.setVisible(R.id.mImageView_icon, true)
                        helper.setImageResource(R.id.mImageView_icon, R.mipmap.vipbaijin)
                        helper.setTextColor(
                            R.id.mTextView_nickName,
                            resources.getColor(R.color.color_454545)
                        )
                    }
                    2 -> {
                        helper.setVisible(R.id.mImageView_icon, true)
                        helper.setImageResource(R.id.mImageView_icon, R.mipmap.viphuangjin)
                        helper.setTextColor(
                            R.id.mTextView_nickName,
                            resources.getColor(R.color.color_gold_member_red)
                        )
                    }
                }

                // Registering the delete button as a child view is what routes its taps to the
                // item-child listener below.
                helper.addOnClickListener(R.id.mButton_delete)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)
            when (view.id) {
                R.id.mButton_delete -> {
                    // The row position is passed so that, on success, delete can drop exactly this
                    // row without reloading. A null id throws here.
                    delete(item!!.id!!, position)
                }
            }
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)
            // A tap anywhere else on the row opens the blocked user's personal homepage.
            jump2Page(PersonalHomepageFragment.newInstance(item!!.id!!))
        }

        // The retry action shows the loading state again and refetches from page 1.
        holder = Gloading.getDefault()
            .wrap(requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout))
            .withRetry {
                holder?.showLoading()
                getData(true)
            }
        // Only the loading state is shown here. The first request is made in onSupportVisible.
        holder?.showLoading()
    }

    /**
     * Reloads page 1 every time the fragment becomes visible, for example after coming back from a
     * homepage.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        holder?.showLoading()
        getData(true)
    }

    override fun getRootViewLayoutId() = R.layout.fragment_list_with_title

    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }

    override fun parseArguments(arguments: Bundle?) {
    }

    override fun initializedData() {
    }

    override fun isStatusBarDarkFont() = true

    /**
     * When refresh is true, page 1 is requested and the list is replaced. When it is false, the
     * current page index is requested and the result is appended.
     */
    private fun getData(refresh: Boolean) {
        if (refresh) {
            mPagingBean.mPageIndex = 1
        }
        // Requires a logged-in token, because a missing token or token string throws.
        val entity = BlackUserEntity(
            type = 1,
            token = UserViewModel.getToken()!!.token!!,
            pageNo = mPagingBean.mPageIndex,
            pageSize = mPagingBean.mPageSize
        )
        val json = Gson().toJson(entity)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)

        addDisposable(
            DataManager.getIns().getBlackList(body)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (refresh) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishLoadMore()
                    }
                }
                .doOnError {
                    if (refresh) {
                        holder?.showLoadFailed()
                    }
                }
                .subscribeWith(object :
                    SimpleResourceObserver<ApiResponse<ArrayList<ResponseBlockUserList>>>(this) {
                    // For example, a refresh that returns 3 users replaces the list, shows the
                    // content and advances the page. A later load-more that returns 0 users
                    // appends nothing and keeps the page index.
                    override fun onSuccess(it: ApiResponse<ArrayList<ResponseBlockUserList>>) {
                        if (it.isSuccessful) {
                            val users = it.data
                            if (null != users) {
                                if (refresh) {
                                    mAdapter.setNewData(users)
                                    if (users.isEmpty()) {
                                        holder?.showEmpty()
                                    } else {
                                        holder?.showLoadSuccess()
                                    }
                                } else {
                                    mAdapter.addData(users)
                                }
                                // Because the index advances only when users arrive, an empty
                                // load-more asks for the same page again next time.
                                if (users.isNotEmpty()) {
                                    mPagingBean.addIndex()
                                }
                            }
                        } else {
                            // A reply that is not successful shows the failure page on refresh, or
                            // marks the load-more as failed, and then toasts the server's message.
                            if (refresh) {
                                holder?.showLoadFailed()
                            } else {
                                mAdapter.loadMoreFail()
                            }
                            showToast(it.message)
                        }
                    }
                })
        )
    }

    /**
     * Asks the server to unblock the given id and, on success, removes the row at position from
     * the adapter.
     */
    private fun delete(id: Int, position: Int) {
        val entity = DeleteBlackUserEntity(
            type = 1,
            id = id,
            token = UserViewModel.getToken()!!.token!!
        )
        val json = Gson().toJson(entity)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)

        // The loading dialog is shown before the request.
        showLoadingDialog()
        addDisposable(
            DataManager.getIns().deleteBlackUser(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(bean: ApiResponse<String>) {
                        if (bean.isSuccessful) {
                            // Removes by the position captured at click time, then redraws the
                            // whole list.
                            mAdapter.data.removeAt(position)
                            mAdapter.notifyDataSetChanged()
                            // Removing the last row switches the holder to the empty state.
                            if (mAdapter.data.size <= 0) {
                                holder?.showEmpty()
                            }
                        }
                        // The server's message is toasted whether or not the removal succeeded.
                        showToast(bean.message)
                    }

                    // Failures are not handled here beyond what CustomResourceObserver does.
                    override fun onFailure(code: Int, message: String) {}
                })
        )
    }

    companion object {
        fun newInstance(): BlacklistFragment = BlacklistFragment()
    }
}
