package com.garrator.sugermarry.views.widgets;

import android.app.Activity;

/**
 * The own profile's yes/no picker (house, car): HaveChildPopup2 is that picker over
 * array_yes_or_no, so this is the same class under the name the callers use. Its OnClickListener
 * is the parent's, declared again so that YesOrNoPopup.OnClickListener resolves.
 */
public class YesOrNoPopup extends HaveChildPopup2 {

    public YesOrNoPopup(Activity context) {
        super(context);
    }

    /**
     * Adds nothing, so any implementation also has the parent's listener type and fits wherever
     * that type is expected.
     */
    public interface OnClickListener extends HaveChildPopup2.OnClickListener {
    }
}
