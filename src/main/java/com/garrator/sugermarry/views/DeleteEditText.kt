package com.garrator.sugermarry.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText
import androidx.core.content.ContextCompat

/**
 * An EditText with a clear icon at its right end, shown while the field has focus and text; a tap
 * on the icon empties the field.
 */
class DeleteEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr) {

    /**
     * mutate() so state changed on this icon is not shared with other uses of the same drawable.
     */
    private val clearIcon: Drawable =
        ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)!!.mutate()

    init {
        // About the height of a line of text, so the icon sits in the field without growing it.
        val size = (textSize * 1.2f).toInt()
        clearIcon.setBounds(0, 0, size, size)
        // A watcher rather than onTextChanged: EditText calls onTextChanged from its own
        // constructor, before the icon exists.
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                updateClearIcon()
            }
        })
        // Sets the starting state for text from the layout, which came before the watcher.
        updateClearIcon()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: android.graphics.Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateClearIcon()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The right drawable is set only while the icon shows, so taps there otherwise reach the
        // field.
        val icon = compoundDrawables[2]
        if (icon != null && event.action == MotionEvent.ACTION_UP &&
            event.x >= width - totalPaddingRight && event.x <= width - paddingRight
        ) {
            // Emptying the text fires the watcher, which hides the icon.
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }

    private fun updateClearIcon() {
        val show = isFocused && !text.isNullOrEmpty()
        val drawables = compoundDrawables
        // setCompoundDrawables uses the bounds set in init; the other three drawables are kept.
        setCompoundDrawables(drawables[0], drawables[1], if (show) clearIcon else null, drawables[3])
    }
}
