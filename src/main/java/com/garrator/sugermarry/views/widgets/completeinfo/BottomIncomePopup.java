/*
 * Shows a bottom sheet of radio buttons for choosing an income band. The checked button's id is
 * mapped to a fixed label, which is passed to the popup's own listener. Checking a button reports
 * the label and dismisses the popup at once, with no confirm or cancel step.
 */
package com.garrator.sugermarry.views.widgets.completeinfo;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RadioGroup;

import com.garrator.sugermarry.R;

import razerdp.basepopup.BasePopupWindow;

public class BottomIncomePopup extends BasePopupWindow implements View.OnClickListener {

    private RadioGroup rgpIncome;

    public BottomIncomePopup(Activity context) {
        super(context);
        rgpIncome = (RadioGroup) findViewById(R.id.rgp_income);

        rgpIncome.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id outside rbtn_1 through rbtn_7 passes an empty string to the listener.
                String income = "";
                // Each id maps to one band by the id itself, not by its numbering, so rbtn_7 falls
                // between rbtn_4 and rbtn_5 in the descending run of bands. The ids are distinct,
                // so the order of these checks does not change the result.
                if (checkedId == R.id.rbtn_1) {
                    income = "50000以上";
                } else if (checkedId == R.id.rbtn_2) {
                    income = "20001-50000";
                } else if (checkedId == R.id.rbtn_3) {
                    income = "12000-20000";
                } else if (checkedId == R.id.rbtn_4) {
                    income = "8001-12000";
                } else if (checkedId == R.id.rbtn_7) {
                    income = "5001-8000";
                } else if (checkedId == R.id.rbtn_5) {
                    income = "3001-5000";
                } else if (checkedId == R.id.rbtn_6) {
                    income = "3000及以下";
                }
                if (listener != null) {
                    listener.onConfirmClick(income);
                }
                // The popup closes on every check, with or without a listener.
                dismiss();
            }
        });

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
        return createPopupById(R.layout.dialog_complete_info_income);
    }

    private OnClickListener listener;

    public OnClickListener getOnClickListener() {
        return listener;
    }

    /**
     * Returns this for chaining. Set the listener before a button is checked so that it receives
     * the label.
     */
    public BottomIncomePopup setOnClickListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
    }

    public interface OnClickListener {
        void onConfirmClick(String income);
    }
}
