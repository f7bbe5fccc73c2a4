package com.garrator.sugermarry.ui.personalcentre

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.aries.ui.view.radius.RadiusLinearLayout
import com.ruffian.library.widget.RTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.PersonalCentreData
import com.garrator.sugermarry.data.model.UserXXXX
import com.garrator.sugermarry.ui.personalcentre.membercentre.MemberCentreFragment
import com.garrator.sugermarry.ui.personalcentre.myorders.MyOrdersFragment
import com.garrator.sugermarry.ui.personalcentre.myproperty.mygift.MyGiftFragment
import com.garrator.sugermarry.ui.personalcentre.settings.SettingsFragment
import com.garrator.sugermarry.ui.professor.ProfessorListFragment
import com.garrator.sugermarry.utils.ImageLoaderUtils

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_personal_centre.*

import me.jessyan.autosize.internal.CustomAdapt

class PersonalCentreFragment : CommonFragment(),CustomAdapt {

    override fun getRootViewLayoutId() = R.layout.fragment_personal_centre

    override fun isBaseOnWidth() = false

    /**
     * With isBaseOnWidth false, screen adaptation scales against a height of 700 dp.
     */
    override fun getSizeInDp() = 700f

    override fun isStatusBarDarkFont() = false

    override fun parseArguments(extras: Bundle?) {}

