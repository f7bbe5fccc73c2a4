/*
 * Shows and edits a user's profile in two groups: the user's own basic information and the partner
 * preferences (love intention). Each row shows a value and, on tap, opens either a picker popup or
 * a separate editing page. Each time the fragment becomes visible it reads the user details from
 * the activity-scoped UserViewModel, using the cached value when there is one and fetching
 * otherwise, and bindValue writes them into the rows and the two completion counters. Picker
 * popups are created on first tap and then reused. Their confirm callbacks write the chosen value
 * into the row's text for display and into the row's tag, and the tags are what
 * updateLoveIntention and updateUserInfo read back, post as JSON with the session token and
 * follow, on success, with a new user fetch.
 */
package com.garrator.sugermarry.ui.personalcentre

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.ruffian.library.widget.RImageView
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.LoveIntentionEntity
import com.garrator.sugermarry.data.model.LoveIntentionX
import com.garrator.sugermarry.data.model.User
import com.garrator.sugermarry.data.model.UserXXXX
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.views.widgets.AgeRangePopup
import com.garrator.sugermarry.views.widgets.BuyHousePopup
import com.garrator.sugermarry.views.widgets.CityPopup
import com.garrator.sugermarry.views.widgets.ConstellationPopup
import com.garrator.sugermarry.views.widgets.DrinkPopup
import com.garrator.sugermarry.views.widgets.EducationPopup
import com.garrator.sugermarry.views.widgets.EducationPopup2
import com.garrator.sugermarry.views.widgets.HaveChildPopup
import com.garrator.sugermarry.views.widgets.HaveChildPopup2
import com.garrator.sugermarry.views.widgets.HeightPopup
import com.garrator.sugermarry.views.widgets.HeightRangePopup
import com.garrator.sugermarry.views.widgets.LifestylePopup
import com.garrator.sugermarry.views.widgets.MarriagePopup
import com.garrator.sugermarry.views.widgets.MarriagePopup2
import com.garrator.sugermarry.views.widgets.MonthlyIncomePopup
import com.garrator.sugermarry.views.widgets.NationalityPopup2
import com.garrator.sugermarry.views.widgets.SmokePopup
import com.garrator.sugermarry.views.widgets.TattooPopup
import com.garrator.sugermarry.views.widgets.WeightPopup
import com.garrator.sugermarry.views.widgets.WeightRangePopup
import com.garrator.sugermarry.views.widgets.YesOrNoPopup
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Passing this to setOnClickListener needs a View.OnClickListener, which CommonFragment supplies;
 * onClick below is its override. The fragment also uses the base helpers pop, jump2Page,
 * showLoadingDialog and addDisposable, and its _mActivity host reference.
 */
class EditInformationFragment : CommonFragment() {
    /**
     * Each nullable popup field stays null until its row is first tapped. The matching show method
     * then builds it with one confirm listener bound to one row, and later taps show that same
     * instance again.
     */
    private var mConstellationPopup: ConstellationPopup? = null
    private var mAgeRangePopup: AgeRangePopup? = null
    private var mHeightRangePopup: HeightRangePopup? = null
    private var mWeightRangePopup: WeightRangePopup? = null
    private var mEducationPopup: EducationPopup? = null
    private var mMonthlyIncomePopup: MonthlyIncomePopup? = null
    private var mCityPopup: CityPopup? = null
    private var mMarriagePopup: MarriagePopup? = null
    private var mBuyHousePopup: BuyHousePopup? = null
    /**
     * A YesOrNoPopup used for the user's own house row (tv_basic_info_house), separate from the
     * partner-preference BuyHousePopup.
     */
    private var mBuyHousePopup2: YesOrNoPopup? = null
    private var mHaveChildPopup: HaveChildPopup? = null
    private var mHeightPopup: HeightPopup? = null
    private var mWeightPopup: WeightPopup? = null
    private var mEducationPopup2: EducationPopup2? = null
    /**
     * A second MonthlyIncomePopup instance for the basic-information income row. Its listener
     * writes to tv_basic_info_monthly_income, not to the partner row.
     */
    private var mMonthlyIncomePopup2: MonthlyIncomePopup? = null
    /**
     * City picker for the user's own living-area row (tv_basic_info_living_area).
     */
    private var mCityPopup2: CityPopup? = null
    private var mCityPopup3: CityPopup? = null
    private var mNationalityPopup: NationalityPopup2? = null
    private var mSmokePopup: SmokePopup? = null
    private var mDrinkPopup: DrinkPopup? = null
    private var mTattooPopup: TattooPopup? = null
    private var mLifestylePopup: LifestylePopup? = null
    private var mMarriagePopup2: MarriagePopup2? = null
    private var mHaveChildPopup2: HaveChildPopup2? = null
    /**
     * Despite its generic name, this YesOrNoPopup serves only the car row (tv_basic_info_car).
     */
    private var mYesOrNoPopup: YesOrNoPopup? = null
    /**
     * City picker for the household-register row, which is shown in tv_basic_info_account.
     */
    private var mCityPopup4: CityPopup? = null

    companion object {
        /**
         * Takes no arguments, so parseArguments has nothing to read.
         */
        fun newInstance(): EditInformationFragment {
            return EditInformationFragment()
        }
    }

    /**
     * Layout holding every row id looked up below through requireView().
     */
    override fun getRootViewLayoutId(): Int = R.layout.fragment_edit_information

    override fun isStatusBarDarkFont(): Boolean = true

    /**
     * Nothing loads here. User data is read in onSupportVisible so the rows refresh every time the
     * fragment becomes visible again.
     */
    override fun initializedData() {

    }

