/*
 * Bottom-sheet popup with a three-column linked picker for province, city and district. The
 * constructor has ParseHelper.initThreeLevelCityList fill three nested lists of CityEntity. It
 * hands them to the picker as linkage data, so each column's items depend on the selection in the
 * column to its left, and then styles the picker. On confirm, the three selected entities are read
 * back, and only their names are passed to the OnClickListener. Cancel and confirm both dismiss
 * the popup.
 */
package com.garrator.sugermarry.views.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;

import com.garrator.sugermarry.R;
import com.garrator.sugermarry.data.model.CityEntity;
import com.garrator.sugermarry.utils.ParseHelper;
import com.garrator.sugermarry.utils.ViewUtil;
import com.zyyoona7.picker.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class CityPopup extends BasePopupWindow implements View.OnClickListener {

    private OnClickListener listener;
    private View tvCancel;
    private View tvConfirm;
    private OptionsPickerView optionspickerview;

    public CityPopup(Activity activity) {
        super(activity);

        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        optionspickerview = (OptionsPickerView) findViewById(R.id.optionspickerview);

        // The three lists nest one level deeper each: top-level entries, a list per top-level
        // entry, and a list of lists per second-level entry. After the ParseHelper call they are
        // used as the picker's linkage data.
        ArrayList<CityEntity> threeLevelOptionsList = new ArrayList<>(1);
        ArrayList<List<CityEntity>> threeLevelOptionsList2 = new ArrayList<>(1);
        ArrayList<List<List<CityEntity>>> threeLevelOptionsList3 = new ArrayList<>(1);

        ParseHelper.initThreeLevelCityList(activity, threeLevelOptionsList, threeLevelOptionsList2, threeLevelOptionsList3);

        optionspickerview = (OptionsPickerView) findViewById(R.id.optionspickerview);
        // The picker uses these lists directly as its data, so the CityEntity instances it returns
        // later are the ones built here.
        optionspickerview.setLinkageData(threeLevelOptionsList, threeLevelOptionsList2, threeLevelOptionsList3);
        // Visual setup only: seven visible rows, a highlighted selection band, grey normal and
        // dark selected text, thin dividers, a flat wheel and fixed line spacing.
        optionspickerview.setVisibleItems(7);
        optionspickerview.setResetSelectedPosition(true);
        optionspickerview.setDrawSelectedRect(true);
        optionspickerview.setSelectedRectColor(Color.parseColor("#f9f9f9"));
        optionspickerview.setNormalItemTextColor(Color.parseColor("#999999"));
        optionspickerview.setSelectedItemTextColor(Color.parseColor("#242136"));
        optionspickerview.setTextSize(16, true);
        optionspickerview.setSoundEffect(false);
        optionspickerview.setDividerHeight(0.5f, true);
        optionspickerview.setDividerColor(Color.parseColor("#E6E6E6"));
        optionspickerview.setShowDivider(true);
        optionspickerview.setCurved(false);
        optionspickerview.setLineSpacing(30, true);

        //end picker
        ViewUtil.setViewsClickListener(this, tvCancel, tvConfirm);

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
        return createPopupById(R.layout.bottom_dialog_city);
    }

    public OnClickListener getOnClickListener() {
        return listener;
    }

    public CityPopup setOnClickListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            if (listener != null) listener.onCancelClick();
            dismiss();
        } else if (id == R.id.tv_confirm) {
            if (listener != null) {
                // The casts hold because every item given to setLinkageData is a CityEntity.
                CityEntity opt1SelectedData = (CityEntity) optionspickerview.getOpt1SelectedData();
                CityEntity opt2SelectedData = (CityEntity) optionspickerview.getOpt2SelectedData();
                CityEntity opt3SelectedData = (CityEntity) optionspickerview.getOpt3SelectedData();

                // Names are passed in province, city, district order, matching the three picker
                // columns left to right.
                listener.onConfirmClick(opt1SelectedData.getName(), opt2SelectedData.getName(),
                        opt3SelectedData.getName());
            }
            dismiss();
        }
    }

    /**
     * Cancel carries no data; confirm carries the three selected names as plain strings.
     */
    public interface OnClickListener {
        void onCancelClick();

        void onConfirmClick(String province, String city, String district);
    }
}
