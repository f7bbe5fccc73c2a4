/*
 * Lets the user set search filters for the home list (ID, age, height, monthly income, city,
 * nationality, faith) and starts a search with them. Each chosen value is kept twice on its
 * TextView: the text is what the user sees, and the tag is the value read back when the search
 * runs. onLazyInitView refills both from the values saved in UserViewModel. Each popup's confirm
 * callback updates the view and saves to UserViewModel, and reset clears both. The search button
 * reads only the tags, so any code that writes a filter must set the tag as well as the text.
 */
package com.garrator.sugermarry.ui.home

import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.aries.ui.view.radius.RadiusRelativeLayout
import com.aries.ui.view.radius.RadiusTextView
import com.garrator.basic.ui.CommonFragment
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.SearchHomeDataEntity
import com.garrator.sugermarry.views.widgets.AgeRangePopup
import com.garrator.sugermarry.views.widgets.CityPopup
import com.garrator.sugermarry.views.widgets.FaithPopup
import com.garrator.sugermarry.views.widgets.HeightRangePopup
import com.garrator.sugermarry.views.widgets.MonthlyIncomePopup
import com.garrator.sugermarry.views.widgets.NationalityPopup

class FilterFragment : CommonFragment(), View.OnClickListener {

    /**
     * Each popup stays null until its row is first tapped. After that, the same instance and its
     * listener are reused for every later tap.
     */
    private var mAgeRangePopup: AgeRangePopup? = null
    private var mHeightRangePopup: HeightRangePopup? = null
    private var mNationalityPopup: NationalityPopup? = null
    private var mFaithPopup: FaithPopup? = null
    private var mCityPopup: CityPopup? = null
    private var mMonthlyIncomePopup: MonthlyIncomePopup? = null

    override fun initializedData() {
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_filter
    }

    override fun parseArguments(extras: Bundle?) {
    }

    /**
     * Connects the back arrow, the title and every tappable row and button to this fragment's
     * onClick, so all of them are handled by a single when-dispatch.
     */
    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener({
            pop()
        })

        // 设置标题
        val dialogTitle = requireView().findViewById<TextView>(R.id.tv_title)
        dialogTitle.setText(getString(R.string.filter))

