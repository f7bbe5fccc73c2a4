/*
 * Stand-in for RWidgetHelper (com.ruffian.library.widget.RRelativeLayout, not served here): a
 * RelativeLayout whose getHelper() sets its border colour.
 */
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ruffian.library.widget.helper.RBaseHelper;

public class RRelativeLayout extends RelativeLayout {

    private final RBaseHelper helper;

    public RRelativeLayout(Context context) {
        super(context);
        helper = new RBaseHelper(this);
    }

    public RRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The helper gets no attrs here, so XML border attributes are ignored; RWidgetHelper's
        // helper reads them.
        helper = new RBaseHelper(this);
    }

    public RRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        helper = new RBaseHelper(this);
    }

    public RBaseHelper getHelper() {
        return helper;
    }
}
