/*
 * Stand-in for wheelpicker 1.0.x (com.zyyoona7.picker.ex.YearWheelView, not served here): the year
 * wheel of BaseDatePickerView, which gives it its range of years.
 */
package com.zyyoona7.picker.ex;

import android.content.Context;
import android.util.AttributeSet;

import com.zyyoona7.wheel.WheelView;

public class YearWheelView extends WheelView<Integer> {

    public YearWheelView(Context context) {
        super(context);
    }

    public YearWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YearWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
