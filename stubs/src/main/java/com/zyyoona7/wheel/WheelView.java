/*
 * Stand-in for wheelview 1.0.x (com.zyyoona7.wheel.WheelView, not served here), with the members the
 * app calls. Not a drawn 3D wheel: a vertical scrolling list of the data, one row per item. Tapping
 * a row selects it; the selected row is highlighted, scrolled to the middle and reported to the
 * OnWheelChangedListener. The style setters used by the pickers (com.zyyoona7.picker) style the rows.
 */
package com.zyyoona7.wheel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one TextView per data item in a vertical LinearLayout, padded above and below by half the
 * visible rows so the first and last rows can reach the middle; style setters either restyle the
 * rows in place or rebuild them all, and each selection change posts a scroll that centres the
 * selected row. Unlike the library's wheel, dragging or flinging here only scrolls: the selection
 * changes by a tap or by setSelectedItemPosition, never by the row that stops in the middle.
 */
public class WheelView<T> extends ScrollView {

    private LinearLayout rows;
    private List<T> data = new ArrayList<>();
    private int selectedPosition;
    private OnWheelChangedListener listener;

    private int visibleItems = 5;
    private boolean resetSelectedPosition;
    private boolean drawSelectedRect;
    private int selectedRectColor = Color.TRANSPARENT;
    private int normalItemTextColor = Color.GRAY;
    private int selectedItemTextColor = Color.BLACK;
    private float textSizePx;
    private float lineSpacingPx;
    private boolean soundEffect = true;
    private boolean showDivider;
    private int dividerColor = Color.LTGRAY;
    private float dividerHeightPx;
    private float dividerPaddingPx;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textSizePx = toPx(16, TypedValue.COMPLEX_UNIT_SP);
        lineSpacingPx = toPx(12, TypedValue.COMPLEX_UNIT_DIP);
        dividerHeightPx = toPx(1, TypedValue.COMPLEX_UNIT_DIP);
        setVerticalScrollBarEnabled(false);
        rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        if (resetSelectedPosition) {
            selectedPosition = 0;
        }
        selectedPosition = clamp(selectedPosition);
        rebuildRows();
    }

    public List<T> getData() {
        return data;
    }

    /** The selected item, or null while the data is empty. */
    public T getSelectedItemData() {
        return data.isEmpty() ? null : data.get(selectedPosition);
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /** Selects the item (kept within the data) and reports a change to the listener. */
    public void setSelectedItemPosition(int position) {
        if (data.isEmpty()) {
            return;
        }
        int oldPosition = selectedPosition;
        selectedPosition = clamp(position);
        refreshRows();
        scrollToSelected();
        if (oldPosition != selectedPosition && listener != null) {
            listener.onWheelItemChanged(oldPosition, selectedPosition);
            listener.onWheelSelected(selectedPosition);
        }
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.listener = listener;
    }

    // Style, as the pickers set it on each of their wheels.

    public void setVisibleItems(int visibleItems) {
        this.visibleItems = Math.max(1, visibleItems);
        rebuildRows();
    }

    /** When set, new data starts at its first item instead of keeping the selected position. */
    public void setResetSelectedPosition(boolean reset) {
        this.resetSelectedPosition = reset;
    }

    public void setDrawSelectedRect(boolean draw) {
        this.drawSelectedRect = draw;
        refreshRows();
    }

    public void setSelectedRectColor(int color) {
        this.selectedRectColor = color;
        refreshRows();
    }

    public void setNormalItemTextColor(int color) {
        this.normalItemTextColor = color;
        refreshRows();
    }

    public void setSelectedItemTextColor(int color) {
        this.selectedItemTextColor = color;
        refreshRows();
    }

    public void setTextSize(float size, boolean isSp) {
        textSizePx = isSp ? toPx(size, TypedValue.COMPLEX_UNIT_SP) : size;
        rebuildRows();
    }

    public void setSoundEffect(boolean soundEffect) {
        this.soundEffect = soundEffect;
        rebuildRows();
    }

    public void setLineSpacing(float spacing, boolean isDp) {
        lineSpacingPx = isDp ? toPx(spacing, TypedValue.COMPLEX_UNIT_DIP) : spacing;
        rebuildRows();
    }

    public void setShowDivider(boolean show) {
        this.showDivider = show;
        applyDivider();
    }

    public void setDividerColor(int color) {
        this.dividerColor = color;
        applyDivider();
    }

    public void setDividerHeight(float height, boolean isDp) {
        dividerHeightPx = isDp ? toPx(height, TypedValue.COMPLEX_UNIT_DIP) : height;
        applyDivider();
    }

    public void setDividerPaddingForWrap(float padding, boolean isDp) {
        dividerPaddingPx = isDp ? toPx(padding, TypedValue.COMPLEX_UNIT_DIP) : padding;
        applyDivider();
    }

    /** The rows are a flat list: there is no curve to draw. */
    public void setCurved(boolean curved) {
    }

    /** The text shown for an item; subclasses may format it. */
    protected String formatItem(T item) {
        return String.valueOf(item);
    }

    /** Shows the data again after a change of formatting. */
    protected void rebuildRows() {
        rows.removeAllViews();
        int rowHeight = rowHeight();
        int edge = visibleItems / 2 * rowHeight;
        rows.setPadding(0, edge, 0, edge);
        for (int i = 0; i < data.size(); i++) {
            final int position = i;
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER);
            row.setSingleLine(true);
            row.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            row.setText(formatItem(data.get(i)));
            row.setSoundEffectsEnabled(soundEffect);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedItemPosition(position);
                }
            });
            rows.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        }
        applyDivider();
        refreshRows();
        requestLayout();
        scrollToSelected();
    }

    private void refreshRows() {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            boolean selected = i == selectedPosition;
            row.setSelected(selected);
            row.setTextColor(selected ? selectedItemTextColor : normalItemTextColor);
            row.setBackgroundColor(selected && drawSelectedRect ? selectedRectColor : Color.TRANSPARENT);
        }
    }

    private void applyDivider() {
        if (!showDivider || dividerHeightPx <= 0) {
            rows.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
            return;
        }
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(dividerColor);
        divider.setSize(1, Math.max(1, Math.round(dividerHeightPx)));
        rows.setDividerDrawable(divider);
        rows.setDividerPadding(Math.round(dividerPaddingPx));
        rows.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    private void scrollToSelected() {
        post(new Runnable() {
            @Override
            public void run() {
                View row = rows.getChildAt(selectedPosition);
                if (row != null) {
                    scrollTo(0, Math.max(0, row.getTop() - (getHeight() - row.getHeight()) / 2));
                }
            }
        });
    }

    private int rowHeight() {
        return Math.round(textSizePx * 1.4f + lineSpacingPx);
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(position, data.size() - 1));
    }

    private float toPx(float value, int unit) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    /** Shows as many rows as setVisibleItems asks for, unless the layout fixes the height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode != MeasureSpec.EXACTLY) {
            int height = visibleItems * rowHeight() + getPaddingTop() + getPaddingBottom();
            if (mode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onWheelScroll(t);
        }
    }

    public interface OnWheelChangedListener {
        void onWheelScroll(int scrollOffsetY);

        void onWheelItemChanged(int oldPosition, int newPosition);

        void onWheelSelected(int position);

        /**
         * Never called in this stub, whereas the library reports the wheel's idle, dragging and
         * scrolling states through it.
         */
        void onWheelScrollStateChanged(int state);
    }
}
