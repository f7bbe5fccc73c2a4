/*
 * Stand-in for wheelpicker 1.0.x (com.zyyoona7.picker.base.BaseDatePickerView, not served here), with
 * the members the app calls: year, month and day wheels side by side. The day wheel always holds the
 * days of the selected month; every change of the date is told to the OnDateSelectedListener, also
 * when the app sets the date itself. Starts on today's date, years 1900 to 2100.
 */
package com.zyyoona7.picker.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zyyoona7.picker.ex.DayWheelView;
import com.zyyoona7.picker.ex.MonthWheelView;
import com.zyyoona7.picker.ex.YearWheelView;
import com.zyyoona7.picker.listener.OnDateSelectedListener;
import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public abstract class BaseDatePickerView extends LinearLayout {

    private YearWheelView yearWv;
    private MonthWheelView monthWv;
    private DayWheelView dayWv;
    private OnDateSelectedListener listener;

    public BaseDatePickerView(Context context) {
        super(context);
        init();
    }

    public BaseDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseDatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        yearWv = new YearWheelView(getContext());
        monthWv = new MonthWheelView(getContext());
        dayWv = new DayWheelView(getContext());
        for (WheelView<Integer> wheel : wheels()) {
            addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        Calendar today = Calendar.getInstance();
        yearWv.setData(range(1900, 2100));
        yearWv.setSelectedItemPosition(today.get(Calendar.YEAR) - 1900);
        monthWv.setSelectedItemPosition(today.get(Calendar.MONTH));
        updateDays();
        dayWv.setSelectedItemPosition(today.get(Calendar.DAY_OF_MONTH) - 1);

        WheelView.OnWheelChangedListener onChange = new WheelView.OnWheelChangedListener() {
            @Override
            public void onWheelScroll(int scrollOffsetY) {
            }

            @Override
            public void onWheelItemChanged(int oldPosition, int newPosition) {
            }

            @Override
            public void onWheelSelected(int position) {
                updateDays();
                if (listener != null) {
                    listener.onDateSelected(BaseDatePickerView.this, year(), month(), day(),
                            new GregorianCalendar(year(), month() - 1, day()).getTime());
                }
            }

            @Override
            public void onWheelScrollStateChanged(int state) {
            }
        };
        for (WheelView<Integer> wheel : wheels()) {
            wheel.setOnWheelChangedListener(onChange);
        }
    }

    public YearWheelView getYearWv() {
        return yearWv;
    }

    public MonthWheelView getMonthWv() {
        return monthWv;
    }

    public DayWheelView getDayWv() {
        return dayWv;
    }

    /** The years from start to end, both included; the selected year stays if it is among them. */
    public void setYearRange(int start, int end) {
        int year = year();
        yearWv.setData(range(start, end));
        yearWv.setSelectedItemPosition(year - start);
        updateDays();
    }

    public void setSelectedYear(int year) {
        Integer first = yearWv.getData().isEmpty() ? null : yearWv.getData().get(0);
        if (first != null) {
            yearWv.setSelectedItemPosition(year - first);
        }
    }

    public void setSelectedMonth(int month) {
        monthWv.setSelectedMonth(month, false);
    }

    public void setSelectedDay(int day) {
        dayWv.setSelectedDay(day, false);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /** The selected date as yyyy-MM-dd, e.g. "1990-10-12". */
    public String getSelectedDate() {
        return String.format(Locale.ROOT, "%04d-%02d-%02d", year(), month(), day());
    }

    /** When set, a new list of days starts at day 1 instead of keeping the selected day. */
    public void setResetSelectedPosition(boolean reset) {
        for (WheelView<Integer> wheel : wheels()) {
            wheel.setResetSelectedPosition(reset);
        }
    }

    /** The year, month and day wheels, left to right. */
    @SuppressWarnings("unchecked")
    protected WheelView<Integer>[] wheels() {
        return new WheelView[]{yearWv, monthWv, dayWv};
    }

    private void updateDays() {
        int days = new GregorianCalendar(year(), month() - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        if (dayWv.getData().size() != days) {
            dayWv.setData(range(1, days));
        }
    }

    private int year() {
        return yearWv.getSelectedItemData();
    }

    private int month() {
        return monthWv.getSelectedItemData();
    }

    private int day() {
        Integer day = dayWv.getSelectedItemData();
        return day == null ? 1 : day;
    }

    private static List<Integer> range(int first, int last) {
        List<Integer> values = new ArrayList<>();
        for (int value = first; value <= last; value++) {
            values.add(value);
        }
        return values;
    }
}
