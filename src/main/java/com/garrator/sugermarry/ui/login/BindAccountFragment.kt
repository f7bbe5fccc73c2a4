/*
 * Binds a phone number to an account that signed in through a third party: it checks the number,
 * requests an SMS code with a 60-second resend countdown, then posts the third-party login entity,
 * now carrying that mobile and code, as JSON. newInstance packs the module string and the entity
 * into arguments, and parseArguments restores them into the two fields. bind later changes that
 * same entity before sending it. The server reply picks the next screen (the main page, a photo
 * upload page or an info completion page), and VIP, user and chat data are saved to UserViewModel
 * on success and on code 611.
 */
package com.garrator.sugermarry.ui.login

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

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
import com.garrator.sugermarry.data.model.ResponseThirdLogin
import com.garrator.sugermarry.event.EventSetAlias
import com.garrator.sugermarry.ui.main.MainFragment
import com.garrator.sugermarry.utils.RegexUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_bind_account.*

import me.yokeyword.eventbusactivityscope.EventBusActivityScope

import okhttp3.MediaType
import okhttp3.RequestBody

class BindAccountFragment : CommonFragment() {
    /**
     * Starts as an empty string but becomes null if the arguments lack the "module" key; it is
     * passed on to MobclickAgent and to the next login fragments.
     */
    private var mModule: String? = ""
    /**
     * bind writes mobile and code into this instance and serializes it, so it must be non-null by
     * the time the next-step button is tapped.
     */
    private var mBindThirdUserEntity: ResponseThirdLogin? = null

    companion object {
        /**
         * The "module" and "data" keys must match the ones read back in parseArguments.
         */
        fun newInstance(module:String, bindThirdUserEntity:ResponseThirdLogin): BindAccountFragment {
            val bindAccountFragment = BindAccountFragment()
            val bundle = Bundle().apply {
                putString("module", module)
                putParcelable("data", bindThirdUserEntity)
            }
            bindAccountFragment.arguments = bundle
            return bindAccountFragment
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_bind_account
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun parseArguments(extras: Bundle?) {
        // With null extras both fields keep their defaults.
        extras?.run {
            mModule = getString("module")
            mBindThirdUserEntity = getParcelable("data")
        }
    }

    override fun initializedData() {

    }

    override fun initializedView(savedInstanceState: Bundle?) {
        iv_backward.setOnClickListener { pop() }
        tv_title.text = "绑定账号"
        // Changes the button's enabled state only while it shows its idle label, so typing during
        // a countdown cannot re-enable it. Only length is checked here: a 10-character entry stays
        // disabled, and an 11th character enables it. The full format check is left to getVerCode.
        // Null text disables the button.
        val onPhoneNumberChanged = { s: String? -> s?.let {
                if(TextUtils.equals(tv_get_verification_code.text.toString(),"获取验证码")){
                    if(s.length >= 11){
                        setEnabled(true)
                    }else{
                        setEnabled(false)
                    }
                }
            } ?: setEnabled(false)
        }
        tv_get_verification_code.setOnClickListener(this)
        btn_next_step.setOnClickListener(this)
        edt_phone_number.addTextChangedListener(onPhoneNumberChanged)
    }



    /**
     * Keeps the button's enabled flag and its colour in step.
     */
    private fun setEnabled(isEnabled:Boolean){
        tv_get_verification_code.isEnabled = isEnabled
        if(isEnabled){
            tv_get_verification_code.setTextColor(Color.parseColor("#00C1C1"))
        }else{
            tv_get_verification_code.setTextColor(Color.parseColor("#bbbbbb"))
        }
    }
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_next_step -> {
                bind()
            }
            R.id.tv_get_verification_code -> {
                getVerCode()
            }
        }
    }

