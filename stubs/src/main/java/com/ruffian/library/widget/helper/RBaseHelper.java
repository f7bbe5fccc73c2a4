/*
 * Stand-in for RWidgetHelper (com.ruffian.library.widget.helper.RBaseHelper, not served here): draws
 * its view's background as the view's own fill colour with a 2dp border in the colour set (0 = no
 * visible border).
 */
package com.ruffian.library.widget.helper;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class RBaseHelper {

    private final View view;
    private final int fillColor;
    private int borderColorNormal;

    public RBaseHelper(View view) {
        this.view = view;
        Drawable background = view.getBackground();
        fillColor = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : Color.TRANSPARENT;
    }

    public int getBorderColorNormal() {
        return borderColorNormal;
    }

    public void setBorderColorNormal(int color) {
        borderColorNormal = color;
        GradientDrawable background = new GradientDrawable();
        background.setColor(fillColor);
        // The border is always 2dp here; the library takes its width from its own attribute.
        background.setStroke(Math.round(2 * view.getResources().getDisplayMetrics().density), color);
        view.setBackground(background);
    }
}
