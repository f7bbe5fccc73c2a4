/*
 * Builds the message screen: a ViewPager with two child pages from MessageFragmentAdapter, plus a
 * MagicIndicator tab strip bound to it. initializedView must assign viewpager before
 * initMagicIndicator runs, because both the tab click listeners and ViewPagerHelper.bind use it.
 * The tab titles and the adapter titles are built separately from the same two string resources,
 * so both must keep the same order. The argument, data and click hooks do nothing.
 */
package com.garrator.sugermarry.ui.message

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.garrator.basic.ui.CommonFragment
import com.garrator.core.utils.convertDpToPx
import com.garrator.sugermarry.R
import com.garrator.sugermarry.views.ScaleTransitionPagerTitleView

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class MessageFragment : CommonFragment() {

    companion object {
        fun newInstance(): MessageFragment {
            return MessageFragment()
        }
    }

    /**
     * Reading this before initializedView assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var viewpager: ViewPager

    override fun initializedView(savedInstanceState: Bundle?) {
        viewpager = findViewById(R.id.viewpager) as ViewPager
        // Uses childFragmentManager so the pages are nested in this fragment. The two-element
        // title array sets the page count to 2.
        viewpager.adapter = MessageFragmentAdapter(childFragmentManager, arrayOf(getString(R.string.all), getString(R.string.real_name)))
        viewpager.currentItem = 0
        // Runs after the adapter is set, since the indicator binds to the already populated pager.
        initMagicIndicator()
    }

    private fun initMagicIndicator() {
        // Must match the adapter's title order, because tab index i switches the pager to page i.
        val titles = listOf(getString(R.string.all), getString(R.string.real_name))
        val magicIndicator =
            findViewById(R.id.magic_indicator) as MagicIndicator
        val commonNavigator = CommonNavigator(_mActivity)
        commonNavigator.isSkimOver = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.textSize = 20F
                simplePagerTitleView.normalColor = Color.parseColor("#999999")
                simplePagerTitleView.selectedColor = Color.parseColor("#333333")
                // Clicking tab 1 sets the pager to page 1. Page changes then reach the indicator
                // through the bind call below.
                simplePagerTitleView.setOnClickListener { viewpager.currentItem = index }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(Color.parseColor("#00C1C1"))
                indicator.setRoundRadius(UIUtil.dip2px(context, 2.0).toFloat())
                // MODE_EXACTLY draws the line at lineWidth (6dp) rather than stretching it to the
                // title width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight =
                    _mActivity.convertDpToPx(4F)
                indicator.lineWidth =
                    _mActivity.convertDpToPx(6F)
                return indicator
            }
        }
        magicIndicator.navigator = commonNavigator

        // Registers the indicator on the pager so that scroll and selection events move the tab
        // highlight.
        ViewPagerHelper.bind(magicIndicator, viewpager)
        // Marks tab 0 selected to match currentItem 0, because the binding only passes on later
        // page changes.
        magicIndicator.onPageSelected(0)
    }

    override fun parseArguments(extras: Bundle?) {

    }

    override fun initializedData() {

    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_message
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun onClick(v: View?) {
        when(v!!.id) {

        }
    }
}
