package com.garrator.sugermarry.ui.dynamic

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * A grid that shows all its rows at once: it never scrolls vertically itself, so a picture grid
 * of wrap_content height inside a scrolling page grows with its items and the page scrolls.
 */
class FullyGridLayoutManager(
    context: Context?,
    spanCount: Int,
    orientation: Int,
    reverseLayout: Boolean
) : GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    /**
     * Returning false hands vertical scrolling to the parent page. The grid itself never scrolls.
     */
    override fun canScrollVertically(): Boolean = false
}