        requireView().findViewById<RadiusRelativeLayout>(R.id.lyt_id).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_age_range).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_height_range).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_monthly_income).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_place_of_residence).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_nationality).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_faith).setOnClickListener(this)
        requireView().findViewById<RadiusTextView>(R.id.btn_reset).setOnClickListener(this)
        requireView().findViewById<RadiusTextView>(R.id.btn_start_searching).setOnClickListener(this)
    }

    /**
     * Restores filters saved in UserViewModel on an earlier visit. Each non-empty value is written
     * to the tag and the text, and its size is raised to 14sp. That is the same size the popups
     * use for a chosen value; empty rows stay at the 12sp that reset uses.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        //如果年龄范围不为空则显示在上面
        var ageRange = UserViewModel.getAgeRange()
        // The saved age must have the form "low~high". Without a "~", the [1] index throws. For
        // example, "18~30" gives the tag and text "18~30".
        if (ageRange != null && !TextUtils.isEmpty(ageRange)) {
            var lowAge = ageRange.split("~")[0]
            var highAge = ageRange.split("~")[1]
            requireView().findViewById<TextView>(R.id.tv_age_range).tag = "$lowAge~$highAge"
            requireView().findViewById<TextView>(R.id.tv_age_range).text = "$lowAge~$highAge"
            requireView().findViewById<TextView>(R.id.tv_age_range)
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }

        //如果身高范围不为空则显示在上面
        var heightRange = UserViewModel.getHeightRange()
        // The text keeps the saved string as it is, but the tag drops "cm" from both ends. So
        // "160cm~180cm" shows as typed and the search reads "160~180".
        if (heightRange != null && !TextUtils.isEmpty(heightRange)) {
            var lowHeight = heightRange.split("~")[0]
            var highHeight = heightRange.split("~")[1]
            requireView().findViewById<TextView>(R.id.tv_height_range).text =
                lowHeight + "~" + highHeight
            var start = lowHeight.replace("cm", "")
            var end = highHeight.replace("cm", "")
            requireView().findViewById<TextView>(R.id.tv_height_range).tag = "$start~$end"
            requireView().findViewById<TextView>(R.id.tv_height_range)
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }

        //设置月收入
        var monthlyIncomeRange = UserViewModel.getMonthlyIncomeRange()
        // Income, area, nationality and faith are single values. They are copied unchanged into
        // both the tag and the text.
        if (monthlyIncomeRange != null && !TextUtils.isEmpty(monthlyIncomeRange)) {
            requireView().findViewById<TextView>(R.id.tv_monthly_income_range).tag = monthlyIncomeRange
            requireView().findViewById<TextView>(R.id.tv_monthly_income_range).text = monthlyIncomeRange
            requireView().findViewById<TextView>(R.id.tv_monthly_income_range)
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }

        //设置居住地区
        var livingArea = UserViewModel.getLivingArea()
        if (livingArea != null && !TextUtils.isEmpty(livingArea)) {
            requireView().findViewById<TextView>(R.id.tv_living_area).tag = livingArea
            requireView().findViewById<TextView>(R.id.tv_living_area).text = livingArea
            requireView().findViewById<TextView>(R.id.tv_living_area)
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }

        //设置民族
        var nationality = UserViewModel.getNationality()
        if (nationality != null && !TextUtils.isEmpty(nationality)) {
            requireView().findViewById<TextView>(R.id.tv_nationality).tag = nationality
            requireView().findViewById<TextView>(R.id.tv_nationality).text = nationality
            requireView().findViewById<TextView>(R.id.tv_nationality)
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }

        //设置信仰
        var faith = UserViewModel.getFaith()
        if (faith != null && !TextUtils.isEmpty(faith)) {
            requireView().findViewById<TextView>(R.id.tv_faith).tag = faith
            requireView().findViewById<TextView>(R.id.tv_faith).text = faith
            requireView().findViewById<TextView>(R.id.tv_faith)
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
    }

    /**
     * The keyboard is hidden first, so opening a popup never leaves it over the screen. v is
     * asserted non-null before its id is read.
     */
    override fun onClick(v: View?) {
        hideSoftInput()

        when (v!!.id) {
            R.id.lyt_age_range -> {
                showAgePopup()
            }
            R.id.lyt_height_range -> {
                showHeightPopup()
            }
            R.id.lyt_monthly_income -> {
                showMonthlyIncomePopup()
            }
            R.id.lyt_place_of_residence -> {
                showCityPopup()
            }
            R.id.lyt_nationality -> {
                showNationalityPopup()
            }
            R.id.lyt_faith -> {
                showFaithPopup()
            }
            // Builds the search entity from the tags only, never from the visible text. The ID
            // comes from the edit box with surrounding spaces trimmed.
            R.id.btn_start_searching -> {
                var data = SearchHomeDataEntity()
                data.uuid = requireView().findViewById<EditText>(R.id.edt_id).text.toString().trim()
                // The age tag is split on "~" and both halves are parsed as Int. For example,
                // "18~30" gives lowAge 18 and highAge 30. After a reset, the tag "0~0" gives 0 and
                // 0, so this block still runs.
                if (!TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.tv_age_range).tag.toString())) {
                    data.lowAge = requireView().findViewById<TextView>(R.id.tv_age_range).tag.toString().split("~")[0].toInt()
                    data.highAge = requireView().findViewById<TextView>(R.id.tv_age_range).tag.toString().split("~")[1].toInt()
                }
                // Height halves are kept as strings, not parsed. The tag "160~180" gives lowHigh
                // "160" and high "180".
                if (!TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.tv_height_range).tag.toString())) {
                    data.lowHigh = requireView().findViewById<TextView>(R.id.tv_height_range).tag.toString().split("~")[0]
                    data.high = requireView().findViewById<TextView>(R.id.tv_height_range).tag.toString().split("~")[1]
                }
                // The income tag is trimmed and stored in annualIncome. It is skipped when empty,
                // so the entity keeps its default value.
                if (!TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.tv_monthly_income_range).tag.toString())) {
                    data.annualIncome = requireView().findViewById<TextView>(R.id.tv_monthly_income_range).tag.toString().trim()
                }
                // Area, nationality and faith are copied with no empty check. An empty tag after a
                // reset is passed on as "".
                data.workCity = requireView().findViewById<TextView>(R.id.tv_living_area).tag.toString()
                data.nation = requireView().findViewById<TextView>(R.id.tv_nationality).tag.toString()
                data.religion = requireView().findViewById<TextView>(R.id.tv_faith).tag.toString()
                // The filled entity goes to SearchResultFragment.newInstance, and that fragment is
                // started on top of this one.
                start(SearchResultFragment.newInstance(data))
            }
            // Reset clears the ID box and every filter row. It also saves an empty string for each
            // filter in UserViewModel, so onLazyInitView restores nothing the next time.
            R.id.btn_reset -> {
                requireView().findViewById<EditText>(R.id.edt_id).setText("")

                // The age and height tags are reset to "0~0", not "". This keeps the search-side
                // split and toInt working, and the search then sends zeros.
                requireView().findViewById<TextView>(R.id.tv_age_range).tag = "0~0"
                requireView().findViewById<TextView>(R.id.tv_age_range).text = ""
                // The text size goes back to 12sp, the size of an unset row, matching the 14sp
                // used for chosen values.
                requireView().findViewById<TextView>(R.id.tv_age_range)
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                UserViewModel.setAgeRange("")

                requireView().findViewById<TextView>(R.id.tv_height_range).tag = "0~0"
                requireView().findViewById<TextView>(R.id.tv_height_range).text = ""
                requireView().findViewById<TextView>(R.id.tv_height_range)
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                UserViewModel.setHeightRange("")

                // Income, area, nationality and faith are reset to an empty tag. For income, this
                // makes the search skip annualIncome. The other three are sent as "".
                requireView().findViewById<TextView>(R.id.tv_monthly_income_range).tag = ""
                requireView().findViewById<TextView>(R.id.tv_monthly_income_range).text = ""
                requireView().findViewById<TextView>(R.id.tv_monthly_income_range)
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                UserViewModel.setMonthlyIncomeRange("")

                requireView().findViewById<TextView>(R.id.tv_living_area).tag = ""
                requireView().findViewById<TextView>(R.id.tv_living_area).text = ""
                requireView().findViewById<TextView>(R.id.tv_living_area)
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                UserViewModel.setLivingArea("")

                requireView().findViewById<TextView>(R.id.tv_nationality).tag = ""
                requireView().findViewById<TextView>(R.id.tv_nationality).text = ""
                requireView().findViewById<TextView>(R.id.tv_nationality)
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                UserViewModel.setNationality("")

                requireView().findViewById<TextView>(R.id.tv_faith).tag = ""
                requireView().findViewById<TextView>(R.id.tv_faith).text = ""
                requireView().findViewById<TextView>(R.id.tv_faith)
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                UserViewModel.setFaith("")
            }
            // Tapping anywhere on the ID row opens the keyboard on the edit box, not only when the
            // small field itself is tapped.
            R.id.lyt_id -> {
                showSoftInput(requireView().findViewById<EditText>(R.id.edt_id))
            }
        }
    }

    /**
     * 显示年龄对话框
     */
    private fun showAgePopup() {
        // The popup is created on first use with the host activity. Its confirm callback is
        // attached once and used on every later show.
        if (mAgeRangePopup == null) {
            mAgeRangePopup = AgeRangePopup(_mActivity)
            mAgeRangePopup!!.setOnClickListener(object : AgeRangePopup.OnClickListener {
                // The chosen bounds are joined as "min~max" in both the tag and the text. The
                // displayed text is then saved, so the stored age string matches what
                // onLazyInitView splits. For example, 20 and 35 give "20~35".
                override fun onConfirmClick(min: String?, max: String?) {
                    requireView().findViewById<TextView>(R.id.tv_age_range).tag = "$min~$max"
                    requireView().findViewById<TextView>(R.id.tv_age_range).text = "$min~$max"
                    requireView().findViewById<TextView>(R.id.tv_age_range)
                        .setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    UserViewModel.setAgeRange(requireView().findViewById<TextView>(R.id.tv_age_range).text.toString())
                }

                // Cancelling leaves the current tag, text and saved value unchanged.
                override fun onCancelClick() {
                }
            })
        }

        // This point is only reached after the lazy creation above, so the popup is shown on the
        // else branch.
        if (mAgeRangePopup == null) {
            throw NullPointerException()
        } else {
            mAgeRangePopup!!.showPopupWindow()
        }
    }

    /**
     * 显示身高对话框
     */
    private fun showHeightPopup() {
        if (mHeightRangePopup == null) {
            mHeightRangePopup = HeightRangePopup(_mActivity)
            mHeightRangePopup!!.setOnClickListener(object : HeightRangePopup.OnClickListener {
                // The tag is the same "min~max" as the text. The text is saved to UserViewModel,
                // and on the next visit onLazyInitView strips "cm" when it rebuilds the tag.
                override fun onConfirmClick(min: String?, max: String?) {
                    requireView().findViewById<TextView>(R.id.tv_height_range).text = "$min~$max"
                    requireView().findViewById<TextView>(R.id.tv_height_range).tag = "$min~$max"
                    requireView().findViewById<TextView>(R.id.tv_height_range).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    UserViewModel.setHeightRange(requireView().findViewById<TextView>(R.id.tv_height_range).text.toString())
                }

                override fun onCancelClick() {
                }
            })
        }

        if (mHeightRangePopup == null) {
            throw NullPointerException()
        } else {
            mHeightRangePopup!!.showPopupWindow()
        }
    }

    /**
     * 展示月收入
     */
    private fun showMonthlyIncomePopup() {
        // Same lazy, reused popup as age and height, but for one income value.
        if (mMonthlyIncomePopup == null) {
            mMonthlyIncomePopup = MonthlyIncomePopup(_mActivity)
            mMonthlyIncomePopup!!.setOnClickListener(object : MonthlyIncomePopup.OnClickListener {
                // The value goes unchanged into the tag and text. It is asserted non-null only
                // when saved, so a null value reaches the views before the assertion throws.
                override fun onConfirmClick(value: String?) {
                    requireView().findViewById<TextView>(R.id.tv_monthly_income_range).tag = value
                    requireView().findViewById<TextView>(R.id.tv_monthly_income_range).text = value
                    requireView().findViewById<TextView>(R.id.tv_monthly_income_range).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    UserViewModel.setMonthlyIncomeRange(value!!)
                }

                override fun onCancelClick() {
                }
            })
        }

        if (mMonthlyIncomePopup == null) {
            throw NullPointerException()
        } else {
            mMonthlyIncomePopup!!.showPopupWindow()
        }
    }

    /**
     * 展示城市
     */
    private fun showCityPopup() {
        if (mCityPopup == null) {
            mCityPopup = CityPopup(_mActivity)
            mCityPopup!!.setOnClickListener(object : CityPopup.OnClickListener {
                // Only the city is kept. Province and area are ignored, and the city is what the
                // search later sends as workCity.
                override fun onConfirmClick(province: String, city: String, area: String) {
                    requireView().findViewById<TextView>(R.id.tv_living_area).tag = city
                    requireView().findViewById<TextView>(R.id.tv_living_area).text = city
                    requireView().findViewById<TextView>(R.id.tv_living_area).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    UserViewModel.setLivingArea(city)
                }

                override fun onCancelClick() {
                }
            })
        }

        if (mCityPopup == null) {
            throw NullPointerException()
        } else {
            mCityPopup!!.showPopupWindow()
        }
    }

    /**
     * 展示国籍
     */
    private fun showNationalityPopup() {
        if (mNationalityPopup == null) {
            mNationalityPopup = NationalityPopup(_mActivity)
            mNationalityPopup!!.setOnClickListener(object : NationalityPopup.OnClickListener {
                // The confirmed nationality is written to the tag, the text and UserViewModel, in
                // the same way as the income and city rows.
                override fun onConfirmClick(value: String) {
                    requireView().findViewById<TextView>(R.id.tv_nationality).tag = value
                    requireView().findViewById<TextView>(R.id.tv_nationality).text = value
                    requireView().findViewById<TextView>(R.id.tv_nationality).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    UserViewModel.setNationality(value)
                }

                override fun onCancelClick() {
                }
            })
        }

        if (mNationalityPopup == null) {
            throw NullPointerException()
        } else {
            mNationalityPopup!!.showPopupWindow()
        }
    }

    /**
     * 展示信仰
     */
    private fun showFaithPopup() {
        if (mFaithPopup == null) {
            mFaithPopup = FaithPopup(_mActivity)
            mFaithPopup!!.setOnClickListener(object : FaithPopup.OnClickListener {
                // The confirmed faith follows the same pattern. The tag set here is what the
                // search sends as religion.
                override fun onConfirmClick(value: String) {
                    requireView().findViewById<TextView>(R.id.tv_faith).tag = value
                    requireView().findViewById<TextView>(R.id.tv_faith).text = value
                    requireView().findViewById<TextView>(R.id.tv_faith).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    UserViewModel.setFaith(value)
                }

                override fun onCancelClick() {
                }
            })
        }

        if (mFaithPopup == null) {
            throw NullPointerException()
        } else {
            mFaithPopup!!.showPopupWindow()
        }
    }

    /**
     * Returns true so the status bar uses dark text and icons on this screen.
     */
    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    companion object {
        /**
         * Takes no arguments, so parseArguments has nothing to read and all the initial state
         * comes from UserViewModel.
         */
        fun newInstance(): FilterFragment {
            return FilterFragment()
        }
    }
}
