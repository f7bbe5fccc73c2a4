/*
 * Splits a list of bag items into pages of at most eight and serves each page as a
 * PackageListFragment, handing every page the same click callback. Pages are computed once, at
 * construction, so a changed list needs a new adapter.
 */
package com.garrator.sugermarry.ui.common

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.garrator.sugermarry.data.model.BagList
import com.garrator.sugermarry.data.model.SystemGiftList

class PackageAdapter(fm: FragmentManager, private val mDatas: ArrayList<BagList>, val mCallback: ((SystemGiftList, BagList, Int, Boolean) -> Unit)?  ) :
        FragmentStatePagerAdapter(fm) {
    private val mPages: ArrayList<ArrayList<BagList>> = ArrayList()

    init {
        mPages.clear()
        // Split the items into pages of 8
        val pageCount = if (mDatas.size % 8 != 0) mDatas.size / 8 + 1 else mDatas.size / 8
        var start = 0
        var end: Int
        for (i in 0 until pageCount) {
            val list = ArrayList<BagList>()
            end = start + 8
            if (end > mDatas.size) {
                end = mDatas.size
            }
            // The items are copied into a new list because subList only returns a view on mDatas.
            list.addAll(mDatas.subList(start, end))
            mPages.add(list)
            start = end
        }
    }

    override fun getCount(): Int {
        return mPages.size
    }

    override fun getItem(position: Int): Fragment {
        return PackageListFragment.newInstance(mPages[position]).apply {
            setClickCallback(mCallback)
        }
    }


    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
    }

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

}
