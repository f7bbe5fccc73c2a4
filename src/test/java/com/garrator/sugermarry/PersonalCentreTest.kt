/*
 * Drives the personal-centre and settings screens under Robolectric, and pairs each UI step with
 * direct HTTP calls to a local server on port 18080 that act as other clients. Setup helpers first
 * shape server state: new members, likes, blocks, views and feedback. A test then signs in, opens
 * screens by clicking ids and waiting for the expected fragment on top, and checks the result in
 * views and, where needed, in the server's JSON. Every API login starts a new session for that
 * phone, so tests that query the server for the signed-in member do it only after their UI steps.
 */
package com.garrator.sugermarry

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.ui.dynamic.PersonalHomepageFragment
import com.garrator.sugermarry.ui.login.InitPageFragment
import com.garrator.sugermarry.ui.main.MainFragment
import com.garrator.sugermarry.ui.message.MessageFragment
import com.garrator.sugermarry.ui.message.RealNameFragment
import com.garrator.sugermarry.ui.personalcentre.*
import com.garrator.sugermarry.ui.personalcentre.settings.*
import com.garrator.sugermarry.views.SwitchButton
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.hyphenate.chat.EMClient
import com.timmy.tdialog.TDialog
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

class PersonalCentreTest : AppTest() {

    /** Calls the backend stand-in as another client does; its JSON answer. */
    private fun api(method: String, path: String, body: String? = null): JsonObject {
        // The path is appended after a slash, so it must carry any query string itself and must
        // not start with a slash.
        val c = URL("http://127.0.0.1:18080/$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        if (body != null) {
            c.doOutput = true
            // The body has to be written before inputStream is read, because reading the response
            // ends the request.
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        // HttpURLConnection.inputStream throws for status 400 and above, so any error answer fails
        // the test here. The answer must also parse as a JSON object, not an array.
        return JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject
    }

    /** Logs a member in over the API (ending the member's app session): token and id. */
    private fun session(phone: String): Pair<String, Int> {
        // Asks for a login code for this phone. smsCode then supplies the code for the login path
        // below.
        api("GET", "login/code/$phone/2")
        val d = api("GET", "login/$phone/${smsCode(phone)}").getAsJsonObject("data")
        // Returns the token paired with the id taken from the data.user object of the login
        // answer.
        return d["token"].asString to d.getAsJsonObject("user")["id"].asInt
    }

    /**
     * Each call runs a full login, so the member's app session ends as a side effect.
     */
    private fun token(phone: String) = session(phone).first

    /** The member's profile as the server holds it. */
    private fun profile(phone: String) =
        api("GET", "mlapp/users/${token(phone)}/detail").getAsJsonObject("data").getAsJsonObject("user")

    /** A new member with a complete profile and an avatar; its phone. */
    private fun newMember(): String {
        // Registration path: a code request ending in 1, then a POST whose path carries the code
        // and two zero segments and whose body carries the mobile number.
        val phone = newPhone()
        api("GET", "login/code/$phone/1")
        val t = api("POST", "login/${smsCode(phone)}/0/0", """{"mobile":"$phone"}""").getAsJsonObject("data")["token"].asString
        // Fills enough profile fields for f2 to expect "(5/22)" for a member made here.
        api("PUT", "mlapp/users/$t", """{"userName":"新人","sex":"男","birthday":"1990-01-01 00:00:00","high":175}""")
        // Sets the avatar through a GET with query parameters instead of a body.
        api("GET", "mlapp/users/updatePhoto?token=$t&photoUrl=seed/new.png")
        return phone
    }

    /**
     * Both the sender's token and the target's id come from fresh logins, so both members'
     * sessions are renewed before the like is posted.
     */
    private fun like(from: String, to: String) =
        api("POST", "mlapp/index/${token(from)}/likeUser", """{"loveUserId":${session(to).second}}""")

    /**
     * Clicks a bottom-tab id and returns the first attached child fragment of type T. first throws
     * if that fragment is not yet attached after the click.
     */
    private inline fun <reified T : Fragment> MainFragment.tab(id: Int): T {
        click(id)
        return childFragmentManager.fragments.first { it is T } as T
    }

    /** Signs in and opens the "Me" tab. */
    private fun me(phone: String): PersonalCentreFragment = signIn(phone).tab(R.id.tab_me)

    /**
     * Every forward navigation in these tests goes through this: click an id in the fragment, then
     * wait until a T is the top fragment.
     */
    private inline fun <reified T : Fragment> Fragment.open(id: Int): T {
        click(id)
        return waitForTop()
    }

    /**
     * Chains three steps: the Me tab, the settings icon, then the settings row with the given id.
     */
    private inline fun <reified T : Fragment> settings(phone: String, id: Int): T =
        me(phone).open<SettingsFragment>(R.id.iv_settings).open(id)

    /**
     * Idling after the back press lets the pop and its main-looper work finish before the next
     * lookup or assertion.
     */
    private fun back() {
        activity.onBackPressed()
        idle()
    }

    /**
     * Lazy depth-first pre-order walk of the view tree, starting with v itself.
     */
    private fun views(v: View): Sequence<View> = sequenceOf(v) +
        if (v is ViewGroup) (0 until v.childCount).asSequence().flatMap { views(v.getChildAt(it)) } else emptySequence()

    /** Clicks the shown view with [text] (a picker row, a confirm button). */
    private fun clickText(root: View, text: String) {
        // Only shown TextViews whose text matches exactly are considered, so hidden views with the
        // same label are skipped. first throws when nothing matches.
        views(root).first { it is TextView && it.text.toString() == text && it.isShown }.performClick()
        idle()
    }

    /**
     * getLatestDialog gives null when no dialog has been shown, and the !! then throws.
     */
    private fun popup() = ShadowDialog.getLatestDialog().window!!.decorView

    /** Picks [value] in the picker popup and confirms. */
    private fun pick(value: String) {
        clickText(popup(), value)
        // The confirm button is looked up in the latest dialog again after the value click.
        popup().findViewById<View>(R.id.tv_confirm).performClick()
        idle()
    }

    /** Puts [n] pictures into the folder that the gallery stand-in reads. */
    private fun gallery(n: Int) {
        // Deleting and recreating the folder means it holds exactly n images after the call,
        // whatever an earlier test left.
        val dir = File(activity.filesDir, "gallery").apply { deleteRecursively(); mkdirs() }
        repeat(n) { i ->
            File(dir, "p$i.png").outputStream().use {
                // An 8x8 ARGB bitmap compressed to PNG gives a small but valid image file.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
    }

    /**
     * Assumes an adapter is attached. The default id is the list most screens use.
     */
    private fun Fragment.count(id: Int = R.id.mRecyclerView) = find<RecyclerView>(id).adapter!!.itemCount

    /** The laid-out row [i] of the list [id]. */
    private fun Fragment.row(i: Int, id: Int = R.id.mRecyclerView): View {
        val rv = find<RecyclerView>(id)
        // Waits until the adapter has more than i items, so position i exists before layout.
        waitFor("row $i") { count(id) > i }
        // An explicit measure and layout at 1080x4000 makes the RecyclerView bind holders for rows
        // that fit that height. A row below it has no holder, and the !! fails.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Checks only this view's own visibility. Unlike isShown, it ignores hidden ancestors.
     */
    private fun View.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Fragment.shows(id: Int) = requireView().shows(id)
    private fun waitToast(text: String) = waitFor("toast $text") { toast() == text }
    /**
     * The VIP offer is detected as any TDialog among the activity's top-level fragments.
     */
    private fun vipOffered() = waitFor("the VIP offer") { activity.supportFragmentManager.fragments.any { it is TDialog } }

    // ---- F: my dashboard and profile -----------------------------------------------------------

    @Test
    fun f1_dashboardShowsVipCountsAndBadges() {
        // The like is posted before sign-in, so the liked member's like count and unread badge
        // both read 1.
        like("13900000011", "13900000003")
        val me = me("13900000003")
        // The count and the VIP label arrive from the server after the fragment is shown, so both
        // are polled.
        waitFor("counts and VIP") { me.text(R.id.tv_like_me) == "1" && me.text(R.id.tv_vip).isNotEmpty() }
        assertEquals(listOf("陈静", "蜜恋会员", "立即查看", "1"),
            listOf(R.id.tv_nickname, R.id.tv_vip, R.id.tv_open_member, R.id.tv_unread_msg1).map { me.text(it) })
        assertTrue(me.shows(R.id.tv_unread_msg1))
        assertFalse(me.shows(R.id.iv_under_review))
        // Only checks that the like section opens the like-me list.
        me.open<LikeMeFragment>(R.id.lyt_like_me)
    }

    @Test
    fun f2_editProfileFieldSavesOnPick() {
        val phone = newMember()
        val edit = me(phone).open<EditInformationFragment>(R.id.btn_edit_info)
        // A new member starts with 5 of 22 basic fields filled. Picking an education adds one,
        // giving "(6/22)" once the save returns and the profile is fetched again.
        waitFor("profile") { edit.text(R.id.tv_basic_information) == "(5/22)" }
        edit.click(R.id.lyt_basic_education)
        pick("硕士")
        waitFor("saved and fetched") { edit.text(R.id.tv_basic_information) == "(6/22)" }
        assertEquals("硕士", edit.text(R.id.tv_basic_info_educational))
        // Confirms the server stored the choice, not only the label.
        assertEquals("硕士", profile(phone)["educational"].asString)
    }

    @Test
    fun f3_editMateCriterionKeepsTheOthers() {
        // This seeded member already has mate criteria. Editing one must send the others
        // unchanged.
        val edit = me("13900000001").open<EditInformationFragment>(R.id.btn_edit_info)
        waitFor("criteria") { edit.text(R.id.tv_age) == "26-35" }
        edit.click(R.id.lyt_education)
        pick("硕士")
        waitFor("saved and fetched") { UserViewModel.user!!.loveIntention!!.educational == "硕士" }
        assertEquals(listOf("硕士", "26-35", "170-185"), listOf(R.id.tv_education, R.id.tv_age, R.id.tv_height).map { edit.text(it) })
        // The untouched children criterion must still be 1 after the save.
        assertEquals("children kept as saved (没有)", 1, UserViewModel.user!!.loveIntention!!.children)
    }

    @Test
    fun f4_changeAvatarFromGalleryGoesUnderReview() {
        val phone = newMember()
        val avatar = me(phone).open<EditInformationFragment>(R.id.btn_edit_info).open<PersonalAvatarFragment>(R.id.lyt_avatar)
        gallery(1)
        avatar.click(R.id.iv_avatar)
        // tv_menu2 is the popup entry this test uses to take the picture from the gallery folder.
        popup().findViewById<View>(R.id.tv_menu2).performClick()
        waitToast("头像已提交")
        // The under-review marker must show on the avatar page and, after two back presses, on the
        // Me tab.
        assertTrue(avatar.shows(R.id.tv_under_review))
        back()
        waitForTop<EditInformationFragment>()
        back()
        assertTrue(waitForTop<MainFragment>().tab<PersonalCentreFragment>(R.id.tab_me).shows(R.id.iv_under_review))
        val pic = profile(phone)["pic"].asString
        // The stored pic URL must be on the server's uploaded-files path and must download with
        // non-empty content.
        assertTrue(pic.contains("/stub/files/") && URL(pic).readBytes().isNotEmpty())
    }

    @Test
    fun f5_editNicknameIntroductionHobbiesCareer() {
        val phone = newMember()
        val nick = me(phone).open<EditInformationFragment>(R.id.btn_edit_info).open<ModifyNicknameFragment>(R.id.lyt_nickname)
        // An empty nickname is refused locally, so the toast can be read at once without waiting.
        nick.type(R.id.edt_nickname, "")
        nick.click(R.id.tv_forward)
        assertEquals("请填写昵称", toast())
        nick.type(R.id.edt_nickname, "小明")
        nick.click(R.id.tv_forward)
        waitToast("保存成功")
        // Each pair is a row on the edit page and the text to type on the page it opens. back()
        // first leaves the previous page.
        for ((row, edit) in listOf(R.id.lyt_self_introduction to "爱笑", R.id.lyt_hobby to "爬山", R.id.lyt_basic_career to "厨师")) {
            back()
            waitForTop<EditInformationFragment>().click(row)
            // The opened page's type is not named, so this waits for any other fragment with a
            // view on top.
            waitFor("the page") { top() !is EditInformationFragment && top()?.view != null }
            val page = top()!!
            // The career page uses a different input id from the introduction and hobby pages.
            val field = if (row == R.id.lyt_basic_career) R.id.edt_career else R.id.edt_content
            page.type(field, edit)
            page.click(R.id.tv_forward)
            // Each typed text goes into its own user field. The check passes once any of the three
            // fields holds it.
            waitFor("$edit saved") { UserViewModel.user!!.run { edit in listOf(introduceOneself, interest, occupation) } }
        }
        val user = profile(phone)
        assertEquals(listOf("小明", "爱笑", "爬山", "厨师"),
            listOf("userName", "introduceOneself", "interest", "occupation").map { user[it].asString })
    }

    @Test
    fun f6_albumAddPreviewAndDeletePhotos() {
        val phone = newMember()
        val album = me(phone).open<EditInformationFragment>(R.id.btn_edit_info).open<AlbumManagementFragment>(R.id.tv_album_management)
        // Two images in the folder make one upload add exactly two photos.
        gallery(2)
        album.click(R.id.btn_upload_photos)
        waitToast("上传成功")
        waitFor("two photos") { album.count() == 2 }
        // In normal mode, tapping a photo opens a preview dialog, which is dismissed before the
        // next step.
        album.row(1).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        // tv_forward switches the album into a mode where delete with no selection answers with a
        // toast.
        album.click(R.id.tv_forward)
        album.click(R.id.btn_delete)
        assertEquals("请选择您需要删除的图片", toast())
        // Selecting the first photo and deleting leaves one photo, both in the list and on the
        // server.
        album.row(0).performClick()
        album.click(R.id.btn_delete)
        waitFor("one photo") { album.count() == 1 }
        assertEquals(1, profile(phone).getAsJsonArray("photoPersonalList").size())
    }

    @Test
    fun f7_likesMeFirstFreeRestVipGated() {
        // Two members like the same person. Only the first row is shown openly, with an
        // open-member banner; the second row is locked.
        like("13900000011", "13900000002")
        like("13900000013", "13900000002")
        val list = me("13900000002").open<LikeMeFragment>(R.id.lyt_like_me)
        assertEquals("刘洋对你心动啦", list.row(0).text(R.id.tv_signature))
        assertTrue(list.row(0).shows(R.id.lyt_open_member))
        assertTrue(list.row(1).shows(R.id.iv_lock))
        // A locked row offers VIP instead of opening the homepage. The free row opens the
        // homepage.
        list.row(1).performClick()
        vipOffered()
        list.row(0).performClick()
        waitForTop<PersonalHomepageFragment>()
    }

    @Test
    fun f8_whomILike() {
        // One like from the signed-in member gives a single row naming the liked member.
        like("13900000012", "13900000001")
        val list = me("13900000012").open<ILikeFragment>(R.id.lyt_i_like)
        assertEquals("你对林晓心动啦", list.row(0).text(R.id.tv_like))
        list.row(0).performClick()
        waitForTop<PersonalHomepageFragment>()
    }

    @Test
    fun f9_whoViewedMeFirstFreeRestVipGated() {
        val zhao = session("13900000012").second
        // Visits are recorded by calling searchOtherData for this member's id from two other
        // members, in this order.
        for (p in listOf("13900000001", "13900000003")) api("GET", "mlapp/users/${token(p)}/searchOtherData/$zhao")
        val list = me("13900000012").open<HaveSeenMeFragment>(R.id.lyt_have_seen_me)
        assertEquals("陈静看过了你", list.row(0).text(R.id.tv_youzanguo))
        assertTrue(list.row(1).shows(R.id.iv_lock))
        list.row(1).performClick()
        vipOffered()
        list.row(0).performClick()
        waitForTop<PersonalHomepageFragment>()
    }

    @Test
    fun f10_realNameVerification() {
        val phone = newMember()
        val me = me(phone)
        val rn = me.open<RealNameVerifiedFragment>(R.id.lyt_real_name_verified)
        // With empty fields, the name check is reported first.
        rn.click(R.id.btn_immediate_certification)
        assertEquals("请填写真实姓名", toast())
        rn.type(R.id.edt_real_name, "张三")
        // A five-digit id number is refused, and the verification page stays on top.
        rn.type(R.id.edt_id_card_number, "12345")
        rn.click(R.id.btn_immediate_certification)
        waitToast("姓名或身份证号码不正确")
        assertSame(rn, top())
        // An 18-digit number is accepted, and success returns to the main fragment.
        rn.type(R.id.edt_id_card_number, "430104199001010012")
        rn.click(R.id.btn_immediate_certification)
        waitToast("认证成功")
        waitForTop<MainFragment>()
        // Once verified, tapping the row again does not open a new page.
        me.click(R.id.lyt_real_name_verified)
        assertTrue(top() is MainFragment)
        assertEquals(3, profile(phone)["realnameState"].asInt)
    }

    @Test
    fun f10_realNameVerificationFromMessagesBeforeTheDashboard() {
        val msg = signIn(newMember()).tab<MessageFragment>(R.id.tab_message)
        // Sets the message ViewPager to its second page directly, where the real-name list sits.
        msg.find<ViewPager>(R.id.viewpager).currentItem = 1
        idle()
        val list = msg.childFragmentManager.fragments.first { it is RealNameFragment }
        waitFor("the prompt") { list.shows(R.id.lyt_uncertification) }
        val rn = list.open<RealNameVerifiedFragment>(R.id.btn_go_to_certified)
        rn.type(R.id.edt_real_name, "李四")
        rn.type(R.id.edt_id_card_number, "430104199001010034")
        rn.click(R.id.btn_immediate_certification)
        waitToast("认证成功")
        waitForTop<MainFragment>()
        // The list fragment must hide its prompt after the verification finished on the page it
        // opened.
        assertFalse(list.shows(R.id.lyt_uncertification))
    }

    @Test
    fun f11_unmarriedCertification() {
        val phone = newMember()
        val me = me(phone)
        val un = me.open<UnmarriedCertificationFragment>(R.id.lyt_unmarried_certification)
        un.click(R.id.btn_immediate_certification)
        // Submitting without a picture is refused with a toast.
        assertEquals("请选择证明图片", toast())
        gallery(1)
        un.click(R.id.iv_img)
        popup().findViewById<View>(R.id.tv_menu2).performClick()
        idle()
        un.click(R.id.btn_immediate_certification)
        waitToast("提交成功，等待审核")
        waitForTop<MainFragment>()
        val again = me.open<UnmarriedCertificationFragment>(R.id.lyt_unmarried_certification)
        // Reopening shows the submit button already labelled as uploaded. The server's unmarried
        // state is then 2.
        waitFor("already uploaded") { again.text(R.id.btn_immediate_certification) == "已上传" }
        assertEquals(2, profile(phone)["unmarried"].asInt)
    }

    @Test
    fun f12_changePhoneNumber() {
        val phone = newMember()
        val auth = me(phone).open<MobilePhoneAuthenticationFragment>(R.id.lyt_mobile_phone_authentication)
        // Masks the middle four digits of an 11-digit number. For example, 13912345678 becomes
        // 139****5678.
        assertEquals(phone.replace(Regex("(\\d{3})\\d{4}(\\d{4})"), "$1****$2"), auth.text(R.id.tv_phone_number))
        val change = auth.open<ChangePhoneNumberFragment>(R.id.tv_forward)
        val fresh = newPhone()
        change.type(R.id.edt_phone_number, fresh)
        change.click(R.id.tv_get_verification_code)
        // smsCode throws until a code exists for the new number, so runCatching turns that into a
        // polling condition.
        waitFor("the SMS code") { runCatching { smsCode(fresh) }.isSuccess }
        change.type(R.id.edt_verification_code, smsCode(fresh))
        change.click(R.id.btn_submit)
        waitToast("手机号已更换")
        waitForTop<MobilePhoneAuthenticationFragment>()
        // Logs in with the new number and checks that the server profile holds it.
        assertEquals(fresh, profile(fresh)["mobile"].asString)
    }

    @Test
    fun f13_inviteFriendsShareIsNotAvailable() {
        me("13900000011").open<InviteFriendsFragment>(R.id.lyt_my_agent).click(R.id.tv_forward)
        // Sharing to WeChat fails in this environment, and the app shows the failure message in
        // its toast.
        popup().findViewById<View>(R.id.tv_share_wx).performClick()
        waitToast("微信分享失败: not available here")
    }

    // ---- J: settings -------------------------------------------------------------------------

    @Test
    fun j1_pushNotificationSwitch() {
        val me = me("13900000011")
        val sw = me.open<SettingsFragment>(R.id.iv_settings).find<SwitchButton>(R.id.sbtn_message_notification)
        // Notifications start on for this seeded member. Turning them off shows a toast, and the
        // off state survives reopening settings.
        assertTrue(sw.isChecked)
        sw.performClick()
        idle()
        assertEquals("已关闭消息通知，将无法及时收到消息推送", toast())
        back()
        waitForTop<MainFragment>()
        assertFalse(me.open<SettingsFragment>(R.id.iv_settings).find<SwitchButton>(R.id.sbtn_message_notification).isChecked)
    }

    @Test
    fun j2_clearCache() {
        val settings = me("13900000011").open<SettingsFragment>(R.id.iv_settings)
        // Writes a file into the image disk-cache folder so the clearing can be seen.
        val cached = File(activity.cacheDir, "image_manager_disk_cache/a.0").apply { parentFile!!.mkdirs(); writeText("x") }
        settings.click(R.id.tv_clean_up_the_cache)
        // The confirm button of the clear-cache dialog is found by its text within the window's
        // decor view.
        clickText(activity.window.decorView, "确定")
        assertEquals("清理缓存成功", toast())
        assertFalse(cached.exists())
    }

    @Test
    fun j3_logOut() {
        me("13900000011").open<SettingsFragment>(R.id.iv_settings).click(R.id.tv_sign_out)
        // The chat SDK must report a login before sign-out and none after it, and the app token
        // must be cleared.
        assertTrue(EMClient.getInstance().isLoggedInBefore)
        clickText(activity.window.decorView, "确定")
        waitForTop<InitPageFragment>()
        assertFalse(EMClient.getInstance().isLoggedInBefore)
        assertNull(UserViewModel.token)
        // After logout, back must not return to the main fragment.
        back()
        assertFalse(top() is MainFragment)
    }

    /**
     * Adds the token as the first JSON field by rewriting the opening brace, then returns the size
     * of the data array. For example, {"type":1} becomes {"token":"T","type":1}. The default {}
     * first becomes {"token":"T",}, and the second replace drops the trailing comma.
     */
    private fun blocked(phone: String, route: String, body: String = "{}") =
        api("POST", route, body.replace("{", """{"token":"${token(phone)}",""").replace(",}", "}")).getAsJsonArray("data").size()

    @Test
    fun j4_blacklistRemove() {
        // A shield of type 1 places the member in the blacklist screen. j5 uses type 2, which
        // places the member in the uninterested screen.
        api("POST", "mlapp/index/${token("13900000013")}/shield", """{"loseInterestUserId":${session("13900000001").second},"type":1}""")
        val list = settings<BlacklistFragment>("13900000013", R.id.tv_blacklist)
        assertEquals("林晓", list.row(0).text(R.id.mTextView_nickName))
        list.row(0).findViewById<View>(R.id.mButton_delete).performClick()
        waitToast("已移除")
        // Removing the only row empties both the list and the server's type 1 list.
        assertEquals(0, list.count())
        assertEquals(0, blocked("13900000013", "mlapp/users/blackUser", """{"type":1}"""))
    }

    @Test
    fun j5_uninterestedRemove() {
        api("POST", "mlapp/index/${token("13900000013")}/shield", """{"loseInterestUserId":${session("13900000002").second},"type":2}""")
        val list = settings<UninterestedPersonFragment>("13900000013", R.id.tv_uninterested_person)
        assertEquals("苏雨", list.row(0).text(R.id.tv_name))
        list.row(0).findViewById<View>(R.id.tv_delete).performClick()
        waitToast("已移除")
        assertEquals(0, blocked("13900000013", "mlapp/users/blackUser", """{"type":2}"""))
    }

    @Test
    fun j6_hiddenDynamicsRemove() {
        // Hiding someone's dynamics uses its own route and is read back through
        // dynamicBlock/findByList.
        api("POST", "mlapp/dynamic/${token("13900000013")}/saveDynamicBlock/${session("13900000003").second}")
        val list = settings<ShieldingPeopleFragment>("13900000013", R.id.tv_shielding_people)
        assertEquals("陈静", list.row(0).text(R.id.tv_name))
        list.row(0).findViewById<View>(R.id.tv_delete).performClick()
        waitFor("removed") { list.count() == 0 }
        assertEquals(0, blocked("13900000013", "mlapp/dynamicBlock/findByList"))
    }

    /**
     * The feedback form is reached from About Us in settings.
     */
    private fun feedback(phone: String) = settings<AboutUsFragment>(phone, R.id.tv_about_us).open<FeedbackFragment>(R.id.tv_feedback)

    /**
     * Element 0 of the data array is taken as the member's latest feedback.
     */
    private fun lastFeedback(phone: String) =
        api("POST", "mlapp/feedback/findByList", """{"token":"${token(phone)}"}""").getAsJsonArray("data")[0].asJsonObject

    @Test
    fun j7_feedbackWithPhotos() {
        val fb = feedback("13900000011")
        gallery(2)
        // Row 0 of the photo list is the add cell. Picking two images gives three items: two
        // photos plus the add cell.
        fb.row(0, R.id.recyclerView).performClick()
        waitFor("two photos") { fb.count(R.id.recyclerView) == 3 }
        fb.type(R.id.edt_content, "闪退了")
        fb.click(R.id.tv_forward)
        waitToast("反馈成功")
        waitForTop<AboutUsFragment>()
        val row = lastFeedback("13900000011")
        assertEquals("闪退了", row["content"].asString)
        // Photo URLs are stored in one string joined by semicolons, so two photos split into two
        // parts.
        assertEquals(2, row["feedbackUrl"].asString.split(";").size)
    }

    @Test
    fun j7_feedbackNeedsTextOrPhotos() {
        val phone = newMember()
        val fb = feedback(phone)
        fb.click(R.id.tv_forward)
        assertEquals("请填写内容", toast())
        gallery(1)
        fb.row(0, R.id.recyclerView).performClick()
        // One picked image gives two items: the photo plus the add cell.
        waitFor("a photo") { fb.count(R.id.recyclerView) == 2 }
        // With a photo attached, an empty text no longer blocks the submit.
        fb.click(R.id.tv_forward)
        waitForTop<AboutUsFragment>()
        assertTrue(lastFeedback(phone)["feedbackUrl"].asString.contains("/stub/files/"))
    }

    @Test
    fun j8_feedbackHistory() {
        // The feedback is stored directly over the API. The record row shows its text and an
        // image-count label of "+1".
        api("POST", "mlapp/feedback/${token("13900000012")}", """{"reportedType":3,"content":"太慢了","feedbackUrl":"a.png;b.png"}""")
        val row = settings<FeedbackRecordListFragment>("13900000012", R.id.tv_feedback_record).row(0)
        assertEquals(listOf("太慢了", "+1"), listOf(row.text(R.id.tv_feedback_content), row.text(R.id.tv_img_count)))
    }

    @Test
    fun j9_aboutUsVersionAndUpdateCheck() {
        val about = settings<AboutUsFragment>("13900000011", R.id.tv_about_us)
        // The version check is answered asynchronously, so its label is polled.
        waitFor("the version check") { about.text(R.id.tv_new_version_update) == "已是最新版本" }
        assertEquals("版本号 V1.0", about.text(R.id.tv_app_version))
        about.click(R.id.lyt_new_version_update)
        // Waits half a second after the tap and expects no update alert dialog.
        idle(500)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
