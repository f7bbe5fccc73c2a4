/*
 * Shows a read-only page of the partner standards held in one MlLoveIntention. newInstance stores
 * that object in the arguments under "data", and parseArguments reads it back into mLoveIntention.
 * initializedView wires the back arrow and sets the title. initializedData then fills each text
 * view from the object's getters, showing a fixed placeholder when a value is missing. It relies
 * on parseArguments having run first: if mLoveIntention is still null, no field is set and the
 * layout's own text stays.
 */
package com.garrator.sugermarry.ui.dynamic

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garrator.basic.ui.CommonFragment
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.model.MlLoveIntention

class LoveStandardFragment : CommonFragment() {
    /**
     * Stays null when no argument bundle arrives; in that case initializedData skips every view.
     */
    private var mLoveIntention: MlLoveIntention? = null

    companion object {
        /**
         * The "data" key written here must match the key parseArguments reads, or the fragment
         * opens with no data.
         */
        fun newInstance(loveIntention: MlLoveIntention): LoveStandardFragment {
            val fragment = LoveStandardFragment()
            val args = Bundle()
            args.putParcelable("data", loveIntention)
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun parseArguments(extras: Bundle?) {
        // A null bundle leaves mLoveIntention null instead of failing.
        if (extras != null) {
            mLoveIntention = extras.getParcelable("data")
        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        // The listener ignores its view argument and just calls pop().
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener(View.OnClickListener { v: View? -> pop() })
        val tvTitle = requireView().findViewById<TextView>(R.id.tv_title)
        tvTitle.setText(getString(R.string.love_standard))
    }

    override fun initializedData() {
        // Every string field follows one pattern: TextUtils.isEmpty treats null and "" the same, a
        // present value gets a unit suffix where one applies, and anything else shows the "未填写"
        // placeholder.
        if (mLoveIntention != null) {
            //年龄
            if(!TextUtils.isEmpty(mLoveIntention!!.getAge())){
                val tvAge = requireView().findViewById<TextView>(R.id.tv_age)
                // For example, an age of "28" is shown as "28岁".
                tvAge.setText(String.format("%s岁",mLoveIntention!!.getAge()))
            }else {
                val tvAge = requireView().findViewById<TextView>(R.id.tv_age)
                tvAge.setText(String.format("%s", "未填写"))
            }

            //身高
            if(!TextUtils.isEmpty(mLoveIntention!!.getHigh())){
                val tvHeight = requireView().findViewById<TextView>(R.id.tv_height)
                // For example, a height of "175" is shown as "175CM".
                tvHeight.setText(String.format("%sCM", mLoveIntention!!.getHigh()))
            }else {
                val tvHeight = requireView().findViewById<TextView>(R.id.tv_height)
                tvHeight.setText(String.format("%s", "未填写"))
            }
            //体重
            if(!TextUtils.isEmpty(mLoveIntention!!.getWeight())){
                val tvWeight = requireView().findViewById<TextView>(R.id.tv_weight)
                tvWeight.setText(String.format("%sKG", mLoveIntention!!.getWeight()))
            }else {
                val tvWeight = requireView().findViewById<TextView>(R.id.tv_weight)
                tvWeight.setText(String.format("%s", "未填写"))
            }
            //学历
            if(!TextUtils.isEmpty(mLoveIntention!!.getEducational())){
                val tvEducation = requireView().findViewById<TextView>(R.id.tv_education)
                tvEducation.setText(String.format("%s", mLoveIntention!!.getEducational()))
            }else {
                val tvEducation = requireView().findViewById<TextView>(R.id.tv_education)
                tvEducation.setText(String.format("%s", "未填写"))
            }
            //月收入
            if(!TextUtils.isEmpty(mLoveIntention!!.getAnnualIncome())){
                val tvMonthlyIncome = requireView().findViewById<TextView>(R.id.tv_monthly_income)
                // The value from getAnnualIncome is shown with a "元" suffix, for example "8000"
                // becomes "8000元".
                tvMonthlyIncome.setText(String.format("%s元", mLoveIntention!!.getAnnualIncome()))
            }else {
                val tvMonthlyIncome = requireView().findViewById<TextView>(R.id.tv_monthly_income)
                tvMonthlyIncome.setText(String.format("%s", "未填写"))
            }
            //现居住地
            if(!TextUtils.isEmpty(mLoveIntention!!.getWorkProvince().orEmpty() + mLoveIntention!!.getWorkCity().orEmpty() + mLoveIntention!!.getWorkDetails().orEmpty())){
                val tvPlaceOfResidence = requireView().findViewById<TextView>(R.id.tv_place_of_residence)
                tvPlaceOfResidence.setText(String.format("%s", mLoveIntention!!.getWorkProvince().orEmpty() + mLoveIntention!!.getWorkCity().orEmpty() + mLoveIntention!!.getWorkDetails().orEmpty()))
            }else {
                val tvPlaceOfResidence = requireView().findViewById<TextView>(R.id.tv_place_of_residence)
                tvPlaceOfResidence.setText(String.format("%s", "未填写"))
            }
            //婚姻状况
            if(!TextUtils.isEmpty(mLoveIntention!!.getMaritalStatus())){
                val tvMaritalStatus = requireView().findViewById<TextView>(R.id.tv_marital_status)
                tvMaritalStatus.setText(String.format("%s", mLoveIntention!!.getMaritalStatus()))
            }else {
                val tvMaritalStatus = requireView().findViewById<TextView>(R.id.tv_marital_status)
                tvMaritalStatus.setText(String.format("%s", "未填写"))
            }
            //购置情况
            if(!TextUtils.isEmpty(mLoveIntention!!.getPurchaseSituation())){
                val tvPurchaseSituation = requireView().findViewById<TextView>(R.id.tv_purchase_situation)
                tvPurchaseSituation.setText(String.format("%s", mLoveIntention!!.getPurchaseSituation()))
            }else {
                val tvPurchaseSituation = requireView().findViewById<TextView>(R.id.tv_purchase_situation)
                tvPurchaseSituation.setText(String.format("%s", "未填写"))
            }
            //有无子女：1 无，2 有，3 不限
            val haveChildren = mLoveIntention!!.getChildren()
            if (haveChildren != null && haveChildren == 1) {
                val tvHaveChildren = requireView().findViewById<TextView>(R.id.tv_have_children)
                tvHaveChildren.setText("无")
            } else if (haveChildren != null && haveChildren == 2) {
                val tvHaveChildren = requireView().findViewById<TextView>(R.id.tv_have_children)
                tvHaveChildren.setText("有")
            } else if (haveChildren != null && haveChildren == 3) {
                val tvHaveChildren = requireView().findViewById<TextView>(R.id.tv_have_children)
                tvHaveChildren.setText("不限")
            } else {
                val tvHaveChildren = requireView().findViewById<TextView>(R.id.tv_have_children)
                tvHaveChildren.setText("未填写")
            }

        }
    }

    override fun onClick(v: View?) {
        // No view id is matched, so every click reaches the empty else branch and nothing happens.
        when (v!!.id) {
            else -> {}
        }
    }

    public override fun getRootViewLayoutId(): Int {
        // This layout must contain every id looked up above. If an id is missing, findViewById
        // returns null and the setText call on it throws.
        return R.layout.fragment_love_standard
    }

    public override fun isStatusBarDarkFont(): Boolean {
        return true
    }


}
