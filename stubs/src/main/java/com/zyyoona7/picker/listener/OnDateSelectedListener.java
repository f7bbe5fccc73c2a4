/*
 * Stand-in for wheelpicker 1.0.x (com.zyyoona7.picker.listener.OnDateSelectedListener, not served
 * here): told the date each time a wheel of a date picker changes; month and day count from 1.
 */
package com.zyyoona7.picker.listener;

import com.zyyoona7.picker.base.BaseDatePickerView;

import java.util.Date;

public interface OnDateSelectedListener {
    void onDateSelected(BaseDatePickerView datePickerView, int year, int month, int day, Date date);
}
