/*
 * Shows a bottom sheet with a three-wheel date picker for choosing a birthday, and reports the
 * choice through its own listener. The constructor styles the picker and limits the years to
 * between 80 and 18 years before the current year. It also installs a date listener that pulls a
 * month or day past today's back down when the latest allowed year is chosen, so the picked date
 * is never less than 18 years ago. Cancel and confirm both notify the listener, if one is set, and
 * then dismiss the popup.
 */
package com.garrator.sugermarry.views.widgets.completeinfo;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;

import com.garrator.sugermarry.R;
import com.garrator.sugermarry.utils.ViewUtil;
import com.zyyoona7.picker.DatePickerView;
import com.zyyoona7.picker.base.BaseDatePickerView;
import com.zyyoona7.picker.ex.DayWheelView;
import com.zyyoona7.picker.ex.MonthWheelView;
import com.zyyoona7.picker.listener.OnDateSelectedListener;

import java.util.Calendar;
import java.util.Date;

import razerdp.basepopup.BasePopupWindow;

public class BottomBirthdayPopup extends BasePopupWindow implements View.OnClickListener {

    private View tvCancel;
    private View tvConfirm;
    private DatePickerView datePickerView;

    public BottomBirthdayPopup(Activity context) {
        super(context);

        // These lookups run after super(context) and rely on the layout inflated in
        // onCreateContentView.
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        datePickerView = (DatePickerView) findViewById(R.id.datepickerview);


        datePickerView.setVisibleItems(3);
        datePickerView.setDrawSelectedRect(true);
        datePickerView.setShowLabel(false);
        datePickerView.setSelectedRectColor(Color.parseColor("#ffffff"));
        datePickerView.setNormalItemTextColor(Color.parseColor("#666666"));
        datePickerView.setSelectedItemTextColor(Color.parseColor("#242136"));
        datePickerView.setTextSize(18, true);
        datePickerView.setSoundEffect(false);
        datePickerView.setDividerHeight(1, true);
        datePickerView.setDividerColor(Color.parseColor("#00C1C1"));
        datePickerView.setShowDivider(true);
        datePickerView.setCurved(false);
        datePickerView.setLineSpacing(34, true);
        //wrap时分割线两边padding值
        datePickerView.setDividerPaddingForWrap(10, true);


        // Calendar.MONTH is zero-based, so one is added to match the picker's one-based months.
        // Together these three bounds mark today's date shifted back 18 years.
        Calendar calendar = Calendar.getInstance();
        final int maxYear = calendar.get(Calendar.YEAR) - 18;
        final int maxMonth = calendar.get(Calendar.MONTH) + 1;
        final int maxDay = calendar.get(Calendar.DAY_OF_MONTH);
        datePickerView.setYearRange(calendar.get(Calendar.YEAR) - 80, calendar.get(Calendar.YEAR) - 18);

        datePickerView.getYearWv();
        MonthWheelView monthWheelView = datePickerView.getMonthWv();
        DayWheelView dayWheelView = datePickerView.getDayWv();
        // Pads month and day numbers to two digits, so 3 shows as 03.
        monthWheelView.setIntegerNeedFormat("%02d");
        dayWheelView.setIntegerNeedFormat("%02d");

        datePickerView.setResetSelectedPosition(true);

        datePickerView.setOnDateSelectedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(BaseDatePickerView view, int year, int month, int day, Date date) {
                //日期选择后的回调
                if (year == maxYear) {
                    // Example: if the current month is 6 and the day is 15, choosing month 8 of
                    // the latest year resets the month to 6, and a day of 20 to 15. Choosing month
                    // 6 with day 20 takes the branch below and resets only the day. Selections in
                    // earlier years are never clamped.
                    if (month > maxMonth) {
                        view.getMonthWv().setSelectedMonth(maxMonth, true);
                        if (day > maxDay) {
                            view.getDayWv().setSelectedDay(maxDay, true);
                        }
                    } else if (month == maxMonth && day > maxDay) {
                        view.getDayWv().setSelectedDay(maxDay, true);
                    }
                }
            }
        });

        datePickerView.setSelectedYear(1990);
        datePickerView.setSelectedMonth(10);
        datePickerView.setSelectedDay(12);

        // Both buttons route to onClick below, which switches on the clicked view's id.
        ViewUtil.setViewsClickListener(this, tvCancel, tvConfirm);

        setBlurBackgroundEnable(false);
    }

    //重写方法创建从底部滑入的弹出动画
    @Override
    protected Animation onCreateShowAnimation() {
        return getTranslateVerticalAnimation(1f, 0, 500);
    }

    //重写方法创建退出动画，位移动画与弹出动画实现镜像翻转，达到对称效果
    @Override
    protected Animation onCreateDismissAnimation() {
        return getTranslateVerticalAnimation(0, 1f, 500);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dialog_complete_info_birthday);
    }

    private OnClickListener listener;

    public OnClickListener getOnClickListener() {
        return listener;
    }

    /**
     * Returns this so the call can be chained after construction. With no listener set, both
     * buttons only dismiss.
     */
    public BottomBirthdayPopup setOnClickListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (listener != null) {
                    listener.onCancelClick();
                }
                dismiss();
                break;
            case R.id.tv_confirm:
                if (listener != null) {
                    // The date string is read only when a listener exists, and it is passed on
                    // exactly as the picker formats it.
                    String date = datePickerView.getSelectedDate();
                    listener.onConfirmClick(date);
                }
                dismiss();
                break;
        }
    }

    public interface OnClickListener {
        void onConfirmClick(String date);

        void onCancelClick();
    }
}
