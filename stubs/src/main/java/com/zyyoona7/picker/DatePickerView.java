/*
 * Stand-in for wheelpicker 1.0.x (com.zyyoona7.picker.DatePickerView, not served here): the date
 * picker of BaseDatePickerView, with the style setters the app calls, each applied to all three
 * wheels.
 */
package com.zyyoona7.picker;

import android.content.Context;
import android.util.AttributeSet;

import com.zyyoona7.picker.base.BaseDatePickerView;
import com.zyyoona7.wheel.WheelView;

public class DatePickerView extends BaseDatePickerView {

    public DatePickerView(Context context) {
        super(context);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** No unit labels are drawn beside the wheels. */
    public void setShowLabel(boolean showLabel) {
    }

    public void setVisibleItems(int visibleItems) {
        for (WheelView<Integer> wheel : wheels()) wheel.setVisibleItems(visibleItems);
    }

    public void setDrawSelectedRect(boolean draw) {
        for (WheelView<Integer> wheel : wheels()) wheel.setDrawSelectedRect(draw);
    }

    public void setSelectedRectColor(int color) {
        for (WheelView<Integer> wheel : wheels()) wheel.setSelectedRectColor(color);
    }

    public void setNormalItemTextColor(int color) {
        for (WheelView<Integer> wheel : wheels()) wheel.setNormalItemTextColor(color);
    }

    public void setSelectedItemTextColor(int color) {
        for (WheelView<Integer> wheel : wheels()) wheel.setSelectedItemTextColor(color);
    }

    public void setTextSize(float size, boolean isSp) {
        for (WheelView<Integer> wheel : wheels()) wheel.setTextSize(size, isSp);
    }

    public void setSoundEffect(boolean soundEffect) {
        for (WheelView<Integer> wheel : wheels()) wheel.setSoundEffect(soundEffect);
    }

    public void setDividerHeight(float height, boolean isDp) {
        for (WheelView<Integer> wheel : wheels()) wheel.setDividerHeight(height, isDp);
    }

    public void setDividerColor(int color) {
        for (WheelView<Integer> wheel : wheels()) wheel.setDividerColor(color);
    }

    public void setShowDivider(boolean show) {
        for (WheelView<Integer> wheel : wheels()) wheel.setShowDivider(show);
    }

    public void setCurved(boolean curved) {
        for (WheelView<Integer> wheel : wheels()) wheel.setCurved(curved);
    }

    public void setLineSpacing(float spacing, boolean isDp) {
        for (WheelView<Integer> wheel : wheels()) wheel.setLineSpacing(spacing, isDp);
    }

    public void setDividerPaddingForWrap(float padding, boolean isDp) {
        for (WheelView<Integer> wheel : wheels()) wheel.setDividerPaddingForWrap(padding, isDp);
    }
}
