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
 * Two-wheel weight range picker in kg for the love intention: wheelView is the lower bound and
 * wheelView2 the upper, both over the same list; the lower bound never passes the upper.
 */
public class WeightRangePopup extends BasePopupWindow implements View.OnClickListener {

    private WheelView wheelView;
    private WheelView wheelView2;
    private View tvCancel, tvConfirm;
    /**
     * Integers, so the two wheels' selections compare as numbers.
     */
    private List<Integer> list = new ArrayList<>();
    private OnClickListener listener;

    public WeightRangePopup(Activity context) {
        super(context);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        wheelView = findViewById(R.id.wheelView);
        wheelView2 = findViewById(R.id.wheelView2);
        // Inclusive bounds: 91 entries from 30 to 120, where position p holds 30 + p.
        for (int i = 30; i <= 120; i++) {
            // The elements are boxed Integers, and the casts in both onWheelSelected methods
            // depend on this element type.
            list.add(i);
        }
        // Both wheels get the same list, so position p means 30 + p kg on either, and the
        // listeners copy positions across on that basis.
        wheelView.setData(list);
        wheelView2.setData(list);
        // Moving the lower wheel above the upper one pushes the upper one a step above it.
        wheelView.setOnWheelChangedListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {

            }

            @Override
            public void onWheelScroll(int scrollOffsetY) {

            }

            @Override
            public void onWheelSelected(int position) {
                // Only a lower bound strictly above the upper moves anything. E.g. lower 65 over
                // upper 60: 65 sits at position 35, so the upper goes to 36, which reads 66.
                if ((Integer) wheelView.getSelectedItemData() > (Integer) wheelView2.getSelectedItemData()) {
                    // size() - 1 is 90, the position of 120.
                    if (wheelView.getSelectedItemPosition() < wheelView.getData().size() - 1) {
                        // If this fires wheelView2's listener, that listener finds lower below
                        // upper and changes nothing, so the two do not loop.
                        wheelView2.setSelectedItemPosition(wheelView.getSelectedItemPosition() + 1);
                    } else {
                        // At the last entry there is no higher step, so both wheels read 120.
                        wheelView2.setSelectedItemPosition(wheelView.getSelectedItemPosition());
                    }
                }
            }

            @Override
            public void onWheelItemChanged(int oldPosition, int newPosition) {

            }
        });
        // Moving the upper wheel below the lower one pulls the lower one a step below it.
        wheelView2.setOnWheelChangedListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {

            }

            @Override
            public void onWheelScroll(int scrollOffsetY) {

            }

            @Override
            public void onWheelSelected(int position) {
                // Example: upper moved to 40 while lower reads 50; 40 sits at position 10, so the
                // lower goes to 9, which reads 39.
                if ((Integer) wheelView.getSelectedItemData() > (Integer) wheelView2.getSelectedItemData()) {
                    if (wheelView2.getSelectedItemPosition() == 0) {
                        // At the first entry there is no lower step, so both wheels read 30.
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
        // The two-wheel layout of the age and height ranges (wheelView, wheelView2 and the buttons).
        return createPopupById(R.layout.bottom_dialog_age_range);
    }

    public OnClickListener getOnClickListener() {
        return listener;
    }

    public WeightRangePopup setOnClickListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        // Other ids match no case and leave the sheet open.
        switch (view.getId()) {
            case R.id.tv_cancel:
                if (listener != null) {
                    listener.onCancelClick();
                }
                dismiss();
                break;
            case R.id.tv_confirm:
                if (listener != null) {
                    // The lower bound first, then the upper, as bare numbers such as "50" and "60".
                    listener.onConfirmClick(wheelView.getSelectedItemData().toString(), wheelView2.getSelectedItemData().toString());
                }
                // Closes after the callback, or at once when there is no listener.
                dismiss();
                break;
        }
    }

    public interface OnClickListener {
        void onCancelClick();

        void onConfirmClick(String content1, String content2);
    }
}
