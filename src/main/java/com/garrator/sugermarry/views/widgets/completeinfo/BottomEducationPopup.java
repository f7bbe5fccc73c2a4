/*
 * Shows a bottom sheet of radio buttons for choosing an education level. The checked button's id
 * is mapped to a fixed label, which is passed to the popup's own listener. Checking a button
 * reports the label and dismisses the popup at once, with no separate confirm or cancel step.
 */
package com.garrator.sugermarry.views.widgets.completeinfo;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RadioGroup;

import com.garrator.sugermarry.R;

import razerdp.basepopup.BasePopupWindow;

public class BottomEducationPopup extends BasePopupWindow implements View.OnClickListener {

    private RadioGroup rgpEducation;

    public BottomEducationPopup(Activity context) {
        super(context);
        rgpEducation = (RadioGroup) findViewById(R.id.rgp_education);

        rgpEducation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id that matches none of rbtn_1 through rbtn_6 leaves the label empty, and
                // that empty string is still passed on.
                String education = "";
                if (checkedId == R.id.rbtn_1) {
                    education = "博士";
                } else if (checkedId == R.id.rbtn_2) {
                    education = "硕士";
                } else if (checkedId == R.id.rbtn_3) {
                    education = "本科";
                } else if (checkedId == R.id.rbtn_4) {
                    education = "大专";
                } else if (checkedId == R.id.rbtn_5) {
                    education = "中专";
                } else if (checkedId == R.id.rbtn_6) {
                    education = "高中及以下";
                }
                if (listener != null) {
                    listener.onConfirmClick(education);
                }
                // The popup is dismissed whether or not a listener is set, so the selection alone
                // closes the sheet.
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
        return createPopupById(R.layout.dialog_complete_info_education);
    }

    private OnClickListener listener;

    public OnClickListener getOnClickListener() {
        return listener;
    }

    /**
     * Returns this for chaining. The listener is read at the moment a button is checked, so it
     * must be set before then to receive the label.
     */
    public BottomEducationPopup setOnClickListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
    }

    public interface OnClickListener {
        void onConfirmClick(String education);
    }
}
