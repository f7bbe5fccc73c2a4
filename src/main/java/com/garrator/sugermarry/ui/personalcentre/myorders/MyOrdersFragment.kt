/*
 * Shows a fixed two-tab pager of order lists. The titles are built from string resources, and the
 * same array sizes both the adapter and the tab strip. Tapping a title or swiping the page keeps
 * the two in step. Everything is set up in initializedView, with no arguments and no network
 * request of its own.
 */
package com.garrator.sugermarry.ui.personalcentre.myorders

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.garrator.basic.ui.CommonFragment
import com.garrator.sugermarry.R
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
 * 我的订单: all course orders (tab 0) and the refunds and after-sale cases (tab 1). The refund
 * page opens its details through this host (jump2Page with isParent).
 */
class MyOrdersFragment : CommonFragment() {

    companion object {
        fun newInstance(): MyOrdersFragment {
            return MyOrdersFragment()
        }
    }

    /**
     * Set in initializedView before initMagicIndicator runs, which reads it for the title taps and
     * the binding.
     */
    private lateinit var viewpager: ViewPager

    override fun getRootViewLayoutId(): Int = R.layout.fragment_my_orders

    override fun isStatusBarDarkFont(): Boolean = true

    override fun parseArguments(extras: Bundle?) {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<View>(R.id.iv_backward).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.my_orders)
        // Titles and pages go by the same index: 0 all orders, 1 refunds and after-sale.
        val titles = arrayOf(getString(R.string.all), getString(R.string.refund_after_sale))
        viewpager = requireView().findViewById(R.id.viewpager)
        // The adapter gets the same titles array as the strip, so both have the same count and
        // order.
        viewpager.adapter = MyOrdersFragmentAdapter(childFragmentManager, titles)
        initMagicIndicator(titles.toList())
    }

    override fun initializedData() {
    }

    /**
     * The back arrow pops this fragment off the fragment stack.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.iv_backward -> pop()
        }
    }

    private fun initMagicIndicator(titles: List<String>) {
        val magicIndicator = requireView().findViewById<MagicIndicator>(R.id.magic_indicator)
        val commonNavigator = CommonNavigator(_mActivity)
        // The tabs share the width evenly.
        commonNavigator.isAdjustMode = true
        // Two titles give two tabs, each half the width because of adjust mode.
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = titles.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ColorTransitionPagerTitleView(context)
                titleView.text = titles[index]
                titleView.textSize = 16f
                titleView.normalColor = Color.parseColor("#999999")
                titleView.selectedColor = Color.parseColor("#333333")
                // A tap selects the page of the same index, and the highlight then follows through
                // the pager binding.
                titleView.setOnClickListener { viewpager.currentItem = index }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(Color.parseColor("#00C1C1"))
                // The line spans the title text, 3dp high with rounded 1.5dp ends, which is 6px
                // and 3px at density 2.
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 1.5).toFloat()
                return indicator
            }
        }
        magicIndicator.navigator = commonNavigator
        // From here on, swipes and page changes of the pager drive the title colours and the line.
        ViewPagerHelper.bind(magicIndicator, viewpager)
        // The binding reports only later changes, so tab 0, the page the pager starts on, is
        // highlighted here.
        magicIndicator.onPageSelected(viewpager.currentItem)
    }
}
