/*
 * Lays children out in a three-column grid of square cells whose side comes from the measured
 * width, so the height follows from the number of rows. setAdapter caps the count at MAX_COUNT and
 * asks the adapter for each view, offering the child already at that index. It then removes
 * leftover children from the end.
 */
package com.garrator.basic.widgets.ninegrid

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Up to nine cells from a NineGridAdapter, three to a row, square, with a 4dp gap (the size
 * NineImageAdapter computes its images for). Cell views are reused when the adapter is set again.
 */
class NineGridView : ViewGroup {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /** Supplies the cells: how many, the item of each, and its view (reusing itemView if given). */
    interface NineGridAdapter<T> {
        fun getCount(): Int
        fun getItem(position: Int): T?
        fun getView(position: Int, itemView: View?): View
    }

    /**
     * 4dp rounded to the nearest pixel: at density 2.75, 11 + 0.5 truncates to 11px.
     */
    private val spacing = (4 * resources.displayMetrics.density + 0.5f).toInt()
    fun setAdapter(adapter: NineGridAdapter<*>?) {
        // A null adapter gives 0 and clears every child; 12 items show only the first 9.
        val count = minOf(adapter?.getCount() ?: 0, MAX_COUNT)
        for (i in 0 until count) {
            val old = if (i < childCount) getChildAt(i) else null
            // The !! is not reached with a null adapter, because count is 0 then.
            val view = adapter!!.getView(i, old)
            // A new view from the adapter replaces the old one at the same index, so children stay
            // in position order.
            if (view !== old) {
                if (old != null) removeViewAt(i)
                addView(view, i, generateDefaultLayoutParams())
            }
        }
        while (childCount > count) removeViewAt(childCount - 1)
        requestLayout()
    }

    override fun generateDefaultLayoutParams(): LayoutParams =
        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val cell = cellSize(width)
        // Ceiling division: 5 children give (5 + 2) / 3 = 2 rows.
        val rows = (childCount + COLUMNS - 1) / COLUMNS
        val spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY)
        for (i in 0 until childCount) getChildAt(i).measure(spec, spec)
        val height = if (rows == 0) 0 else rows * cell + (rows - 1) * spacing
        setMeasuredDimension(width, height + paddingTop + paddingBottom)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val cell = cellSize(r - l)
        for (i in 0 until childCount) {
            // Position i goes to column i % 3 and row i / 3, so i = 4 lands in row 1, column 1.
            val left = paddingLeft + (i % COLUMNS) * (cell + spacing)
            val top = paddingTop + (i / COLUMNS) * (cell + spacing)
            getChildAt(i).layout(left, top, left + cell, top + cell)
        }
    }

    /**
     * Width 1000 with no padding and 11px spacing gives (1000 - 22) / 3 = 326; a width too small
     * for the gaps clamps to 0.
     */
    private fun cellSize(width: Int): Int =
        maxOf(0, (width - paddingLeft - paddingRight - spacing * (COLUMNS - 1)) / COLUMNS)

    private companion object {
        const val COLUMNS = 3
        const val MAX_COUNT = 9
    }
}