    private fun getVerCode() {
        if (edt_phone_number.isEmpty()) {
            showToast("手机号不能为空")
            return
        } else if (!RegexUtils.isMobileExact(edt_phone_number.text.toString())) {
            showToast("手机号码输入不正确，请更改")
            return
        }

        // The button is disabled before the request so repeated taps cannot send several requests;
        // doOnError turns it back on if the stream fails.
        showLoadingDialog()
        tv_get_verification_code.isEnabled = false
        addDisposable(DataManager.ins.loginCode(edt_phone_number.text.toString(), 4)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { tv_get_verification_code?.isEnabled = true }
                .subscribeWith(object : CustomResourceObserver<ApiResponse<String>>(this) {
                    override fun onSuccess(t: ApiResponse<String>) {
                        // A successful reply starts the countdown, which keeps the button disabled
                        // until it finishes; a rejected reply re-enables it at once. The server
                        // message is shown in both cases.
                        if (t.isSuccessful) {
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

    @SuppressLint("SetTextI18n")
    private fun startCountDown(time: Long, view: TextView) {
        // interval emits 0, 1, 2 and so on, and map turns these into time minus tick. With time 60
        // the label runs from "60s" down to "0s", and take(61) stops after the 0. On completion
        // the idle label comes back, which is the exact text onPhoneNumberChanged compares
        // against. doFinally re-enables the view on completion, error or disposal.
        addDisposable(
                Observable.interval(0, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { time - it }
                        .take(time + 1)
                        .doFinally { view.isEnabled = true }
                        .subscribe({ view.text = "${it}s" }, { it.printStackTrace() }, { view.text = "获取验证码" })
        )
    }

    private fun bind(){
        if (edt_phone_number.isEmpty()) {
            showToast("手机号不能为空")
            return
        } else if (!RegexUtils.isMobileExact(edt_phone_number.text.toString())) {
            showToast("手机号码输入不正确，请更改")
            return
        }

        // Only an empty code and a length other than 6 are rejected; the content itself is checked
        // by the server.
        if (edt_verification_code.isEmpty()) {
            showToast("验证码不能为空")
            return
        }
        val code = edt_verification_code.text.toString()

        if (code.length != 6) {
            showToast("请输入正确的验证码")
            return
        }

        // The mobile and code are stored on the third-party entity so Gson sends them together
        // with that entity's other fields in one JSON body.
        mBindThirdUserEntity!!.mobile = edt_phone_number.text.toString()
        mBindThirdUserEntity!!.code = code

        val gson = Gson()
        val jsonStr = gson.toJson(mBindThirdUserEntity)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr)

        showLoadingDialog()
        addDisposable(DataManager.ins.loginThirdUser(body).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CustomResourceObserver<ApiResponse<ResponseCreateUser>>(this) {
                    override fun onSuccess(t: ApiResponse<ResponseCreateUser>) {
                        if (t.isSuccessful) {
                            // On success, VIP, user, chat and token data are all saved before any
                            // navigation, so the next screen can read them from UserViewModel.
                            UserViewModel.saveVipInfo(t.data!!.vip!!)
                            UserViewModel.saveUserInfo(t.data!!.user)
                            UserViewModel.saveChatInfo(t.data!!.iMUser)
                            UserViewModel.saveTokenInfo(Login(t.data!!.token))
                            //状态为1时直接进入首页
                            if (t.data!!.state != null && t.data!!.state == 1) {
                                MobclickAgent.onProfileSignIn(mModule, t.data!!.user!!.id.toString())
                                UserViewModel.saveTokenInfo(Login(t.data!!.token))
                                // Posted as sticky so that subscribers which register in this
                                // activity scope after the event was sent still receive it.
                                EventBusActivityScope.getDefault(_mActivity).postSticky(EventSetAlias())
                                //跳转到首页
                                startWithPopTo(MainFragment.newInstance(), InitPageFragment::class.java, true)
                                showToast("绑定成功")
                            } else if (TextUtils.isEmpty(t.data!!.user!!.photoUrl)) {
                                jump2Page(UploadOneLifePhotoFragment.newInstance(mModule, t.data!!.token!!))
                                showToast("您还未上传照片")
                            } else {
                                MobclickAgent.onProfileSignIn(mModule, t.data!!.user!!.id.toString())
                                UserViewModel.saveTokenInfo(Login(t.data!!.token))
                                EventBusActivityScope.getDefault(_mActivity).postSticky(EventSetAlias())
                                startWithPopTo(MainFragment.newInstance(), InitPageFragment::class.java, true)
                                showToast("绑定成功")
                            }

                        } else {
                            // Code 611 still carries data. Everything except the token is saved,
                            // and the token is handed straight to CompleteInfoFragment. Every
                            // other rejection only shows the server message.
                            if (t.code == 611) {
                                UserViewModel.saveVipInfo(t.data!!.vip!!)
                                UserViewModel.saveUserInfo(t.data!!.user)
                                UserViewModel.saveChatInfo(t.data!!.iMUser)
                                jump2Page(CompleteInfoFragment.newInstance(mModule, t.data!!.token!!))
                            }else{
                                showToast(t.message)
                            }
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {

                    }


                }))

    }
}
