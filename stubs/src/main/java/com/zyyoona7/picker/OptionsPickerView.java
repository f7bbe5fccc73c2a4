/*
 * Stand-in for wheelpicker 1.0.x (com.zyyoona7.picker.OptionsPickerView, not served here), with the
 * members the app calls: three linked wheels side by side. The second wheel shows the list under
 * the first wheel's item, the third the list under the first two; choosing an item above reloads the
 * wheels below it. The style setters apply to all three wheels.
 */
package com.zyyoona7.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> extends LinearLayout {

    private WheelView<T> wheel1;
    private WheelView<T> wheel2;
    private WheelView<T> wheel3;
    private List<List<T>> options2 = new ArrayList<>();
    private List<List<List<T>>> options3 = new ArrayList<>();

    public OptionsPickerView(Context context) {
        super(context);
        init();
    }

    public OptionsPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OptionsPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        wheel1 = new WheelView<>(getContext());
        wheel2 = new WheelView<>(getContext());
        wheel3 = new WheelView<>(getContext());
        for (WheelView<T> wheel : wheels()) {
            addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        wheel1.setOnWheelChangedListener(new SelectionListener(1));
        wheel2.setOnWheelChangedListener(new SelectionListener(2));
    }

    public void setLinkageData(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options2 = options2 == null ? new ArrayList<List<T>>() : options2;
        this.options3 = options3 == null ? new ArrayList<List<List<T>>>() : options3;
        wheel1.setData(options1);
        updateWheel2();
        updateWheel3();
    }

    public T getOpt1SelectedData() {
        return wheel1.getSelectedItemData();
    }

    public T getOpt2SelectedData() {
        return wheel2.getSelectedItemData();
    }

    public T getOpt3SelectedData() {
        return wheel3.getSelectedItemData();
    }

    private void updateWheel2() {
        int position1 = wheel1.getSelectedItemPosition();
        wheel2.setData(position1 < options2.size() ? options2.get(position1) : new ArrayList<T>());
    }

    private void updateWheel3() {
        int position1 = wheel1.getSelectedItemPosition();
        int position2 = wheel2.getSelectedItemPosition();
        List<T> items = new ArrayList<>();
        if (position1 < options3.size() && position2 < options3.get(position1).size()) {
            items = options3.get(position1).get(position2);
        }
        wheel3.setData(items);
    }

    private List<WheelView<T>> wheels() {
        List<WheelView<T>> wheels = new ArrayList<>();
        wheels.add(wheel1);
        wheels.add(wheel2);
        wheels.add(wheel3);
        return wheels;
    }

    /** Reloads the wheels below the one whose item was chosen. */
    private class SelectionListener implements WheelView.OnWheelChangedListener {
        private final int level;

        SelectionListener(int level) {
            this.level = level;
        }

        @Override
        public void onWheelSelected(int position) {
            if (level == 1) {
                updateWheel2();
            }
            updateWheel3();
        }

        @Override
        public void onWheelScroll(int scrollOffsetY) {
        }

        @Override
        public void onWheelItemChanged(int oldPosition, int newPosition) {
        }

        @Override
        public void onWheelScrollStateChanged(int state) {
        }
    }

    // Style, applied to every wheel.

    public void setVisibleItems(int visibleItems) {
        for (WheelView<T> wheel : wheels()) wheel.setVisibleItems(visibleItems);
    }

    /** When set, reloading a wheel below selects its first item instead of keeping the position. */
    public void setResetSelectedPosition(boolean reset) {
        for (WheelView<T> wheel : wheels()) wheel.setResetSelectedPosition(reset);
    }

    public void setDrawSelectedRect(boolean draw) {
        for (WheelView<T> wheel : wheels()) wheel.setDrawSelectedRect(draw);
    }

    public void setSelectedRectColor(int color) {
        for (WheelView<T> wheel : wheels()) wheel.setSelectedRectColor(color);
    }

    public void setNormalItemTextColor(int color) {
        for (WheelView<T> wheel : wheels()) wheel.setNormalItemTextColor(color);
    }

    public void setSelectedItemTextColor(int color) {
        for (WheelView<T> wheel : wheels()) wheel.setSelectedItemTextColor(color);
    }

    public void setTextSize(float size, boolean isSp) {
        for (WheelView<T> wheel : wheels()) wheel.setTextSize(size, isSp);
    }

    public void setSoundEffect(boolean soundEffect) {
        for (WheelView<T> wheel : wheels()) wheel.setSoundEffect(soundEffect);
    }

    public void setDividerHeight(float height, boolean isDp) {
        for (WheelView<T> wheel : wheels()) wheel.setDividerHeight(height, isDp);
    }

    public void setDividerColor(int color) {
        for (WheelView<T> wheel : wheels()) wheel.setDividerColor(color);
    }

    public void setShowDivider(boolean show) {
        for (WheelView<T> wheel : wheels()) wheel.setShowDivider(show);
    }

    public void setCurved(boolean curved) {
        for (WheelView<T> wheel : wheels()) wheel.setCurved(curved);
    }

    public void setLineSpacing(float spacing, boolean isDp) {
        for (WheelView<T> wheel : wheels()) wheel.setLineSpacing(spacing, isDp);
    }
}
