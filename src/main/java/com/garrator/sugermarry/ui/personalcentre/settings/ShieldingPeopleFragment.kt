/*
 * Shows a paged list of the users whose posts the current user has blocked, supports
 * pull-to-refresh and load-more, and lets the user unblock a row or open that person's profile.
 * getData posts the token and page number as JSON and, on the main thread, fills or extends the
 * adapter and advances mPagingBean. A Gloading holder wraps the refresh layout and switches it
 * between loading, empty, failed and loaded states. onSupportVisible reloads page one each time
 * the fragment becomes visible, so returning from a profile shows fresh data. delete calls the
 * unblock endpoint and, on success, drops the row locally.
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
import com.ruffian.library.widget.RImageView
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
import com.garrator.sugermarry.data.model.CommonListEntity
import com.garrator.sugermarry.data.model.DynamicBlockList
import com.garrator.sugermarry.ui.dynamic.PersonalHomepageFragment
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.TimeUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 屏蔽的人
 */
class ShieldingPeopleFragment : CommonFragment() {
    override fun getRootViewLayoutId(): Int = R.layout.fragment_list_with_title

    /**
     * Holds the page index shared by all loads: a refresh resets it to 1, and it advances only
     * after a non-empty page arrives.
     */
    private val mPagingBean = PagingBean()
    private lateinit var mAdapter: BaseQuickAdapter<DynamicBlockList, BaseViewHolder>
    /**
     * Stays null until initializedView wraps the list. The retry Runnable reads this field when it
     * runs, not when it is created.
     */
    private var holder: Gloading.Holder? = null
    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener {
            pop()
        }
        requireView().findViewById<TextView>(R.id.tv_title).text = "屏蔽动态的人"
        // Pull-down reloads from page one, replacing the list.
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnRefreshListener {
            getData(true)
        }
        // Pull-up requests the page at the current index and appends it.
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnLoadMoreListener {
            getData(false)
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(hostActivity)
        mAdapter =
            object : BaseQuickAdapter<DynamicBlockList, BaseViewHolder>(R.layout.list_item_blacklist) {
                // Binds one blocked user: avatar, name, "city age岁" line, how long ago the block
                // was added, and a badge and name color chosen by vip level.
                override fun convert(helper: BaseViewHolder, item: DynamicBlockList) {
                    val iv_photoUrl: RImageView = helper.getView(R.id.iv_photoUrl)
                    ImageLoaderUtils.loadAvatarImageWithPlaceholder(
                        this@ShieldingPeopleFragment,
                        item.photoUrl,
                        iv_photoUrl
                    )
                    helper.setText(R.id.tv_name, item.userName)
                    // For example, workCity "Chengdu" and age 28 give "Chengdu 28岁".
                    helper.setText(R.id.tv_info, String.format("%s %s岁", item.workCity, item.age))
                    helper.setText(R.id.tv_date, TimeUtils.getFriendlyTimeSpanByNow2(item.addTime))
                    // Level 0 hides the badge and uses the normal name color. Level 1 shows one
                    // badge image. Level 2 shows another badge and the gold-member red name color.
                    when (item.vip) {
                        0 -> {
                            helper.setVisible(R.id.rtv_vip_logo, false)
                            helper.setTextColor(R.id.tv_name,resources.getColor(R.color.color_454545))
                        }
                        1 -> {
                            helper.setVisible(R.id.rtv_vip_logo, true)
                            helper.setImageResource(R.id.rtv_vip_logo,R.mipmap.vipbaijin)
                            helper.setTextColor(R.id.tv_name,resources.getColor(R.color.color_454545))
                        }
                        2 -> {
                            helper.setVisible(R.id.rtv_vip_logo, true)
                            helper.setImageResource(R.id.rtv_vip_logo,R.mipmap.viphuangjin)
                            helper.setTextColor(R.id.tv_name,resources.getColor(R.color.color_gold_member_red))
                        }
                    }
                    // Routes taps on tv_delete to onItemChildClickListener instead of the
                    // whole-row click listener.
                    helper.addOnClickListener(R.id.tv_delete)
                }
            }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        mAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, i: Int) {
                // `i` is the adapter position. A null item or userId makes the `!!` throw.
                val item: DynamicBlockList = mAdapter.getItem(i)!!
                if (view!!.id == R.id.tv_delete) {
                    delete(item.userId!!, i)
                }
            }
        }
        mAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, i: Int) {
                // A tap on the row outside tv_delete opens that user's profile page.
                val item = mAdapter.getItem(i)!!
                //跳转到个人主页
                jump2Page(PersonalHomepageFragment.newInstance(item.userId!!))
            }
        }
        // The retry action shows the loading state again and reloads page one.
        holder = Gloading.getDefault().wrap(requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout))
            .withRetry(Runnable {
                holder?.showLoading()
                getData(true)
            })
        // The loading state shows until the first response arrives.
        holder?.showLoading()
    }

    /**
     * Reloads from page one on every visibility, including the first, so initializedData has
     * nothing to load.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        holder?.showLoading()
        getData(true)
    }


    override fun parseArguments(extras: Bundle?) {
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }


    companion object {
        fun newInstance() = ShieldingPeopleFragment()
    }


    override fun initializedData() {
    }

    override fun isStatusBarDarkFont() = true

    /**
     * Passing true resets to page 1 and replaces the list, and false appends the page at the
     * current index. For example, a non-empty page 1 moves the index to 2, so the next load-more
     * asks for page 2. An empty page leaves the index unchanged, so further load-mores keep asking
     * for the same page. A null token makes the `!!` throw.
     */
    private fun getData(isRefresh: Boolean) {
        if (isRefresh) {
            mPagingBean.mPageIndex = 1
        }

        val commonListEntity = CommonListEntity()
        commonListEntity.token = UserViewModel.token!!.token!!
        commonListEntity.pageNo = mPagingBean.mPageIndex
        commonListEntity.pageSize = mPagingBean.mPageSize
        val jsonStr: String = Gson().toJson(commonListEntity)
        // The request body is the Gson JSON of token, pageNo and pageSize.
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr)
        addDisposable(
            DataManager.getIns()
                .getDynamicBlockList(requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(Action {
                    //无论成功和失败，结束刷新
                    if (isRefresh) {
                        requireView()?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh()
                    } else {
                        requireView()?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishLoadMore()
                    }
                })
                .doOnError(Consumer {
                    // On a stream error only a refresh switches to the failed view. A load-more
                    // error keeps the rows already shown.
                    if (isRefresh) {
                        holder?.showLoadFailed()
                    }
                })
                .subscribeWith(object : SimpleResourceObserver<ApiResponse<ArrayList<DynamicBlockList>>>(this) {
                    override fun onSuccess(t: ApiResponse<ArrayList<DynamicBlockList>>) {
                        // A response flagged unsuccessful shows the failed view on refresh or
                        // marks load-more as failed, then toasts the server message.
                        if (t.isSuccessful) {
                            t.data?.let {
                                if (isRefresh) {
                                    mAdapter.setNewData(it)
                                    // An empty first page shows the empty state instead of an
                                    // empty list.
                                    if (it.isEmpty()) {
                                        holder?.showEmpty()
                                    } else {
                                        holder?.showLoadSuccess()
                                    }
                                } else {
                                    mAdapter.addData(it)
                                }

                                // Advances only on a non-empty page, so the next request uses the
                                // following page number.
                                if (!it.isEmpty()) {
                                    mPagingBean.addIndex()
                                }
                            }
                        } else {
                            if (isRefresh) {
                                holder?.showLoadFailed()
                            } else {
                                mAdapter.loadMoreFail()
                            }
                            showToast(t.message)
                        }
                    }

                })
        )
    }

    /**
     * `position` is the adapter position from the click. The row is removed locally only after the
     * server reports success.
     */
    private fun delete(userId: Int, position: Int) {
        showLoadingDialog()
        addDisposable(
            DataManager.getIns()
                .deleteDynamicBlockList(UserViewModel.token!!.token!!, userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        if (t.isSuccessful) {
                            // Removes by position and redraws the whole list.
                            mAdapter.data.removeAt(position)
                            mAdapter.notifyDataSetChanged()
                            // Deleting the last row switches the holder to its empty state.
                            if (mAdapter.data.size <= 0) {
                                //没数据了显示空页面
                                holder?.showEmpty()
                            }
                        }
                        // Shows the server message whether or not the unblock succeeded.
                        showToast(t.message)
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                    }
                })

        )
    }
}
