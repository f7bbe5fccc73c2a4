/*
 * Shows a bottom sheet with one wheel of height values and reports the chosen value as text
 * through its own listener. The constructor fills the wheel. The cancel and confirm buttons notify
 * the listener, if one is set, before dismissing.
 */
package com.garrator.sugermarry.views.widgets.completeinfo;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

import com.garrator.sugermarry.R;
import com.garrator.sugermarry.utils.ViewUtil;
import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class BottomHeightPopup extends BasePopupWindow implements View.OnClickListener {

    private View tvCancel;
    private View tvConfirm;
    private WheelView wheelView;

    public BottomHeightPopup(Activity context) {
        super(context);

        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        wheelView = (WheelView) findViewById(R.id.wheelView);

        // Adds whole numbers from 145 to 210 inclusive, 66 entries in all, stored as strings, so
        // 170 becomes "170".
        List<String> data = new ArrayList<>();
        for (int i = 145; i <= 210; i++) {
            data.add(i + "");
        }

        wheelView.setData(data);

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
        return createPopupById(R.layout.dialog_complete_info_height);
    }

    private OnClickListener listener;

    public OnClickListener getOnClickListener() {
        return listener;
    }

    /**
     * Returns this for chaining. With no listener set, both buttons only dismiss.
     */
    public BottomHeightPopup setOnClickListener(OnClickListener listener) {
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
                    // The selected item is one of the strings built above, so toString returns it
                    // unchanged, for example "170".
                    listener.onConfirmClick(wheelView.getSelectedItemData().toString());
                }
                dismiss();
                break;
        }
    }

    public interface OnClickListener {
        void onConfirmClick(String height);

        void onCancelClick();
    }
}
