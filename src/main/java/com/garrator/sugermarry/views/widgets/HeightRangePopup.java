/*
 * Shows a bottom popup with two wheels that pick a lower and an upper height from 145 to 210, and
 * reports both to one callback. The two wheels share one ascending list, so a position on one
 * wheel means the same value on the other. Each wheel's selection listener pushes the other wheel
 * whenever the lower value goes above the upper, which keeps lower at or below upper. Cancel and
 * confirm call the listener, if set, and then dismiss; confirm passes both values as text.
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

public class HeightRangePopup extends BasePopupWindow implements View.OnClickListener {

    private WheelView wheelView;
    /**
     * The upper-bound wheel; wheelView holds the lower bound.
     */
    private WheelView wheelView2;
    private View tvCancel, tvConfirm;
    /**
     * Stored as Integer, not String, so the selection listeners can compare values numerically
     * after casting.
     */
    private List<Integer> list = new ArrayList<>();
    private OnClickListener listener;

    public HeightRangePopup(Activity context) {
        super(context);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        wheelView = findViewById(R.id.wheelView);
        wheelView2 = findViewById(R.id.wheelView2);
        // Inclusive bounds give 66 values: index 0 is 145 and index 65 is 210. Both wheels get
        // this same instance.
        for (int i = 145; i <= 210; i++) {
            list.add(i);
        }
        wheelView.setData(list);
        wheelView2.setData(list);
        // Keep the lower bound from passing the upper bound
        wheelView.setOnWheelChangedListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {

            }

            @Override
            public void onWheelScroll(int scrollOffsetY) {

            }

            // Runs when the lower wheel reports a selection. After any adjustment the lower value
            // is no longer above the upper, so if the upper wheel's listener then fires, its check
            // fails and no loop starts.
            @Override
            public void onWheelSelected(int position) {
                if ((Integer) wheelView.getSelectedItemData() > (Integer) wheelView2.getSelectedItemData()) {
                    // The upper wheel moves one step past the lower. Example: lower at 180 (index
                    // 35) with upper at 170 puts upper at index 36, which is 181. If lower is at
                    // 210, the last index (65), there is no higher step, so upper is set to index
                    // 65 as well.
                    if (wheelView.getSelectedItemPosition() < wheelView.getData().size() - 1) {
                        wheelView2.setSelectedItemPosition(wheelView.getSelectedItemPosition() + 1);
                    } else {
                        wheelView2.setSelectedItemPosition(wheelView.getSelectedItemPosition());
                    }
                }
            }

            @Override
            public void onWheelItemChanged(int oldPosition, int newPosition) {

            }
        });
        wheelView2.setOnWheelChangedListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {

            }

            @Override
            public void onWheelScroll(int scrollOffsetY) {

            }

            // This mirrors the lower wheel's rule: when the upper wheel drops below the lower one,
            // the lower wheel is pulled down.
            @Override
            public void onWheelSelected(int position) {
                if ((Integer) wheelView.getSelectedItemData() > (Integer) wheelView2.getSelectedItemData()) {
                    // Usually the lower wheel moves one step below the upper. Example: upper at
                    // 150 (index 5) with lower at 160 sets lower to index 4, which is 149. When
                    // upper is at index 0 (145) there is nothing lower, so both end up at 145.
                    if (wheelView2.getSelectedItemPosition() == 0) {
                        wheelView.setSelectedItemPosition(wheelView2.getSelectedItemPosition());
                    } else {
                        wheelView.setSelectedItemPosition(wheelView2.getSelectedItemPosition() - 1);
                    }
                }
            }

            @Override
            public void onWheelItemChanged(int oldPosition, int newPosition) {

            }
        });
        ViewUtil.setViewsClickListener(this, tvCancel, tvConfirm);
        setBlurBackgroundEnable(false);
    }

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
        return createPopupById(R.layout.bottom_dialog_age_range);
    }

    public OnClickListener getOnClickListener() {
        return listener;
    }

    public HeightRangePopup setOnClickListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                if (listener != null) {
                    listener.onCancelClick();
                }
                dismiss();
                break;
            case R.id.tv_confirm:
                if (listener != null) {
                    // Each wheel is set again to its current position before the values are read,
                    // and this happens only when a listener is set.
                    wheelView.setSelectedItemPosition(wheelView.getSelectedItemPosition());
                    wheelView2.setSelectedItemPosition(wheelView2.getSelectedItemPosition());
                    listener.onConfirmClick(wheelView.getSelectedItemData().toString(), wheelView2.getSelectedItemData().toString());
                }
                dismiss();
                break;
        }
    }

    public interface OnClickListener {
        void onCancelClick();

        /**
         * content1 is the lower height and content2 the upper height, each the toString of an
         * Integer, such as "160" and "175".
         */
        void onConfirmClick(String content1, String content2);

    }

}
