/*
 * Supplies the sent-gift and received-gift list pages and their tab titles to a ViewPager, and the
 * titles array sets the page count.
 */
package com.garrator.sugermarry.ui.personalcentre.myproperty.mygift

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MyGiftFragmentAdapter(fm: FragmentManager, val mTitles: Array<String>) : FragmentPagerAdapter(fm) {
    override fun getItem(p0: Int): Fragment {
        // Position 0 is the sent list and 1 the received list; any other position also gets a sent
        // list.
        return when (p0) {
            0 -> SendGiftListFragment.newInstance()
            1 -> ReceivedGiftListFragment.newInstance()
            else -> SendGiftListFragment.newInstance()
        }
    }

    override fun getCount(): Int {
        return mTitles.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mTitles[position]
    }
}
