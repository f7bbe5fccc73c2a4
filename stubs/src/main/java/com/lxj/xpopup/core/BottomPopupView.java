/*
 * Stand-in for XPopup (com.lxj.xpopup.core.BottomPopupView, not served here), with the members the
 * app's popups override: the layout of getImplLayoutId() is inflated at the bottom of the popup,
 * full width, no taller than getMaxHeight() when that is above 0.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** The highest the content may be, in pixels; 0 for no limit. */
    protected int getMaxHeight() {
        return 0;
    }

    /**
     * Unlike XPopup's bottom popup, this content cannot be dragged down to close it.
     */
    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        FrameLayout content = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int maxHeight = getMaxHeight();
                if (maxHeight > 0) {
                    int size = MeasureSpec.getSize(heightMeasureSpec);
                    if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                        maxHeight = Math.min(maxHeight, size);
                    }
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        content.setClickable(true);
        LayoutInflater.from(getContext()).inflate(getImplLayoutId(), content, true);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }
}
