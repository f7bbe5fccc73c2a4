/*
 * Bottom-sheet popup for picking a minimum and maximum age from two wheels holding the same 18 to
 * 80 range. It reports the pair as strings through its own OnClickListener. Once super(activity)
 * has built the content view from onCreateContentView, the constructor looks up the views and
 * fills both wheels. It then cross-wires their selection listeners so that whenever the left value
 * would exceed the right one, the other wheel is moved to restore the order. Cancel and confirm
 * both notify the listener only if one is set, and dismiss the popup either way.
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

public class AgeRangePopup extends BasePopupWindow implements View.OnClickListener {

    private OnClickListener listener;
    private View tvCancel;
    private View tvConfirm;
    private WheelView wheelView;
    private WheelView wheelView2;

    public AgeRangePopup(Activity activity) {
        super(activity);

        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        wheelView = (WheelView) findViewById(R.id.wheelView);
        wheelView2 = (WheelView) findViewById(R.id.wheelView2);

        // 63 entries, ages 18 through 80 inclusive; position p holds age 18 + p.
        List<Integer> ages = new ArrayList<>();
        for (int i = 18; i <= 80; i++) {
            ages.add(i);
        }

        wheelView.setData(ages);
        wheelView2.setData(ages);

        wheelView.setOnWheelChangedListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {

            }

            // When the minimum passes the maximum, the maximum is moved one step above it, e.g.
            // min at position 12 (age 30) with max at 25 moves max to position 13 (age 31). At the
            // last position (80) there is no next step, so max is set equal to min.
            @Override
            public void onWheelSelected(int position) {
                if ((Integer) wheelView.getSelectedItemData() > (Integer) wheelView2.getSelectedItemData()) {
                    if (wheelView.getSelectedItemPosition() < wheelView.getData().size() - 1) {
                        wheelView2.setSelectedItemPosition(wheelView.getSelectedItemPosition() + 1);
                    } else {
                        wheelView2.setSelectedItemPosition(wheelView.getSelectedItemPosition());
                    }
                }
            }

            @Override
            public void onWheelScroll(int scrollOffsetY) {

            }

            @Override
            public void onWheelItemChanged(int oldPosition, int newPosition) {

            }
        });
        wheelView2.setOnWheelChangedListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {

            }

            // Mirror rule for the maximum wheel: min is pulled to one step below max, e.g. max at
            // position 5 (age 23) with min at 40 moves min to position 4 (age 22). At position 0
            // (age 18) min is set to the same position instead.
            @Override
            public void onWheelSelected(int position) {
                if ((Integer) wheelView.getSelectedItemData() > (Integer) wheelView2.getSelectedItemData()) {
                    if (wheelView2.getSelectedItemPosition() == 0) {
                        wheelView.setSelectedItemPosition(wheelView2.getSelectedItemPosition());
                    } else {
                        wheelView.setSelectedItemPosition(wheelView2.getSelectedItemPosition() - 1);
                    }
                }
            }

            @Override
            public void onWheelScroll(int scrollOffsetY) {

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
        // Slides in vertically from offset 1 to 0 over 500 ms; dismissal reverses it.
        return getTranslateVerticalAnimation(1, 0, 500);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return getTranslateVerticalAnimation(0, 1, 500);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.bottom_dialog_age_range);
    }

    public OnClickListener getOnClickListener() {
        return listener;
    }

    public AgeRangePopup setOnClickListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }


    /**
     * The confirm branch passes the ages as strings in (min, max) order. Both branches dismiss
     * even when no listener is set.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            if (listener != null) listener.onCancelClick();
            dismiss();
        } else if (id == R.id.tv_confirm) {
            if (listener != null) {
                wheelView.setSelectedItemPosition(wheelView.getSelectedItemPosition());
                wheelView2.setSelectedItemPosition(wheelView2.getSelectedItemPosition());
                listener.onConfirmClick(wheelView.getSelectedItemData().toString(), wheelView2.getSelectedItemData().toString());
            }
            dismiss();
        }
    }

    public interface OnClickListener {
        void onCancelClick();

        void onConfirmClick(String minAge, String maxAge);
    }
}
