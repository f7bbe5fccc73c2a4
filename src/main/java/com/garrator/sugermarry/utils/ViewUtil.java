package com.garrator.sugermarry.utils;

import android.view.View;

/** Small helpers for views. */
public final class ViewUtil {

    private ViewUtil() {
    }

    /** Gives each of the views (those that exist) the same click listener. */
    public static void setViewsClickListener(View.OnClickListener listener, View... views) {
        // Null entries are skipped, so views absent from a layout can be passed as they are.
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }
}
