/*
 * Stand-in for TDialog (com.timmy.tdialog.base.BindViewHolder, not served here): finds the views of a
 * TDialog's layout and sets the text of one.
 */
package com.timmy.tdialog.base;

import android.view.View;
import android.widget.TextView;

public class BindViewHolder {

    private final View rootView;

    public BindViewHolder(View rootView) {
        this.rootView = rootView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        return (T) rootView.findViewById(id);
    }

    public BindViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }
}
