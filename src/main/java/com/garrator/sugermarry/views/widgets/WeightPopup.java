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

/**
 * Bottom sheet with a single wheel of body weights in kg (own profile); confirm passes the bare
 * number, such as "55", because the caller stores it as an Int and adds "kg" only to the shown text.
 */
public class WeightPopup extends BasePopupWindow implements View.OnClickListener {

    private WheelView wheelView;
    private View tvCancel, tvConfirm;
    private OnClickListener listener;

    public WeightPopup(Activity context) {
        // super(context) inflates the layout first, so the lookups below find its views.
        super(context);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        wheelView = findViewById(R.id.wheelView);
        // Inclusive bounds: 91 entries from "30" to "120".
        List<String> list = new ArrayList<>();
        for (int i = 30; i <= 120; i++) {
            // "" + i gives the plain decimal text with no unit, e.g. "55".
            list.add("" + i);
        }
        wheelView.setData(list);
        ViewUtil.setViewsClickListener(this, tvCancel, tvConfirm);
        setBlurBackgroundEnable(false);
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // Rises one popup height in 500 ms; dismissal mirrors it.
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

    public WeightPopup setOnClickListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons have this listener, so other ids match no case.
        switch (view.getId()) {
            case R.id.tv_cancel:
                if (listener != null) {
                    listener.onCancelClick();
                }
                dismiss();
                break;
            case R.id.tv_confirm:
                if (listener != null) {
                    // The text goes out as shown, so an Int parse of it succeeds for every entry
                    // from "30" to "120".
                    listener.onConfirmClick(wheelView.getSelectedItemData().toString());
                }
                // Closes after the callback, or directly when there is no listener.
                dismiss();
                break;
        }
    }

    public interface OnClickListener {
        void onCancelClick();

        void onConfirmClick(String content);
    }
}
