/*
 * Stand-in for XPopup (com.lxj.xpopup.interfaces.OnConfirmListener, not served here): told when the
 * confirm button of a confirm popup is pressed.
 */
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
