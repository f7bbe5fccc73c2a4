package com.garrator.sugermarry

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.service.JPushMessageReceiver
import com.garrator.android.dynamicurl.BaseUrlManagerActivity
import com.garrator.android.dynamicurl.bean.UrlInfo
import com.garrator.basic.ui.SimpleWebViewFragment
import com.garrator.sugermarry.data.Configs
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.ui.login.CompleteInfoFragment
import com.garrator.sugermarry.ui.login.InitPageFragment
import com.garrator.sugermarry.ui.login.LoginFragment
import com.garrator.sugermarry.ui.login.RegisterFragment
import com.garrator.sugermarry.ui.login.StartupPageFragment
import com.garrator.sugermarry.ui.login.UploadOneLifePhotoFragment
import com.garrator.sugermarry.ui.main.MainActivity
import com.garrator.sugermarry.ui.main.MainFragment
import com.garrator.sugermarry.ui.personalcentre.AlbumManagementFragment
import com.garrator.sugermarry.ui.personalcentre.EditInformationFragment
import com.garrator.sugermarry.ui.personalcentre.OpenVipMemberFragment
import com.garrator.sugermarry.ui.personalcentre.PersonalCentreFragment
import com.garrator.sugermarry.ui.personalcentre.settings.AboutUsFragment
import com.garrator.sugermarry.ui.personalcentre.settings.DebugFragment
import com.garrator.sugermarry.ui.personalcentre.settings.SettingsFragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.hyphenate.chat.EMClient
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO

class LoginTest : AppTest() {
    /**
     * The only colour the gallery picture is painted with, later compared with a pixel of the
     * shown avatar; the literal is too big for Int, so toInt keeps its 32-bit pattern as a signed
     * colour int.
     */
    private val AVATAR = 0xFF2E86C1.toInt()

