/*
 * Shows the invite-friends screen: a back arrow pops the fragment, a forward icon opens a share
 * menu, and a button asks the WeChat SDK to open a mini program. When the fragment lazily
 * initialises, it reads the user's invitation code from the activity-scoped UserViewModel, either
 * by observing cached details or by fetching them, and stores it in invitationCode. Each share
 * action builds its link at tap time from that field, so a share sent before the user data arrives
 * carries whatever value the field then holds. All share requests report back through the single
 * mCallback, which turns each result into a toast.
 */
package com.garrator.sugermarry.ui.personalcentre

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.deadline.statebutton.StateButton
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.Configs
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.UserDetailData
import com.garrator.sugermarry.views.widgets.ShareMenuPopup

import tech.jianyue.auth.Auth
import tech.jianyue.auth.AuthCallback
import tech.jianyue.auth.UserInfoForThird

/**
 * 邀请好友
 */
class InviteFriendsFragment : CommonFragment() {

    /**
     * Created on the first share tap and reused afterwards, so the menu listener is registered
     * only once per fragment instance.
     */
    private var mShareMenuPopup: ShareMenuPopup? = null

    /**
     * Written only by the observers in onLazyInitView and read each time a share link is built.
     */
    private var invitationCode: String? = ""

    companion object {
        fun newInstance(): InviteFriendsFragment = InviteFriendsFragment()
    }

    override fun getRootViewLayoutId() = R.layout.fragment_invite_friends2

    override fun parseArguments(extras: Bundle?) {
    }

