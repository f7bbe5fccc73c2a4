package com.garrator.sugermarry

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.ui.login.InitPageFragment
import com.garrator.sugermarry.ui.personalcentre.*
import com.garrator.sugermarry.ui.personalcentre.settings.*
import com.garrator.sugermarry.ui.dynamic.PersonalHomepageFragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.hyphenate.chat.EMClient
import com.garrator.sugermarry.views.SwitchButton
import com.timmy.tdialog.TDialog
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

class PersonalCentreTest : AppTest() {

    // ---- helpers -------------------------------------------------------------------------------

    /** Calls the backend stand-in as another client does; the ApiResponse JSON. */
    private fun api(method: String, path: String, body: String? = null): JsonObject {
        val c = URL("http://127.0.0.1:18080/$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject
    }

    /** Logs a member in over the API (this ends the member's app session): token and id. */
    private fun session(phone: String): Pair<String, Int> {
        api("GET", "login/code/$phone/2")
        val d = api("GET", "login/$phone/${smsCode(phone)}").getAsJsonObject("data")
        return d["token"].asString to d.getAsJsonObject("user")["id"].asInt
    }

    /** The member's own profile as the server holds it. */
    private fun profile(phone: String): JsonObject =
        api("GET", "mlapp/users/${session(phone).first}/detail").getAsJsonObject("data").getAsJsonObject("user")

    /** Registers a new member with a complete profile; its phone. */
    private fun newMember(name: String = "新人"): String {
        val phone = newPhone()
        api("GET", "login/code/$phone/1")
        val token = api("POST", "login/${smsCode(phone)}/0/0", """{"mobile":"$phone"}""")
            .getAsJsonObject("data")["token"].asString
        api("PUT", "mlapp/users/$token", """{"userName":"$name","sex":"男","birthday":"1990-01-01 00:00:00","high":175}""")
        return phone
    }

    /** Signs in and opens the "Me" tab. */
    private fun me(phone: String): PersonalCentreFragment {
        val main = signIn(phone)
        main.click(R.id.tab_me)
        val me = main.childFragmentManager.fragments.first { it is PersonalCentreFragment } as PersonalCentreFragment
        waitFor("my dashboard") { me.text(R.id.tv_nickname).isNotEmpty() }
        return me
    }

    private inline fun <reified T : Fragment> Fragment.open(id: Int): T {
        click(id)
        return waitForTop()
    }

    private inline fun <reified T : Fragment> settings(phone: String, id: Int): T =
        me(phone).open<SettingsFragment>(R.id.iv_settings).open(id)

    private fun views(v: View): Sequence<View> =
        if (v is ViewGroup) sequenceOf(v) + (0 until v.childCount).asSequence().flatMap { views(v.getChildAt(it)) }
        else sequenceOf(v)

    /** Clicks the view that shows [text] in [root] (a popup's rows, a confirm button). */
    private fun clickText(root: View, text: String) {
        views(root).first { it is TextView && it.text.toString() == text && it.isShown }.performClick()
        idle()
    }

    /** Picks [value] in the picker popup shown last and confirms it. */
    private fun pick(value: String) {
        val popup = ShadowDialog.getLatestDialog().window!!.decorView
        clickText(popup, value)
        popup.findViewById<View>(R.id.tv_confirm).performClick()
        idle()
    }

    /** Chooses "album" in the photo menu popup shown last. */
    private fun album() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_menu2).performClick()
        idle()
    }

    /** Puts [n] pictures into the gallery folder that the gallery stand-in reads. */
    private fun gallery(n: Int) {
        val dir = File(activity.filesDir, "gallery").apply { deleteRecursively(); mkdirs() }
        repeat(n) { i ->
            File(dir, "p$i.png").outputStream().use {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
    }

    /** The row at [i] of the list [id] of [f], laid out. */
    private fun Fragment.row(i: Int, id: Int = R.id.mRecyclerView): View {
        val rv = find<RecyclerView>(id)
        waitFor("row $i") { (rv.adapter?.itemCount ?: 0) > i }
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun waitToast(text: String) = waitFor("toast $text") { toast() == text }

    // ---- F: my dashboard and profile -----------------------------------------------------------

    @Test
    fun f1_dashboardShowsVipAndCounts() {
        val (_, chen) = session("13900000003")
        api("POST", "mlapp/index/${session("13900000011").first}/likeUser", """{"loveUserId":$chen}""")
        val me = me("13900000003")
        waitFor("counts") { me.text(R.id.tv_like_me) == "1" }
        assertEquals("陈静", me.text(R.id.tv_nickname))
        assertEquals("蜜恋会员", me.text(R.id.tv_vip))
        assertEquals("立即查看", me.text(R.id.tv_open_member))
        assertEquals(View.VISIBLE, me.find<View>(R.id.tv_unread_msg1).visibility)
        assertEquals("1", me.text(R.id.tv_unread_msg1))
        me.click(R.id.lyt_like_me)
        waitForTop<LikeMeFragment>()
    }

    @Test
    fun f2_editProfileFieldSavesOnPick() {
        val phone = newMember()
        val edit = me(phone).open<EditInformationFragment>(R.id.btn_edit_info)
        waitFor("profile") { edit.text(R.id.tv_nickname) == "新人" }
        edit.click(R.id.lyt_basic_education)
        pick("硕士")
        waitFor("saved") { edit.text(R.id.tv_basic_information) == "(7/22)" }
        assertEquals("硕士", edit.text(R.id.tv_basic_info_educational))
        assertEquals("硕士", profile(phone)["educational"].asString)
    }

    @Test
    fun f3_editMateCriteriaSavesOnPick() {
        val phone = newMember()
        val edit = me(phone).open<EditInformationFragment>(R.id.btn_edit_info)
        waitFor("profile") { edit.text(R.id.tv_nickname) == "新人" }
        edit.click(R.id.lyt_education)
        pick("本科")
        waitFor("saved") { edit.text(R.id.tv_spouse_intention) == "(2/9)" }
        assertEquals("本科", edit.text(R.id.tv_education))
        assertEquals("本科", profile(phone).getAsJsonObject("loveIntention")["educational"].asString)
    }

    @Test
    fun f4_changeAvatarFromGallery() {
        val phone = newMember()
        val edit = me(phone).open<EditInformationFragment>(R.id.btn_edit_info)
        val avatar = edit.open<PersonalAvatarFragment>(R.id.lyt_avatar)
        gallery(1)
        avatar.click(R.id.iv_avatar)
        album()
        waitToast("头像已提交")
        assertEquals(View.VISIBLE, avatar.find<View>(R.id.tv_under_review).visibility)
        val user = profile(phone)
        assertEquals(1, user["state"].asInt)
        assertTrue(URL(user["pic"].asString).readBytes().isNotEmpty())
    }

    @Test
    fun f5_editNicknameIntroductionHobbiesCareer() {
        val phone = newMember()
        val edit = me(phone).open<EditInformationFragment>(R.id.btn_edit_info)
        val nick = edit.open<ModifyNicknameFragment>(R.id.lyt_nickname)
        nick.type(R.id.edt_nickname, "")
        nick.click(R.id.tv_forward)
        assertEquals("请填写昵称", toast())
        nick.type(R.id.edt_nickname, "小明")
        nick.click(R.id.tv_forward)
        waitToast("保存成功")
        activity.onBackPressed()
        waitForTop<EditInformationFragment>().open<ModifySelfIntroductionFragment>(R.id.lyt_self_introduction).run {
            type(R.id.edt_content, "爱笑")
            assertEquals("2/120", text(R.id.tv_words_count))
            click(R.id.tv_forward)
        }
        waitFor("introduction saved") { toast() == "保存成功" && UserViewModel.user!!.introduceOneself == "爱笑" }
        activity.onBackPressed()
        waitForTop<EditInformationFragment>().open<ModifyHobbiesFragment>(R.id.lyt_hobby).run {
            type(R.id.edt_content, "爬山")
            click(R.id.tv_forward)
        }
        waitFor("hobbies saved") { UserViewModel.user!!.interest == "爬山" }
        activity.onBackPressed()
        waitForTop<EditInformationFragment>().open<ModifyCareerFragment>(R.id.lyt_basic_career).run {
            type(R.id.edt_career, "厨师")
            click(R.id.tv_forward)
        }
        waitFor("career saved") { UserViewModel.user!!.occupation == "厨师" }
        val user = profile(phone)
        assertEquals(listOf("小明", "爱笑", "爬山", "厨师"),
            listOf("userName", "introduceOneself", "interest", "occupation").map { user[it].asString })
    }

    @Test
    fun f6_albumAddAndDeletePhotos() {
        val phone = newMember()
        val album = me(phone).open<EditInformationFragment>(R.id.btn_edit_info)
            .open<AlbumManagementFragment>(R.id.tv_album_management)
        gallery(2)
        album.click(R.id.btn_upload_photos)
        waitToast("上传成功")
        waitFor("two photos") { album.find<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount == 2 }
        album.click(R.id.btn_delete)
        album.click(R.id.tv_forward)
        album.click(R.id.btn_delete)
        assertEquals("请选择您需要删除的图片", toast())
        album.row(0).performClick()
        album.click(R.id.btn_delete)
        waitFor("one photo") { album.find<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount == 1 }
        assertEquals(1, profile(phone).getAsJsonArray("photoPersonalList").size())
    }

    @Test
    fun f7_likesMeFirstFreeRestVipGated() {
        val (_, su) = session("13900000002")
        for (p in listOf("13900000011", "13900000013"))
            api("POST", "mlapp/index/${session(p).first}/likeUser", """{"loveUserId":$su}""")
        val list = me("13900000002").open<LikeMeFragment>(R.id.lyt_like_me)
        assertEquals("刘洋对你心动啦", list.row(0).text(R.id.tv_signature))
        assertEquals(View.VISIBLE, list.row(0).findViewById<View>(R.id.lyt_open_member).visibility)
        assertEquals(View.VISIBLE, list.row(1).findViewById<View>(R.id.iv_lock).visibility)
        list.row(1).performClick()
        waitFor("the VIP offer") { activity.supportFragmentManager.fragments.any { it is TDialog } }
        list.row(0).performClick()
        waitForTop<PersonalHomepageFragment>()
    }

    @Test
    fun f8_whomILike() {
        val (_, lin) = session("13900000001")
        api("POST", "mlapp/index/${session("13900000012").first}/likeUser", """{"loveUserId":$lin}""")
        val list = me("13900000012").open<ILikeFragment>(R.id.lyt_i_like)
        assertEquals("你对林晓心动啦", list.row(0).text(R.id.tv_like))
        list.row(0).performClick()
        waitForTop<PersonalHomepageFragment>()
    }

    @Test
    fun f9_whoViewedMeFirstFreeRestVipGated() {
        val (_, zhao) = session("13900000012")
        for (p in listOf("13900000001", "13900000003"))
            api("GET", "mlapp/users/${session(p).first}/searchOtherData/$zhao")
        val list = me("13900000012").open<HaveSeenMeFragment>(R.id.lyt_have_seen_me)
        assertEquals("陈静看过了你", list.row(0).text(R.id.tv_youzanguo))
        assertEquals(View.VISIBLE, list.row(1).findViewById<View>(R.id.iv_lock).visibility)
        list.row(1).performClick()
        waitFor("the VIP offer") { activity.supportFragmentManager.fragments.any { it is TDialog } }
        list.row(0).performClick()
        waitForTop<PersonalHomepageFragment>()
    }

    @Test
    fun f10_realNameVerification() {
        val phone = newMember()
        val me = me(phone)
        val rn = me.open<RealNameVerifiedFragment>(R.id.lyt_real_name_verified)
        rn.click(R.id.btn_immediate_certification)
        assertEquals("请填写真实姓名", toast())
        rn.type(R.id.edt_real_name, "张三")
        rn.type(R.id.edt_id_card_number, "12345")
        rn.click(R.id.btn_immediate_certification)
        waitToast("姓名或身份证号码不正确")
        assertSame(rn, top())
        rn.type(R.id.edt_id_card_number, "430104199001010012")
        rn.click(R.id.btn_immediate_certification)
        waitToast("认证成功")
        waitForTop<com.garrator.sugermarry.ui.main.MainFragment>()
        me.click(R.id.lyt_real_name_verified)
        assertTrue(top() !is RealNameVerifiedFragment)
        assertEquals(3, profile(phone)["realnameState"].asInt)
    }

    @Test
    fun f11_unmarriedCertification() {
        val phone = newMember()
        val me = me(phone)
        val un = me.open<UnmarriedCertificationFragment>(R.id.lyt_unmarried_certification)
        un.click(R.id.btn_immediate_certification)
        assertEquals("请选择证明图片", toast())
        gallery(1)
        un.click(R.id.iv_img)
        album()
        un.click(R.id.btn_immediate_certification)
        waitToast("提交成功，等待审核")
        waitForTop<com.garrator.sugermarry.ui.main.MainFragment>()
        val again = me.open<UnmarriedCertificationFragment>(R.id.lyt_unmarried_certification)
        waitFor("already uploaded") { again.text(R.id.btn_immediate_certification) == "已上传" }
        assertEquals(2, profile(phone)["unmarried"].asInt)
    }

    @Test
    fun f12_changePhoneNumber() {
        val phone = newMember()
        val auth = me(phone).open<MobilePhoneAuthenticationFragment>(R.id.lyt_mobile_phone_authentication)
        assertEquals(phone.replace(Regex("(\\d{3})\\d{4}(\\d{4})"), "$1****$2"), auth.text(R.id.tv_phone_number))
        val change = auth.open<ChangePhoneNumberFragment>(R.id.tv_forward)
        val fresh = newPhone()
        change.type(R.id.edt_phone_number, fresh)
        change.click(R.id.tv_get_verification_code)
        waitFor("the SMS code") { runCatching { smsCode(fresh) }.isSuccess }
        change.type(R.id.edt_verification_code, smsCode(fresh))
        change.click(R.id.btn_submit)
        waitToast("手机号已更换")
        waitForTop<MobilePhoneAuthenticationFragment>()
        assertEquals(fresh, session(fresh).let { profile(fresh)["mobile"].asString })
    }

    @Test
    fun f13_inviteFriendsShareIsNotAvailable() {
        val invite = me("13900000011").open<InviteFriendsFragment>(R.id.lyt_my_agent)
        invite.click(R.id.tv_forward)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_share_wx).performClick()
        waitFor("the share answer") { toast()?.contains("失败") == true }
        assertEquals("微信分享失败: not available here", toast())
    }

    // ---- J: settings -------------------------------------------------------------------------

    @Test
    fun j1_pushNotificationSwitch() {
        val s = me("13900000011").open<SettingsFragment>(R.id.iv_settings)
        val sw = s.find<SwitchButton>(R.id.sbtn_message_notification)
        assertTrue(sw.isChecked)
        sw.performClick()
        idle()
        assertEquals("已关闭消息通知，将无法及时收到消息推送", toast())
        assertFalse(UserViewModel.isOpenNotification())
        activity.onBackPressed()
        waitForTop<com.garrator.sugermarry.ui.main.MainFragment>()
        val again = waitForTop<com.garrator.sugermarry.ui.main.MainFragment>().childFragmentManager.fragments
            .first { it is PersonalCentreFragment }.open<SettingsFragment>(R.id.iv_settings)
        assertFalse(again.find<SwitchButton>(R.id.sbtn_message_notification).isChecked)
    }

    @Test
    fun j2_clearCache() {
        me("13900000011").open<SettingsFragment>(R.id.iv_settings).click(R.id.tv_clean_up_the_cache)
        clickText(activity.window.decorView, "确定")
        assertEquals("清理缓存成功", toast())
    }

    @Test
    fun j3_logOut() {
        me("13900000011").open<SettingsFragment>(R.id.iv_settings).click(R.id.tv_sign_out)
        assertTrue(EMClient.getInstance().isLoggedInBefore)
        clickText(activity.window.decorView, "确定")
        waitForTop<InitPageFragment>()
        assertFalse(EMClient.getInstance().isLoggedInBefore)
        assertNull(UserViewModel.token)
        activity.onBackPressed()
        idle()
        assertTrue(top() !is com.garrator.sugermarry.ui.main.MainFragment)
    }

    @Test
    fun j4_blacklistRemove() {
        val (_, lin) = session("13900000001")
        api("POST", "mlapp/index/${session("13900000013").first}/shield", """{"loseInterestUserId":$lin,"type":1}""")
        val list = settings<BlacklistFragment>("13900000013", R.id.tv_blacklist)
        assertEquals("林晓", list.row(0).text(R.id.mTextView_nickName))
        list.row(0).findViewById<View>(R.id.mButton_delete).performClick()
        waitToast("已移除")
        assertEquals(0, list.find<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount)
        assertEquals(0, api("POST", "mlapp/users/blackUser",
            """{"token":"${session("13900000013").first}","type":1}""").getAsJsonArray("data").size())
    }

    @Test
    fun j5_uninterestedRemove() {
        val (_, su) = session("13900000002")
        api("POST", "mlapp/index/${session("13900000013").first}/shield", """{"loseInterestUserId":$su,"type":2}""")
        val list = settings<UninterestedPersonFragment>("13900000013", R.id.tv_uninterested_person)
        assertEquals("苏雨", list.row(0).text(R.id.tv_name))
        list.row(0).findViewById<View>(R.id.tv_delete).performClick()
        waitToast("已移除")
        assertEquals(0, api("POST", "mlapp/users/blackUser",
            """{"token":"${session("13900000013").first}","type":2}""").getAsJsonArray("data").size())
    }

    @Test
    fun j6_hiddenDynamicsRemove() {
        val (_, chen) = session("13900000003")
        api("POST", "mlapp/dynamic/${session("13900000013").first}/saveDynamicBlock/$chen")
        val list = settings<ShieldingPeopleFragment>("13900000013", R.id.tv_shielding_people)
        assertEquals("陈静", list.row(0).text(R.id.tv_name))
        list.row(0).findViewById<View>(R.id.tv_delete).performClick()
        waitFor("removed") { list.find<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount == 0 }
        assertEquals(0, api("POST", "mlapp/dynamicBlock/findByList",
            """{"token":"${session("13900000013").first}"}""").getAsJsonArray("data").size())
    }

    @Test
    fun j7_feedbackWithPhotos() {
        val fb = settings<AboutUsFragment>("13900000011", R.id.tv_about_us).open<FeedbackFragment>(R.id.tv_feedback)
        fb.click(R.id.tv_forward)
        assertEquals("请填写内容", toast())
        gallery(2)
        fb.row(0, R.id.recyclerView).performClick()
        waitFor("two photos") { fb.find<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 3 }
        fb.type(R.id.edt_content, "闪退了")
        fb.click(R.id.tv_forward)
        waitToast("反馈成功")
        waitForTop<AboutUsFragment>()
        val row = api("POST", "mlapp/feedback/findByList", """{"token":"${session("13900000011").first}"}""")
            .getAsJsonArray("data")[0].asJsonObject
        assertEquals("闪退了", row["content"].asString)
        assertEquals(2, row["feedbackUrl"].asString.split(";").size)
    }

    @Test
    fun j8_feedbackHistory() {
        api("POST", "mlapp/feedback/${session("13900000012").first}",
            """{"reportedType":3,"content":"太慢了","feedbackUrl":"a.png;b.png"}""")
        val list = settings<FeedbackRecordListFragment>("13900000012", R.id.tv_feedback_record)
        assertEquals("太慢了", list.row(0).text(R.id.tv_feedback_content))
        assertEquals("+1", list.row(0).text(R.id.tv_img_count))
    }

    @Test
    fun j9_aboutUsVersion() {
        val about = settings<AboutUsFragment>("13900000011", R.id.tv_about_us)
        waitFor("the version check") { about.text(R.id.tv_new_version_update) == "已是最新版本" }
        assertTrue(about.text(R.id.tv_app_version).contains("1.0"))
    }
}
