/*
 * Shows a paged list of the user's refund orders with pull-to-refresh and load-more. Each order's
 * refund status chooses its two status labels and where a tap navigates. initializedView wires the
 * refresh layout, builds the adapter and its click handlers, and wraps the list in a Gloading
 * holder for the loading, empty and failure states; onLazyInitView then starts the first fetch.
 * getData shares mPagingBean between refresh and load-more: a refresh resets the page index to 1,
 * and a non-empty page calls addIndex. Results are observed on the main thread, and doFinally
 * stops whichever refresh or load-more animation started the request.
 */
package com.garrator.sugermarry.ui.personalcentre.myorders

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.billy.android.loading.Gloading
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.core.models.PagingBean
import com.garrator.core.rx.SimpleResourceObserver
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.OrderStatus
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.MyOrderList
import com.garrator.sugermarry.ui.professor.MyProfessorFragment
import com.garrator.sugermarry.utils.ImageLoaderUtils

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.ArrayList

//退款售后
class RefundAfterSaleFragment : CommonFragment() {

    /**
     * Null until initializedView assigns it, so the safe calls on it do nothing before then.
     */
    private var holder: Gloading.Holder? = null
    /**
     * Page cursor shared by refresh and load-more; mPageIndex and mPageSize are sent with every
     * request.
     */
    private val mPagingBean = PagingBean()
    /**
     * Assigned in initializedView; getData's success callback reads it, so no response may be
     * handled before that.
     */
    private lateinit var mAdapter: BaseQuickAdapter<MyOrderList, BaseViewHolder>

