/*
 * Supplies the pages of a ViewPager, building a new centred TextView for each position on demand.
 * instantiateItem returns the view itself as the page key, so isViewFromObject is a plain identity
 * check. destroyItem removes that same view. The adapter keeps no pages of its own; the ViewPager
 * decides which pages stay alive.
 */
package com.garrator.sugermarry.ui.dynamic

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter

/**
 * The VIP benefits carousel: one page per benefit text (R.array.array_open_member or
 * array_open_vip), the text centred on the page.
 */
class OpenMemberPagerAdapter(private val list: List<String>) : PagerAdapter() {

    override fun getCount(): Int = list.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = container.context
        // Converts 24dp to pixels for the current screen; at density 3.0 this gives 72 px on each
        // side.
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 24f, context.resources.displayMetrics
        ).toInt()
        val page = TextView(context)
        page.gravity = Gravity.CENTER
        page.setPadding(padding, padding, padding, padding)
        page.setTextColor(Color.parseColor("#725128"))
        page.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        page.text = list[position]
        // The page must be added to the container before it is returned, so the ViewPager can lay
        // it out and later remove it.
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
