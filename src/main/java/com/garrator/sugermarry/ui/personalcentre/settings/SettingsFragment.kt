/*
 * Shows the settings screen, where each row opens a sub-page, clears the cache, or signs the user
 * out, and a switch stores the message-notification preference. initializedView registers this
 * fragment as the click listener for every row, and onClick picks the action by view id.
 * initializedData sets the switch from the stored flag before attaching its listener, so that
 * first assignment triggers neither the toast nor a write. Both the cache and sign-out actions run
 * only after the user accepts a confirmation popup.
 */
package com.garrator.sugermarry.ui.personalcentre.settings

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.EMClient
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.umeng.analytics.MobclickAgent
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.app.Spirit
import com.garrator.core.ext.showToast
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.receiver.TagAliasOperatorHelper
import com.garrator.sugermarry.ui.login.InitPageFragment
import com.garrator.sugermarry.ui.main.MainFragment
import com.garrator.sugermarry.views.SwitchButton

/**
 * 设置
 */
class SettingsFragment : CommonFragment(), View.OnClickListener {
    /**
     * Inside the confirm lambdas `it` is hostActivity from this `let`, because the confirm
     * callback takes no parameter. A null view makes `v!!` throw.
     */
    override fun onClick(v: View?) {
        hostActivity.let {
            when (v!!.id) {
                R.id.tv_blacklist -> {
                    jump2Page(BlacklistFragment.newInstance())
                }
                R.id.tv_uninterested_person -> { //不感兴趣的人
                    jump2Page(UninterestedPersonFragment.newInstance())
                }
                R.id.tv_shielding_people -> { //屏蔽的人
                    jump2Page(ShieldingPeopleFragment.newInstance())
                }
                R.id.tv_clean_up_the_cache -> { //清理缓存
                    XPopup.Builder(context)
                        .asConfirm("提示", "您确定清理缓存吗？") {
                            // Deletes every child of the app cache directory but keeps the
                            // directory itself. If listFiles returns null, nothing is deleted, but
                            // the success toast still shows.
                            it.cacheDir.listFiles()?.forEach { file -> file.deleteRecursively() }
                            showToast("清理缓存成功")
                        }
                        .show()
                }
                R.id.tv_feedback_record -> { //反馈记录
                    jump2Page(FeedbackRecordListFragment.newInstance())
                }
                R.id.tv_about_us -> { //关于我们
                    jump2Page(AboutUsFragment.newInstance())
                }
                R.id.tv_sign_out -> { //退出登录
                    XPopup.Builder(context)
                        .asConfirm("提示", "您确定退出登录吗？") {
                            //注销环信
                            try {
                                // Each chat client logs out only if it has a logged-in session. An
                                // exception from these calls or from the analytics sign-off is
                                // caught, so alias removal and clearing local user data still run.
                                if (EMClient.getInstance().isLoggedInBefore) {
                                    EMClient.getInstance().logout(true)
                                }
                                if (ChatClient.getInstance().isLoggedInBefore) {
                                    ChatClient.getInstance().logout(true, null)
                                }
                                //友盟统计 注销
                                MobclickAgent.onProfileSignOff()

                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                            // Reads the user id before UserViewModel.clear() below wipes it. With
                            // no user, no push alias is removed. For example, a user with id 42
                            // has alias "42" deleted.
                            UserViewModel.user?.run {
                                deleteAlias("${this.id}")
                            }
                            //清除用户信息
                            UserViewModel.clear()
                            // Opens the initial page and pops back to MainFragment with the flag
                            // set to true. It runs last, so the next page starts with user data
                            // already cleared.
                            startWithPopTo(InitPageFragment.newInstance(), MainFragment::class.java, true)
                        }.show()
                }
                else -> {}
            }
        }
    }

    /**
     * Builds an alias-only delete request and passes it to the push tag/alias helper with sequence
     * 0 and the application context.
     */
    private fun deleteAlias(userId : String) {
        val tagAliasBean: TagAliasOperatorHelper.TagAliasBean =
            TagAliasOperatorHelper.TagAliasBean()
        tagAliasBean.alias = userId
        tagAliasBean.isAliasAction = true
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE
        TagAliasOperatorHelper.getInstance()
            .handleAction(
                Spirit.getApplicationContext(),
                0,
                tagAliasBean
            )
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_settings

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener {
            pop()
        }

        //黑名单
        requireView().findViewById<TextView>(R.id.tv_blacklist).setOnClickListener(this)
        //不感兴趣的人
        requireView().findViewById<TextView>(R.id.tv_uninterested_person).setOnClickListener(this)
        //屏蔽的人
        requireView().findViewById<TextView>(R.id.tv_shielding_people).setOnClickListener(this)
        //清理缓存
        requireView().findViewById<TextView>(R.id.tv_clean_up_the_cache).setOnClickListener(this)
        //反馈记录
        requireView().findViewById<TextView>(R.id.tv_feedback_record).setOnClickListener(this)
        //关于我们
        requireView().findViewById<TextView>(R.id.tv_about_us).setOnClickListener(this)
        //退出登录
        requireView().findViewById<TextView>(R.id.tv_sign_out).setOnClickListener(this)

    }

    /**
     * Fills the notification switch from the stored value, then attaches the listener that keeps
     * that value in sync.
     */
    override fun initializedData() {
        //初始化推送状态
        val openNotification = UserViewModel.isOpenNotification()
        requireView().findViewById<SwitchButton>(R.id.sbtn_message_notification)
            .isChecked = openNotification
        //消息通知
        requireView().findViewById<SwitchButton>(R.id.sbtn_message_notification)
            .setOnCheckedChangeListener { view, isChecked ->
                if (!isChecked) {
                    showToast("已关闭消息通知，将无法及时收到消息推送")
                }
                // Saves on every change, both on and off. Only switching off shows the warning
                // toast.
                UserViewModel.setOpenNotification(isChecked)//更新推送状态
            }
    }

    override fun parseArguments(extras: Bundle?) {
    }

    companion object {
        fun newInstance() = SettingsFragment()
    }

    override fun isStatusBarDarkFont() = true
}
