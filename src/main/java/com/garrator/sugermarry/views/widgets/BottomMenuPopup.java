/*
 * Bottom-sheet popup with two caller-labelled menu entries and a cancel entry. The constructor
 * sets the two labels and routes all three taps to onClick. onClick forwards a tap on either menu
 * entry to the OnMenuClickListener, if one is set, and every handled tap closes the popup.
 */
package com.garrator.sugermarry.views.widgets;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.garrator.sugermarry.R;
import com.garrator.sugermarry.utils.ViewUtil;

import razerdp.basepopup.BasePopupWindow;

public class BottomMenuPopup extends BasePopupWindow implements View.OnClickListener {

    private OnMenuClickListener listener;
    private TextView tvMenu1;
    private TextView tvMenu2;
    private TextView tvCancel;

    /**
     * menu1Text and menu2Text become the labels of the first and second entries.
     */
    public BottomMenuPopup(Activity activity, String menu1Text, String menu2Text) {
        super(activity);

        tvMenu1 = (TextView) findViewById(R.id.tv_menu1);
        tvMenu2 = (TextView) findViewById(R.id.tv_menu2);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);

        tvMenu1.setText(menu1Text);
        tvMenu2.setText(menu2Text);

        ViewUtil.setViewsClickListener(this, tvMenu1, tvMenu2, tvCancel);

        setBlurBackgroundEnable(false);
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return getTranslateVerticalAnimation(1, 0, 500);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return getTranslateVerticalAnimation(0, 1, 500);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dialog_bottom_menu);
    }

    public OnMenuClickListener getOnMenuClickListener() {
        return listener;
    }

    public BottomMenuPopup setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Cancel only dismisses; unlike the menu entries, it sends nothing to the listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_menu1) {
            if(listener != null) listener.onMenu1Click();
            dismiss();
        } else if (id == R.id.tv_menu2) {
            if(listener != null) listener.onMenu2Click();
            dismiss();
        } else if (id == R.id.tv_cancel) {
            dismiss();
        }
    }

    /**
     * Receives which of the two menu entries was tapped, just before the popup dismisses.
     */
    public interface OnMenuClickListener {
        void onMenu1Click();
        void onMenu2Click();
    }
}
