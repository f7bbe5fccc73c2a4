/*
 * Runs a phone-number registration screen. The user enters a number, requests a verification code
 * and submits it together with an invite code to create an account. The invite code and activity
 * code come from the fragment arguments or from a sticky event on an activity-scoped event bus.
 * They are held in the invite field's tag and in activityCode until submission. A successful code
 * request starts a 60-second countdown on the request button. A successful registration stores
 * vip, user and chat info and then moves to CompleteInfoFragment with the returned token.
 */
package com.garrator.sugermarry.ui.login

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.router.RRequest
import com.garrator.basic.router.SimpleRouter
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.addTextChangedListener
import com.garrator.core.ext.isEmpty
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.RegisterEntity
import com.garrator.sugermarry.data.model.ResponseCreateUser
import com.garrator.sugermarry.event.EventInviteCode
import com.garrator.sugermarry.utils.RegexUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_register.*

import me.yokeyword.eventbusactivityscope.EventBusActivityScope

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RegisterFragment : CommonFragment() {

    /**
     * Both default to "0". code is only copied into the invite field's tag, while activityCode is
     * passed to createUser when registering.
     */
    private var code = "0"
    private var activityCode = "0"

    override fun parseArguments(extras: Bundle?) {
        extras?.run {
            // The tag is assigned even when extras is null, so codeCheck's tag.toString() reads at
            // least the default string unless an event replaces it.
            code = getString("code", "0")
            activityCode = getString("activity", "0")
        }
        edt_invite_code.tag = code
    }

    override fun initializedData() {

    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_register
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        // The colour span runs from index 11 to the end of the agreement text, so setSpan throws
        // if that text is shorter than 11 characters.
        val str = tv_agreement.text.toString()
        val spannableBuilder = SpannableString(str)
        spannableBuilder.setSpan(
            ForegroundColorSpan(Color.parseColor("#00C1C1")),
            11,
            tv_agreement.text.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tv_agreement.text = spannableBuilder
        iv_backward.setOnClickListener { pop() }

        tv_get_verification_code.setOnClickListener(this)
        btn_register.setOnClickListener(this)
        tv_agreement.setOnClickListener(this)
        // Enablement changes only while the button shows the idle label "获取验证码". During a
        // countdown the label reads like "42s", so typing cannot re-enable the button. For
        // example, 10 characters disable it and 11 or more enable it. Null text disables it.
        edt_phone_number.addTextChangedListener { s ->
            s?.run {
                if (TextUtils.equals(tv_get_verification_code.text.toString(), "获取验证码")) {
                    if (this.length >= 11) {
                        setEnabled(true)
                    } else {
                        setEnabled(false)
                    }
                }
            } ?: setEnabled(false)


        }
        // Registration here delivers any sticky EventInviteCode right away, so a value posted
        // before this view existed is still applied. onDestroyView unregisters to balance this
        // call.
        EventBusActivityScope.getDefault(_mActivity).register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusActivityScope.getDefault(_mActivity).unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onInviteCodeEvent(eventInviteCode: EventInviteCode) {

        eventInviteCode.inviteCode?.run {
            Log.e("邀请码", this)
            edt_invite_code.tag = this
        }

        eventInviteCode.activity?.run {
            Log.e("活动码", this)
            activityCode = this
        }
    }


    /**
     * 设置获取验证码的点击状态
     * @param isEnable Boolean
     */
    private fun setEnabled(isEnable: Boolean) {
        // Enabling also switches the text to the accent colour, and disabling turns it grey. The
        // label text is left unchanged.
        tv_get_verification_code.isEnabled = isEnable
        if (isEnable) {
            tv_get_verification_code.setTextColor(Color.parseColor("#00C1C1"))
        } else {
            tv_get_verification_code.setTextColor(Color.parseColor("#bbbbbb"))
        }
    }

    override fun onClick(v: View?) {
        // Register runs codeCheck, the agreement text opens the user agreement page through
        // SimpleRouter, and the code button runs getVerCode. Any other id is ignored.
        when (v!!.id) {
            R.id.btn_register -> {
                codeCheck()
            }
            R.id.tv_agreement -> {
                SimpleRouter.navigation(
                    getHostActivity(), RRequest.create()
                        .action("https://www.sample-app.example/agreement/user")
                )
            }
            R.id.tv_get_verification_code -> {
                getVerCode()
            }
            else -> {

            }
        }
    }

    /**
     * 点击获取验证码
     */
    private fun getVerCode() {

        // Each failed check shows a toast and returns before the loading dialog or any request.
        if (edt_phone_number.isEmpty()) {
            showToast("请输入手机号码")
            return
        }
        val phone = edt_phone_number.text.toString()
        if (!RegexUtils.isMobileExact(phone)) {
            showToast("手机号码输入不正确，请更改")
            return
        }

        showLoadingDialog()
        // The button is disabled before the request so it cannot be sent twice. doOnError
        // re-enables it on a stream error, and the safe call covers a view that no longer exists.
        tv_get_verification_code.isEnabled = false
        addDisposable(DataManager.ins.loginCode(phone, 1)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                tv_get_verification_code?.isEnabled = true
            }
            .subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this) {
                override fun onSuccess(t: ApiResponse<String>) {
                    // A successful response starts the countdown, and an unsuccessful one
                    // re-enables the button at once. The server message is toasted in both cases.
                    if (t.isSuccessful) {
                        startCountDown(60L, tv_get_verification_code)
                    } else {
                        tv_get_verification_code?.isEnabled = true
                    }
                    showToast(t.message)
                }

                override fun onFailure(errorCode: Int, msg: String) {

                }
            }))
    }

    /**
     * interval emits 0, 1, 2, … and map turns each tick into time - tick. take(time + 1) stops
     * after the last value, so with 60 the label shows 60s down to 0s over about a minute before
     * completing. onComplete restores the idle label, which lets the phone watcher work again.
     * doFinally re-enables the view on completion, error or disposal.
     */
    private fun startCountDown(time: Long, view: TextView) {
        addDisposable(
            Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    time - it
                }.take(time + 1)
                .doFinally {
                    view.isEnabled = true
                }
                .subscribe({
                    view.text = "${it}s"
                }, {
                    it.printStackTrace()
                }, {
                    view.text = "获取验证码"
                })
        )
    }

    /**
     * 点击注册
     */
    private fun codeCheck() {
        // Same phone checks as getVerCode, plus a non-empty verification code. The code's content
        // is not checked locally.
        if (edt_phone_number.isEmpty()) {
            showToast("手机号不能为空")
            return
        }
        val phone = edt_phone_number.text.toString()
        if (!RegexUtils.isMobileExact(phone)) {
            showToast("手机号码输入不正确，请更改")
            return
        }

        if (edt_verification_code.isEmpty()) {
            showToast("验证码不能为空")
            return
        }

        // Only mobile and invitationCode go into the JSON body. The verification code, activity
        // code and invite code are also passed to createUser as separate arguments.
        val registerEntity = RegisterEntity()
        registerEntity.mobile = phone
        // The tag holds either the argument code or the latest event's invite code, trimmed before
        // sending.
        registerEntity.invitationCode = edt_invite_code.tag.toString().trim()

        val registerJson = Gson().toJson(registerEntity)

        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            registerJson
        )
        showLoadingDialog()
        addDisposable(
            DataManager.ins.createUser(
                code = edt_verification_code.text.toString(),
                activity = activityCode,
                invitationCode = edt_invite_code.tag.toString().trim(),
                requestBody = body
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<ResponseCreateUser>>(this) {
                    override fun onSuccess(t: ApiResponse<ResponseCreateUser>) {
                        // If a successful response has null data, nothing happens: no toast and no
                        // navigation. Otherwise vip, user and chat info are saved before
                        // navigating with the token.
                        if (t.isSuccessful) {
                            t.data?.let {
                                UserViewModel.saveVipInfo(it.vip!!)
                                UserViewModel.saveUserInfo(it.user)
                                UserViewModel.saveChatInfo(it.iMUser)
                                jump2Page(
                                    CompleteInfoFragment.newInstance(
                                        token = it.token!!
                                    )
                                )
                            }
                        } else {
                            // Response code 611 takes the same save-and-navigate path as success
                            // even though isSuccessful is false. It requires non-null data, vip
                            // and token.
                            if (t.code == 611) {
                                t.data!!.let {
                                    UserViewModel.saveVipInfo(it.vip!!)
                                    UserViewModel.saveUserInfo(it.user)
                                    UserViewModel.saveChatInfo(it.iMUser)
                                    jump2Page(
                                        CompleteInfoFragment.newInstance(
                                            token = it.token!!
                                        )
                                    )
                                }
                            } else {
                                // Any other unsuccessful response only shows the server message,
                                // and the screen stays as it is.
                                showToast(t.message)
                            }
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {

                    }

                })
        )
    }


    companion object {
        /**
         * The keys "code" and "activity" must match the ones read in parseArguments, and both
         * default to "0".
         */
        fun newInstance(
            code: String = "0",
            activity: String = "0"
        ): RegisterFragment {
            val fragment = RegisterFragment()
            val bundle = Bundle().apply {
                putString("code", code)
                putString("activity", activity)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Requests dark status-bar text for this screen.
     */
    override fun isStatusBarDarkFont(): Boolean = true
}