    companion object {
        fun newInstance(): PersonalCentreFragment {
            return PersonalCentreFragment()
        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        // Pull-to-refresh repeats the same three steps as becoming visible, but always fetches the
        // user again instead of reusing a cached profile.
        mSmartRefreshLayout.setOnRefreshListener {
            // The view model is scoped to the activity, so the same instance is shared with other
            // fragments in that activity.
            ViewModelProviders.of(_mActivity).get(UserViewModel::class.java).fetchUser2().observe(this, Observer { response ->
                response?.let {
                    if (response.isSuccessful){
                        response.data?.let {
                            bindViews(it)
                        }
                    }
                }
            })
            UserViewModel.user?.let {
                tv_nickname.text =it.userName
            }

            getData()
        }

        iv_avatar.setOnClickListener(this)
        btn_edit_info.setOnClickListener(this)
        iv_settings.setOnClickListener(this)
        lyt_like_me.setOnClickListener(this)
        lyt_i_like.setOnClickListener(this)
        lyt_have_seen_me.setOnClickListener(this)
        tv_open_member.setOnClickListener(this)
        lyt_tutor_service.setOnClickListener(this)
        lyt_my_order.setOnClickListener(this)
        lyt_my_agent.setOnClickListener(this)
        lyt_my_property.setOnClickListener(this)
        lyt_my_order.setOnClickListener(this)
        lyt_real_name_verified.setOnClickListener(this)
        lyt_mobile_phone_authentication.setOnClickListener(this)
        lyt_unmarried_certification.setOnClickListener(this)
        rlyt_vip.setOnClickListener(this)
    }

    override fun initializedData() {

    }

    override fun onClick(v: View?) {
        // The view is force-unwrapped; clicks only come from the views registered in
        // initializedView.
        when (v!!.id) {
            R.id.iv_avatar -> {
                jump2Page(EditInformationFragment.newInstance(), true)
            }
            R.id.btn_edit_info -> {
                jump2Page(EditInformationFragment.newInstance(), true)
            }
            // The unread badge is hidden at once on tap; the next call to getData shows it again
            // if the server still reports unread items.
            R.id.lyt_like_me -> {
                tv_unread_msg1.visibility = View.INVISIBLE
                jump2Page(LikeMeFragment.newInstance(), true)
            }
            R.id.lyt_i_like -> {
                tv_unread_msg2.visibility = View.INVISIBLE
                jump2Page(ILikeFragment.newInstance(), true)
            }
            R.id.lyt_have_seen_me -> {
                tv_unread_msg3.visibility = View.INVISIBLE
                jump2Page(HaveSeenMeFragment.newInstance(), true)
            }
            R.id.lyt_my_order -> {
                jump2Page(MyOrdersFragment.newInstance(), true)
            }
            R.id.lyt_my_agent -> {
                jump2Page(InviteFriendsFragment.newInstance(), true)
            }
            R.id.lyt_my_property -> {
                //我的资产
                jump2Page(MyGiftFragment.newInstance(0), true)
            }
            R.id.iv_settings -> {
                jump2Page(SettingsFragment.newInstance(), true)
            }
            R.id.tv_open_member -> {
               //开通会员
                jump2Page(MemberCentreFragment.newInstance(), true)
            }
            R.id.rlyt_vip -> {
                //会员
                jump2Page(MemberCentreFragment.newInstance(), true)
            }
            R.id.lyt_tutor_service -> {
                //大导师服务
                jump2Page(ProfessorListFragment.newInstance(), true)
            }
            R.id.lyt_mobile_phone_authentication -> {
                //手机号认证
                jump2Page(MobilePhoneAuthenticationFragment.newInstance(), true)
            }
            // State 3 does nothing on tap, matching the icon_real_name image set for that state in
            // bindViews; every other state, and a missing user, is handled separately.
            R.id.lyt_real_name_verified -> {
                //实名认证
                UserViewModel.user?.let {
                    when (it.realnameState) {
                        1 -> {
                            jump2Page(RealNameVerifiedFragment.newInstance(), true)
                        }
                        3 -> {
                        }
                        else -> {
                            jump2Page(RealNameVerifiedFragment.newInstance(), true)
                        }
                    }
                }

            }
            // Every state, including unknown ones, opens the same page; only a missing user makes
            // the tap do nothing.
            R.id.lyt_unmarried_certification -> {
                //单身认证
                UserViewModel.user?.let {
                    when (it.unmarried) {
                        1 -> {
                            jump2Page(UnmarriedCertificationFragment.newInstance(), true)
                        }
                        2 -> {
                            jump2Page(UnmarriedCertificationFragment.newInstance(), true)
                        }
                        3 -> {
                            jump2Page(UnmarriedCertificationFragment.newInstance(), true)
                        }
                        4 -> {
                            jump2Page(UnmarriedCertificationFragment.newInstance(), true)
                        }
                        else -> {
                            jump2Page(UnmarriedCertificationFragment.newInstance(), true)
                        }
                    }
                }

            }
        }
    }

    /**
     * Runs each time the page becomes visible, so counts and profile are refreshed on every return
     * from a child page.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        val userViewModel = ViewModelProviders.of(_mActivity).get(UserViewModel::class.java)
        // With a cached profile, the live profile is observed directly; otherwise a fresh fetch is
        // started and only a successful response with data is bound.
        if (userViewModel.userProfileValue != null) {
            userViewModel.userProfile.observe(this, Observer { data ->
                data?.let {
                    bindViews(data)
                }
            })
        } else {
            userViewModel.fetchUser2().observe(this,Observer { data->
                data?.let {
                    if (it.isSuccessful){
                        data.data?.let {user->
                            bindViews(user)
                        }
                    }
                }
            })
        }
        // The nickname comes from the static user, not the observed result, so it shows whatever
        // was stored before the fetch completes.
        UserViewModel.user?.let {
            tv_nickname.text =it.userName
        }

        getData()
    }



    private fun getData() {
        // Both the token holder and its token are force-unwrapped, so this must only run once a
        // user is logged in.
        addDisposable(DataManager.ins.getPersonalCentreData(UserViewModel.token!!.token!!)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Also runs when the request is disposed in onDestroy, after the view is gone.
                    view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.let {
                        it.finishRefresh()
                    }
                }
                .subscribeWith(object : CustomResourceObserver<ApiResponse<PersonalCentreData>>(this) {
                    override fun onSuccess(t: ApiResponse<PersonalCentreData>) {
                        if (t.isSuccessful) {
                            // Every field is force-unwrapped, so a missing count or a null payload
                            // throws here; the catch keeps that from crashing and leaves the
                            // earlier counts already written.
                            try {
                                tv_like_me.text = t.data!!.loveMe!!.toString()
                                tv_i_like.text = t.data!!.loveYour!!.toString()
                                tv_have_seen_me.text = t.data!!.lookMe!!.toString()
                                if (t.data!!.loveMeNoRead <= 0) {
                                    tv_unread_msg1.visibility = View.INVISIBLE
                                } else {
                                    // Counts of 100 or more (and any value outside 1..99) are
                                    // shown as the number followed by "+", e.g. 150 becomes
                                    // "150+"; values 1..99 are shown as they are. Zero or negative
                                    // hides the badge.
                                    if (!(t.data!!.loveMeNoRead in 1..99)) {
                                        tv_unread_msg1.text = String.format("%s+", t.data!!.loveMeNoRead)
                                        tv_unread_msg1.visibility = View.VISIBLE
                                    } else {
                                        tv_unread_msg1.text = String.format("%s", t.data!!.loveMeNoRead)
                                        tv_unread_msg1.visibility = View.VISIBLE
                                    }
                                }
                                if (t.data!!.loveYouNoRead <= 0) {
                                    tv_unread_msg2.visibility = View.INVISIBLE
                                } else {
                                    if (!(t.data!!.loveYouNoRead in 1..99)) {
                                        tv_unread_msg2.text = String.format("%s+", t.data!!.loveYouNoRead)
                                        tv_unread_msg2.visibility = View.VISIBLE
                                    } else {
                                        tv_unread_msg2.text = String.format("%s", t.data!!.loveYouNoRead)
                                        tv_unread_msg2.visibility = View.VISIBLE
                                    }

                                }
                                if (t.data!!.lookNoRead <= 0) {
                                    tv_unread_msg3.visibility = View.INVISIBLE
                                } else {
                                    if (!(t.data!!.lookNoRead in 1..99)) {
                                        tv_unread_msg3.text = String.format("%s+", t.data!!.lookNoRead)
                                        tv_unread_msg3.visibility = View.VISIBLE
                                    } else {
                                        tv_unread_msg3.text = String.format("%s", t.data!!.lookNoRead)
                                        tv_unread_msg3.visibility = View.VISIBLE
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {

                    }
                })
        )
    }

    /**
     * Binds the profile into the header; each view is looked up by id and updated only if present.
     */
    private fun bindViews(t: UserXXXX) {
        // State 1 shows the under-review markers and loads the avatar from pic; any other state
        // hides them and uses photoUrl.
        when (t.state) {
            1 -> {
                requireView().findViewById<ImageView>(R.id.iv_under_review)?.let {
                    it.visibility = View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.tv_under_review)?.let {
                    it.visibility = View.VISIBLE
                }
                ImageLoaderUtils.loadAvatarImageWithPlaceholder(this, t.pic, requireView().findViewById(R.id.iv_avatar))
            }
            else -> {
                requireView().findViewById<ImageView>(R.id.iv_under_review)?.let {
                    it.visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.tv_under_review)?.let {
                    it.visibility = View.GONE
                }
                ImageLoaderUtils.loadAvatarImageWithPlaceholder(this, t.photoUrl, requireView().findViewById(R.id.iv_avatar))
            }
        }
        // Only states 1 and 3 change the icon; other values leave whatever image was there before.
        when (t.realnameState) {
            1 -> {
                requireView().findViewById<ImageView>(R.id.iv_real_name_verified)?.let {
                    it.setImageResource(R.mipmap.icon_real_name2)
                }
            }
            3 -> {
                requireView().findViewById<ImageView>(R.id.iv_real_name_verified)?.let {
                    it.setImageResource(R.mipmap.icon_real_name)
                }
            }
        }
        // State 3 gets icon_unmarried and 1, 2 and 4 get icon_unmarried2; any other value leaves
        // the current image.
        when (t.unmarried) {
            1 -> {
                requireView().findViewById<ImageView>(R.id.iv_unmarried_certification)?.let {
                    it.setImageResource(R.mipmap.icon_unmarried2)
                }
            }
            2 -> {
                requireView().findViewById<ImageView>(R.id.iv_unmarried_certification)?.let {
                    it.setImageResource(R.mipmap.icon_unmarried2)
                }
            }
            3 -> {
                requireView().findViewById<ImageView>(R.id.iv_unmarried_certification)?.let {
                    it.setImageResource(R.mipmap.icon_unmarried)
                }
            }
            4 -> {
                requireView().findViewById<ImageView>(R.id.iv_unmarried_certification)?.let {
                    it.setImageResource(R.mipmap.icon_unmarried2)
                }
            }
        }
        // vipType is force-unwrapped, so a null value throws before any VIP view is touched, and
        // the stored VIP info is updated before the UI.
        UserViewModel.saveVipInfo(t.vipType!!)
        // Type 0 hides the VIP badge and shows the plain status text; types 1 and 2 show the badge
        // with their own colour, icon, title and end date. Other values leave the VIP views
        // unchanged.
        when(t.vipType){
            0 ->{
                requireView().findViewById<RadiusLinearLayout>(R.id.rly_vip_stauts)?.let {
                    it.visibility = View.GONE
                }
                requireView().findViewById<LinearLayout>(R.id.lyt_vip_status)?.let {
                    it.visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.tv_vip_status)?.let {
                    it.visibility = View.VISIBLE
                }
                requireView().findViewById<RTextView>(R.id.tv_open_member)?.let {
                    it.text = "开通会员"
                }
            }
            1 ->{
                requireView().findViewById<RadiusLinearLayout>(R.id.rly_vip_stauts)?.let {
                    it.visibility = View.VISIBLE
                }
                requireView().findViewById<RadiusLinearLayout>(R.id.rly_vip_stauts)?.let {
                    it.delegate.setBackgroundColor(Color.parseColor("#F4F4F6"))
                }
                requireView().findViewById<ImageView>(R.id.iv_vip)?.let {
                    it.setImageResource(R.mipmap.vipbaijin)
                }
                requireView().findViewById<TextView>(R.id.tv_vip)?.let {
                    it.text = "蜜恋会员"
                }
                requireView().findViewById<LinearLayout>(R.id.lyt_vip_status)?.let {
                    it.visibility = View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.tv_vip_status)?.let {
                    it.visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.tv_vip_time)?.let {
                    // The end time is inserted as given, in front of the "到期" suffix.
                    it.text  =String.format("%s到期",t.vipEndTime)
                }
                requireView().findViewById<RTextView>(R.id.tv_open_member)?.let {
                    it.text = "立即查看"
                }
            }
            2 ->{
                requireView().findViewById<RadiusLinearLayout>(R.id.rly_vip_stauts)?.let {
                    it.visibility = View.VISIBLE
                }
                requireView().findViewById<RadiusLinearLayout>(R.id.rly_vip_stauts)?.let {
                    it.delegate.setBackgroundColor(Color.parseColor("#F7E0AE"))
                }
                requireView().findViewById<ImageView>(R.id.iv_vip)?.let {
                    it.setImageResource(R.mipmap.viphuangjin)
                }
                requireView().findViewById<TextView>(R.id.tv_vip)?.let {
                    it.text = "高级会员"
                }
                requireView().findViewById<LinearLayout>(R.id.lyt_vip_status)?.let {
                    it.visibility = View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.tv_vip_status)?.let {
                    it.visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.tv_vip_time)?.let {
                    it.text  =String.format("%s到期",t.vipEndTime)
                }
                requireView().findViewById<RTextView>(R.id.tv_open_member)?.let {
                    it.text = "立即查看"
                }
            }
        }
    }

}
