/*
 * Creates one pager page per ResponseVIPList entry. The entry's vipGrade becomes the tab title,
 * and its id plus the shared code build the page fragment.
 */
package com.garrator.sugermarry.ui.personalcentre.membercentre

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.garrator.sugermarry.data.model.ResponseVIPList

class MemberCentreFragmentAdapter(fm: FragmentManager,mDatas:ArrayList<ResponseVIPList>,code:Int) : FragmentPagerAdapter(fm) {
    private var mDatas: ArrayList<ResponseVIPList>? = ArrayList()
    val code: Int

    init {
        this.mDatas=mDatas
        this.code=code
    }

    override fun getCount(): Int {
        // The page count equals the list size, so an empty list shows no pages.
        return mDatas!!.size
    }

    /**
     * Positions 0 and above 1 give a PlatinumMemberFragment, and position 1 gives a
     * GoldMemberFragment. For example, three entries give Platinum, Gold, Platinum, each with its
     * own entry id.
     */
    override fun getItem(position: Int): Fragment {
        var fragment: Fragment
        when (position) {
            0 -> fragment = PlatinumMemberFragment.newInstance(mDatas!![position].id,code)
            1 -> fragment = GoldMemberFragment.newInstance(mDatas!![position].id,code)
            else -> fragment = PlatinumMemberFragment.newInstance(mDatas!![position].id,code)
        }
        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mDatas!![position].vipGrade
    }
}
