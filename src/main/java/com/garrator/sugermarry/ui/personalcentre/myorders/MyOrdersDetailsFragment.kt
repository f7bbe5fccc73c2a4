/*
 * Shows the details screen for one order, found by its order code. newInstance puts the code in
 * the arguments bundle, and parseArguments reads it back into mOrderCode. initializedView sets the
 * title, wires the back icon and registers the repay button with onClick, and initializedData
 * starts getData. getData asks DataManager for the order, observes the result on the main thread,
 * and fills the avatar, course image, teacher name, synopsis, buyer count and paid price. If the
 * response is flagged unsuccessful, its message is shown as a toast instead.
 */
package com.garrator.sugermarry.ui.personalcentre.myorders

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.aries.ui.view.radius.RadiusTextView
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.model.MyOrderList
import com.garrator.sugermarry.utils.ImageLoaderUtils

import io.reactivex.android.schedulers.AndroidSchedulers

class MyOrdersDetailsFragment : CommonFragment() {

    /**
     * Set only in parseArguments, and stays empty when no arguments bundle is present.
     */
    private var mOrderCode: String? = ""

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_my_order_details
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    companion object {
        fun newInstance(orderCode: String): MyOrdersDetailsFragment {
            val fragment = MyOrdersDetailsFragment()
            val args = Bundle()
            args.putString("orderCode", orderCode)
            fragment.arguments = args
            return fragment
        }
    }

    override fun parseArguments(extras: Bundle?) {
        if (extras != null) {
            mOrderCode = extras.getString("orderCode")
        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener { pop() }
        val mTitle = requireView().findViewById(R.id.tv_title) as TextView
        // The title text is fixed and means "Order details".
        mTitle.text = "订单详情"
        // The fragment is the listener, so taps on this button reach onClick below.
        requireView().findViewById<RadiusTextView>(R.id.btn_repay).setOnClickListener(this)
    }

    override fun initializedData() {
        getData()
    }

    override fun onClick(view: View?) {
        // Finds the clicked view by comparing it with the repay button looked up again from the
        // root view.
        when (view) {
            requireView().findViewById<RadiusTextView>(R.id.btn_repay) -> {

            }
        }
    }

    private fun getData() {
        DataManager.ins.getOrderFinishDetails(mOrderCode!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomResourceObserver<ApiResponse<MyOrderList>>(this) {
                override fun onSuccess(t: ApiResponse<MyOrderList>) {
                    // isSuccessful separates a rejected request, which shows t.message as a toast,
                    // from one that carries a payload. A successful response with null data leaves
                    // every view unchanged.
                    if (t.isSuccessful) {
                        val data = t.data
                        if (data != null) {
                            // photoUrl feeds the avatar and coursePhoto feeds the main image, as
                            // on the successful-order screen.
                            ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@MyOrdersDetailsFragment,data.photoUrl,requireView().findViewById(R.id.iv_avatar))
                            ImageLoaderUtils.loadImageDEmpty(this@MyOrdersDetailsFragment,data.coursePhoto,requireView().findViewById(R.id.iv_img))
                            val mName = requireView().findViewById(R.id.tv_name) as TextView
                            mName.text = data.teacherName
                            val mCourseTitle = requireView().findViewById(R.id.tv_course_title) as TextView
                            mCourseTitle.text = data.courseSynopsis
                            val mCount = requireView().findViewById(R.id.tv_count) as TextView
                            // Count and price get a suffix after the value. For example, buyCount
                            // 12 shows as "12人" and orderPayprice 99 shows as "99元".
                            mCount.text = String.format("%s人", data.buyCount)
                            val mPrice = requireView().findViewById(R.id.tv_price) as TextView
                            mPrice.text = String.format("%s元", data.orderPayprice)
                        }
                    } else {
                        showToast(this@MyOrdersDetailsFragment, t.message)
                    }
                }

                override fun onFailure(errorCode: Int, msg: String) {
                }
            })
    }
}
