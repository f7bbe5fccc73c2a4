/*
 * Bottom-sheet popup offering a single wheel of home-purchase options read from a string-array
 * resource. It inflates the bottom_dialog_monthly_income layout. Confirm hands the selected
 * option's text to the OnClickListener, cancel reports a cancel, and both dismiss the popup.
 */
package com.garrator.sugermarry.views.widgets;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

import com.garrator.sugermarry.R;
import com.garrator.sugermarry.utils.ViewUtil;
import com.zyyoona7.wheel.WheelView;

import java.util.Arrays;

import razerdp.basepopup.BasePopupWindow;

public class BuyHousePopup extends BasePopupWindow implements View.OnClickListener {

    private OnClickListener listener;
    private View tvCancel;
    private View tvConfirm;
    private WheelView wheelView;

    public BuyHousePopup(Activity activity) {
        super(activity);

        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        wheelView = (WheelView) findViewById(R.id.wheelView);

        // Wheel items are the array's strings in resource order, so the confirmed value is one of
        // those exact strings.
        wheelView.setData(Arrays.asList(activity.getResources().getStringArray(R.array.array_buy_house)));

        ViewUtil.setViewsClickListener(this, tvCancel, tvConfirm);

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
        return createPopupById(R.layout.bottom_dialog_monthly_income);
    }

    public OnClickListener getOnClickListener() {
        return listener;
    }

    public BuyHousePopup setOnClickListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }


    /**
     * Each listener call is skipped when no listener is set, but dismissal always happens for both
     * ids.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            if (listener != null) listener.onCancelClick();
            dismiss();
        } else if (id == R.id.tv_confirm) {
            if (listener != null)
                listener.onConfirmClick(wheelView.getSelectedItemData().toString());
            dismiss();
        }
    }

    public interface OnClickListener {
        void onCancelClick();

        void onConfirmClick(String buyHouse);
    }
}
