/*
 * A bottom menu built on the shared dialog_bottom_menu layout, whose two generic items the
 * constructor relabels as shoot and album. onClick sends item one to onShootClick and item two to
 * onAlbumClick, and closes after each. Cancel only dismisses, because the listener has no cancel
 * method. SelectPhotoMenuPopup extends this class and keeps its behaviour.
 */
package com.garrator.sugermarry.views.widgets;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.garrator.sugermarry.R;
import com.garrator.sugermarry.utils.ViewUtil;

import razerdp.basepopup.BasePopupWindow;

/**
 * Bottom menu for picking a picture: take a photo, choose from the album, or cancel.
 */
public class UploadImageMenuPopup extends BasePopupWindow implements View.OnClickListener {

    private OnSelectPhotoMenuClickListener listener;
    private TextView tvShoot;
    private TextView tvAlbum;
    private TextView tvCancel;

    public UploadImageMenuPopup(Activity activity) {
        super(activity);

        // The two-option menu of BottomMenuPopup, labelled here.
        tvShoot = (TextView) findViewById(R.id.tv_menu1);
        // The casts are needed to call setText below; the ids must point to TextViews in that
        // layout.
        tvAlbum = (TextView) findViewById(R.id.tv_menu2);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);

        // Only the labels change, so onClick still tells the items apart by the layout's generic
        // ids tv_menu1 and tv_menu2.
        tvShoot.setText(R.string.photo_menu_shoot);
        tvAlbum.setText(R.string.photo_menu_album);

        // These three views are the ids handled in onClick.
        ViewUtil.setViewsClickListener(this, tvShoot, tvAlbum, tvCancel);

        // No blur is applied behind the menu.
        setBlurBackgroundEnable(false);
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // Slides up from 1 to 0 over 500 ms, and dismiss slides back down.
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

    public OnSelectPhotoMenuClickListener getOnSelectPhotoMenuClickListener() {
        return listener;
    }

    /**
     * Returns this for chaining; with no listener, the two items only close the menu.
     */
    public UploadImageMenuPopup setOnSelectPhotoMenuClickListener(OnSelectPhotoMenuClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch dismisses on its own; a tap whose id matches none of the three leaves the
        // menu open.
        if (id == R.id.tv_menu1) {
            if (listener != null) listener.onShootClick();
            dismiss();
        } else if (id == R.id.tv_menu2) {
            if (listener != null) listener.onAlbumClick();
            dismiss();
        } else if (id == R.id.tv_cancel) {
            // No callback runs here, so the caller is not told about a cancel.
            dismiss();
        }
    }

    /**
     * One method per picture source; callers usually open the camera or the gallery in them.
     */
    public interface OnSelectPhotoMenuClickListener {
        void onShootClick();

        void onAlbumClick();
    }
}
