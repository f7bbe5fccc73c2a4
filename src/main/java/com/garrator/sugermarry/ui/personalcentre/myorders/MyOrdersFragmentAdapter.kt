/*
 * Feeds an order-list pager whose page count and tab titles come from mTitles, while each page's
 * fragment depends only on its position.
 */
package com.garrator.sugermarry.ui.personalcentre.myorders

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MyOrdersFragmentAdapter(fm: FragmentManager,mTitles:Array<String>) : FragmentPagerAdapter(fm) {

    val mTitles:Array<String>

    init {
        this.mTitles=mTitles
    }

    override fun getCount(): Int {
        return mTitles.size
    }

    /**
     * Positions 0 and above 1 give an AllFragment, and position 1 gives a RefundAfterSaleFragment.
     * With three titles the pages are All, RefundAfterSale, All.
     */
    override fun getItem(position: Int): Fragment {
        var fragment: Fragment
        when (position) {
            0 -> fragment = AllFragment.newInstance()
            1 -> fragment = RefundAfterSaleFragment.newInstance()
            else -> fragment = AllFragment.newInstance()
        }
        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mTitles[position]
    }
}
