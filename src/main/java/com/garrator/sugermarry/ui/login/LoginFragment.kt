/*
 * Drives a login screen that signs users in either by phone number and SMS code or through WeChat,
 * QQ or Weibo authorization. The code button is enabled by a text watcher and locked by a
 * 60-second countdown after a code is sent. Phone and third-party logins both end in a response
 * handler that stores the VIP, user and chat info. That handler then routes to the main page, the
 * photo upload page or the profile completion page by the returned state, photo URL and error
 * code. Every Rx subscription goes through addDisposable, and results are observed on the main
 * thread before views are touched.
 */
package com.garrator.sugermarry.ui.login

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.addTextChangedListener
import com.garrator.core.ext.isEmpty
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.Login
import com.garrator.sugermarry.data.model.ResponseCreateUser
import com.garrator.sugermarry.data.model.ThirdLoginEntity
import com.garrator.sugermarry.event.EventSetAlias
import com.garrator.sugermarry.ui.main.MainFragment
import com.garrator.sugermarry.utils.RegexUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_login.*

import me.yokeyword.eventbusactivityscope.EventBusActivityScope

import okhttp3.MediaType
import okhttp3.RequestBody

import tech.jianyue.auth.Auth
import tech.jianyue.auth.AuthCallback
import tech.jianyue.auth.UserInfoForThird

/**
 * Passes itself to setOnClickListener, so the CommonFragment base must implement
 * View.OnClickListener; every tap is routed through onClick below.
 */
class LoginFragment : CommonFragment() {

    override fun getRootViewLayoutId() = R.layout.fragment_login

    override fun initializedData() {
    }

    override fun parseArguments(extras: Bundle?) {
    }

    override fun isStatusBarDarkFont() = true

