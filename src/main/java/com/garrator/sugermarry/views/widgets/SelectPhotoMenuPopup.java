package com.garrator.sugermarry.views.widgets;

import android.app.Activity;

/**
 * The photo menu under the name the single-status certification uses: UploadImageMenuPopup with
 * the same menu. Its listener is the parent's, declared again so that
 * SelectPhotoMenuPopup.OnSelectPhotoMenuClickListener resolves.
 */
public class SelectPhotoMenuPopup extends UploadImageMenuPopup {

    public SelectPhotoMenuPopup(Activity activity) {
        super(activity);
    }

    /**
     * Adds nothing, so any implementation is also the parent's listener type and fits
     * setOnSelectPhotoMenuClickListener.
     */
    public interface OnSelectPhotoMenuClickListener extends UploadImageMenuPopup.OnSelectPhotoMenuClickListener {
    }
}
