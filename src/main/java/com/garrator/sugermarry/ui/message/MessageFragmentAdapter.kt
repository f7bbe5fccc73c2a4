/*
 * Supplies the message pager's pages. Count and titles come from mTitles, position 0 builds
 * AllFragment, position 1 builds RealNameFragment, and any other position falls back to
 * AllFragment.
 */
package com.garrator.sugermarry.ui.message

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MessageFragmentAdapter(fm: FragmentManager, val mTitles: Array<String>) : FragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        return mTitles.size
    }

    override fun getItem(position: Int): Fragment {
        return when(position) {
            0 -> AllFragment.newInstance()
            1 -> RealNameFragment.newInstance()
            else -> AllFragment.newInstance()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // A position outside mTitles throws ArrayIndexOutOfBoundsException.
        return mTitles[position]
    }

}
