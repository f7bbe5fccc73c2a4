/*
 * Shows the system gift catalogue as swipeable pages with a dot indicator. On its lazy first
 * display it requests the gift list from DataManager and handles the result on the main thread. On
 * success it installs a GiftAdapter carrying the stored click callback and sizes a CircleNavigator
 * to the same page count. A page-change listener remembers the last selected page and tells the
 * page being left to clear its selection. setClickCallback has to run before the data arrives,
 * because the callback is handed to the adapter only when the adapter is created.
 */
package com.garrator.sugermarry.ui.common

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.model.BagList
import com.garrator.sugermarry.data.model.SystemGiftList

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_viewpager.*

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator

class GiftFragment : CommonFragment() {
    companion object {
        fun newInstance(): GiftFragment = GiftFragment()
    }

    /**
     * Index of the page selected last; onPageSelected compares it with the new page to find the
     * one being left. Starts at the first page.
     */
    private var lastPos: Int = 0
    /**
     * Read only when getData builds a GiftAdapter, so a later change does not reach an adapter
     * already in place.
     */
    private var mCallback: ((item: SystemGiftList, bagItem: BagList?, count: Int, isLast: Boolean) -> Unit)? =
        null

    fun setClickCallback(block: ((item: SystemGiftList, bagItem: BagList?, count: Int, isLast: Boolean) -> Unit)?) {
        mCallback = block
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                if (lastPos != position) {
                    // Clear the selection on the page that was left, when the pager still holds it
                    if (Math.abs(lastPos - position) <= viewpager.offscreenPageLimit) {
                        (viewpager.adapter?.instantiateItem(
                            viewpager,
                            lastPos
                        ) as? GiftListFragment)?.clearSelect()
                    }
                    // Updated even when nothing was cleared, so the next page change compares
                    // against this page.
                    lastPos = position
                }
            }

        })
    }

    @SuppressLint("WrongConstant")
    private fun initMagicIndicator(size: Int) {
        val indicator = findViewById(R.id.magic_indicator2) as MagicIndicator
        // One circle per page. Tapping a circle moves the pager to that index, and
        // ViewPagerHelper.bind keeps the indicator in step with swipes.
        val navigator = CircleNavigator(_mActivity)
        navigator.circleCount = size
        navigator.circleColor = Color.parseColor("#00C1C1")
        navigator.setCircleClickListener { index -> viewpager.currentItem = index }
        indicator.navigator = navigator
        ViewPagerHelper.bind(indicator, viewpager)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {

        }
    }

    override fun isStatusBarDarkFont(): Boolean = true

    override fun isImmersionBarEnabled(): Boolean = false

    override fun getRootViewLayoutId(): Int = R.layout.fragment_viewpager

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        // Loading here ties the request to the lazy first display; initializedView only wires the
        // page listener.
        super.onLazyInitView(savedInstanceState)
        getData()
    }

    private fun getData() {
        // The subscription is registered with the fragment through addDisposable, and the fragment
        // is also passed to the observer.
        addDisposable(DataManager.ins.getSystemGiftList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object :
                CustomResourceObserver<ApiResponse<ArrayList<SystemGiftList>>>(this) {
                override fun onSuccess(t: ApiResponse<ArrayList<SystemGiftList>>) {
                    // A successful response with null data changes nothing; an unsuccessful one
                    // shows its message as a toast.
                    if (t.isSuccessful) {
                        t.data?.let { result ->
                            viewpager.adapter =
                                GiftAdapter(childFragmentManager, result, mCallback)
                            // Same ceiling division as GiftAdapter uses, so the circle count
                            // matches the page count: 8 gifts give 1 circle and 9 give 2.
                            val total = if (result.size % 8 != 0) {
                                result.size / 8 + 1
                            } else {
                                result.size / 8
                            }
                            initMagicIndicator(total)
                        }
                    } else {
                        showToast(t.message)
                    }
                }

                // Failures leave the pager without an adapter and the indicator uninitialised.
                override fun onFailure(errorCode: Int, msg: String) {
                }
            })
        )
    }

    override fun parseArguments(extras: Bundle?) {
    }

    override fun initializedData() {
    }
}
