/*
 * Spaces the cells of a grid-laid RecyclerView evenly. getItemOffsets gives each item left and
 * right insets based on its column, so every column gives up an equal share of the gap. Every row
 * except the first also gets a top inset of space. The init block builds a fill Paint in the given
 * color, with stroke width set to space.
 */
package com.garrator.sugermarry.views

import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** 类名称：奇偶 item 不等宽 item 间隔问题 */
class CustomDividerItemDecoration(val space: Float, val color: Int) :
    RecyclerView.ItemDecoration() {
    private lateinit var mPaint: Paint

    /**
     * Lets callers pass whole pixels; the value is widened to Float for the primary constructor.
     */
    constructor(space: Int, color: Int) : this(space.toFloat(), color)

    init {
        initPaint()
    }

    private fun initPaint() {
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint.color = color
        mPaint.style = Paint.Style.FILL
        mPaint.strokeWidth = this.space
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // The cast has no check, so the parent must use a GridLayoutManager; spanCount is taken as
        // the number of columns.
        val layoutManager = parent.layoutManager as GridLayoutManager
        val totalCount = parent.childCount
        val spanCount = layoutManager.spanCount
        for (i in 0 until totalCount) {
            val position = parent.getChildAdapterPosition(view) // item position
            // Each column gives up the same share of the gaps, so with 3 columns and space = 9f the
            // insets are 0|6, 3|3 and 6|0 and neighbours stay 9 px apart.
            val col = position % spanCount
            // toInt truncates, so with space = 10f and 3 columns, column 1 gets left = 3 (from
            // 3.33) and right = 3 (from 3.33).
            val left = (col * space / spanCount).toInt()
            val right = (space - (col + 1) * space / spanCount).toInt()
            // Positions 0 to spanCount-1 form the first row and get top 0; each later row gets top
            // = space, so rows end up space apart.
            if (position < spanCount) { //第一行，不设置上方间隔
                when (position % spanCount) { // item column
                    // The outer edges of the first and last columns are pinned to 0, which matches
                    // the formulas already giving 0 there.
                    0 -> outRect[0, 0, right] = 0
                    spanCount - 1 -> outRect[left, 0, 0] = 0
                    else -> outRect[left, 0, right] = 0
                }
            } else {
                when (position % spanCount) { // item column
                    0 -> outRect[0, space.toInt(), right] = 0
                    spanCount - 1 -> outRect[left, space.toInt(), 0] = 0
                    else -> outRect[left, space.toInt(), right] = 0
                }
            }
        }
    }


}
