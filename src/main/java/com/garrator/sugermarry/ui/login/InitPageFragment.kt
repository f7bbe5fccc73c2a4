/*
 * Entry screen with register and login buttons, each passing its own new fragment to start. When
 * the view is built, it registers with the activity-scoped event bus and asks for the phone-state
 * permission. onDestroyView undoes both, so the bus registration and the permission subscription
 * last only as long as the view. A sticky invite-code event also sends the user to registration,
 * even one posted before this fragment registered.
 */
package com.garrator.sugermarry.ui.login

import android.Manifest
import android.os.Bundle
import android.view.View
import com.tbruyelle.rxpermissions2.RxPermissions
import com.garrator.basic.ui.CommonFragment
import com.garrator.sugermarry.R
import com.garrator.sugermarry.event.EventInviteCode
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_init_page.*
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InitPageFragment : CommonFragment() {
    companion object {
        fun newInstance(): InitPageFragment {
            return InitPageFragment()
        }
    }

    private lateinit var rx: RxPermissions
    private var disposable: Disposable? = null

    override fun parseArguments(extras: Bundle?) {
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_init_page

    override fun isStatusBarDarkFont(): Boolean = true

    override fun initializedView(savedInstanceState: Bundle?) {
        btn_register.setOnClickListener(this)
        btn_login.setOnClickListener(this)
        // Because the subscriber is sticky, registering here replays the last posted
        // EventInviteCode straight away on the main thread, so registration must come after the
        // click listeners are set up.
        EventBusActivityScope.getDefault(_mActivity).register(this)
        requestPermission()

    }

    override fun initializedData() {
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_register -> {
                start(RegisterFragment.newInstance())
            }
            R.id.btn_login -> {
                start(LoginFragment.newInstance())
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onInviteCodeEvent(eventInviteCode: EventInviteCode) {
        start(RegisterFragment.newInstance())
    }

    private fun requestPermission() {
        rx = RxPermissions(this)
        // requestEach emits one Permission result for each requested permission. The Disposable is
        // kept so onDestroyView can end the subscription along with the view.
        disposable = rx.requestEach(Manifest.permission.READ_PHONE_STATE)
            .subscribe { permission ->
                if (!permission.granted) {
                    // 用户拒绝了该权限，并且选中『不再询问』
                    if (!permission.shouldShowRequestPermissionRationale) {
                    }
                }
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusActivityScope.getDefault(_mActivity).unregister(this)
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }
}
