/*
 * Stand-in for wheelpicker 1.0.x (com.zyyoona7.picker.ex.DayWheelView, not served here): a wheel of
 * the days of a month (BaseDatePickerView sets how many), shown with an optional String.format
 * pattern (e.g. "%02d").
 */
package com.zyyoona7.picker.ex;

import android.content.Context;
import android.util.AttributeSet;

import com.zyyoona7.wheel.WheelView;

public class DayWheelView extends WheelView<Integer> {

    private String integerFormat;

    public DayWheelView(Context context) {
        super(context);
    }

    public DayWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DayWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIntegerNeedFormat(String format) {
        integerFormat = format;
        rebuildRows();
    }

    /** Selects the day of the month (from 1); the list jumps there in either case. */
    public void setSelectedDay(int day, boolean isSmoothScroll) {
        setSelectedItemPosition(day - 1);
    }

    @Override
    protected String formatItem(Integer item) {
        return integerFormat == null ? String.valueOf(item) : String.format(integerFormat, item);
    }
}
