/*
 * Stand-in for UIWidget (com.aries.ui.view.radius.delegate.RadiusViewDelegate, not served here):
 * draws its view's background from the colour, stroke colour and stroke width (px) set on it.
 */
package com.aries.ui.view.radius.delegate;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class RadiusViewDelegate {

    private final View view;
    private int backgroundColor = Color.TRANSPARENT;
    private int strokeColor = Color.TRANSPARENT;
    private int strokeWidth;

    public RadiusViewDelegate(View view) {
        this.view = view;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        apply();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        apply();
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        apply();
    }

    /**
     * No corner radius is drawn here, unlike UIWidget's delegate, which can round the background's
     * corners.
     */
    private void apply() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setStroke(strokeWidth, strokeColor);
        view.setBackground(background);
    }
}
