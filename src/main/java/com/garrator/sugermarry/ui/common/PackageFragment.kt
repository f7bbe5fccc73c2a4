/*
 * Shows the user's bag items in a paged grid with a dot indicator, and fetches the list each time
 * the fragment becomes visible. getData builds a fresh PackageAdapter from the response and sizes
 * the indicator with the same round-up to pages of eight. A page listener keeps only the current
 * page's selection highlighted by clearing the page that was left. lastPos is shared by both paths
 * and is reset to 0 whenever a new adapter is installed.
 */
package com.garrator.sugermarry.ui.common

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
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.BagList
import com.garrator.sugermarry.data.model.SystemGiftList
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_viewpager.*
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator

class PackageFragment : CommonFragment() {
    /**
     * Stored here and passed to every page that PackageAdapter builds; it must be set before the
     * data arrives, or the pages get the old value.
     */
    private var mCallback: ((SystemGiftList, BagList, Int, Boolean) -> Unit)? = null

    fun setClickCallback(block: ((SystemGiftList, BagList, Int, Boolean) -> Unit)?) {
        mCallback = block
    }

    private var lastPos = 0
    override fun initializedView(savedInstanceState: Bundle?) {
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Only the page being left loses its highlight. Pages beyond the offscreen limit
                // are already gone, so only a page still held by the pager is cleared.
                if (lastPos != position) {
                    // With a limit of 1, going from page 0 to page 2 through an indicator click
                    // gives a distance of 2, so nothing is cleared.
                    if (Math.abs(lastPos - position) <= viewpager.offscreenPageLimit) {
                        (viewpager.adapter?.instantiateItem(viewpager, lastPos) as? PackageListFragment)?.clearSelect()
                    }
                    lastPos = position
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
    }


    private fun initMagicIndicator(size: Int) {
        val indicator = findViewById(R.id.magic_indicator2) as MagicIndicator
        val navigator = CircleNavigator(_mActivity)
        navigator.setCircleCount(size)
        navigator.setCircleColor(Color.parseColor("#00C1C1"))
        // Tapping a dot moves the pager to that page, which also fires onPageSelected and so
        // clears the old page.
        navigator.setCircleClickListener { i -> viewpager.currentItem = i }
        indicator.setNavigator(navigator)
        ViewPagerHelper.bind(indicator, viewpager)
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_viewpager
    }

    override fun parseArguments(extras: Bundle?) {}


    override fun onClick(view: View?) {
        when (view!!.id) {
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The list is fetched again on every visibility change, so returning to this screen
        // replaces the adapter and drops any selection.
        getData()
    }

    private fun getData() {
        addDisposable(DataManager.ins.getBagList(UserViewModel.token!!.token!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<ArrayList<BagList>>>(this) {
                    override fun onSuccess(t: ApiResponse<ArrayList<BagList>>) {
                        if (t.isSuccessful) {
                            t.data?.also { data ->
                                viewpager.adapter = null
                                viewpager.adapter = PackageAdapter(childFragmentManager, data, mCallback)
                                // A new adapter opens on page 0, so the page tracked for clearing
                                // has to match it.
                                lastPos = 0
                                // Uses the same page count as PackageAdapter so the dots match the
                                // pages: 9 items give 2 dots.
                                val pageCount = if (data.size % 8 != 0) data.size / 8 + 1 else data.size / 8
                                initMagicIndicator(pageCount)

                            }
                        } else showToast(this@PackageFragment, t.message)
                    }

                    override fun onFailure(errorCode: Int, msg: String) {}
                }))
    }

    override fun initializedData() {}

    companion object {
        fun newInstance(): PackageFragment {
            return PackageFragment()
        }
    }

    override fun isStatusBarDarkFont() =  true


}
