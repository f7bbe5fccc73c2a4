/*
 * Supplies the pages of the gift picker. Position 0 is a GiftFragment, position 1 is a
 * PackageFragment, and any further position falls back to another GiftFragment; each is given the
 * same click callback. The page count and titles both come from mTitles. POSITION_NONE makes every
 * page be rebuilt whenever the adapter is notified of a change.
 */
package com.garrator.sugermarry.ui.common

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter

import com.garrator.sugermarry.data.model.BagList
import com.garrator.sugermarry.data.model.SystemGiftList

class GiftFragmentAdapter(
    fm: FragmentManager,
    val mTitles: Array<String>,
    val mCallback: ((item: SystemGiftList, bagItem: BagList?, count: Int, isLast: Boolean) -> Unit)?
) : FragmentStatePagerAdapter(fm) {

    override fun getCount(): Int = mTitles.size

    override fun getItem(p0: Int): Fragment {
        return when (p0) {
            0 -> {
                GiftFragment.newInstance().apply {
                    setClickCallback(mCallback)
                }
            }
            1 -> {
                PackageFragment.newInstance().apply {
                    setClickCallback(mCallback)
                }
            }
            else -> {
                GiftFragment.newInstance().apply {
                    setClickCallback(mCallback)
                }
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // position indexes mTitles directly, so it must be below getCount().
        return mTitles[position]
    }

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
