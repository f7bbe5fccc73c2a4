/*
 * Stand-in for XPopup (com.lxj.xpopup.XPopup, not served here), with the members the app calls: a
 * Builder that hands out a custom popup or a confirm popup, each shown by its show().
 */
package com.lxj.xpopup;

import android.content.Context;
import android.graphics.Color;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class XPopup {

    public static class Builder {
        private final Context context;
        private boolean shadowBg = true;

        public Builder(Context context) {
            this.context = context;
        }

        /** Whether the popup darkens the screen around its content (it does by default). */
        public Builder hasShadowBg(boolean hasShadowBg) {
            this.shadowBg = hasShadowBg;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            if (!shadowBg) {
                popupView.setBackgroundColor(Color.TRANSPARENT);
            }
            return popupView;
        }

        /** A centred box with the title, the content and the buttons 取消 and 确定. */
        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener listener) {
            return (ConfirmPopupView) asCustom(new ConfirmPopupView(context, title, content, listener));
        }
    }
}