    /**
     * Sends one request and parses the whole reply as a JSON object; an error status makes
     * inputStream throw, and a non-object reply makes asJsonObject throw, so a failed server call
     * fails the test.
     */
    private fun http(method: String, path: String, body: String? = null): JsonObject {
        val c = URL("http://127.0.0.1:18080/$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        // Output is only enabled when there is a body; the GET calls send none.
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject
    }

    /** Gets an SMS code for [phone] as another device would (purpose 1 register, 2 log in). */
    private fun codeElsewhere(phone: String, type: Int): String {
        // The reply is ignored: the request only makes the server issue a code, which smsCode then
        // reads back for the same phone.
        http("GET", "login/code/$phone/$type")
        return smsCode(phone)
    }

    /** The signed-in member's own record on the server. */
    private fun myDetail(): JsonObject = http("GET", "mlapp/users/${UserViewModel.getToken()!!.token}/detail")
        .getAsJsonObject("data")

    /** A picture in the gallery stand-in's folder. */
    private fun galleryImage(): File {
        // The folder sits under the app's filesDir; mkdirs does nothing if it already exists.
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "gallery").apply { mkdirs() }
        // Every one of the 8×8 pixels gets AVATAR, so whichever pixel b6 samples after the image
        // view scales it, the colour is the same.
        val image = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 8) for (y in 0 until 8) image.setRGB(x, y, AVATAR)
        // Overwrites me.png on each call; b6 and b7 compare the returned file's bytes with those
        // the server hands back.
        return File(dir, "me.png").also { ImageIO.write(image, "png", it) }
    }

    /**
     * Must be called right after the click that opens the wanted dialog, since it returns
     * whichever dialog was shown last.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Idling after the click lets the dialog's handlers and any follow-up work run before the test
     * goes on.
     */
    private fun Dialog.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Collects text depth-first in child order; EditText and Button are TextViews, so their text
     * counts too, and views of other kinds add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun openRegister(): RegisterFragment {
        launch()
        waitForTop<InitPageFragment>().click(R.id.btn_register)
        return waitForTop()
    }

    /** Phone, SMS code, "get code" and "register" on the register page; returns the page it opens. */
    private fun register(reg: RegisterFragment, phone: String): Fragment {
        reg.type(R.id.edt_phone_number, phone)
        reg.click(R.id.tv_get_verification_code)
        // The code label ending in "s" is taken as the sign that the code request went through, so
        // smsCode has a code to return.
        waitFor("the SMS code") { reg.text(R.id.tv_get_verification_code).endsWith("s") }
        reg.type(R.id.edt_verification_code, smsCode(phone))
        reg.click(R.id.btn_register)
        // Any page other than the register page counts, so the caller checks which page it got.
        waitFor("the next page") { top() !is RegisterFragment }
        return top()!!
    }

    /** Logs [phone] in on the log-in page of the app started with [intent]; returns the page it opens. */
    private fun logIn(phone: String, intent: Intent? = null): Fragment {
        launch(intent)
        waitForTop<InitPageFragment>().click(R.id.btn_login)
        val login = waitForTop<LoginFragment>()
        login.type(R.id.edt_phone_number, phone)
        login.click(R.id.tv_get_verification_code)
        waitFor("the SMS code") { login.text(R.id.tv_get_verification_code).endsWith("s") }
        login.type(R.id.edt_verification_code, smsCode(phone))
        login.click(R.id.btn_login)
        // Also requires the new page's view, so the returned fragment can be clicked and read at
        // once.
        waitFor("the next page") { top() !is LoginFragment && top()?.view != null }
        idle()
        return top()!!
    }

    /**
     * Clicks the tab, then takes the first child fragment of type T; first() throws if that tab's
     * fragment is not attached yet.
     */
    private inline fun <reified T : Fragment> MainFragment.tab(id: Int): T {
        click(id)
        return childFragmentManager.fragments.filterIsInstance<T>().first()
    }

    private fun openAboutUs(phone: String): AboutUsFragment {
        // Goes signed-in main page → "me" tab → settings → about us.
        signIn(phone).tab<PersonalCentreFragment>(R.id.tab_me).click(R.id.iv_settings)
        waitForTop<SettingsFragment>().click(R.id.tv_about_us)
        return waitForTop()
    }

    /**
     * Null if the web view has loaded nothing; the shadow reports the last URL passed to it.
     */
    private fun webUrl(): String? = shadowOf(waitForTop<SimpleWebViewFragment>().find<WebView>(R.id.web_view)).lastLoadedUrl

    @Test
    fun a4_sessionEndedElsewhereLogsOut() {
        val phone = "13900000013"
        val main = signIn(phone)
        waitFor("the IM log-in") { EMClient.getInstance().isLoggedInBefore }
        // Logging in with a fresh type-2 code from "another phone" is what invalidates this
        // device's token on the server.
        http("GET", "login/$phone/${codeElsewhere(phone, 2)}")   // a log-in on another phone ends this session
        // Records the log-in state each time a fragment is destroyed, so the test can see the
        // order of tear-down and sign-out.
        val memberWhileTabsLeave = mutableListOf<Boolean>()
        // The true flag makes the callbacks recursive, so the main page's child tab fragments are
        // reported too.
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) { memberWhileTabsLeave.add(UserViewModel.isLogin()) }
        }, true)
        main.click(R.id.tab_me)
        // Two broadcasts check that a repeated log-out leaves exactly one entry page (asserted
        // below).
        repeat(2) { LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("action_logout")) }   // more requests answered 510
        waitForTop<InitPageFragment>()
        // Extra idle time gives any late log-out handling the chance to push a second entry page
        // or change state.
        idle(500)
        assertFalse(UserViewModel.isLogin())
        assertFalse(EMClient.getInstance().isLoggedInBefore)
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is InitPageFragment })
        // Every fragment destroyed while leaving was destroyed while still signed in, meaning the
        // pages go before the user is cleared; at least one destroy must have happened.
        assertTrue(memberWhileTabsLeave.isNotEmpty() && memberWhileTabsLeave.all { it })
    }

    @Test
    fun a5_a6_signInSetsPushAliasAndLogsInToChat() {
        signIn("13900000012")
        // The alias extra is a string, so the numeric id is compared as text.
        val id = UserViewModel.getUser()!!.id.toString()
        waitFor("the push alias") {
            // Scans every broadcast the application has sent since the test started.
            shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.any {
                it.action == JPushMessageReceiver.ACTION && it.getStringExtra(JPushMessageReceiver.EXTRA_ALIAS) == id
            }
        }
        waitFor("the IM log-in") { EMClient.getInstance().isLoggedInBefore }
    }

    @Test
    fun a7_inviteLinkOpensRegisterWithItsCode() {
        val link = Uri.parse("https://www.app.example/share/insertMove/insert?code=K7Q2&activity=1")
        launch(Intent(Intent.ACTION_VIEW, link))
        val reg = waitForTop<RegisterFragment>()
        // The invite code is expected on the field's tag, not in its text.
        assertEquals("K7Q2", reg.find<View>(R.id.edt_invite_code).tag)
        // A new phone from the invite link lands on the profile page like a normal sign-up.
        assertTrue(register(reg, newPhone()) is CompleteInfoFragment)
    }

    @Test
    fun b1_entryPageOffersRegisterAndLogIn() {
        launch()
        val init = waitForTop<InitPageFragment>()
        init.click(R.id.btn_register)
        waitForTop<RegisterFragment>().click(R.id.iv_backward)
        waitForTop<InitPageFragment>().click(R.id.btn_login)
        waitForTop<LoginFragment>().click(R.id.tv_register)
        waitForTop<RegisterFragment>()
    }

    @Test
    fun b3_thirdPartyLogInSaysNotAvailable() {
        launch()
        waitForTop<InitPageFragment>().click(R.id.btn_login)
        val login = waitForTop<LoginFragment>()
        // Each button id is paired with the name the failure toast uses for it.
        for ((id, name) in listOf(R.id.iv_wechat to "微信", R.id.iv_qq to "QQ", R.id.iv_weibo to "微博")) {
            login.click(id)
            // A short idle lets the toast be posted before toast() reads it.
            idle(10)
            assertEquals("${name}登录失败: not available here", toast())
        }
        assertTrue(top() is LoginFragment)
    }

    @Test
    fun b5_registerWithPhoneAndSmsCode() {
        val phone = newPhone()
        val next = register(openRegister(), phone)
        assertTrue(next is CompleteInfoFragment)
        assertFalse(UserViewModel.isLogin())          // signed in only once the profile is complete
        // The user record is kept with the phone number even before sign-in completes.
        assertEquals(phone, UserViewModel.getUser()!!.mobile)
    }

    @Test
    fun b5_registerRejectsWrongInput() {
        val reg = openRegister()
        // Registering with an empty form must be refused before any request.
        reg.click(R.id.btn_register)
        assertEquals("手机号不能为空", toast())
        // This number is an existing member (also used by j11), so asking for a code must be
        // refused.
        reg.type(R.id.edt_phone_number, "13900000001")
        reg.click(R.id.tv_get_verification_code)
        waitFor("the answer") { toast() == "该手机号已注册，请直接登录" }
        reg.type(R.id.edt_phone_number, newPhone())
        // A fresh phone with a made-up code gets as far as the server, which rejects the code.
        reg.type(R.id.edt_verification_code, "000000")
        reg.click(R.id.btn_register)
        waitFor("the answer") { toast() == "验证码错误或已失效" }
        assertTrue(top() is RegisterFragment)
    }

    @Test
    fun b6_completeProfileWithAvatarFromGallery() {
        // The picture must exist before the picker runs, so the album choice finds it.
        val picture = galleryImage()
        val info = register(openRegister(), newPhone()) as CompleteInfoFragment
        // Next step without an avatar must be refused first.
        info.click(R.id.btn_next_step)
        assertEquals("请上传您的头像", toast())
        info.click(R.id.iv_avatar)
        dialog().tap(R.id.tv_menu2)                  // "from the album"
        info.type(R.id.edt_nickname, "小雨")
        info.click(R.id.rbtn_female)
        info.click(R.id.rbtn_unmarried)
        // City, height and birthday take their pickers' defaults through confirm.
        for (id in listOf(R.id.lyt_city, R.id.lyt_height, R.id.lyt_birthday)) {
            info.click(id)
            dialog().tap(R.id.tv_confirm)
        }
        info.click(R.id.lyt_education)
        dialog().findViewById<RadioButton>(R.id.rbtn_3).performClick()
        info.click(R.id.lyt_income)
        // The income choice is found by its label rather than by position in the group.
        val incomes = dialog().findViewById<ViewGroup>(R.id.rgp_income)
        (0 until incomes.childCount).map { incomes.getChildAt(it) as RadioButton }
            .first { it.text == "5001-8000" }.performClick()
        // Idle lets the income choice be applied before submitting.
        idle()
        info.click(R.id.btn_next_step)
        val main = waitForTop<MainFragment>()
        assertEquals("提交资料成功", toast())
        val me = myDetail()
        assertEquals("小雨", me.getAsJsonObject("user").get("userName").asString)
        assertEquals("5001-8000", me.getAsJsonObject("user").get("annualIncome").asString)
        // The server must store the uploaded file byte for byte.
        assertArrayEquals(picture.readBytes(), URL(me.get("pic").asString).readBytes())
        waitFor("the IM log-in after sign-up") { EMClient.getInstance().isLoggedInBefore }
        val centre = main.tab<PersonalCentreFragment>(R.id.tab_me)
        // The avatar loads asynchronously, so the test polls until a bitmap is shown whose first
        // pixel is AVATAR.
        waitFor("the avatar") {
            val shown = centre.find<ImageView>(R.id.iv_avatar).drawable as? BitmapDrawable
            shown != null && shown.bitmap.getPixel(0, 0) == AVATAR
        }
    }

    @Test
    fun b7_uploadLifePhotoOnFirstLogIn() {
        // A member who filled in the profile elsewhere but has no photo yet.
        val phone = newPhone()
        // Registers through the API with a type-1 code and keeps the returned token for the
        // profile call below.
        val token = http("POST", "login/${codeElsewhere(phone, 1)}/0/0", "{\"mobile\":\"$phone\"}")
            .getAsJsonObject("data").get("token").asString
        // Fills in name and sex with no photo, which is what sends the app's log-in to the
        // photo-upload page.
        http("PUT", "mlapp/users/$token", "{\"userName\":\"阿杰\",\"sex\":\"男\"}")
        val picture = galleryImage()
        val upload = logIn(phone) as UploadOneLifePhotoFragment
        // Entering without a photo must be refused.
        upload.click(R.id.iv_enter)
        assertEquals("请先上传照片", toast())
        upload.click(R.id.iv_img)
        dialog().tap(R.id.tv_menu2)
        upload.click(R.id.iv_enter)
        waitForTop<MainFragment>()
        assertEquals("上传成功", toast())
        // The member's pic on the server must be the picked file, byte for byte.
        assertArrayEquals(picture.readBytes(), URL(myDetail().get("pic").asString).readBytes())
    }

    @Test
    fun l1_agreementLinkOpensInAppWebPage() {
        openRegister().click(R.id.tv_agreement)
        assertEquals("https://www.sample-app.example/agreement/user", webUrl())
        waitForTop<SimpleWebViewFragment>().click(R.id.iv_backward)
        waitForTop<RegisterFragment>()
    }

    @Test
    fun l2_openVipDeepLink() {
        signIn("13900000003")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("sugermarry://open_vip"))
        // The manifest must route the sugermarry scheme to MainActivity before the test launches
        // it.
        assertEquals(MainActivity::class.java.name, activity.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        // The running activity is finished so the link starts a fresh one with the member still
        // signed in.
        activity.finish()
        launch(link)
        waitForTop<OpenVipMemberFragment>()
    }

    @Test
    fun l2_openVipLinkHeldWhileSignedOutOpensAfterLogIn() {
        // The link arrives while signed out; after logging in, the app must still open the VIP
        // page.
        logIn("13900000003", Intent(Intent.ACTION_VIEW, Uri.parse("sugermarry://open_vip")))
        waitForTop<OpenVipMemberFragment>()
    }

    @Test
    fun l3_albumPhotoPreviewsFullScreen() {
        signIn("13900000002").tab<PersonalCentreFragment>(R.id.tab_me).click(R.id.btn_edit_info)
        waitForTop<EditInformationFragment>().click(R.id.tv_album_management)
        val list = waitForTop<AlbumManagementFragment>().find<RecyclerView>(R.id.mRecyclerView)
        // The album loads asynchronously; with no photos the click below would have nothing to
        // tap.
        waitFor("the photos") { list.adapter!!.itemCount > 0 }
        idle()
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val preview = dialog()
        assertTrue(preview.isShowing)
        // The preview shows a "position/total" counter, here the first of the album's photos.
        assertTrue(texts(preview.window!!.decorView).contains("1/${list.adapter!!.itemCount}"))
    }

    @Test
    fun j10_aboutUsOpensAgreementAndPrivacyPolicy() {
        val about = openAboutUs("13900000011")
        about.click(R.id.tv_user_agreement)
        assertEquals("https://api.example/app/agreement/user", webUrl())
        waitForTop<SimpleWebViewFragment>().click(R.id.iv_backward)
        waitForTop<AboutUsFragment>().click(R.id.tv_privacy_policy)
        assertEquals("https://api.example/app/agreement/agreementPrivacy", webUrl())
    }

    /** The API host that the app takes at its next start. */
    private fun nextStartHost() = App().also {
        // Creates a new App and calls the protected ContextWrapper.attachBaseContext on it through
        // reflection with the running app's context, without onCreate; whatever baseUrl it derives
        // from that context is what a next start would use.
        android.content.ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", android.content.Context::class.java)
            .apply { isAccessible = true }.invoke(it, activity.applicationContext)
    }.baseUrl

    @Test
    fun j11_developerToolsOnDeveloperChannel() {
        val about = openAboutUs("13900000001")
        // Five taps on the company line must not open anything yet.
        repeat(5) { about.click(R.id.tv_company) }
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        about.click(R.id.tv_company)                    // the sixth tap opens the base-URL list
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        // The captured intent is replayed into a real BaseUrlManagerActivity so its screen can be
        // driven.
        val urls = Robolectric.buildActivity(BaseUrlManagerActivity::class.java, started).setup().get()
        val root = urls.findViewById<ViewGroup>(android.R.id.content)
        // Depth-first search for every view of class c, the root included.
        fun <V : View> all(v: View, c: Class<V>): List<V> =
            if (c.isInstance(v)) listOf(c.cast(v)) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), c) } } ?: emptyList()
        // Enters a new base URL in the first text field; the first button adds it to the list.
        all(root, EditText::class.java)[0].setText("http://10.0.2.2:8080/")
        all(root, Button::class.java)[0].performClick()
        val list = all(root, ListView::class.java)[0]
        // Populating the list gives it child views, so the first entry can be clicked.
        shadowOf(list).populateItems()
        // Picking the first entry sets the activity's result intent, which carries the chosen
        // UrlInfo.
        list.performItemClick(list.getChildAt(0), 0, 0)
        val picked = shadowOf(urls).resultIntent
        assertEquals("http://10.0.2.2:8080/", picked.getParcelableExtra<UrlInfo>(BaseUrlManagerActivity.KEY_URL_INFO)!!.baseUrl)
        // Hands that result back to the app as if the manager activity had returned it.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, picked)
        idle()
        assertEquals("http://10.0.2.2:8080/", nextStartHost())
        // Once a URL is picked, the debug entry must show on the about page.
        assertEquals(View.VISIBLE, about.find<View>(R.id.tv_debug).visibility)
        about.click(R.id.tv_debug)
        waitForTop<DebugFragment>().click(R.id.tv_clean_app_info)
        assertEquals("清除成功，请重新启动应用", toast())
        // Clearing app info must bring the next start back to the configured default host.
        assertEquals(Configs.BASE_URL, nextStartHost())
        activity.finish()
        launch()
        waitForTop<StartupPageFragment>()               // the app info is gone: the first-run intro again
    }
}