    override fun initializedView(savedInstanceState: Bundle?) {
        // Colors the register label from character index 6 to its end, so the label text must be
        // at least 6 characters long or setSpan rejects the range.
        val ssb = SpannableString(tv_register.text.toString())
        ssb.setSpan(ForegroundColorSpan(Color.parseColor("#00C1C1")), 6,tv_register.text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tv_register.text=ssb
        iv_backward.setOnClickListener { pop() } //返回
        tv_get_verification_code.setOnClickListener(this) //获取验证码
        btn_login.setOnClickListener(this) //登录
        tv_register.setOnClickListener(this) //注册
        iv_wechat.setOnClickListener(this) //微信登录
        iv_qq.setOnClickListener(this) //QQ登录
        iv_weibo.setOnClickListener(this) //微博登录
        // The watcher only toggles the code button while its label reads the default text, so
        // typing during a countdown cannot re-enable it early.
        addTextChangedListener(edt_phone_number) {
            if (it != null) {
                if (TextUtils.equals(tv_get_verification_code.text.toString(), "获取验证码")) {
                    // Only length is checked here: 10 digits keeps the button disabled and 11
                    // enables it, while the exact number format is checked later in getVerCode.
                    if (it.length >= 11) {
                        setEnabled(true)
                    } else {
                        setEnabled(false)
                    }

                }
            } else {
                setEnabled(false)
            }
        }
    }

    /**
     * Keeps the clickable state and the text color of the code button in step, teal when enabled
     * and grey when disabled.
     */
    private fun setEnabled(isEnabled: Boolean) {
        tv_get_verification_code.isEnabled = isEnabled
        if (isEnabled) {
            tv_get_verification_code.setTextColor(Color.parseColor("#00C1C1"))
        } else {
            tv_get_verification_code.setTextColor(Color.parseColor("#bbbbbb"))
        }
    }

    override fun onClick(v: View?) {
        // The view is force-unwrapped, so onClick must only be called with a non-null view.
        when (v!!.id) {
            R.id.tv_get_verification_code -> { //获取验证码
                getVerCode()
            }
            R.id.btn_login -> { //登录
                login()
            }
            R.id.tv_register -> { //注册
                jump2Page(RegisterFragment.newInstance())
            }
            R.id.iv_wechat -> { //微信登录
                // Action 121 is the value onFailed turns into the login label; all three providers
                // report their results to mCallback.
                Auth.withWX(_mActivity).setAction(121).build(mCallback)
            }
            R.id.iv_qq -> { //QQ登录
                Auth.withQQ(_mActivity).setAction(121).build(mCallback)
            }
            R.id.iv_weibo -> { //微博登录
                Auth.withWB(_mActivity).setAction(121).build(mCallback)
            }

        }
    }

    /**
     * 获取验证码
     */
    private fun getVerCode() {
        // Runs the same empty and exact-format checks as login before any request is made.
        if (isEmpty(edt_phone_number)) {
            showToast(this, "手机号不能为空")
            return
        }
        val phoneNumber = edt_phone_number.text.toString()
        if (!RegexUtils.isMobileExact(phoneNumber)) {
            showToast(this, "手机号码输入不正确，请更改")
            return
        }
        showLoadingDialog()
        // Disabled before the request to block repeat taps; it is enabled again on a stream error,
        // on an unsuccessful reply, or when the countdown ends.
        tv_get_verification_code.isEnabled = false
        addDisposable(DataManager.ins.loginCode(phoneNumber, 2)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { tv_get_verification_code?.isEnabled = true }
                .subscribeWith(
                        object : CustomResourceObserver<ApiResponse<String>>(this) {

                            override fun onSuccess(t: ApiResponse<String>) {
                                if (t.isSuccessful) {
                                    // Starts the countdown only when the server accepted the
                                    // request, so the button stays locked for 60 seconds.
                                    startCountDown(60, tv_get_verification_code)
                                } else {
                                    tv_get_verification_code?.isEnabled = true
                                }
                                // The server message is shown whether or not the request
                                // succeeded.
                                showToast(this@LoginFragment, t.message)
                            }

                            override fun onFailure(errorCode: Int, msg: String) {}
                        }
                ))

    }

    /**
     * 开启倒计时
     */
    private fun startCountDown(time: Long, textView: TextView) {
        // Interval emits 0, 1, 2 and so on each second starting at once; map turns these into 60,
        // 59 … 0 for time = 60.
        addDisposable(Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map { time - it }
                .take(time + 1)
                .doFinally {
                    // doFinally runs on completion, on error and on disposal, so the button is
                    // never left disabled once the stream ends.
                    textView.isEnabled = true
                }
                .subscribe({ textView.text = "${it}s" }, { it.printStackTrace() }, { textView.text = "获取验证码" }))

    }

    /**
     * Validates the phone number and code, then posts them and routes by the response fields.
     */
    private fun login() {
        if (isEmpty(edt_phone_number)) {
            showToast(this, "手机号不能为空")
            return
        }
        val phoneNumber = edt_phone_number.text.toString()
        if (!RegexUtils.isMobileExact(phoneNumber)) {
            showToast(this, "手机号码输入不正确，请更改")
            return
        }
        if (isEmpty(edt_verification_code)) {
            showToast(this, "验证码不能为空")
            return
        }
        showLoadingDialog()
        addDisposable(DataManager.ins.login(phoneNumber, edt_verification_code.text.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(
                        object : CustomResourceObserver<ApiResponse<ResponseCreateUser>>(this) {

                            override fun onSuccess(t: ApiResponse<ResponseCreateUser>) {
                                if (t.isSuccessful) {
                                    // The user data is saved before any branch, so the photo
                                    // upload path also has the user, VIP and chat info stored.
                                    UserViewModel.saveVipInfo(t.data!!.vip!!)
                                    UserViewModel.saveUserInfo(t.data!!.user)
                                    UserViewModel.saveChatInfo(t.data!!.imUser)
                                    // State 1 and the case of a user who already has a photo take
                                    // identical steps: analytics sign-in, token save, a sticky
                                    // alias event, then the main page.
                                    if (t.data!!.state == 1) {
                                        MobclickAgent.onProfileSignIn(t.data!!.user!!.id.toString())
                                        UserViewModel.saveTokenInfo(Login(t.data!!.token))
                                        EventBusActivityScope.getDefault(_mActivity).postSticky(EventSetAlias())
                                        // Starts the main page and pops the stack back to
                                        // InitPageFragment, with true also removing
                                        // InitPageFragment itself.
                                        startWithPopTo(MainFragment.newInstance(), InitPageFragment::class.java, true)
                                        showToast(this@LoginFragment, "登录成功")
                                    } else if (TextUtils.isEmpty(t.data!!.user!!.photoUrl)) {
                                        // The token is passed on to the photo page but is not
                                        // saved here, so the user is not yet logged in locally.
                                        jump2Page(UploadOneLifePhotoFragment.newInstance(token = t.data!!.token!!))
                                        showToast(this@LoginFragment, "您还未上传照片")
                                    } else {
                                        MobclickAgent.onProfileSignIn(t.data!!.user!!.id.toString())
                                        UserViewModel.saveTokenInfo(Login(t.data!!.token))
                                        EventBusActivityScope.getDefault(_mActivity).postSticky(EventSetAlias())
                                        startWithPopTo(MainFragment.newInstance(), InitPageFragment::class.java, true)
                                        showToast(this@LoginFragment, "登录成功")
                                    }
                                } else {
                                    when (t.code) {
                                        // Code 611 still carries user data: it is saved and the
                                        // token goes to CompleteInfoFragment, with a fixed toast
                                        // instead of the server message.
                                        611 -> {
                                            showToast(this@LoginFragment, "请先完善资料")
                                            UserViewModel.saveVipInfo(t.data!!.vip!!)
                                            UserViewModel.saveUserInfo(t.data!!.user)
                                            UserViewModel.saveChatInfo(t.data!!.imUser)
                                            jump2Page(CompleteInfoFragment.newInstance(token = t.data!!.token!!))
                                        }
                                        else -> {
                                            showToast(this@LoginFragment, t.message)
                                        }
                                    }
                                }
                            }

                            override fun onFailure(errorCode: Int, msg: String) {

                            }
                        }
                ))

    }

    /**
     * Sends the provider's credential as JSON with the platform fixed to "android", and handles
     * the reply much like login.
     */
    private fun thirdLogin(openId: String, module: String, uid: String) {
        val entity = ThirdLoginEntity()
        entity.code = openId
        entity.platform = "android"
        entity.module = module
        entity.uid = uid
        val json = Gson().toJson(entity)
        // Gson serializes the entity into the JSON body, which is posted with a UTF-8 JSON media
        // type.
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        showLoadingDialog()
        addDisposable(DataManager.ins.loginThirdLogin(requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(
                        object : CustomResourceObserver<ApiResponse<ResponseCreateUser>>(this) {

                            override fun onSuccess(t: ApiResponse<ResponseCreateUser>) {
                                if (t.isSuccessful) {
                                    // A successful reply with null data does nothing beyond
                                    // closing the loading dialog handled by the observer.
                                    if (t.data != null) {
                                        UserViewModel.saveVipInfo(t.data!!.vip!!)
                                        UserViewModel.saveUserInfo(t.data!!.user)
                                        UserViewModel.saveChatInfo(t.data!!.imUser)
                                        if (t.data!!.state == 1) {
                                            // Unlike phone login, the module is passed as the
                                            // provider argument of the analytics sign-in.
                                            MobclickAgent.onProfileSignIn(module, t.data!!.user!!.id.toString())
                                            UserViewModel.saveTokenInfo(Login(t.data!!.token))
                                            EventBusActivityScope.getDefault(_mActivity).postSticky(EventSetAlias())
                                            startWithPopTo(MainFragment.newInstance(), InitPageFragment::class.java, true)
                                            showToast(this@LoginFragment, "登录成功")
                                        } else if (TextUtils.isEmpty(t.data!!.user!!.photoUrl)) {
                                            jump2Page(UploadOneLifePhotoFragment.newInstance(module, t.data!!.token!!))
                                            showToast(this@LoginFragment, "您还未上传照片")
                                        } else {
                                            MobclickAgent.onProfileSignIn(module, t.data!!.user!!.id.toString())
                                            UserViewModel.saveTokenInfo(Login(t.data!!.token))
                                            EventBusActivityScope.getDefault(_mActivity).postSticky(EventSetAlias())
                                            startWithPopTo(MainFragment.newInstance(), InitPageFragment::class.java, true)
                                            showToast(this@LoginFragment, "登录成功")
                                        }
                                    }
                                } else {

                                    when (t.code) {
                                        611 -> {
                                            UserViewModel.saveVipInfo(t.data!!.vip!!)
                                            UserViewModel.saveUserInfo(t.data!!.user)
                                            UserViewModel.saveChatInfo(t.data!!.imUser)
                                            jump2Page(CompleteInfoFragment.newInstance(module, t.data!!.token!!))
                                        }
                                        505 -> {

                                            // Code 505 opens the account binding page with the
                                            // module and the returned open-user data.
                                            jump2Page(BindAccountFragment.newInstance(module, t.data?.mlOpenUser!!))
                                        }
                                    }
                                    // The server message is shown after every unsuccessful reply,
                                    // including codes 611 and 505.
                                    showToast(this@LoginFragment, t.message)
                                }
                            }

                            override fun onFailure(errorCode: Int, msg: String) {

                            }
                        }
                ))

    }

    /**
     * Created with the fragment, so it exists before any provider button can be tapped.
     */
    private val mCallback = object : AuthCallback() {
        //注册登录回调
        override fun onSuccessForLogin(info: UserInfoForThird) {
            // Any other fromId is ignored, so no request is sent.
            when (info.fromId) {
                //微博
                "1" -> thirdLogin(info.aToken, "wb", info.uid)
                //QQ
                "2" -> thirdLogin(info.aToken, "qq", info.uid)
                //微信
                "3" -> thirdLogin(info.code, "wx", info.uid)
            }
        }

        //分享
        override fun onSuccessForShare() {
            // The share, pay and sign callbacks only show toasts; this screen starts none of those
            // actions.
            Toast.makeText(_mActivity, "分享成功", Toast.LENGTH_SHORT).show()
        }

        //支付成功
        override fun onSuccessForPay(code: String, result: String) {
            Toast.makeText(_mActivity, "支付成功: $result", Toast.LENGTH_SHORT).show()
        }

        //签约成功
        override fun onSuccessForRouse(code: String, result: String) {
            Toast.makeText(_mActivity, "唤起签约成功: $result", Toast.LENGTH_SHORT).show()
        }

        //取消
        override fun onCancel() {
            Toast.makeText(_mActivity, "取消", Toast.LENGTH_SHORT).show()
        }

        //失败
        override fun onFailed(code: String, msg: String) {
            // The local value hides the callback's own action property, which it maps to a label;
            // 121 gives the login label set in onClick.
            val action = when (action) {
                121 -> "登录"
                100 -> "支付"
                111 -> "唤起"
                -9992 -> "未设置Action "
                else -> "分享"
            }
            // Maps the callback's with property to a provider name, with an empty name for any
            // other value, so the toast then shows only the action and message.
            val source = when (with) {
                141 -> "微信"
                142 -> "微博"
                143 -> "QQ"
                144 -> "支付宝"
                145 -> "银联"
                else -> ""
            }
            Toast.makeText(_mActivity, "$source$action" + "失败: $msg", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {

        /**
         * Takes no arguments, which fits parseArguments ignoring its extras.
         */
        fun newInstance(): LoginFragment {
            return LoginFragment()
        }
    }
}
