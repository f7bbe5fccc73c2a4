/*
 * Converts dp to pixels: 10dp at density 3 gives 30px.
 */
package com.garrator.core.utils

import android.content.Context
import android.util.TypedValue

fun Context.convertDpToPx(dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
