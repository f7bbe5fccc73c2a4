/*
 * Stand-in for UIWidget (com.aries.ui.view.radius.RadiusTextView, not served here): a TextView; the
 * app uses only the inherited members.
 */
package com.aries.ui.view.radius;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RadiusTextView extends TextView {

    public RadiusTextView(Context context) {
        super(context);
    }

    /**
     * Unlike UIWidget, this ignores the XML radius and colour attributes.
     */
    public RadiusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadiusTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
