package com.garrator.sugermarry.views

import android.content.Context
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * A pager tab title that, besides blending its colour, grows to full size as its page is reached
 * and shrinks to [MIN_SCALE] as the page is left.
 */
class ScaleTransitionPagerTitleView(context: Context) : ColorTransitionPagerTitleView(context) {

    companion object {
        private const val MIN_SCALE = 0.75f
    }

    init {
        // Every title starts small; onSelected brings the current one to full size.
        setScale(MIN_SCALE)
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        super.onEnter(index, totalCount, enterPercent, leftToRight)
        // enterPercent 0 to 1 scales 0.75 to 1; halfway gives 0.875.
        setScale(MIN_SCALE + (1f - MIN_SCALE) * enterPercent)
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        super.onLeave(index, totalCount, leavePercent, leftToRight)
        // leavePercent 0 to 1 scales 1 back down to 0.75.
        setScale(1f + (MIN_SCALE - 1f) * leavePercent)
    }

    // A page chosen without scrolling (the first page, a tap) ends at the full sizes at once.

    override fun onSelected(index: Int, totalCount: Int) {
        super.onSelected(index, totalCount)
        setScale(1f)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        super.onDeselected(index, totalCount)
        setScale(MIN_SCALE)
    }

    private fun setScale(scale: Float) {
        scaleX = scale
        scaleY = scale
    }
}
