/*
 * Stand-in for StateButton (com.deadline.statebutton.StateButton, not served here): a Button; the app
 * uses only the inherited members.
 */
package com.deadline.statebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class StateButton extends Button {

    public StateButton(Context context) {
        super(context);
    }

    /**
     * Unlike StateButton, this ignores the XML state colour and radius attributes.
     */
    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
