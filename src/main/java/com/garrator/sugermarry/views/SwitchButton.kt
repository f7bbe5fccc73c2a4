package com.garrator.sugermarry.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/**
 * The on/off switch of the settings page: a sliding switch whose state is isChecked and whose
 * changes reach setOnCheckedChangeListener { view, isChecked -> }, by tap or by drag.
 */
class SwitchButton : SwitchCompat {

    constructor(context: Context) : super(context)

    /**
     * The two-argument constructor lets SwitchCompat apply its default switch style, which a
     * defStyleAttr of 0 would drop.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
