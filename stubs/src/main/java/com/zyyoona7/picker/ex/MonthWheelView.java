/*
 * Stand-in for wheelpicker 1.0.x (com.zyyoona7.picker.ex.MonthWheelView, not served here): a wheel of
 * the months 1 to 12, shown with an optional String.format pattern (e.g. "%02d").
 */
package com.zyyoona7.picker.ex;

import android.content.Context;
import android.util.AttributeSet;

import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class MonthWheelView extends WheelView<Integer> {

    private String integerFormat;

    public MonthWheelView(Context context) {
        super(context);
        init();
    }

    public MonthWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MonthWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        List<Integer> months = new ArrayList<>();
        for (int month = 1; month <= 12; month++) {
            months.add(month);
        }
        setData(months);
    }

    public void setIntegerNeedFormat(String format) {
        integerFormat = format;
        rebuildRows();
    }

    /** Selects the month (1 to 12); the list jumps there in either case. */
    public void setSelectedMonth(int month, boolean isSmoothScroll) {
        setSelectedItemPosition(month - 1);
    }

    @Override
    protected String formatItem(Integer item) {
        return integerFormat == null ? String.valueOf(item) : String.format(integerFormat, item);
    }
}
