package com.garrator.sugermarry.ui.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.garrator.basic.ILauncherCallback
import com.garrator.basic.ISignCallback
import com.garrator.basic.router.RRequest
import com.garrator.basic.router.SimpleRouter
import com.garrator.core.basic.BaseActivity
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.event.EventInviteCode
import com.garrator.sugermarry.event.EventSetAlias
import com.garrator.sugermarry.receiver.TagAliasOperatorHelper
import com.garrator.sugermarry.ui.login.InitPageFragment
import com.garrator.sugermarry.ui.login.LauncherFragment
import com.garrator.sugermarry.ui.login.StartupPageFragment
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The one activity: hosts every screen as a fragment, starting with the launcher.
 */
class MainActivity : BaseActivity(), ILauncherCallback, ISignCallback {

    /**
     * Fired by the local broadcast "action_logout".
     */
    private val logoutReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            logout()
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_main

    override fun initializedView(savedInstanceState: Bundle?) {
        // After a restore the fragment manager brings back the stack itself, so the launcher is
        // not added twice.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, LauncherFragment.newInstance())
        }
        // Registered here and released in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, IntentFilter("action_logout"))
        EventBusActivityScope.getDefault(this).register(this)
        postInviteCode(intent)
        // Only `sugermarry:` links are kept; any other link is dropped.
        link = intent?.data?.takeIf { it.scheme == "sugermarry" }?.toString()
        // Each sign-in (launcher, log-in page, account binding, profile, life photo) ends on the tabs.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
                // Posted so that routing runs after MainFragment has started, not inside the
                // lifecycle callback. With false, only this activity's own fragments are watched,
                // not their children.
                if (f is MainFragment) window.decorView.post { routeLink() }
            }
        }, false)
    }

    override fun initializedData() {
        loginChat()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        postInviteCode(intent)
        link = intent.data?.takeIf { it.scheme == "sugermarry" }?.toString()
        // When signed out, the link waits until MainFragment starts.
        if (UserViewModel.isLogin()) routeLink()
    }

    /** A `sugermarry://` link (open_vip), handed to SimpleRouter once a member is signed in. */
    private var link: String? = null

    private fun routeLink() {
        link?.let { SimpleRouter.navigation(this, RRequest.create().action(it)) }
        // Cleared so that each link is routed once.
        link = null
    }

    /** A share link `...?code=<invite code>&activity=<activity code>` opens registration with its codes. */
    private fun postInviteCode(intent: Intent?) {
        // Without a code nothing is posted, and a missing activity code becomes "". It is sticky,
        // so a registration page opened later still receives it.
        val code = intent?.data?.getQueryParameter("code") ?: return
        val activity = intent.data?.getQueryParameter("activity") ?: ""
        EventBusActivityScope.getDefault(this).postSticky(EventInviteCode(code, activity))
    }

    override fun isFirstEntry() {
        startWithPop(StartupPageFragment.newInstance())
    }

    override fun onLauncherFinish() {
        startWithPop(InitPageFragment.newInstance())
    }

    override fun onSignInSuccess() {
        startWithPop(MainFragment.newInstance())
        loginChat()
    }

    override fun onSignUpSuccess() {
        onSignInSuccess()
    }

    /** Sets the push alias to the signed-in member's id once the log-in screens post [EventSetAlias]. */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onSetAlias(event: EventSetAlias) {
        // Removed so that re-registering, for example after a recreate, does not deliver the event
        // again.
        EventBusActivityScope.getDefault(this).removeStickyEvent(event)
        val user = UserViewModel.getUser() ?: return
        val bean = TagAliasOperatorHelper.TagAliasBean()
        // Alias is the member id as text, for example 42 becomes "42".
        bean.alias = "${user.id}"
        bean.isAliasAction = true
        bean.action = TagAliasOperatorHelper.ACTION_SET
        TagAliasOperatorHelper.getInstance().handleAction(applicationContext, 0, bean)
        loginChat()
    }

    /**
     * Logs in to the chat server with the credentials saved at sign-in; only while a member is
     * signed in, as the saved credentials outlive a sign-out (UserViewModel.clear keeps them).
     */
    private fun loginChat() {
        if (!UserViewModel.isLogin()) return
        val info = UserViewModel.getChatInfo() ?: return
        // Already logged in to chat: no second login.
        if (EMClient.getInstance().isLoggedInBefore) return
        // Failures are ignored; the next sign-in or alias event tries again.
        EMClient.getInstance().login(info.username, info.password, object : EMCallBack {
            override fun onSuccess() {}
            override fun onError(code: Int, error: String?) {}
            override fun onProgress(progress: Int, status: String?) {}
        })
    }

    /** Set from the first `action_logout` until the member is cleared. */
    private var signingOut = false

    /**
     * The session ended on the server (code 510): back to the entry page, signed out. The member is
     * cleared once the tabs are gone (that step runs first on the main looper), so that an answer
     * landing before then still finds one.
     */
    private fun logout() {
        // Several 510 answers can broadcast at once; only the first starts the sign-out.
        if (!UserViewModel.isLogin() || signingOut) return
        signingOut = true
        // Pops up to and including MainFragment.
        startWithPopTo(InitPageFragment.newInstance(), MainFragment::class.java, true)
        window.decorView.post {
            if (EMClient.getInstance().isLoggedInBefore) {
                EMClient.getInstance().logout(true)
            }
            UserViewModel.clear()
            signingOut = false
        }
    }

    override fun onDestroy() {
        // Mirrors the registrations in initializedView.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver)
        EventBusActivityScope.getDefault(this).unregister(this)
        super.onDestroy()
    }

    override fun onClick(view: View?) {
    }
}
