/*
 * Bottom-sheet popup that shows a make-up check-in date and a check-in day count, with a share
 * button. The constructor formats the two caller-supplied strings into labels and routes clicks to
 * onClick. A share tap notifies the OnCheckInShareMenuClickListener, if one is set, and dismisses
 * the popup.
 */
package com.garrator.sugermarry.views.widgets;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.garrator.sugermarry.R;
import com.garrator.sugermarry.utils.ViewUtil;

import razerdp.basepopup.BasePopupWindow;

public class CheckInShareMenuPopup extends BasePopupWindow implements View.OnClickListener {

    private OnCheckInShareMenuClickListener listener;
    private TextView tv_reissue_date;
    private TextView tv_check_in_count;
    private View share;

    public CheckInShareMenuPopup(Activity activity, String reissueDate, String checkInCount) {
        super(activity);

        tv_reissue_date = (TextView) findViewById(R.id.tv_reissue_date);
        tv_check_in_count = (TextView) findViewById(R.id.tv_check_in_count) ;
        share = findViewById(R.id.btn_share);

        // Labels read "make-up check-in date: <reissueDate>" and "checked in <checkInCount> days";
        // both arguments are inserted as given, without parsing.
        tv_reissue_date.setText(String.format("补签日期：%s", reissueDate));
        tv_check_in_count.setText(String.format("已签到%s天", checkInCount));

        // Taps on the two labels match no branch in onClick and are ignored.
        ViewUtil.setViewsClickListener(this, tv_reissue_date, tv_check_in_count, share);

        setBlurBackgroundEnable(false);
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return getTranslateVerticalAnimation(1, 0, 500);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return getTranslateVerticalAnimation(0, 1, 500);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dialog_bottom_check_in_calendar);
    }

    public OnCheckInShareMenuClickListener getOnCheckInShareMenuClickListener() {
        return listener;
    }

    public CheckInShareMenuPopup setOnCheckInShareMenuClickListener(OnCheckInShareMenuClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Share notifies the listener before dismissing; the tv_cancel id only dismisses.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_share) {
            if(listener != null) listener.onShareClick();
            dismiss();
        } else if (id == R.id.tv_cancel) {
            dismiss();
        }
    }

    /**
     * Single hook fired when the share button is tapped.
     */
    public interface OnCheckInShareMenuClickListener {
        void onShareClick();
    }
}
