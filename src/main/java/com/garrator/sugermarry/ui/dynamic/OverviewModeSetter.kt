/*
 * Wraps WebSettings so the fragment can enable overview-mode loading behind a version check.
 */
package com.garrator.sugermarry.ui.dynamic

import android.webkit.WebSettings

class OverviewModeSetter(val settings: WebSettings) {
    fun setLoadWithOverviewMode(overview: Boolean) {
        settings.loadWithOverviewMode = overview
    }
}
