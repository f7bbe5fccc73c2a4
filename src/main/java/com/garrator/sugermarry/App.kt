package com.garrator.sugermarry

import android.app.Application
import com.billy.android.loading.Gloading
import com.garrator.basic.router.SimpleRouter
import com.garrator.pay.wechat.YTMWXPay
import com.garrator.core.app.Spirit
import com.garrator.sugermarry.data.Configs
import com.garrator.sugermarry.data.net.HeaderInterceptor
import com.garrator.sugermarry.router.BrowserAction
import com.garrator.sugermarry.router.OpenVIPAction
import com.garrator.sugermarry.utils.Utils
import com.garrator.sugermarry.wrapper.GlobalLoadingAdapter
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMOptions

/**
 * The application: sets up what the screens read from one place (the backend, the router actions,
 * the list status views, the chat client).
 */
class App : Application() {
    companion object {
        /**
         * Set at the start of onCreate. Reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var app: App
    }

    /** The API host: the base URL picked on the developer page (from the next start), else Configs.BASE_URL. */
    val baseUrl: String by lazy { getSharedPreferences("_app_info", MODE_PRIVATE).getString("_base_url", null) ?: Configs.BASE_URL }

    override fun onCreate() {
        super.onCreate()
        app = this
        Utils.init(this)
        // This is the first read of the lazy baseUrl, so the value fixed here holds for the whole
        // process.
        Spirit.init(this)
            .withApiHost(baseUrl)
            .withInterceptor(HeaderInterceptor())
            .configure()
        SimpleRouter.registerAction(SimpleRouter.ACTION_BROWSER, BrowserAction())
        SimpleRouter.registerAction(SimpleRouter.ACTION_OPEN_VIP, OpenVIPAction())
        Gloading.initDefault(GlobalLoadingAdapter())
        EMClient.getInstance().init(this, EMOptions())
        // Must run before any screen calls getWXApi, which throws until init has run.
        YTMWXPay.INS.init(this, Configs.WECHAT_APPID)
    }
}
