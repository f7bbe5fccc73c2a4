/*
 * Shows the refund details of one order. newInstance puts the order code into the arguments
 * bundle, parseArguments reads it into mOrderCode, and initializedData calls getData, which
 * requests the refund details for that code. The response is handled on the main thread and
 * written into the layout's text and image views. Views change only when the response is
 * successful and carries data; an unsuccessful response shows its message as a toast instead.
 */
package com.garrator.sugermarry.ui.personalcentre.myorders

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ruffian.library.widget.RImageView
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.model.MyOrderList
import com.garrator.sugermarry.utils.ImageLoaderUtils
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 退款详情 Fragment
 *
 */
class RefundDetailsFragment : CommonFragment() {

    /**
     * Read by getData with a non-null assertion, so it must hold a value by the time
     * initializedData runs; the initial empty string is replaced by whatever the arguments hold
     * under ARG_ORDER_CODE, which can be null if the key is absent.
     */
    private var mOrderCode: String? = ""

    /**
     * With null extras the field keeps its initial empty string.
     */
    override fun parseArguments(extras: Bundle?) {
        extras?.let {
            mOrderCode = extras.getString(ARG_ORDER_CODE)
        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {

        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener {
            pop()
        }

        requireView().findViewById<TextView>(R.id.tv_title).apply {
            text = "退款详情"
        }
    }

    override fun initializedData() {
        getData()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            else -> {

            }
        }
    }

    /**
     * Every id looked up in this class must exist in this layout, because the lookups are used
     * without null checks and setting text on a missing view throws.
     */
    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_my_order_details_refund_details
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    private fun getData() {
        // addDisposable ties the subscription to this fragment, and observeOn moves the callbacks
        // to the main thread before subscribeWith, which the view updates below require.
        addDisposable(
            DataManager.ins.getOrderRefundDetails(mOrderCode!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<MyOrderList>>(this) {
                    override fun onSuccess(t: ApiResponse<MyOrderList>) {
                        // A successful response with null data leaves the views untouched; only an
                        // unsuccessful one produces a toast.
                        if (t.isSuccessful) {
                            t.data?.let {

                                requireView().findViewById<TextView>(R.id.tv_refund_time).apply {
                                    text = it.addTime
                                }

                                ImageLoaderUtils.loadAvatarImageWithPlaceholder(
                                    this@RefundDetailsFragment,
                                    it.photoUrl,
                                    requireView().findViewById<RImageView>(R.id.iv_avatar)
                                )

                                ImageLoaderUtils.loadImageDEmpty(
                                    this@RefundDetailsFragment,
                                    it.coursePhoto,
                                    requireView().findViewById<ImageView>(R.id.iv_img)
                                )

                                requireView().findViewById<TextView>(R.id.tv_name).apply {
                                    text = it.teacherName
                                }

                                requireView().findViewById<TextView>(R.id.tv_course_title).apply {
                                    text = it.courseSynopsis
                                }

                                requireView().findViewById<TextView>(R.id.tv_count).apply {
                                    // The count is formatted with %s, so a buyCount of 12 shows as
                                    // "12人" and a null value shows as "null人".
                                    text = "%s人".format(it.buyCount)
                                }

                                requireView().findViewById<TextView>(R.id.tv_price).apply {
                                    text = "%s元".format(it.coursePrice)
                                }

                                requireView().findViewById<TextView>(R.id.tv_refund_desc).apply {
                                    text = "退款原因：  %s".format("")
                                }

                                requireView().findViewById<TextView>(R.id.tv_refund_money)
                                    .apply {
                                        // The pay price is inserted after the label and currency
                                        // sign, so an orderPayprice of 99.5 yields "退款金额：  ￥99.5".
                                        text = "退款金额：  ￥%s".format(it.orderPayprice)
                                    }

                                requireView().findViewById<TextView>(R.id.tv_refund_apply_time)
                                    .apply {
                                        text = "申请时间：  %s".format("")
                                    }

                                requireView().findViewById<TextView>(R.id.tv_refund_no).apply {
                                    // The displayed refund number is the order code returned by
                                    // the server, not the one passed in.
                                    text = "退款编号：  %s".format(it.orderCode)
                                }

                            }
                        } else {
                            showToast(this@RefundDetailsFragment, t.message)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {

                    }
                })
        )
    }

    companion object {

        /**
         * Key shared by newInstance and parseArguments; both sides must use the same constant for
         * the order code to arrive.
         */
        private const val ARG_ORDER_CODE = "orderCode"

        /**
         * Passing the code through arguments rather than a field lets parseArguments recover it
         * when the fragment is recreated from its bundle.
         */
        fun newInstance(orderCode: String): RefundDetailsFragment {
            val args = Bundle()
            args.putString(ARG_ORDER_CODE, orderCode)
            val fragment = RefundDetailsFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
