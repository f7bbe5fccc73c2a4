package com.garrator.sugermarry.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.TextView

/**
 * A TextView whose lines are justified: every line but the last of a paragraph is spread over
 * the full width by even gaps between its characters, which suits Chinese text with no spaces to
 * stretch. The text is drawn plain, in the view's text colour and size.
 */
class AlignTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    override fun onDraw(canvas: Canvas) {
        val layout = layout
        // Before the first layout there are no lines to place, so TextView draws as usual.
        if (layout == null) {
            super.onDraw(canvas)
            return
        }
        // super.onDraw is not called, so colour and state go onto the paint here.
        paint.color = currentTextColor
        paint.drawableState = drawableState
        val content = layout.text.toString()
        val left = compoundPaddingLeft.toFloat()
        val lineWidth = (width - compoundPaddingLeft - compoundPaddingRight).toFloat()
        for (i in 0 until layout.lineCount) {
            val line = content.substring(layout.getLineStart(i), layout.getLineEnd(i))
            val baseline = (layout.getLineBaseline(i) + extendedPaddingTop).toFloat()
            val lastOfParagraph = i == layout.lineCount - 1 || line.endsWith("\n")
            // The newline is dropped so it is neither drawn nor counted as a character.
            val lineText = line.trimEnd('\n')
            if (lastOfParagraph) {
                canvas.drawText(lineText, left, baseline, paint)
            } else {
                drawJustified(canvas, lineText, left, baseline, lineWidth)
            }
        }
    }

    private fun drawJustified(canvas: Canvas, line: String, left: Float, baseline: Float, lineWidth: Float) {
        val count = line.codePointCount(0, line.length)
        // With one character there is no gap to divide by.
        if (count <= 1) {
            canvas.drawText(line, left, baseline, paint)
            return
        }
        // E.g. width 300, text 280 wide, 11 characters: 10 gaps of 2.
        val gap = (lineWidth - paint.measureText(line)) / (count - 1)
        var x = left
        var index = 0
        while (index < line.length) {
            // Steps by code point so a surrogate pair is drawn as one character.
            val next = index + Character.charCount(line.codePointAt(index))
            canvas.drawText(line, index, next, x, baseline, paint)
            x += paint.measureText(line, index, next) + gap
            index = next
        }
    }
}