    companion object {
        fun newInstance(): RefundAfterSaleFragment = RefundAfterSaleFragment()
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_list_without_title

    override fun initializedData() = Unit

    override fun parseArguments(extras: Bundle?) = Unit

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnRefreshListener {
            getData(refresh = true)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnLoadMoreListener {
            getData(refresh = false)
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(hostActivity)

        // Each row binds the avatar, course image, teacher name and synopsis, then the buy count
        // with 人 and the price with 元; for example, buyCount 3 shows "3人".
        mAdapter = object : BaseQuickAdapter<MyOrderList, BaseViewHolder>(R.layout.list_item_my_orders_refund_after_sale) {
            override fun convert(helper: BaseViewHolder, item: MyOrderList) {
                ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@RefundAfterSaleFragment, item.photoUrl, helper.getView(R.id.iv_user_avatar))
                ImageLoaderUtils.loadImageDEmpty(this@RefundAfterSaleFragment, item.coursePhoto, helper.getView(R.id.iv_course_logo))
                helper.setText(R.id.tv_user_nickname, item.teacherName)
                helper.setText(R.id.tv_course_name, item.courseSynopsis)
                //购买数量
                helper.setText(R.id.tv_reservations, String.format("%s人", item.buyCount))
                //课程价格
                helper.setText(R.id.tv_price, String.format("%s元", item.coursePrice))

                // orderStatus is uppercased before being compared with the enum name, so
                // "pay_refund" matches PAY_REFUND. A null orderStatus throws, and any other status
                // sets no status text.
                when (item.orderStatus!!.toUpperCase()) {
                    OrderStatus.PAY_REFUND.name -> {
                        // Only status 2 shows the trade as closed; statuses 1 and 3 both show it
                        // as successful and differ only in the child status, and any other value
                        // sets neither label.
                        when (item.refundStatus) {
                            1 -> {
                                helper.setText(R.id.tv_order_status, "交易成功")
                                helper.setText(R.id.tv_child_status, "退款中")
                            }
                            2 -> {
                                //退款成功
                                helper.setText(R.id.tv_order_status, "交易关闭")
                                helper.setText(R.id.tv_child_status, "退款成功")
                            }
                            3 -> {
                                //退款失败
                                helper.setText(R.id.tv_order_status, "交易成功")
                                helper.setText(R.id.tv_child_status, "退款失败")
                            }
                        }
                    }
                }
                // Registering these views routes taps on them to the item-child listener rather
                // than the row listener.
                helper.addOnClickListener(R.id.iv_user_avatar)
                helper.addOnClickListener(R.id.btn_view_details)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        //点击条目内部的view
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)!!
            when (view.id) {
                R.id.iv_user_avatar -> {
                    //查看教授详情
                    jump2Page(MyProfessorFragment.newInstance(item.teacherId!!), true)
                }
                R.id.btn_view_details -> {
                    // Status 1 does nothing, 2 opens the refund details and 3 opens a new refund
                    // request, both keyed by orderCode, which must be non-null.
                    when (item.refundStatus) {
                        1 -> {
                        }
                        2 -> {
                            //退款成功
                            //进入退款详情
                            jump2Page(RefundDetailsFragment.newInstance(item.orderCode!!), true)
                        }
                        3 -> {
                            //退款失败
                            //重新申请退款
                            jump2Page(RequestRefundFragment.newInstance(item.orderCode!!), true)
                        }
                    }
                }
            }
        }
        //条目点击
        mAdapter.setOnItemClickListener { adapter, view, position ->
            when (mAdapter.getItem(position)!!.refundStatus) {
                // A tap on the whole row uses the same status routing as the details button, so
                // status 1 opens nothing here either.
                1 -> {
                }
                2 -> {
                    //退款成功
                    //进入退款详情
                    jump2Page(RefundDetailsFragment.newInstance(mAdapter.getItem(position)!!.orderCode!!), true)
                }
                3 -> {
                    //退款失败
                    //重新申请退款
                    jump2Page(RequestRefundFragment.newInstance(mAdapter.getItem(position)!!.orderCode!!), true)
                }
            }
        }

        // The loading, empty and failure views replace the refresh layout; retry shows loading
        // again and fetches page 1 afresh.
        holder = Gloading.getDefault().wrap(requireView().findViewById(R.id.mSmartRefreshLayout)).withRetry {
            holder?.showLoading()
            getData(refresh = true)
        }

        // Loading shows at once, but the request itself waits for onLazyInitView.
        holder?.showLoading()

    }

    /**
     * The first fetch is deferred to lazy initialisation, which shows loading and requests page 1.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        holder?.showLoading()
        getData(refresh = true)
    }

    override fun onClick(view: View?) {
        // The when has no branches, so a click only passes the null assertion and does nothing
        // else.
        when (view!!.id) {
        }
    }

    private fun getData(refresh: Boolean) {
        // A refresh restarts at page 1, while load-more reuses the current index.
        if (refresh) mPagingBean.mPageIndex = 1
        // Both the token holder and its token are asserted non-null, so a missing token throws
        // before any request is made.
        addDisposable(DataManager.ins.getMyOrderRefundList(UserViewModel.token!!.token!!, mPagingBean.mPageIndex, mPagingBean.mPageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (refresh) {
                        // The safe calls skip this step if the fragment's view is already gone
                        // when the request ends.
                        view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishRefresh()
                    } else {
                        view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.finishLoadMore()
                    }

                }.subscribeWith(object : SimpleResourceObserver<ApiResponse<java.util.ArrayList<MyOrderList>>>(this) {
                    override fun onSuccess(t: ApiResponse<ArrayList<MyOrderList>>) {
                        // A successful response with null data changes nothing: no list update, no
                        // holder state and no page advance.
                        if (t.isSuccessful) {
                            val data = t.data
                            if (data != null) {
                                // A refresh replaces the list and then shows either the empty or
                                // the success state; load-more appends and leaves the holder as it
                                // is.
                                if (refresh) {
                                    mAdapter.setNewData(data)
                                    if (data.isEmpty()) {
                                        holder?.showEmpty()
                                    } else {
                                        holder?.showLoadSuccess()
                                    }
                                } else {
                                    mAdapter.addData(data)
                                }
                                // Only a non-empty page advances the cursor, so after an empty
                                // load-more the next one asks for the same page index.
                                if (data.isNotEmpty()) {
                                    mPagingBean.addIndex()
                                }
                            }
                        } else {
                            // On failure, load-more also marks the adapter's load-more as failed;
                            // both paths toast the server message and show the failure view with
                            // its retry.
                            if (!refresh) {
                                mAdapter.loadMoreFail()
                            }
                            showToast(this@RefundAfterSaleFragment, t.message)
                            holder?.showLoadFailed()
                        }
                    }
                }))
    }

}
