/*
 * Lets a signed-in user submit their real name and ID card number for verification.
 * initializedView wires the back arrow, the title and the submit button, and initializedData shows
 * a tip containing the user's masked mobile number. onClick routes the submit button to realName.
 * realName checks both fields and posts them as JSON together with the stored token. On a
 * successful reply it marks the cached profile as verified, saves it and closes the page.
 */
package com.garrator.sugermarry.ui.personalcentre

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.deadline.statebutton.StateButton
import com.google.gson.Gson
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.isEmpty
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.RealNameEntity

import io.reactivex.android.schedulers.AndroidSchedulers

import okhttp3.MediaType
import okhttp3.RequestBody

class RealNameVerifiedFragment : CommonFragment() {

    companion object {
        fun newInstance(): RealNameVerifiedFragment {
            return RealNameVerifiedFragment()
        }
    }

    override fun parseArguments(extras: Bundle?) {
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_real_name_verified
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.iv_backward).run {
            setOnClickListener { pop() }
        }
        view!!.findViewById<TextView>(R.id.tv_title).run {
            text = getString(R.string.real_name_verified)
        }
        view!!.findViewById<StateButton>(R.id.btn_immediate_certification).run {
            // The fragment itself is the click listener, so onClick must tell the views apart.
            setOnClickListener(this@RealNameVerifiedFragment)
        }
    }

    override fun initializedData() {
        // When no user is stored, the tip keeps its layout text.
        UserViewModel.user?.run {
            view!!.findViewById<TextView>(R.id.tv_tip).run {
                // The four middle digits are masked, so "13812345678" becomes "138****5678". A
                // number without a run of eleven digits is shown unchanged, and a null mobile
                // throws.
                text = String.format(
                    getString(R.string.real_name_verified_tips3),
                    mobile!!.replace(
                        "(\\d{3})\\d{4}(\\d{4})".toRegex(),
                        replacement = "$1****$2"
                    ))
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            // The clicked view is compared with a fresh lookup of the same button, which matches
            // because findViewById finds the same view instance.
            view!!.findViewById<StateButton>(R.id.btn_immediate_certification) -> realName()
        }
    }

    /**
     * 实名认证
     */
    private fun realName() {
        // The name is checked before the ID number, so only one toast appears per tap.
        if (view!!.findViewById<EditText>(R.id.edt_real_name).isEmpty()) {
            showToast("请填写真实姓名")
            return
        }
        if (view!!.findViewById<EditText>(R.id.edt_id_card_number).isEmpty()) {
            showToast("请填写身份证号")
            return
        }

        val realNameEntity = RealNameEntity().apply {
            // Both the token holder and its token must be non-null, or this throws before any
            // request is made.
            token = UserViewModel.token!!.token!!
            realName = view!!.findViewById<EditText>(R.id.edt_real_name).text.toString().trim()
            cardNO = view!!.findViewById<EditText>(R.id.edt_id_card_number).text.toString().trim()
        }
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            Gson().toJson(realNameEntity))
        showLoadingDialog()
        addDisposable(DataManager.ins.realName(body)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this@RealNameVerifiedFragment) {
                override fun onSuccess(response: ApiResponse<String>) {
                    if (response.isSuccessful) {
                        val userViewModel =
                            ViewModelProviders.of(_mActivity).get(UserViewModel::class.java)

                        // The profile is fetched only by the "Me" pages; from the other entries the
                        // stored user stands in.
                        val userProfile = userViewModel.userProfileValue ?: UserViewModel.user
                        // Setting the state to 3 locally shows the change without fetching the
                        // profile again.
                        userProfile?.realnameState = 3
                        // Assigning through the view model before saving keeps observers and the
                        // stored user info on the same profile object.
                        userProfile?.let { userViewModel.setUserProfile(it) }

                        UserViewModel.saveUserInfo(userProfile)
                        pop()
                    }
                    // The server message is shown for both successful and unsuccessful replies.
                    showToast(response.message)
                }

                override fun onFailure(errorCode: Int, msg: String) {
                }
            }))
    }
}
