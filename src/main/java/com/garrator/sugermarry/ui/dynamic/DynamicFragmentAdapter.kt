package com.garrator.sugermarry.ui.dynamic

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class DynamicFragmentAdapter(fm: FragmentManager, val mTitles: Array<String>) :
    FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return mTitles.size
    }


    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> DynamicAllFragment.newInstance()
            1 -> DynamicSameCityFragment.newInstance()
            else -> DynamicAllFragment.newInstance()
        }
    }


    override fun getPageTitle(position: Int): CharSequence? {
        return mTitles[position]
    }

}
