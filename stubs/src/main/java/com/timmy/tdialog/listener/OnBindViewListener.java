/*
 * Stand-in for TDialog (com.timmy.tdialog.listener.OnBindViewListener, not served here): called once
 * the dialog's layout is made, to fill its views.
 */
package com.timmy.tdialog.listener;

import com.timmy.tdialog.base.BindViewHolder;

public interface OnBindViewListener {
    void bindView(BindViewHolder viewHolder);
}
