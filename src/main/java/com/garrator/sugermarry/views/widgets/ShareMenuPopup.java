/*
 * A bottom share menu whose constructor makes this popup the click handler of four share targets
 * and a cancel button. onClick maps the tapped id to one listener method, and then dismisses for
 * every id, whether or not a listener is set. The caller does the actual sharing in those
 * callbacks, so the popup carries no share data of its own.
 */
package com.garrator.sugermarry.views.widgets;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

import com.garrator.sugermarry.R;
import com.garrator.sugermarry.utils.ViewUtil;

import razerdp.basepopup.BasePopupWindow;

/**
 * Bottom share menu: WeChat friend, WeChat timeline, QQ, Weibo, or cancel. The caller builds and
 * sends the share for the chosen target.
 */
public class ShareMenuPopup extends BasePopupWindow implements View.OnClickListener {

    private OnShareMenuClickListener listener;

    public ShareMenuPopup(Activity activity) {
        super(activity);

        // Each of these five ids is checked in onClick, and tv_cancel has no branch there, so it
        // only closes the menu.
        ViewUtil.setViewsClickListener(this,
                findViewById(R.id.tv_share_wx),
                findViewById(R.id.tv_share_wx_timeline),
                findViewById(R.id.tv_share_qq),
                findViewById(R.id.tv_share_wb),
                findViewById(R.id.tv_cancel));

        // Blurring of the screen behind the menu is turned off.
        setBlurBackgroundEnable(false);
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // Integer arguments here, as in the other menus: it slides up from 1 to 0 over 500 ms, and
        // the dismiss animation reverses it.
        return getTranslateVerticalAnimation(1, 0, 500);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return getTranslateVerticalAnimation(0, 1, 500);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_share_menu);
    }

    public OnShareMenuClickListener getOnShareMenuClickListener() {
        return listener;
    }

    /**
     * Returns this for chaining; with a null listener, taps only close the menu.
     */
    public ShareMenuPopup setOnShareMenuClickListener(OnShareMenuClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each target tells the listener if one is set, then the menu closes.
        if (id == R.id.tv_share_wx) {
            if (listener != null) listener.onWxClick();
        } else if (id == R.id.tv_share_wx_timeline) {
            if (listener != null) listener.onWx2Click();
        } else if (id == R.id.tv_share_qq) {
            if (listener != null) listener.onQqClick();
        } else if (id == R.id.tv_share_wb) {
            if (listener != null) listener.onWbClick();
        }
        // Placed after the whole chain, so a target, cancel, or any other id closes the menu after
        // at most one callback.
        dismiss();
    }

    public interface OnShareMenuClickListener {
        /** WeChat, to one chat. */
        void onWxClick();

        /** WeChat, to the timeline. */
        void onWx2Click();

        /**
         * QQ share, called for tv_share_qq.
         */
        void onQqClick();

        /**
         * Weibo share, called for tv_share_wb.
         */
        void onWbClick();
    }
}
