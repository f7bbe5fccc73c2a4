/*
 * Screen where the user replaces their mobile number: they type a new number, request a
 * verification code for it, then submit the number with that code. The number field's watcher
 * enables the code button, getVerCode validates the number and requests a code, and on success
 * startCountDown relabels the button every second before restoring it. The button's label is
 * shared state: the watcher only toggles the button while the label shows the idle prompt, so
 * typing cannot re-enable it mid-countdown. changePhone validates both fields, posts the old
 * number, new number and code as JSON, and on success writes the new number into the
 * activity-scoped UserViewModel before closing the screen.
 */
package com.garrator.sugermarry.ui.personalcentre

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.addTextChangedListener
import com.garrator.core.ext.isEmpty
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.ChangePhone
import com.garrator.sugermarry.data.model.User
import com.garrator.sugermarry.utils.RegexUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_change_phone_number.*

import okhttp3.MediaType
import okhttp3.RequestBody

class ChangePhoneNumberFragment : CommonFragment() {

    companion object {
        fun newInstance(): ChangePhoneNumberFragment =
            ChangePhoneNumberFragment()
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        iv_backward.setOnClickListener { pop() }
        tv_title.text = getString(R.string.change_phone_number)
        tv_get_verification_code.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
        // Only the length is checked here, and 11 or more characters is enough to enable the
        // button; the full format check happens in getVerCode. A label other than the idle prompt
        // means a countdown is running, so the enabled state is left alone.
        edt_phone_number.addTextChangedListener {
            if (it != null) {
                if (TextUtils.equals(tv_get_verification_code.text.toString(), "获取验证码")) {
                    if (it.length >= 11)
                        setEnabled(true)
                    else setEnabled(false)
                }

            } else {
                setEnabled(false)
            }
        }

    }


    /**
     * Keeps the button's enabled state and text colour in step.
     */
    private fun setEnabled(isEnabled: Boolean) {
        tv_get_verification_code.isEnabled = isEnabled
        if (isEnabled) {
            tv_get_verification_code.setTextColor(Color.parseColor("#00C1C1"))
        } else {
            tv_get_verification_code.setTextColor(Color.parseColor("#bbbbbb"))
        }
    }

    override fun parseArguments(extras: Bundle?) {
    }

    override fun initializedData() {
        // The regex keeps the first three and last four digits of an eleven-digit run, so
        // 13812345678 is shown as 138****5678.
        UserViewModel.user?.let { user ->
            tv_current_phone.text = String.format(
                getString(R.string.change_phone_number_tips),
                user.mobile!!.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
            )
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            tv_get_verification_code -> {
                getVerCode()
            }

            btn_submit -> {
                changePhone()
            }
        }
    }

    /**
     * 获取验证码
     */
    private fun getVerCode() {
        // Each check shows a toast and returns before any network call.
        if (edt_phone_number.isEmpty()) {
            showToast("手机号不能为空")
            return
        }
        val phone = edt_phone_number.text.toString()
        if (!RegexUtils.isMobileExact(phone)) {
            showToast("手机号码输入不正确，请更改")
            return
        }

        showLoadingDialog()
        // The button is disabled before the request so repeated taps cannot send duplicate
        // requests. It is re-enabled by doOnError on a stream error or by onSuccess when the
        // server rejects the request, and stays disabled while the countdown runs.
        tv_get_verification_code.isEnabled = false
        addDisposable(DataManager.ins.loginCode(phone, 3)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                tv_get_verification_code?.isEnabled = true
            }
            .subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this) {
                override fun onSuccess(t: ApiResponse<String>) {
                    if (t.isSuccessful()) {
                        startCountDown(60, tv_get_verification_code)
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
     * interval emits 0, 1, 2 and so on, with the first tick immediate. map turns each tick into
     * time minus tick, and take keeps time + 1 values. With time 60 the label shows 60s through 0s
     * over 61 ticks, then completion restores the idle prompt. doFinally re-enables the button on
     * completion or error.
     */
    private fun startCountDown(time: Long, textView: TextView) {
        addDisposable(
            Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map { time - it }
                .take(time + 1)
                .doFinally { textView.isEnabled = true }
                .subscribe({
                    textView.text = "${it}s"
                }, {
                    it.printStackTrace()
                }, {
                    textView.text = "获取验证码"
                })
        )
    }

    private fun changePhone() {
        // Branches are checked in order, so only the first failing check shows its toast, and the
        // request is built only when all of them pass.
        when {
            edt_phone_number.isEmpty() -> showToast("手机号不能为空")
            !RegexUtils.isMobileExact(edt_phone_number.text.toString()) -> showToast(
                "手机号码输入不正确，请更改"
            )

            edt_verification_code.isEmpty() -> showToast("验证码不能为空")
            // The code is trimmed before its length is compared with 6, matching the trimmed value
            // sent in the request.
            edt_verification_code.text.toString().trim().length != 6 -> showToast("请输入正确的验证码")
            else -> {
                val changePhone = ChangePhone().apply {
                    code = edt_verification_code.text.toString().trim()
                    phone = edt_phone_number.text.toString().trim()
                    oldPhone = UserViewModel.user!!.mobile
                }
                val json = Gson().toJson(changePhone)
                val requestBody =
                    RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
                showLoadingDialog()
                addDisposable(
                    DataManager.ins.changePhone(requestBody)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : CustomResourceObserver<ApiResponse<User>>(this) {
                            override fun onSuccess(t: ApiResponse<User>) {
                                if (t.isSuccessful()) {
                                    // Changes the mobile on the activity-scoped profile, then
                                    // passes the profile back through setUserProfile so observers
                                    // of the view model receive the updated number. The screen is
                                    // popped only on success.
                                    ViewModelProviders.of(_mActivity)
                                        .get(UserViewModel::class.java)
                                        .apply {
                                            userProfileValue!!.mobile =
                                                edt_phone_number.text.toString().trim()
                                        }.also {
                                            it.setUserProfile(it.userProfileValue!!)
                                        }
                                    pop()
                                }
                                showToast(t.message)
                            }

                            override fun onFailure(errorCode: Int, msg: String) {
                            }
                        })
                )
            }
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_change_phone_number
    }
}
