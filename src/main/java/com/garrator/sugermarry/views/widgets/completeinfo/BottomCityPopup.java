/*
 * Shows a bottom sheet with a three-level linked picker for province, city and district, and
 * reports the chosen names through its own listener. The constructor loads the three levels
 * through ParseHelper, hands them to the picker as linkage data and styles the wheels. Cancel and
 * confirm notify the listener, if one is set, and then dismiss the popup.
 */
package com.garrator.sugermarry.views.widgets.completeinfo;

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

public class BottomCityPopup extends BasePopupWindow implements View.OnClickListener {

    private View tvCancel;
    private View tvConfirm;
    private OptionsPickerView optionspickerview;

    public BottomCityPopup(Activity context) {
        super(context);

        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        optionspickerview = (OptionsPickerView) findViewById(R.id.optionspickerview);

        // ParseHelper fills these parallel lists. The second holds one city list per province and
        // the third holds one district list per city, so indices must line up across the levels
        // for the linked wheels to follow each other. The capacity of one is only a starting size,
        // and the lists grow as they are filled.
        ArrayList<CityEntity> citys1 = new ArrayList<>(1);
        ArrayList<List<CityEntity>> citys2 = new ArrayList<>(1);
        ArrayList<List<List<CityEntity>>> citys3 = new ArrayList<>(1);
        ParseHelper.initThreeLevelCityList(context, citys1, citys2, citys3);
        optionspickerview.setLinkageData(citys1, citys2, citys3);

        optionspickerview.setVisibleItems(7);
        // Resets a wheel's selected position when its data is replaced, as happens in the lower
        // wheels whenever an upper wheel changes.
        optionspickerview.setResetSelectedPosition(true);
        optionspickerview.setDrawSelectedRect(true);
        optionspickerview.setSelectedRectColor(Color.parseColor("#f9f9f9"));
        optionspickerview.setNormalItemTextColor(Color.parseColor("#666666"));
        optionspickerview.setSelectedItemTextColor(Color.parseColor("#242136"));
        optionspickerview.setTextSize(16, true);
        optionspickerview.setSoundEffect(false);
        optionspickerview.setDividerHeight(1, true);
        optionspickerview.setDividerColor(Color.parseColor("#00C1C1"));
        optionspickerview.setShowDivider(true);
        optionspickerview.setCurved(false);
        optionspickerview.setLineSpacing(30, true);

        ViewUtil.setViewsClickListener(this, tvCancel, tvConfirm);

        setBlurBackgroundEnable(false);
    }

    //重写方法创建从底部滑入的弹出动画
    @Override
    protected Animation onCreateShowAnimation() {
        return getTranslateVerticalAnimation(1f, 0, 500);
    }

    //重写方法创建退出动画，位移动画与弹出动画实现镜像翻转，达到对称效果
    @Override
    protected Animation onCreateDismissAnimation() {
        return getTranslateVerticalAnimation(0, 1f, 500);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dialog_complete_info_city);
    }

    private OnClickListener listener;

    public OnClickListener getOnClickListener() {
        return listener;
    }

    /**
     * Returns this for chaining. With no listener set, both buttons only dismiss.
     */
    public BottomCityPopup setOnClickListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (listener != null) {
                    listener.onCancelClick();
                }
                dismiss();
                break;
            case R.id.tv_confirm:
                if (listener != null) {
                    // Each selected item is cast to CityEntity, the type loaded above. Only the
                    // names are passed on, in province, city, district order.
                    CityEntity province = (CityEntity) optionspickerview.getOpt1SelectedData();
                    CityEntity city = (CityEntity) optionspickerview.getOpt2SelectedData();
                    CityEntity district = (CityEntity) optionspickerview.getOpt3SelectedData();
                    listener.onConfirmClick(province.getName(), city.getName(), district.getName());
                }
                dismiss();
                break;
        }
    }

    public interface OnClickListener {
        void onConfirmClick(String province, String city, String district);

        void onCancelClick();
    }
}
