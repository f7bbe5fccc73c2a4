/*
 * Shows the details of a completed order and opens its course in a player. newInstance packs the
 * order code, course synopsis and course URL into the arguments bundle, and parseArguments copies
 * them into the three fields. A tap on the play area starts PlayerActivity with the synopsis and
 * URL from the arguments, not from the fetched order. getData loads the order by code through
 * DataManager on the main thread. It then fills the images, time, teacher, synopsis, count, price,
 * order number and payment time, or shows the server message as a toast when the response is
 * flagged unsuccessful.
 */
package com.garrator.sugermarry.ui.personalcentre.myorders

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.model.MyOrderList
import com.garrator.sugermarry.ui.common.PlayerActivity
import com.garrator.sugermarry.utils.ImageLoaderUtils

import io.reactivex.android.schedulers.AndroidSchedulers

class MyOrdersDetailsSuccessfulFragment : CommonFragment() {

    /**
     * All three fields are set only from the arguments bundle and keep their empty defaults when
     * there is none.
     */
    private var mOrderCode: String? = ""
    private var mCourseSynopsis: String? = ""
    private var mCourseUrl: String? = ""

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_my_order_details_successful_transaction
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    companion object {
        fun newInstance(
            orderCode: String,
            courseSynopsis: String,
            courseUrl: String
        ): MyOrdersDetailsSuccessfulFragment {
            val fragment = MyOrdersDetailsSuccessfulFragment()
            val args = Bundle()
            args.putString("orderCode", orderCode)
            args.putString("courseSynopsis", courseSynopsis)
            args.putString("courseUrl", courseUrl)
            fragment.arguments = args
            return fragment
        }
    }
    override fun parseArguments(extras: Bundle?) {
        if (extras != null) {
            mOrderCode = extras.getString("orderCode")
            mCourseSynopsis = extras.getString("courseSynopsis")
            mCourseUrl = extras.getString("courseUrl")
        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener { pop() }
        val mTitle = requireView().findViewById(R.id.tv_title) as TextView
        mTitle.text = "订单详情"
        // Registers the fragment as the play area's listener, so the tap is handled in onClick.
        requireView().findViewById<RelativeLayout>(R.id.lyt_play).setOnClickListener(this)
    }

    override fun initializedData() {
        getData()
    }

    override fun onClick(view: View?) {
        when (view) {
            // Compares the clicked view with the play layout looked up again from the root view.
            requireView().findViewById<RelativeLayout>(R.id.lyt_play) -> {
                val intent = Intent()
                // The "title" and "url" extras carry the synopsis and URL that newInstance
                // received.
                intent.putExtra("title", mCourseSynopsis)
                intent.putExtra("url", mCourseUrl)
                // The target class is set against the host activity held in _mActivity.
                intent.setClass(_mActivity!!, PlayerActivity::class.java)
                startActivity(intent)
            }
        }
    }

    private fun getData() {
        DataManager.ins.getOrderFinishDetails(mOrderCode!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomResourceObserver<ApiResponse<MyOrderList>>(this) {
                override fun onSuccess(t: ApiResponse<MyOrderList>) {
                    // A request flagged unsuccessful shows t.message as a toast. A successful one
                    // with null data changes no views.
                    if (t.isSuccessful) {
                        val data = t.data
                        if (data != null) {
                            ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@MyOrdersDetailsSuccessfulFragment,data.photoUrl,requireView().findViewById(R.id.iv_avatar))
                            ImageLoaderUtils.loadImageDEmpty(this@MyOrdersDetailsSuccessfulFragment,data.coursePhoto,requireView().findViewById(R.id.iv_img))
                            val mRefundTime = requireView().findViewById(R.id.tv_refund_time) as TextView
                            // addTime is shown in the view with the id tv_refund_time.
                            mRefundTime.text = data.addTime
                            val mName = requireView().findViewById(R.id.tv_name) as TextView
                            mName.text = data.teacherName
                            val mCourseTitle = requireView().findViewById(R.id.tv_course_title) as TextView
                            mCourseTitle.text = data.courseSynopsis
                            val mCount = requireView().findViewById(R.id.tv_count) as TextView
                            // A suffix follows the value, so buyCount 5 shows as "5人" and
                            // orderPayprice 30 as "30元".
                            mCount.text = String.format("%s人", data.buyCount)
                            val mPrice = requireView().findViewById(R.id.tv_price) as TextView
                            mPrice.text = String.format("%s元", data.orderPayprice)
                            val mOrderCodeTxt = requireView().findViewById(R.id.tv_order_code) as TextView
                            // Order number and payment time get a caption prefix. For example,
                            // orderCode 123 shows as "订单编号：  123".
                            mOrderCodeTxt.text = String.format("订单编号：  %s", data.orderCode)
                            val mPayTime = requireView().findViewById(R.id.tv_pay_time) as TextView
                            mPayTime.text = String.format("付款时间：  %s", data.payTime)
                        }
                    } else {
                        showToast(this@MyOrdersDetailsSuccessfulFragment, t.message)
                    }
                }

                override fun onFailure(errorCode: Int, msg: String) {
                }
            })
    }
}
