/*
 * Shows gift lists on two tabs, with a title-bar link to withdrawal. newInstance stores the first
 * tab in the arguments, and parseArguments reads it into mIndex. initializedView then builds the
 * pager, turns it to that tab and only afterwards builds the tab strip, so the strip starts on the
 * same tab. After that, title taps and swipes keep pager and strip in step.
 */
package com.garrator.sugermarry.ui.personalcentre.myproperty.mygift

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.garrator.basic.ui.CommonFragment
import com.garrator.sugermarry.R
import com.garrator.sugermarry.ui.personalcentre.myproperty.IWantToWithdrawFragment
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 我的资产: the gifts this member sent (tab 0) and received (tab 1), ranked by value, with the
 * way to withdraw the gift income in the title bar.
 */
class MyGiftFragment : CommonFragment() {

    companion object {
        /** [index] is the tab shown first: 0 sent, 1 received. */
        fun newInstance(index: Int): MyGiftFragment {
            val fragment = MyGiftFragment()
            val bundle = Bundle()
            // Stored under "index", the key that parseArguments reads back.
            bundle.putInt("index", index)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The first tab to show; it stays 0 when no arguments are given.
     */
    private var mIndex = 0
    private lateinit var viewpager: ViewPager

    override fun getRootViewLayoutId(): Int = R.layout.fragment_my_gift

    override fun isStatusBarDarkFont(): Boolean = true

    override fun parseArguments(extras: Bundle?) {
        // No bundle, or no "index" entry, gives 0, the sent tab.
        mIndex = extras?.getInt("index") ?: 0
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<View>(R.id.iv_backward).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.my_property)
        // The title bar's forward text opens withdrawal through onClick.
        requireView().findViewById<TextView>(R.id.tv_forward).setOnClickListener(this)
        // Titles and pages go by the same index: 0 sent, 1 received.
        val titles = arrayOf(getString(R.string.sent_gifts), getString(R.string.received_gifts))
        viewpager = requireView().findViewById(R.id.viewpager)
        viewpager.adapter = MyGiftFragmentAdapter(childFragmentManager, titles)
        // ViewPager clamps an index outside its pages to the nearest one, so newInstance(5) opens
        // the received tab (1) and -1 opens the sent one. This runs before initMagicIndicator so
        // the strip's first highlight, taken from currentItem, matches.
        viewpager.currentItem = mIndex
        initMagicIndicator(titles.toList())
    }

    override fun initializedData() {
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.iv_backward -> pop()
            // Opens the withdrawal page on top of this one in the same fragment stack.
            R.id.tv_forward -> start(IWantToWithdrawFragment.newInstance())
        }
    }

    private fun initMagicIndicator(titles: List<String>) {
        val magicIndicator = requireView().findViewById<MagicIndicator>(R.id.magic_indicator)
        val commonNavigator = CommonNavigator(_mActivity)
        // The tabs share the width evenly.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = titles.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ColorTransitionPagerTitleView(context)
                titleView.text = titles[index]
                titleView.textSize = 16f
                titleView.normalColor = Color.parseColor("#999999")
                titleView.selectedColor = Color.parseColor("#333333")
                // A tap selects the page of the same index, and the strip then follows the pager.
                titleView.setOnClickListener { viewpager.currentItem = index }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(Color.parseColor("#00C1C1"))
                // The line matches the title's width, 3dp high with 1.5dp round ends (6px and 3px
                // at density 2).
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 1.5).toFloat()
                return indicator
            }
        }
        magicIndicator.navigator = commonNavigator
        ViewPagerHelper.bind(magicIndicator, viewpager)
        // Highlights the tab of the page set from mIndex, since the binding above reports only
        // later changes; for index 1 the received title starts dark with the line under it.
        magicIndicator.onPageSelected(viewpager.currentItem)
    }
}
