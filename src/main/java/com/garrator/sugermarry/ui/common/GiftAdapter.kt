/*
 * Pages a gift list for a ViewPager. The constructor slices the gifts into consecutive pages of at
 * most eight. Each page becomes a GiftListFragment that receives the caller's click callback.
 * Because getItemPosition returns POSITION_NONE, the pager rebuilds its pages whenever the adapter
 * is notified of a change.
 */
package com.garrator.sugermarry.ui.common

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter

import com.garrator.sugermarry.data.model.BagList
import com.garrator.sugermarry.data.model.SystemGiftList

class GiftAdapter(
    fm: FragmentManager,
    private val mDatas: ArrayList<SystemGiftList>,
    val mCallback: ((item: SystemGiftList, bagItem: BagList?, count: Int, isLast: Boolean) -> Unit)?
) : FragmentStatePagerAdapter(fm) {
    /**
     * Page slices copied out of mDatas in list order; filled once in init.
     */
    private val mPages = arrayListOf<ArrayList<SystemGiftList>>()

    init {
        // Split the gifts into pages of 8
        var tempTotal = if (mDatas.size % 8 != 0) {
            mDatas.size / 8 + 1
        } else {
            mDatas.size / 8
        }
        var start = 0
        for (i in 0 until tempTotal) {
            val temp = arrayListOf<SystemGiftList>()
            var end = start + 8
            // Clamps the last page, so for 17 gifts the third slice is subList(16, 17).
            if (end > mDatas.size) {
                end = mDatas.size
            }
            temp.addAll(mDatas.subList(start, end))
            mPages.add(temp)
            start = end
        }
    }

    override fun getCount(): Int = mPages.size

    override fun getItem(p0: Int): Fragment {
        // p0 must lie in 0 until getCount(); the new fragment gets that page's gifts and the
        // caller's callback.
        return GiftListFragment.newInstance(mPages[p0]).apply {
            setClickCallback(mCallback)
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)

    }

    /**
     * Always POSITION_NONE, so every page is recreated on notifyDataSetChanged.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
