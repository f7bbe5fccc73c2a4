/*
 * Shows a bottom popup with a wheel of whole-number heights from 145 to 210 and reports the chosen
 * value as text through one callback. The constructor builds the list of values, hands it to the
 * wheel, and routes the cancel and confirm buttons to onClick. Either button calls the listener if
 * one is set and then dismisses; confirm sends the selected value, for example "172".
 */
package com.garrator.sugermarry.views.widgets;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

import com.garrator.sugermarry.R;
import com.garrator.sugermarry.utils.ViewUtil;
import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class HeightPopup extends BasePopupWindow implements View.OnClickListener {

    private WheelView wheelView;
    private View tvCancel, tvConfirm;
    private List<String> list = new ArrayList<>();
    private OnClickListener listener;

    /**
     * The views are found after super(context) has built the content view.
     */
    public HeightPopup(Activity context) {
        super(context);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        wheelView = findViewById(R.id.wheelView);
        // The bounds are inclusive, so the wheel gets 66 strings, with "145" at index 0 and "210"
        // at index 65.
        for (int i = 145; i <= 210; i++) {
            list.add("" + i);
        }
        wheelView.setData(list);
        ViewUtil.setViewsClickListener(this, tvCancel, tvConfirm);
        setBlurBackgroundEnable(false);
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // Slides up from below into place over 500 ms; dismissal reverses it.
        return getTranslateVerticalAnimation(1.0f, 0.0f, 500);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return getTranslateVerticalAnimation(0.0f, 1.0f, 500);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.bottom_dialog_monthly_income);
    }

    public OnClickListener getOnClickListener() {
        return listener;
    }

    /**
     * Returns this for chaining. With null, clicks only dismiss the popup.
     */
    public HeightPopup setOnClickListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        // The listener is notified before dismiss. Clicks from other ids are ignored.
        switch (view.getId()) {
            case R.id.tv_cancel:
                if (listener != null) {
                    listener.onCancelClick();
                }
                dismiss();
                break;
            case R.id.tv_confirm:
                if (listener != null) {
                    listener.onConfirmClick(wheelView.getSelectedItemData().toString());
                }
                dismiss();
                break;
        }
    }

    /**
     * The confirm text is the selected string itself, since each list entry is already a String.
     */
    public interface OnClickListener {
        void onCancelClick();

        void onConfirmClick(String content);

    }

}