    /**
     * Sets the title and sends every editable row's click to onClick. Any id registered here but
     * left out of onClick's when would do nothing on tap.
     */
    override fun initializedView(savedInstanceState: Bundle?) {
        (requireView().findViewById<ImageView>(R.id.iv_backward)).setOnClickListener {
            // Leaves this fragment through the base class's pop.
            pop()
        }
        (requireView().findViewById<TextView>(R.id.tv_title)).text = "编辑资料"

        requireView().findViewById<RelativeLayout>(R.id.lyt_avatar).setOnClickListener(this)
        requireView().findViewById<RImageView>(R.id.iv_avatar).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_self_introduction).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_album_management).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_hobby).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_age).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_height).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_weight).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_education).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_monthly_income).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_living_area).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_marital_status).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_purchase_situation).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_have_children).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_nickname).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_basic_height).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_basic_weight).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_basic_education).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_basic_monthly_income).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_basic_living_area).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_basic_hukou).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_basic_national).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_basic_career).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_basic_constellation).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_basic_smoke).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_basic_drink).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_basic_tattoo).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_basic_lifestyle).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_basic_info_marriage).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_basic_info_have_child).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_basic_info_house).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.lyt_basic_car).setOnClickListener(this)

    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Scoping the view model to the host activity lets this fragment share the same
        // UserViewModel instance with other fragments in that activity.
        val userViewModel = ViewModelProviders.of(_mActivity).get(UserViewModel::class.java)
        // If details are already cached, the fragment observes the userInfoDetails LiveData
        // instead of starting a network fetch. The observer is tied to this fragment's lifecycle.
        if (userViewModel.userInfoDetailsValue != null) {
            userViewModel.userInfoDetails.observe(this, Observer {
                it?.apply {
                    // Precondition: the details must carry a user with a non-null loveIntention.
                    // The !! operators throw a NullPointerException otherwise.
                    bindValue(this.user!!, this.user!!.loveIntention!!)
                }
            })
        } else {
            // With no cached details, fetchUser returns a LiveData of the response. A null
            // emission, an unsuccessful response or a response without data leaves the rows as
            // they are.
            userViewModel.fetchUser().observe(this, Observer {
                if (it == null) {
                    return@Observer
                }
                if (it.isSuccessful && it.data != null) {
                    it.data?.apply {
                        bindValue(this.user!!, this.user!!.loveIntention!!)
                    }
                }
            })
        }
    }

    /**
     * Fills both row groups from the server model and recomputes the two counters. Only
     * tv_have_children, tv_basic_information and tv_spouse_intention get a tag here; every other
     * tag is set only by a popup confirm. Each lookup goes through requireView(), so this must run
     * while the fragment's view exists.
     */
    private fun bindValue(it: UserXXXX, intention: LoveIntentionX) {
        val photoUrl = it.photoUrl
        val iv_avatar = requireView().findViewById<RImageView>(R.id.iv_avatar)
        // The avatar image loads with a placeholder through ImageLoaderUtils, using this fragment
        // as the load context.
        ImageLoaderUtils.loadAvatarImageWithPlaceholder(this, photoUrl, iv_avatar)
        // setCompoundDrawables draws a drawable only within the bounds set on it, unlike
        // setCompoundDrawablesWithIntrinsicBounds. Without these setBounds calls both icons would
        // have zero size. The same two Drawable instances are then reused on many TextViews.
        val shehuiIcon = resources.getDrawable(R.mipmap.img_kuihao_hui)
        shehuiIcon.setBounds(0, 0, shehuiIcon.minimumWidth, shehuiIcon.minimumHeight)
        val rightArrowIcon = resources.getDrawable(R.mipmap.ic_arrow_right2)
        rightArrowIcon.setBounds(0, 0, rightArrowIcon.minimumWidth, rightArrowIcon.minimumHeight)
        // An empty photo list puts the img_kuihao_hui icon on the album row, and any photos switch
        // it to the right arrow.
        if (it.photoPersonalList.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_album_management).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_album_management).setCompoundDrawables(null, null, rightArrowIcon, null)
        }
        requireView().findViewById<TextView>(R.id.tv_self_introduction).text = it.introduceOneself
        // TextUtils.isEmpty is true for null as well as "". An empty introduction changes only the
        // separate iv_arrow2 image and keeps the layout's own text size and colour.
        if (TextUtils.isEmpty(it.introduceOneself)) {
            requireView().findViewById<ImageView>(R.id.iv_arrow2).setImageResource(R.mipmap.img_kuihao_hui)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_arrow2).setImageResource(R.mipmap.ic_arrow_right2)
            requireView().findViewById<TextView>(R.id.tv_self_introduction).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_self_introduction).setTextColor(resources.getColor(R.color.color333333))
        }
        // Hobbies follow the same rule as the introduction, with the iv_arrow3 image as the
        // indicator.
        requireView().findViewById<TextView>(R.id.tv_hobby).text = it.interest
        if (TextUtils.isEmpty(it.interest)) {
            requireView().findViewById<ImageView>(R.id.iv_arrow3).setImageResource(R.mipmap.img_kuihao_hui)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_arrow3).setImageResource(R.mipmap.ic_arrow_right2)
            requireView().findViewById<TextView>(R.id.tv_hobby).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_hobby).setTextColor(resources.getColor(R.color.color333333))
        }
        // Each partner-preference row below follows one pattern. The server string becomes the
        // text. An empty or null value gets the img_kuihao_hui icon and keeps the layout's size
        // and colour. A filled value gets the right arrow, 14sp and color333333.
        requireView().findViewById<TextView>(R.id.tv_age).text = intention.age
        if (TextUtils.isEmpty(intention.age)) {
            requireView().findViewById<TextView>(R.id.tv_age).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_age).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_age).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_age).setTextColor(resources.getColor(R.color.color333333))
        }
        requireView().findViewById<TextView>(R.id.tv_height).text = intention.high
        if (TextUtils.isEmpty(intention.high)) {
            requireView().findViewById<TextView>(R.id.tv_height).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_height).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_height).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_height).setTextColor(resources.getColor(R.color.color333333))
        }
        requireView().findViewById<TextView>(R.id.tv_weight).text = intention.weight
        if (TextUtils.isEmpty(intention.weight)) {
            requireView().findViewById<TextView>(R.id.tv_weight).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_weight).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_weight).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_weight).setTextColor(resources.getColor(R.color.color333333))
        }
        requireView().findViewById<TextView>(R.id.tv_education).text = intention.educational
        if (TextUtils.isEmpty(intention.educational)) {
            requireView().findViewById<TextView>(R.id.tv_education).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_education).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_education).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_education).setTextColor(resources.getColor(R.color.color333333))
        }
        requireView().findViewById<TextView>(R.id.tv_monthly_income).text = intention.annualIncome
        if (TextUtils.isEmpty(intention.annualIncome)) {
            requireView().findViewById<TextView>(R.id.tv_monthly_income).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_monthly_income).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_monthly_income).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_monthly_income).setTextColor(resources.getColor(R.color.color333333))
        }
        // The living area joins province, city and details with no separator, for example "A" +
        // "B" + "C" shows "ABC". The row counts as empty only if the joined string is empty.
        requireView().findViewById<TextView>(R.id.tv_living_area).text = intention.workProvince + intention.workCity + intention.workDetails
        if (TextUtils.isEmpty(intention.workProvince + intention.workCity + intention.workDetails)) {
            requireView().findViewById<TextView>(R.id.tv_living_area).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_living_area).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_living_area).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_living_area).setTextColor(resources.getColor(R.color.color333333))
        }
        requireView().findViewById<TextView>(R.id.tv_marital_status).text = intention.maritalStatus
        if (TextUtils.isEmpty(intention.maritalStatus)) {
            requireView().findViewById<TextView>(R.id.tv_marital_status).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_marital_status).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_marital_status).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_marital_status).setTextColor(resources.getColor(R.color.color333333))
        }
        requireView().findViewById<TextView>(R.id.tv_purchase_situation).text = intention.purchaseSituation
        if (TextUtils.isEmpty(intention.purchaseSituation)) {
            requireView().findViewById<TextView>(R.id.tv_purchase_situation).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_purchase_situation).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_purchase_situation).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_purchase_situation).setTextColor(resources.getColor(R.color.color333333))
        }
        // The integer code picks the label: 1 is "无" (none), 2 is "有" (has), 3 is "不限" (no limit).
        // Any other value, 0 included, shows "未填写" (not filled in) at 12sp in color999999.
        when (intention.children) {
            1 -> {
                requireView().findViewById<TextView>(R.id.tv_have_children).text = "无"
                requireView().findViewById<TextView>(R.id.tv_have_children).textSize = 14f
                requireView().findViewById<TextView>(R.id.tv_have_children).setTextColor(resources.getColor(R.color.color333333))
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.tv_have_children).text = "有"
                requireView().findViewById<TextView>(R.id.tv_have_children).textSize = 14f
                requireView().findViewById<TextView>(R.id.tv_have_children).setTextColor(resources.getColor(R.color.color333333))
            }
            3 -> {
                requireView().findViewById<TextView>(R.id.tv_have_children).text = "不限"
                requireView().findViewById<TextView>(R.id.tv_have_children).textSize = 14f
                requireView().findViewById<TextView>(R.id.tv_have_children).setTextColor(resources.getColor(R.color.color333333))
            }
            else -> {
                requireView().findViewById<TextView>(R.id.tv_have_children).text = "未填写"
                requireView().findViewById<TextView>(R.id.tv_have_children).textSize = 12f
                requireView().findViewById<TextView>(R.id.tv_have_children).setTextColor(resources.getColor(R.color.color999999))
            }
        }
        // The tag uses the exact strings updateLoveIntention maps back to codes, where "没有" sends
        // 1, "有" sends 2 and anything else sends 3. So 1 round-trips as 1 and 2 as 2, while 3, 0
        // or any other code becomes "" and is sent back as 3.
        requireView().findViewById<TextView>(R.id.tv_have_children).tag = when (intention.children) { 1 -> "没有"; 2 -> "有"; else -> "" }
        // Any positive code, including values the when above labels as not filled in, gets the
        // arrow. Zero or negative gets the img_kuihao_hui icon.
        if (intention.children > 0) {
            requireView().findViewById<TextView>(R.id.tv_have_children).setCompoundDrawables(null, null, rightArrowIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_have_children).setCompoundDrawables(null, null, shehuiIcon, null)
        }
        // The id, registration time and nickname are shown as text only, with no empty-state icon
        // logic.
        requireView().findViewById<TextView>(R.id.tv_id).text = it.uuid
        requireView().findViewById<TextView>(R.id.tv_register_time).text = it.addTime
        requireView().findViewById<TextView>(R.id.tv_nickname).text = it.userName
        // vipInfo 0 or 1 gives the nickname color_454545 and 2 gives color_gold_member_red. Any
        // other value leaves the current colour untouched.
        when (UserViewModel.vipInfo) {
            0 -> {
                requireView().findViewById<TextView>(R.id.tv_nickname).setTextColor(resources.getColor(R.color.color_454545))
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.tv_nickname).setTextColor(resources.getColor(R.color.color_454545))
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.tv_nickname).setTextColor(resources.getColor(R.color.color_gold_member_red))
            }
        }
        // The user's own basic-information rows start here. The birthday is set as plain text with
        // no icon handling.
        requireView().findViewById<TextView>(R.id.tv_basic_info_birthday).text = it.birthday
        // The height is always formatted, whatever its value. For example "%scm".format(170) gives
        // "170cm" and a height of 0 gives "0cm".
        requireView().findViewById<TextView>(R.id.tv_basic_info_height).text = "%scm".format(it.high)
        // A weight of 0 counts as unset. The text is then not replaced, so it keeps whatever the
        // layout or an earlier bind put there. Otherwise 65 shows "65kg" with the arrow, 14sp and
        // color333333.
        if (it.weight != 0)
            requireView().findViewById<TextView>(R.id.tv_basic_info_weight).text = "%skg".format(it.weight)
        if (it.weight != 0) {
            requireView().findViewById<TextView>(R.id.tv_basic_info_weight).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_basic_info_weight).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_basic_info_weight).setTextColor(resources.getColor(R.color.color333333))
        } else {
            requireView().findViewById<TextView>(R.id.tv_basic_info_weight).setCompoundDrawables(null, null, shehuiIcon, null)
        }
        // The remaining basic rows use the same empty-or-filled pattern as the partner rows: the
        // img_kuihao_hui icon when empty, and arrow, 14sp and color333333 when filled.
        requireView().findViewById<TextView>(R.id.tv_basic_info_educational).text = it.educational
        if (TextUtils.isEmpty(it.educational)) {
            requireView().findViewById<TextView>(R.id.tv_basic_info_educational).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_basic_info_educational).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_basic_info_educational).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_basic_info_educational).setTextColor(resources.getColor(R.color.color333333))
        }
        requireView().findViewById<TextView>(R.id.tv_basic_info_monthly_income).text = it.annualIncome
        if (TextUtils.isEmpty(it.annualIncome)) {
            requireView().findViewById<TextView>(R.id.tv_basic_info_monthly_income).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_basic_info_monthly_income).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_basic_info_monthly_income).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_basic_info_monthly_income).setTextColor(resources.getColor(R.color.color333333))
        }
        // The user's own area is the same separator-free join of province, city and details as the
        // partner living area.
        requireView().findViewById<TextView>(R.id.tv_basic_info_living_area).text = it.workProvince + it.workCity + it.workDetails
        if (TextUtils.isEmpty(it.workProvince + it.workCity + it.workDetails)) {
            requireView().findViewById<TextView>(R.id.tv_basic_info_living_area).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_basic_info_living_area).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_basic_info_living_area).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_basic_info_living_area).setTextColor(resources.getColor(R.color.color333333))
        }
        // householdRegister is shown in tv_basic_info_account, the row the hukou city picker
        // (showMyCityPopup3) edits.
        requireView().findViewById<TextView>(R.id.tv_basic_info_account).text = it.householdRegister
        if (TextUtils.isEmpty(it.householdRegister)) {
            requireView().findViewById<TextView>(R.id.tv_basic_info_account).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_basic_info_account).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_basic_info_account).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_basic_info_account).setTextColor(resources.getColor(R.color.color333333))
        }
        requireView().findViewById<TextView>(R.id.tv_basic_info_nation).text = it.nation
        if (TextUtils.isEmpty(it.nation)) {
            requireView().findViewById<TextView>(R.id.tv_basic_info_nation).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_basic_info_nation).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_basic_info_nation).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_basic_info_nation).setTextColor(resources.getColor(R.color.color333333))
        }
        requireView().findViewById<TextView>(R.id.tv_basic_info_career).text = it.occupation
        if (TextUtils.isEmpty(it.occupation)) {
            requireView().findViewById<TextView>(R.id.tv_basic_info_career).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_basic_info_career).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_basic_info_career).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_basic_info_career).setTextColor(resources.getColor(R.color.color333333))
        }
        requireView().findViewById<TextView>(R.id.tv_basic_info_constellation).text = it.constellation
        if (TextUtils.isEmpty(it.constellation)) {
            requireView().findViewById<TextView>(R.id.tv_basic_info_constellation).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_basic_info_constellation).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_basic_info_constellation).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_basic_info_constellation).setTextColor(resources.getColor(R.color.color333333))
        }
        requireView().findViewById<TextView>(R.id.tv_basic_info_smoke).text = it.smoke
        if (TextUtils.isEmpty(it.smoke)) {
            requireView().findViewById<TextView>(R.id.tv_basic_info_smoke).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_basic_info_smoke).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_basic_info_smoke).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_basic_info_smoke).setTextColor(resources.getColor(R.color.color333333))
        }
        requireView().findViewById<TextView>(R.id.tv_basic_info_drink).text = it.drink
        if (TextUtils.isEmpty(it.drink)) {
            requireView().findViewById<TextView>(R.id.tv_basic_info_drink).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_basic_info_drink).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_basic_info_drink).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_basic_info_drink).setTextColor(resources.getColor(R.color.color333333))
        }
        requireView().findViewById<TextView>(R.id.tv_basic_info_tattoo).text = it.tattoo
        if (TextUtils.isEmpty(it.tattoo)) {
            requireView().findViewById<TextView>(R.id.tv_basic_info_tattoo).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_basic_info_tattoo).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_basic_info_tattoo).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_basic_info_tattoo).setTextColor(resources.getColor(R.color.color333333))
        }
        // lifeSituation is shown in the tv_basic_info_rest row, which LifestylePopup edits.
        requireView().findViewById<TextView>(R.id.tv_basic_info_rest).text = it.lifeSituation
        if (TextUtils.isEmpty(it.lifeSituation)) {
            requireView().findViewById<TextView>(R.id.tv_basic_info_rest).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_basic_info_rest).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_basic_info_rest).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_basic_info_rest).setTextColor(resources.getColor(R.color.color333333))
        }
        requireView().findViewById<TextView>(R.id.tv_basic_info_marriage).text = it.marriageHistory
        if (TextUtils.isEmpty(it.marriageHistory)) {
            requireView().findViewById<TextView>(R.id.tv_basic_info_marriage).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_basic_info_marriage).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_basic_info_marriage).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_basic_info_marriage).setTextColor(resources.getColor(R.color.color333333))
        }
        // Here children is a string on the user model, checked with isEmpty, while
        // intention.children above is an integer code.
        requireView().findViewById<TextView>(R.id.tv_basic_info_have_child).text = it.children
        if (TextUtils.isEmpty(it.children)) {
            requireView().findViewById<TextView>(R.id.tv_basic_info_have_child).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_basic_info_have_child).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_basic_info_have_child).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_basic_info_have_child).setTextColor(resources.getColor(R.color.color333333))
        }
        requireView().findViewById<TextView>(R.id.tv_basic_info_house).text = it.purchaseSituation
        if (TextUtils.isEmpty(it.purchaseSituation)) {
            requireView().findViewById<TextView>(R.id.tv_basic_info_house).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_basic_info_house).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_basic_info_house).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_basic_info_house).setTextColor(resources.getColor(R.color.color333333))
        }
        requireView().findViewById<TextView>(R.id.tv_basic_info_car).text = it.buyCarStatus
        if (TextUtils.isEmpty(it.buyCarStatus)) {
            requireView().findViewById<TextView>(R.id.tv_basic_info_car).setCompoundDrawables(null, null, shehuiIcon, null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_basic_info_car).setCompoundDrawables(null, null, rightArrowIcon, null)
            requireView().findViewById<TextView>(R.id.tv_basic_info_car).textSize = 14f
            requireView().findViewById<TextView>(R.id.tv_basic_info_car).setTextColor(resources.getColor(R.color.color333333))
        }

        // Base of 3 plus one per filled field, out of 22
        var basicInformation = 3
        // Nineteen checks follow the base of 3, each adding one when its field is set. For
        // example: birthday set, height 170, weight 0 and every string field empty gives 3 + 2 =
        // 5, shown as "(5/22)". When every check passes, 3 + 19 = 22. The count is also stored as
        // an Int in the view's tag.
        if (!TextUtils.isEmpty(it.birthday)) basicInformation++
        if (it.high > 0) basicInformation++
        if (it.weight > 0) basicInformation++
        if (!TextUtils.isEmpty(it.educational)) basicInformation++
        if (!TextUtils.isEmpty(it.annualIncome)) basicInformation++
        if (!TextUtils.isEmpty(it.workProvince)) basicInformation++
        if (!TextUtils.isEmpty(it.householdRegister)) basicInformation++
        if (!TextUtils.isEmpty(it.householdRegister)) basicInformation++
        if (!TextUtils.isEmpty(it.nation)) basicInformation++
        if (!TextUtils.isEmpty(it.occupation)) basicInformation++
        if (!TextUtils.isEmpty(it.constellation)) basicInformation++
        if (!TextUtils.isEmpty(it.smoke)) basicInformation++
        if (!TextUtils.isEmpty(it.drink)) basicInformation++
        if (!TextUtils.isEmpty(it.tattoo)) basicInformation++
        if (!TextUtils.isEmpty(it.lifeSituation)) basicInformation++
        if (!TextUtils.isEmpty(it.marriageHistory)) basicInformation++
        if (!TextUtils.isEmpty(it.children)) basicInformation++
        if (!TextUtils.isEmpty(it.purchaseSituation)) basicInformation++
        if (!TextUtils.isEmpty(it.buyCarStatus)) basicInformation++
        requireView().findViewById<TextView>(R.id.tv_basic_information).text = "(%s/22)".format(basicInformation)
        (requireView().findViewById<TextView>(R.id.tv_basic_information)).tag = basicInformation


        // One per filled field, out of 9
        var spouseIntention = if (TextUtils.isEmpty(intention.age)) 0 else 1
        // Nine checks in all, the age check included. Only workCity stands for the location, and
        // children counts when its code is above 0. For example age "20-30", height "160-175",
        // children 2 and the rest empty gives 3, shown as "(3/9)". The count is also kept as an
        // Int tag.
        if (!TextUtils.isEmpty(intention.high)) spouseIntention++
        if (!TextUtils.isEmpty(intention.weight)) spouseIntention++
        if (!TextUtils.isEmpty(intention.educational)) spouseIntention++
        if (!TextUtils.isEmpty(intention.annualIncome)) spouseIntention++
        if (!TextUtils.isEmpty(intention.workCity)) spouseIntention++
        if (!TextUtils.isEmpty(intention.maritalStatus)) spouseIntention++
        if (!TextUtils.isEmpty(intention.purchaseSituation)) spouseIntention++
        if (intention.children > 0) spouseIntention++
        requireView().findViewById<TextView>(R.id.tv_spouse_intention).text = "(%s/9)".format(spouseIntention)
        (requireView().findViewById<TextView>(R.id.tv_spouse_intention)).tag = spouseIntention
    }

    /**
     * Routes taps by view id. Profile text fields open separate pages through jump2Page, and
     * preference fields open picker popups. A null view gives a null id, which matches no branch,
     * so nothing happens.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            // The avatar image and its surrounding row both open the same avatar page.
            R.id.iv_avatar -> jump2Page(PersonalAvatarFragment.newInstance())
            R.id.lyt_avatar -> jump2Page(PersonalAvatarFragment.newInstance())
            R.id.lyt_self_introduction -> jump2Page(ModifySelfIntroductionFragment.newInstance())
            R.id.lyt_nickname -> jump2Page(ModifyNicknameFragment.newInstance())
            R.id.tv_album_management -> jump2Page(AlbumManagementFragment.newInstance())
            R.id.lyt_hobby -> jump2Page(ModifyHobbiesFragment.newInstance())
            // Partner-preference rows: each popup's confirm writes its row and then calls
            // updateLoveIntention.
            R.id.lyt_age -> showAgePopup()
            R.id.lyt_height -> showHeightPopup()
            R.id.lyt_weight -> showWeightPopup()
            R.id.lyt_education -> showEducationPopup()
            R.id.lyt_monthly_income -> showMonthlyIncomePopup()
            R.id.lyt_living_area -> showCityPopup()
            R.id.lyt_marital_status -> showMarriagePopup()
            R.id.lyt_purchase_situation -> showBuyHousePopup()
            R.id.lyt_have_children -> showHaveChildPopup()
            // Basic-information rows: each popup's confirm writes its row and then calls
            // updateUserInfo.
            R.id.lyt_basic_height -> showMyHeightPopup()
            R.id.lyt_basic_weight -> showMyWeightPopup()
            R.id.lyt_basic_education -> showMyEducationPopup()
            R.id.lyt_basic_monthly_income -> showMyMonthlyIncomePopup()
            R.id.lyt_basic_living_area -> showMyCityPopup()
            R.id.lyt_basic_constellation -> showMyConstellationPopup()
            R.id.lyt_basic_smoke -> showMySmokePopup()
            R.id.lyt_basic_drink -> showMyDrinkPopup()
            R.id.lyt_basic_info_marriage -> showMyMarriagePopup()
            R.id.lyt_basic_info_have_child -> showMyHaveChildPopup()
            R.id.lyt_basic_info_house -> showMyBuyHousePopup()
            R.id.lyt_basic_car -> showMyBuyCarPopup()
            R.id.lyt_basic_tattoo -> showMyTattooPopup()
            R.id.lyt_basic_national -> showMyNationalityPopup()
            R.id.lyt_basic_lifestyle -> showMyLifestylePopup()
            // The household-register (hukou) row opens the mCityPopup4 city picker, which writes
            // to tv_basic_info_account.
            R.id.lyt_basic_hukou -> showMyCityPopup3()
            // Career is edited on its own page rather than in a popup, like the nickname,
            // introduction and hobby rows.
            R.id.lyt_basic_career -> jump2Page(ModifyCareerFragment.newInstance())
        }
    }

    /**
     * Builds the popup and registers its listener only on the first call. Later calls just show
     * the existing instance, which may still hold the last selection. On confirm, the tag and text
     * both become min + "-" + max, for example "20" and "30" give "20-30".
     */
    private fun showAgePopup() {
        if (mAgeRangePopup == null) {
            mAgeRangePopup = AgeRangePopup(_mActivity)
            mAgeRangePopup?.setOnClickListener(object : AgeRangePopup.OnClickListener {
                override fun onConfirmClick(min: String?, max: String?) {
                    // The tag is written before updateLoveIntention runs because that method reads
                    // every row's tag to build the request.
                    requireView().findViewById<TextView>(R.id.tv_age).tag = min + "-" + max
                    requireView().findViewById<TextView>(R.id.tv_age).text = min + "-" + max
                    requireView().findViewById<TextView>(R.id.tv_age).textSize = 14f
                    updateLoveIntention()
                }

                override fun onCancelClick() {}
            })
        }
        mAgeRangePopup?.showPopupWindow()
    }

    /**
     * The min and max are taken as non-null (the !! throws otherwise), and "cm" is stripped before
     * joining. For example "160cm" and "175cm" give "160-175" in both the text and the tag.
     */
    private fun showHeightPopup() {
        if (mHeightRangePopup == null) {
            mHeightRangePopup = HeightRangePopup(_mActivity)
            mHeightRangePopup?.setOnClickListener(object : HeightRangePopup.OnClickListener {
                override fun onConfirmClick(min: String?, max: String?) {
                    val first = min!!.replace("cm", "")
                    val second = max!!.replace("cm", "")
                    requireView().findViewById<TextView>(R.id.tv_height).text = first + "-" + second
                    requireView().findViewById<TextView>(R.id.tv_height).tag = first + "-" + second
                    requireView().findViewById<TextView>(R.id.tv_height).textSize = 14f
                    updateLoveIntention()
                }

                override fun onCancelClick() {}
            })
        }
        mHeightRangePopup?.showPopupWindow()
    }

    /**
     * The same as height, but strips "kg". For example "50kg" and "60kg" give "50-60".
     */
    private fun showWeightPopup() {
        if (mWeightRangePopup == null) {
            mWeightRangePopup = WeightRangePopup(_mActivity)
            mWeightRangePopup?.setOnClickListener(object : WeightRangePopup.OnClickListener {
                override fun onConfirmClick(min: String?, max: String?) {
                    val first = min!!.replace("kg", "")
                    val second = max!!.replace("kg", "")
                    requireView().findViewById<TextView>(R.id.tv_weight).text = first + "-" + second
                    requireView().findViewById<TextView>(R.id.tv_weight).tag = first + "-" + second
                    requireView().findViewById<TextView>(R.id.tv_weight).textSize = 14f
                    updateLoveIntention()
                }

                override fun onCancelClick() {}
            })
        }
        mWeightRangePopup?.showPopupWindow()
    }

    /**
     * The chosen education string goes into both the tag and the text unchanged, then the whole
     * preference set is sent.
     */
    private fun showEducationPopup() {
        if (mEducationPopup == null) {
            mEducationPopup = EducationPopup(_mActivity)
            mEducationPopup?.setOnClickListener(object : EducationPopup.OnClickListener {
                override fun onConfirmClick(value: String?) {
                    requireView().findViewById<TextView>(R.id.tv_education).tag = value
                    requireView().findViewById<TextView>(R.id.tv_education).text = value
                    requireView().findViewById<TextView>(R.id.tv_education).textSize = 14f
                    updateLoveIntention()
                }

                override fun onCancelClick() {}
            })
        }
        mEducationPopup?.showPopupWindow()
    }

    /**
     * Writes the partner-preference income row, which updateLoveIntention sends as annualIncome.
     */
    private fun showMonthlyIncomePopup() {
        if (mMonthlyIncomePopup == null) {
            mMonthlyIncomePopup = MonthlyIncomePopup(_mActivity)
            mMonthlyIncomePopup?.setOnClickListener(object : MonthlyIncomePopup.OnClickListener {
                override fun onConfirmClick(value: String?) {
                    requireView().findViewById<TextView>(R.id.tv_monthly_income).tag = value
                    requireView().findViewById<TextView>(R.id.tv_monthly_income).text = value
                    requireView().findViewById<TextView>(R.id.tv_monthly_income).textSize = 14f
                    updateLoveIntention()
                }

                override fun onCancelClick() {}
            })
        }
        mMonthlyIncomePopup?.showPopupWindow()
    }

    /**
     * The tag joins the parts with "-" so that updateLoveIntention can split them back into three
     * fields, while the text joins them with nothing between. For example "A", "B", "C" give the
     * tag "A-B-C" and the text "ABC".
     */
    private fun showCityPopup() {
        if (mCityPopup == null) {
            mCityPopup = CityPopup(_mActivity)
            mCityPopup?.setOnClickListener(object : CityPopup.OnClickListener {
                override fun onConfirmClick(province: String, city: String, area: String) {
                    requireView().findViewById<TextView>(R.id.tv_living_area).tag = province + "-" + city + "-" + area
                    requireView().findViewById<TextView>(R.id.tv_living_area).text = province + city + area
                    requireView().findViewById<TextView>(R.id.tv_living_area).textSize = 14f
                    updateLoveIntention()
                }

                override fun onCancelClick() {}
            })
        }
        mCityPopup?.showPopupWindow()
    }

    /**
     * The marital status string goes into the tag and text, and is sent as maritalStatus.
     */
    private fun showMarriagePopup() {
        if (mMarriagePopup == null) {
            mMarriagePopup = MarriagePopup(_mActivity)
            mMarriagePopup?.setOnClickListener(object : MarriagePopup.OnClickListener {
                override fun onConfirmClick(value: String) {
                    requireView().findViewById<TextView>(R.id.tv_marital_status).tag = value
                    requireView().findViewById<TextView>(R.id.tv_marital_status).text = value
                    requireView().findViewById<TextView>(R.id.tv_marital_status).textSize = 14f
                    updateLoveIntention()
                }

                override fun onCancelClick() {}
            })
        }
        mMarriagePopup?.showPopupWindow()
    }

    /**
     * The house situation string goes into the tag and text, and is sent as purchaseSituation.
     */
    private fun showBuyHousePopup() {
        if (mBuyHousePopup == null) {
            mBuyHousePopup = BuyHousePopup(_mActivity)
            mBuyHousePopup?.setOnClickListener(object : BuyHousePopup.OnClickListener {
                override fun onConfirmClick(value: String) {
                    requireView().findViewById<TextView>(R.id.tv_purchase_situation).tag = value
                    requireView().findViewById<TextView>(R.id.tv_purchase_situation).text = value
                    requireView().findViewById<TextView>(R.id.tv_purchase_situation).textSize = 14f
                    updateLoveIntention()
                }

                override fun onCancelClick() {}
            })
        }
        mBuyHousePopup?.showPopupWindow()
    }

    /**
     * The tag receives the popup's string as it is. updateLoveIntention turns "有" into 2, "没有"
     * into 1 and anything else into 3, so the code sent depends on which string this popup passes.
     */
    private fun showHaveChildPopup() {
        if (mHaveChildPopup == null) {
            mHaveChildPopup = HaveChildPopup(_mActivity)
            mHaveChildPopup?.setOnClickListener(object : HaveChildPopup.OnClickListener {
                override fun onConfirmClick(value: String) {
                    requireView().findViewById<TextView>(R.id.tv_have_children).tag = value
                    requireView().findViewById<TextView>(R.id.tv_have_children).text = value
                    requireView().findViewById<TextView>(R.id.tv_have_children).textSize = 14f
                    updateLoveIntention()
                }

                override fun onCancelClick() {}
            })
        }
        mHaveChildPopup?.showPopupWindow()
    }

    /**
     * The tag holds the bare value and the text adds "cm". updateUserInfo parses the tag with
     * toInt, so for example "170" is saved as 170 and shown as "170cm". A value that is not digits
     * would throw NumberFormatException there.
     */
    private fun showMyHeightPopup() {
        if (mHeightPopup == null) {
            mHeightPopup = HeightPopup(_mActivity)
            mHeightPopup?.setOnClickListener(object : HeightPopup.OnClickListener {
                override fun onConfirmClick(value: String) {
                    requireView().findViewById<TextView>(R.id.tv_basic_info_height).tag = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_height).text = value + "cm"
                    requireView().findViewById<TextView>(R.id.tv_basic_info_height).textSize = 14f
                    updateUserInfo()
                }

                override fun onCancelClick() {}
            })
        }
        mHeightPopup?.showPopupWindow()
    }

    /**
     * The same as height, with "kg" appended to the text. The bare tag, for example "65", is
     * parsed with toInt in updateUserInfo.
     */
    private fun showMyWeightPopup() {
        if (mWeightPopup == null) {
            mWeightPopup = WeightPopup(_mActivity)
            mWeightPopup?.setOnClickListener(object : WeightPopup.OnClickListener {
                override fun onConfirmClick(value: String) {
                    requireView().findViewById<TextView>(R.id.tv_basic_info_weight).tag = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_weight).text = value + "kg"
                    requireView().findViewById<TextView>(R.id.tv_basic_info_weight).textSize = 14f
                    updateUserInfo()
                }

                override fun onCancelClick() {}
            })
        }
        mWeightPopup?.showPopupWindow()
    }

    /**
     * EducationPopup2 writes the user's own education row, and the value is sent as educational in
     * updateUserInfo.
     */
    private fun showMyEducationPopup() {
        if (mEducationPopup2 == null) {
            mEducationPopup2 = EducationPopup2(_mActivity)
            mEducationPopup2?.setOnClickListener(object : EducationPopup2.OnClickListener {
                override fun onConfirmClick(value: String?) {
                    requireView().findViewById<TextView>(R.id.tv_basic_info_educational).tag = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_educational).text = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_educational).textSize = 14f
                    updateUserInfo()
                }

                override fun onCancelClick() {}
            })
        }
        mEducationPopup2?.showPopupWindow()
    }

    /**
     * A separate instance from the partner income popup, because each popup keeps the single
     * listener set at creation, and that listener is bound to one row.
     */
    private fun showMyMonthlyIncomePopup() {
        if (mMonthlyIncomePopup2 == null) {
            mMonthlyIncomePopup2 = MonthlyIncomePopup(_mActivity)
            mMonthlyIncomePopup2?.setOnClickListener(object : MonthlyIncomePopup.OnClickListener {
                override fun onConfirmClick(value: String?) {
                    requireView().findViewById<TextView>(R.id.tv_basic_info_monthly_income).tag = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_monthly_income).text = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_monthly_income).textSize = 14f
                    updateUserInfo()
                }

                override fun onCancelClick() {}
            })
        }
        mMonthlyIncomePopup2?.showPopupWindow()
    }

    /**
     * Unlike the partner city picker, the tag here is the plain join of the three parts with no
     * separator, for example "A", "B", "C" give "ABC" in both the tag and the text.
     */
    private fun showMyCityPopup() {
        if (mCityPopup2 == null) {
            mCityPopup2 = CityPopup(_mActivity)
            mCityPopup2?.setOnClickListener(object : CityPopup.OnClickListener {
                override fun onConfirmClick(province: String, city: String, area: String) {
                    requireView().findViewById<TextView>(R.id.tv_basic_info_living_area).tag = province+city+area
                    requireView().findViewById<TextView>(R.id.tv_basic_info_living_area).text = province+city+area
                    requireView().findViewById<TextView>(R.id.tv_basic_info_living_area).textSize = 14f
                    updateUserInfo()
                }

                override fun onCancelClick() {}
            })
        }
        mCityPopup2?.showPopupWindow()
    }

    /**
     * Writes the household-register row, and updateUserInfo sends this tag as householdRegister.
     */
    private fun showMyCityPopup3() {
        if (mCityPopup4 == null) {
            mCityPopup4 = CityPopup(_mActivity)
            mCityPopup4?.setOnClickListener(object : CityPopup.OnClickListener {
                override fun onConfirmClick(province: String, city: String, area: String) {
                    requireView().findViewById<TextView>(R.id.tv_basic_info_account).tag = province+city+area
                    requireView().findViewById<TextView>(R.id.tv_basic_info_account).text = province+city+area
                    requireView().findViewById<TextView>(R.id.tv_basic_info_account).textSize = 14f
                    updateUserInfo()
                }

                override fun onCancelClick() {}
            })
        }
        mCityPopup4?.showPopupWindow()
    }

    /**
     * The nationality string goes into the tag and text, and is sent as nation.
     */
    private fun showMyNationalityPopup() {
        if (mNationalityPopup == null) {
            mNationalityPopup = NationalityPopup2(_mActivity)
            mNationalityPopup?.setOnClickListener(object : NationalityPopup2.OnClickListener {
                override fun onConfirmClick(value: String) {
                    requireView().findViewById<TextView>(R.id.tv_basic_info_nation).tag = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_nation).text = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_nation).textSize = 14f
                    updateUserInfo()
                }

                override fun onCancelClick() {}
            })
        }
        mNationalityPopup?.showPopupWindow()
    }

    /**
     * The constellation string goes into the tag and text, and is sent as constellation.
     */
    private fun showMyConstellationPopup() {
        if (mConstellationPopup == null) {
            mConstellationPopup = ConstellationPopup(_mActivity)
            mConstellationPopup?.setOnClickListener(object : ConstellationPopup.OnClickListener {
                override fun onConfirmClick(value: String) {
                    requireView().findViewById<TextView>(R.id.tv_basic_info_constellation).tag = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_constellation).text = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_constellation).textSize = 14f
                    updateUserInfo()
                }

                override fun onCancelClick() {}
            })
        }
        mConstellationPopup?.showPopupWindow()
    }

    /**
     * The smoking answer goes into the tag and text, and is sent as smoke.
     */
    private fun showMySmokePopup() {
        if (mSmokePopup == null) {
            mSmokePopup = SmokePopup(_mActivity)
            mSmokePopup?.setOnClickListener(object : SmokePopup.OnClickListener {
                override fun onConfirmClick(value: String) {
                    requireView().findViewById<TextView>(R.id.tv_basic_info_smoke).tag = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_smoke).text = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_smoke).textSize = 14f
                    updateUserInfo()
                }

                override fun onCancelClick() {}
            })
        }
        mSmokePopup?.showPopupWindow()
    }

    /**
     * The drinking answer goes into the tag and text, and is sent as drink.
     */
    private fun showMyDrinkPopup() {
        if (mDrinkPopup == null) {
            mDrinkPopup = DrinkPopup(_mActivity)
            mDrinkPopup?.setOnClickListener(object : DrinkPopup.OnClickListener {
                override fun onConfirmClick(value: String) {
                    requireView().findViewById<TextView>(R.id.tv_basic_info_drink).tag = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_drink).text = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_drink).textSize = 14f
                    updateUserInfo()
                }

                override fun onCancelClick() {}
            })
        }
        mDrinkPopup?.showPopupWindow()
    }

    /**
     * The tattoo answer goes into the tag and text, and is sent as tattoo.
     */
    private fun showMyTattooPopup() {
        if (mTattooPopup == null) {
            mTattooPopup = TattooPopup(_mActivity)
            mTattooPopup?.setOnClickListener(object : TattooPopup.OnClickListener {
                override fun onConfirmClick(value: String) {
                    requireView().findViewById<TextView>(R.id.tv_basic_info_tattoo).tag = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_tattoo).text = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_tattoo).textSize = 14f
                    updateUserInfo()
                }

                override fun onCancelClick() {}
            })
        }
        mTattooPopup?.showPopupWindow()
    }

    /**
     * Writes tv_basic_info_rest, and updateUserInfo sends this tag as lifeSituation.
     */
    private fun showMyLifestylePopup() {
        if (mLifestylePopup == null) {
            mLifestylePopup = LifestylePopup(_mActivity)
            mLifestylePopup?.setOnClickListener(object : LifestylePopup.OnClickListener {
                override fun onConfirmClick(value: String) {
                    requireView().findViewById<TextView>(R.id.tv_basic_info_rest).tag = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_rest).text = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_rest).textSize = 14f
                    updateUserInfo()
                }

                override fun onCancelClick() {}
            })
        }
        mLifestylePopup?.showPopupWindow()
    }

    /**
     * Writes the user's own marriage row, sent as marriageHistory.
     */
    private fun showMyMarriagePopup() {
        if (mMarriagePopup2 == null) {
            mMarriagePopup2 = MarriagePopup2(_mActivity)
            mMarriagePopup2?.setOnClickListener(object : MarriagePopup2.OnClickListener {
                override fun onConfirmClick(value: String) {
                    requireView().findViewById<TextView>(R.id.tv_basic_info_marriage).tag = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_marriage).text = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_marriage).textSize = 14f
                    updateUserInfo()
                }

                override fun onCancelClick() {}
            })
        }
        mMarriagePopup2?.showPopupWindow()
    }

    /**
     * Writes the user's own children row. Here the string is sent as it is, with no mapping to a
     * code.
     */
    private fun showMyHaveChildPopup() {
        if (mHaveChildPopup2 == null) {
            mHaveChildPopup2 = HaveChildPopup2(_mActivity)
            mHaveChildPopup2?.setOnClickListener(object : HaveChildPopup2.OnClickListener {
                override fun onConfirmClick(value: String) {
                    requireView().findViewById<TextView>(R.id.tv_basic_info_have_child).tag = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_have_child).text = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_have_child).textSize = 14f
                    updateUserInfo()
                }

                override fun onCancelClick() {}
            })
        }
        mHaveChildPopup2?.showPopupWindow()
    }

    /**
     * Builds a YesOrNoPopup bound to the house row, and the answer is sent as purchaseSituation.
     */
    private fun showMyBuyHousePopup() {
        if (mBuyHousePopup2 == null) {
            mBuyHousePopup2 = YesOrNoPopup(_mActivity)
            mBuyHousePopup2?.setOnClickListener(object : YesOrNoPopup.OnClickListener {
                override fun onConfirmClick(value: String) {
                    requireView().findViewById<TextView>(R.id.tv_basic_info_house).tag = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_house).text = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_house).textSize = 14f
                    updateUserInfo()
                }

                override fun onCancelClick() {}
            })
        }
        mBuyHousePopup2?.showPopupWindow()
    }

    /**
     * A separate YesOrNoPopup bound to the car row, and the answer is sent as buyCarStatus.
     * Sharing one instance with the house row would send both answers to whichever row its single
     * listener writes.
     */
    private fun showMyBuyCarPopup() {
        if (mYesOrNoPopup == null) {
            mYesOrNoPopup = YesOrNoPopup(_mActivity)
            mYesOrNoPopup?.setOnClickListener(object : YesOrNoPopup.OnClickListener {
                override fun onConfirmClick(value: String) {
                    requireView().findViewById<TextView>(R.id.tv_basic_info_car).tag = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_car).text = value
                    requireView().findViewById<TextView>(R.id.tv_basic_info_car).textSize = 14f
                    updateUserInfo()
                }

                override fun onCancelClick() {}
            })
        }
        mYesOrNoPopup?.showPopupWindow()
    }

    /**
     * Builds a fresh LoveIntentionEntity from the tags of all nine partner-preference rows, not
     * only the row just changed, so every save posts the full preference set. The tags therefore
     * act as the form's state between edits.
     */
    private fun updateLoveIntention() {
        LoveIntentionEntity().apply {
            age = requireView().findViewById<TextView>(R.id.tv_age).tag.toString()
            annualIncome = requireView().findViewById<TextView>(R.id.tv_monthly_income).tag.toString()
            high = requireView().findViewById<TextView>(R.id.tv_height).tag.toString()
            weight = requireView().findViewById<TextView>(R.id.tv_weight).tag.toString()
            educational = requireView().findViewById<TextView>(R.id.tv_education).tag.toString()
            // A tag such as "A-B-C" splits into province "A", city "B" and details "C". The tag
            // must hold three "-"-separated parts, as showCityPopup writes it. An empty tag leaves
            // the three location fields at the entity's defaults.
            val workAddress = requireView().findViewById<TextView>(R.id.tv_living_area).tag.toString()
            if (!TextUtils.isEmpty(workAddress)) {
                val split = workAddress.split("-")
                workProvince = split[0]
                workCity = split[1]
                workDetails = split[2]
            }
            maritalStatus = requireView().findViewById<TextView>(R.id.tv_marital_status).tag.toString()
            purchaseSituation = requireView().findViewById<TextView>(R.id.tv_purchase_situation).tag.toString()
            // This reverses the mapping bindValue stores in the tag: "有" sends 2, "没有" sends 1,
            // and any other tag, "" included, sends 3.
            children = if ("有" == requireView().findViewById<TextView>(R.id.tv_have_children).tag.toString()) {
                2
            } else {
                if ("没有" == requireView().findViewById<TextView>(R.id.tv_have_children).tag.toString()) {
                    1
                } else {
                    3
                }
            }
            // Gson serializes the entity's fields as they are, and okhttp wraps the JSON in a
            // UTF-8 application/json request body.
            val json = Gson().toJson(this)
            val body: RequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
            // The loading dialog is shown before the request is built.
            showLoadingDialog()
            // Precondition: a session token must be present, or the !! operators throw before
            // anything is sent. The subscription goes through addDisposable, and observeOn moves
            // the callbacks to the main thread so they can show a toast and reach the view model.
            addDisposable(DataManager.ins.loveIntention(UserViewModel.token!!.token!!, body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this@EditInformationFragment) {
                        // A successful response makes the activity-scoped view model fetch the
                        // user again. Otherwise the server's message is shown as a toast.
                        override fun onSuccess(t: ApiResponse<String>) {
                            if (t.isSuccessful) {
                                val userViewModel = ViewModelProviders.of(_mActivity).get(UserViewModel::class.java)
                                userViewModel.fetchUser()
                            } else {
                                this@EditInformationFragment.showToast(t.message)
                            }
                        }

                        // A transport failure is handed to this empty callback, so this method
                        // takes no further action of its own.
                        override fun onFailure(errorCode: Int, msg: String) {
                        }
                    }))
        }
    }

    /**
     * Starts from UserViewModel.user when it is set, or from an empty UserXXXX, and then
     * overwrites the editable fields from the row tags before posting the whole object.
     */
    private fun updateUserInfo() {
        val user = UserViewModel.user ?: UserXXXX()
        user.let {
            // Height and weight are replaced only when their tag is not empty. The tag text is
            // parsed with toInt, so for example "170" sets high to 170. Otherwise the starting
            // object's value is kept.
            val high = requireView().findViewById<TextView>(R.id.tv_basic_info_height).tag.toString()
            if (!TextUtils.isEmpty(high)) {
                it.high = requireView().findViewById<TextView>(R.id.tv_basic_info_height).tag.toString().toInt()
            }
            val weight = requireView().findViewById<TextView>(R.id.tv_basic_info_weight).tag.toString()
            if (!TextUtils.isEmpty(weight)) {
                it.weight = requireView().findViewById<TextView>(R.id.tv_basic_info_weight).tag.toString().toInt()
            }
            // The string fields are overwritten from their rows' tags on every save, whichever row
            // was just edited.
            it.educational = requireView().findViewById<TextView>(R.id.tv_basic_info_educational).tag.toString()
            it.annualIncome = requireView().findViewById<TextView>(R.id.tv_basic_info_monthly_income).tag.toString()
            it.householdRegister = requireView().findViewById<TextView>(R.id.tv_basic_info_account).tag.toString()
            it.nation = requireView().findViewById<TextView>(R.id.tv_basic_info_nation).tag.toString()
            it.constellation = requireView().findViewById<TextView>(R.id.tv_basic_info_constellation).tag.toString()
            it.smoke = requireView().findViewById<TextView>(R.id.tv_basic_info_smoke).tag.toString()
            it.drink = requireView().findViewById<TextView>(R.id.tv_basic_info_drink).tag.toString()
            it.tattoo = requireView().findViewById<TextView>(R.id.tv_basic_info_tattoo).tag.toString()
            it.lifeSituation = requireView().findViewById<TextView>(R.id.tv_basic_info_rest).tag.toString()
            it.marriageHistory = requireView().findViewById<TextView>(R.id.tv_basic_info_marriage).tag.toString()
            it.children = requireView().findViewById<TextView>(R.id.tv_basic_info_have_child).tag.toString()
            it.purchaseSituation = requireView().findViewById<TextView>(R.id.tv_basic_info_house).tag.toString()
            it.buyCarStatus = requireView().findViewById<TextView>(R.id.tv_basic_info_car).tag.toString()
            // The entire user object is serialized, and the update is posted in a UTF-8 JSON body.
            val json = Gson().toJson(it)
            val body: RequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
            showLoadingDialog()
            // The same flow as the preference save: a token is required, results come on the main
            // thread, success fetches the user again and a server refusal shows its message as a
            // toast.
            addDisposable(DataManager.ins.updateUserInfo(UserViewModel.token!!.token!!, body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : CustomResourceObserver<ApiResponse<User>>(this@EditInformationFragment) {
                        override fun onSuccess(t: ApiResponse<User>) {
                            if (t.isSuccessful) {
                                val userViewModel = ViewModelProviders.of(_mActivity).get(UserViewModel::class.java)
                                userViewModel.fetchUser()
                            } else {
                                this@EditInformationFragment.showToast(t.message)
                            }
                        }

                        // A failure reaches this empty callback and leaves the rows as the user
                        // edited them.
                        override fun onFailure(errorCode: Int, msg: String) {
                        }
                    }))
        }
    }

    /**
     * Nothing to parse, since newInstance creates the fragment without an arguments bundle.
     */
    override fun parseArguments(extras: Bundle?) {

    }


}