    /**
     * Only the back arrow gets its own listener; the forward icon and the mini-program button get
     * this fragment as their listener, so their taps land in onClick below.
     */
    override fun initializedView(savedInstanceState: Bundle?) {

        view!!.findViewById<ImageView>(R.id.iv_backward).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })

        view!!.findViewById<ImageView>(R.id.tv_forward).setOnClickListener(this)

        view!!.findViewById<StateButton>(R.id.btn_go_miniprogram).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_forward -> {
                //分享
                showSharePopup()
            }
            R.id.btn_go_miniprogram -> {
                // A new API object is created on every tap; the request names the mini program by
                // user name and gives the page path to open, and sendReq hands it to WeChat.
                val wxApi: IWXAPI = WXAPIFactory.createWXAPI(context, Configs.WECHAT_APPID, false)
                val req = WXLaunchMiniProgram.Req()
                req.userName = "YOUR_MINI_PROGRAM_ID" // 填小程序原始id
                req.path = "pages/index/index"             //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                req.miniprogramType = 0// 可选打开 开发版，体验版和正式版
                wxApi.sendReq(req)
            }
        }
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The activity is the ViewModel owner, so this UserViewModel instance is shared with the
        // activity's other fragments.
        ViewModelProviders.of(_mActivity).get(UserViewModel::class.java).let { userViewModel ->
            // 从内存中获取
            userViewModel.userInfoDetailsValue?.let {
                // When userInfoDetailsValue is non-null, no fetch is made; instead every non-null
                // emission of userInfoDetails overwrites invitationCode for as long as this
                // fragment observes it.
                userViewModel.userInfoDetails.observe(this, object : Observer<UserDetailData?> {
                    override fun onChanged(data: UserDetailData?) {
                        data?.let {
                            this@InviteFriendsFragment.invitationCode = it.user!!.invitationCode
                        }
                    }
                })
            } ?: run {
                // Otherwise fetchUser is called and its response is observed; the code is stored
                // only when the response is successful and carries data, so a failed response
                // leaves invitationCode unchanged.
                userViewModel.fetchUser().observe(this, object : Observer<ApiResponse<UserDetailData?>> {
                    override fun onChanged(response: ApiResponse<UserDetailData?>?) {
                        response?.let {
                            if (it.isSuccessful()) {
                                it.data?.let {
                                    this@InviteFriendsFragment.invitationCode = it.user!!.invitationCode
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    override fun initializedData() {

    }

    /**
     * 显示分享菜单
     */
    private fun showSharePopup() {
        if (null == mShareMenuPopup) {
            mShareMenuPopup = ShareMenuPopup(_mActivity)
            // The three link shares use the same title, description, launcher icon and URL
            // pattern, and the URL is interpolated when the menu item is tapped rather than when
            // the popup is built.
            mShareMenuPopup?.setOnShareMenuClickListener(object : ShareMenuPopup.OnShareMenuClickListener {
                override fun onWxClick() {
                    //分享链接到微信好友
                    Auth.withWX(_mActivity)
                            .setAction(132)
                            .shareToSession()
                            .shareLinkTitle("蜜恋-全新的婚恋通讯软件，海量优质异性资源，带你早点结识理想的TA")
                            .shareLinkDescription("平台精挑细选高品质用户，还有情感导师一对一服务，传授恋爱经验，教你恋爱小技巧。")
                            .shareLinkImage(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                            .shareLinkUrl("https://www.app.example/share/insertMove/insert?code=${invitationCode}&activity=1&fenxiaoType=1")
                            .build(this@InviteFriendsFragment.mCallback)
                }

                override fun onWx2Click() {
                    //分享链接到朋友圈
                    Auth.withWX(_mActivity)
                            .setAction(132)
                            .shareToTimeline()
                            .shareLinkTitle("蜜恋-全新的婚恋通讯软件，海量优质异性资源，带你早点结识理想的TA")
                            .shareLinkDescription("平台精挑细选高品质用户，还有情感导师一对一服务，传授恋爱经验，教你恋爱小技巧。")
                            .shareLinkImage(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                            .shareLinkUrl("https://www.app.example/share/insertMove/insert?code=${invitationCode}&activity=1&fenxiaoType=1")
                            .build(this@InviteFriendsFragment.mCallback)
                }

                override fun onWbClick() {
                    //分享链接到微博
                    Auth.withWB(_mActivity)
                            .setAction(132)
                            .shareLinkTitle("蜜恋-全新的婚恋通讯软件，海量优质异性资源，带你早点结识理想的TA")
                            .shareLinkImage(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                            .shareLinkUrl("https://www.app.example/share/insertMove/insert?code=${invitationCode}&activity=1&fenxiaoType=1")
                            .shareLinkDescription("平台精挑细选高品质用户，还有情感导师一对一服务，传授恋爱经验，教你恋爱小技巧。")
                            .shareLinkText("平台精挑细选高品质用户，还有情感导师一对一服务，传授恋爱经验，教你恋爱小技巧。")
                            .build(this@InviteFriendsFragment.mCallback)
                }

                // Unlike the link shares, this uses the program-share builder with action 136, and
                // it passes the invite URL to shareProgramName.
                override fun onQqClick() {
                    //分享小程序到QQ好友
                    Auth.withQQ(_mActivity)
                            .setAction(136)
                            .shareProgramTitle("蜜恋-全新的婚恋通讯软件，海量优质异性资源，带你早点结识理想的TA")
                            .shareProgramDescription("平台精挑细选高品质用户，还有情感导师一对一服务，传授恋爱经验，教你恋爱小技巧。")
                            .shareProgramName("https://www.app.example/share/insertMove/insert?code=${invitationCode}&activity=1&fenxiaoType=1")
                            .build(this@InviteFriendsFragment.mCallback)
                }
            })
        }
        // Runs on every tap; after the first tap it shows the existing popup again.
        mShareMenuPopup?.showPopupWindow()
    }

    /**
     * Initialised when the fragment is constructed, so it already exists before any share handler
     * can pass it to build.
     */
    private val mCallback = object : AuthCallback() {
        override fun onSuccessForLogin(info: UserInfoForThird) {
            // do nothing here.
        }

        override fun onSuccessForPay(code: String, result: String) {
            Toast.makeText(_mActivity, "支付成功: $result", Toast.LENGTH_SHORT).show()
        }

        override fun onSuccessForShare() {
            Toast.makeText(_mActivity, "分享成功", Toast.LENGTH_SHORT).show()
        }

        override fun onSuccessForRouse(code: String, result: String) {
            Toast.makeText(_mActivity, "唤起签约成功: $result", Toast.LENGTH_SHORT).show()
        }

        override fun onFailed(code: String, msg: String) {
            // with and action come from the AuthCallback base. An unmatched with gives an empty
            // channel, and any action not listed is labelled as a share, so with 141 and action
            // 132 produces "微信分享失败: " followed by msg.
            val channel: String = when (with) {
                141 -> "微信"
                142 -> "微博"
                143 -> "QQ"
                144 -> "支付宝"
                145 -> "银联"
                else -> ""
            }
            val extra: String = when (action) {
                -9992 -> "未设置Action "
                100 -> "支付"
                111 -> "唤起"
                121 -> "登录"
                else -> "分享"
            }
            Toast.makeText(_mActivity, channel + extra + "失败: " + msg, Toast.LENGTH_SHORT).show()
        }

        // Shown for a cancel from any channel, with no channel or action detail.
        override fun onCancel() {
            Toast.makeText(_mActivity, "取消", Toast.LENGTH_SHORT).show()
        }
    }
}
