package com.garrator.core.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * The app's button for the main action of a page (for example "open membership"); a plain button
 * whose look comes from the layout.
 */
class SuperButton : AppCompatButton {
    /**
     * The three constructors let it be created in code or inflated from XML, with or without a
     * default style attribute.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
