/*
 * Shows a bottom popup with one wheel filled from the lifestyle string array and sends both of its
 * buttons to its own onClick. The constructor wires the shared layout's views, the caller then
 * sets a listener, and either button tells the listener and then closes the popup.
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

/**
 * Bottom sheet with a single wheel of daily-rhythm choices (own profile); confirm passes the
 * selected text to the listener, cancel just closes.
 */
public class LifestylePopup extends BasePopupWindow implements View.OnClickListener {

    private WheelView wheelView;
    private View tvCancel, tvConfirm;
    private OnClickListener listener;

    /**
     * Looks up the views of the layout from onCreateContentView; ViewUtil skips a missing button,
     * but a missing wheelView fails at setData.
     */
    public LifestylePopup(Activity context) {
        super(context);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        wheelView = findViewById(R.id.wheelView);
        wheelView.setData(Arrays.asList(context.getResources().getStringArray(R.array.array_lifestyle)));
        ViewUtil.setViewsClickListener(this, tvCancel, tvConfirm);
        setBlurBackgroundEnable(false);
    }

    /**
     * Slides up from 1.0 to 0.0 over 500 ms; the dismiss animation runs the same path back.
     */
    @Override
    protected Animation onCreateShowAnimation() {
        return getTranslateVerticalAnimation(1.0f, 0.0f, 500);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return getTranslateVerticalAnimation(0.0f, 1.0f, 500);
    }

    @Override
    public View onCreateContentView() {
        // The single-wheel layout the other pickers share (tv_cancel, tv_confirm, wheelView).
        return createPopupById(R.layout.bottom_dialog_monthly_income);
    }

    public OnClickListener getOnClickListener() {
        return listener;
    }

    /**
     * Replaces any earlier listener and returns this, so it can be chained after the constructor.
     */
    public LifestylePopup setOnClickListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        // With a null listener, either button still closes the popup; any other id does nothing.
        switch (view.getId()) {
            case R.id.tv_cancel:
                if (listener != null) {
                    listener.onCancelClick();
                }
                dismiss();
                break;
            case R.id.tv_confirm:
                if (listener != null) {
                    // The shown text of the selected item is what the caller stores and sends.
                    listener.onConfirmClick(wheelView.getSelectedItemData().toString());
                }
                dismiss();
                break;
        }
    }

    public interface OnClickListener {
        void onCancelClick();

        void onConfirmClick(String content);
    }
}
