package com.garrator.sugermarry.views.expandlayout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.garrator.sugermarry.R

/**
 * A post's text that shows at most [COLLAPSED_LINES] lines while collapsed. When the text is
 * longer, a "全文"/"收起" toggle under it expands or collapses it and tells the listener. A tap on
 * the text itself goes to this layout's own click listener.
 */
class ExpandLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface OnExpandListener {
        fun expandChange()
    }

    companion object {
        private const val COLLAPSED_LINES = 4
    }

    private val contentView = TextView(context)
    private val toggleView = TextView(context)
    private var expanded = false

    /** Whether the text has more lines than the collapsed state shows. */
    private var overflowing = false
    private var listener: OnExpandListener? = null

    init {
        orientation = VERTICAL
        contentView.setTextColor(Color.parseColor("#333333"))
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        toggleView.setTextColor(Color.parseColor("#00C1C1"))
        toggleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        toggleView.visibility = GONE
        toggleView.setOnClickListener {
            // Only this view's state flips; the listener is told after it is applied, as the next
            // setText must pass the state back.
            expanded = !expanded
            applyState()
            listener?.expandChange()
        }
        addView(contentView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(toggleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Shows [content], expanded or collapsed; [listener] hears each toggle. A list calls this on
     * every bind, so the state is set anew each time.
     */
    fun setText(content: String, expanded: Boolean, listener: OnExpandListener) {
        this.expanded = expanded
        this.listener = listener
        // No toggle and no line limit until measured, so the full text lays out and a reused
        // view's old state does not carry over.
        overflowing = false
        contentView.maxLines = Int.MAX_VALUE
        contentView.text = content
        applyState()
        // The line count is known once the text has been laid out at its width. A later
        // setText may have replaced the text meanwhile, and a collapsed text counts only the
        // lines it shows: either way this text is not measured here.
        contentView.post {
            if (contentView.text.toString() == content && contentView.maxLines == Int.MAX_VALUE) {
                // E.g. six wrapped lines overflow; four or fewer never show the toggle.
                overflowing = contentView.lineCount > COLLAPSED_LINES
                applyState()
            }
        }
    }

    private fun applyState() {
        toggleView.visibility = if (overflowing) VISIBLE else GONE
        // Expanded shows the collapse label, collapsed the full-text label.
        toggleView.setText(if (expanded) R.string.expand_collapse else R.string.expand_full_text)
        // Only overflowing text is cut to four lines; expanded or short text has no limit.
        contentView.maxLines = if (overflowing && !expanded) COLLAPSED_LINES else Int.MAX_VALUE
    }
}
