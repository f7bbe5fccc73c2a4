/*
 * Exercises the Messages tab and chat from both sides: the other member's messages are posted
 * straight to the backend and its IM relay, while the member under test signs in through the login
 * screens and reads conversation lists and chat views. relaySend signs the sender in on the
 * backend, which spends an SMS code, so logIn waits for a fresh code before typing it. switchTo
 * logs out by broadcast and signs in as another phone. Conversation rows are found by measuring
 * the list and reading each row's name, refreshing while a wanted row is absent. Message texts
 * carry a random suffix so runs against the same backend don't match older messages.
 */
package com.garrator.sugermarry

import android.Manifest
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.MlCourseProduct
import com.garrator.sugermarry.ui.chat.ChatFragment
import com.garrator.sugermarry.ui.login.InitPageFragment
import com.garrator.sugermarry.ui.login.LoginFragment
import com.garrator.sugermarry.ui.login.PreventCheatingGuideActivity
import com.garrator.sugermarry.ui.main.MainFragment
import com.garrator.sugermarry.ui.message.AllFragment
import com.garrator.sugermarry.ui.message.MessageFragment
import com.garrator.sugermarry.ui.message.RealNameFragment
import com.garrator.sugermarry.ui.message.SystemNotificationListFragment
import com.garrator.sugermarry.ui.personalcentre.EditInformationFragment
import com.garrator.sugermarry.ui.personalcentre.InviteFriendsFragment
import com.garrator.sugermarry.ui.personalcentre.OpenVipMemberFragment
import com.garrator.sugermarry.ui.personalcentre.PersonalCentreFragment
import com.garrator.sugermarry.ui.personalcentre.RealNameVerifiedFragment
import com.garrator.sugermarry.ui.professor.ProfessorListFragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

class MessageTest : AppTest() {

    private val wang = "13900000011"   // 王磊: man, gold VIP, verified
    private val zhao = "13900000012"   // 赵阳: man, no VIP, not verified
    private val liu = "13900000013"    // 刘洋: man, silver VIP, not verified
    private val lin = "13900000001"    // 林晓: woman, gold VIP, verified
    private val su = "13900000002"     // 苏雨: woman, no VIP, not verified
    private val chen = "13900000003"   // 陈静: woman, silver VIP, verified, three system notices
    private val matchmaker = "18800000000"

    /**
     * Six characters of a random UUID make each message text distinct, so a wait can't be
     * satisfied by a message left from an earlier test or run.
     */
    private fun unique(what: String) = "$what ${UUID.randomUUID().toString().take(6)}"

    // ---- the other side, straight through the backend and its IM relay ----

    private fun call(path: String, json: String? = null): JsonObject {
        // A request is a GET unless a JSON body is given, in which case it becomes a POST carrying
        // that body as UTF-8.
        val c = URL("http://127.0.0.1:18080$path").openConnection() as HttpURLConnection
        if (json != null) {
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            c.outputStream.use { it.write(json.toByteArray()) }
        }
        // The whole response body must be one JSON object; reading inputStream throws on an error
        // status, so a failed backend call fails the test here.
        return Gson().fromJson(c.inputStream.bufferedReader().readText(), JsonObject::class.java)
    }

    /** [from] writes [text] to [to] from another phone (signs [from] in there: not for the member signed in here). */
    private fun relaySend(from: String, to: String, text: String) {
        call("/login/code/$from/2")
        // The login answer's data.IMUser object is passed unchanged to the relay's login, which
        // returns the token that authorizes the send.
        val im = call("/login/$from/${smsCode(from)}")["data"].asJsonObject["IMUser"].asJsonObject
        val token = call("/stub/im/login", Gson().toJson(im))["token"].asString
        // The random msgId gives each relayed message its own id, so two sends with the same text
        // stay distinct.
        call("/stub/im/send?token=$token", Gson().toJson(mapOf("msgId" to UUID.randomUUID().toString(), "to" to to, "type" to "TXT", "text" to text)))
    }

    // ---- driving the screens ----

    /** Signs out as the server's "session ended" does, then in as [phone]. */
    private fun switchTo(phone: String): MainFragment {
        // Sends the same local broadcast the app handles when the server ends a session, so the
        // app returns to its start screen before logIn.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("action_logout"))
        return logIn(phone)
    }

    /** As AppTest.signIn, but waits for a new SMS code: relaySend has used one for the phone. */
    private fun signInAs(phone: String): MainFragment {
        // launch comes from AppTest and opens the app on its start screen, where logIn begins.
        launch()
        return logIn(phone)
    }

    private fun logIn(phone: String): MainFragment {
        waitForTop<InitPageFragment>().click(R.id.btn_login)
        val login = waitForTop<LoginFragment>()
        login.type(R.id.edt_phone_number, phone)
        // Remembers the code that may already exist for this phone, for instance from relaySend;
        // null when the backend has none yet.
        val used = runCatching { smsCode(phone) }.getOrNull()
        login.click(R.id.tv_get_verification_code)
        // Only a code different from the remembered one counts, so a code already spent on the
        // backend login is never typed.
        waitFor("the SMS code") { runCatching { smsCode(phone) }.getOrNull().let { it != null && it != used } }
        login.type(R.id.edt_verification_code, smsCode(phone))
        login.click(R.id.btn_login)
        return waitForTop()
    }

    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun View.byText(text: String): View = views(this).first { it is TextView && it.text.toString() == text }

    private fun View.clickText(text: String) {
        byText(text).performClick()
        idle()
    }

    /** The Messages tab, on its "全部" (0) or "实名" (1) page. */
    private inline fun <reified T : Fragment> MainFragment.messagePage(page: Int): T {
        click(R.id.tab_message)
        val messages = childFragmentManager.fragments.filterIsInstance<MessageFragment>().single()
        // The page is chosen by clicking the indicator entry whose text matches the string
        // resource, since the tabs have no ids.
        messages.find<View>(R.id.magic_indicator).clickText(getString(if (page == 0) R.string.all else R.string.real_name))
        // Switching pages is asynchronous; the fragment of type T must be visible, not only
        // attached, before it is returned.
        waitFor("message page $page") { messages.childFragmentManager.fragments.any { it is T && it.isVisible } }
        return messages.childFragmentManager.fragments.filterIsInstance<T>().single()
    }

    private fun Fragment.rows(): List<View> {
        val list = find<RecyclerView>(R.id.mRecyclerView)
        // Measuring and laying the list out at a fixed 1080 by 5000 makes it bind rows without a
        // drawn screen; only rows that fit in that height become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 5000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Each row's tv_name gives the conversation's display name, in list order.
     */
    private fun names(list: Fragment) = list.rows().map { it.findViewById<TextView>(R.id.tv_name).text.toString() }

    /** Waits for the row named [name] of a conversation list, pulling it to refresh while it is missing. */
    private fun Fragment.row(name: String): View {
        try {
            waitFor("a row named $name in ${javaClass.simpleName}") {
                // When the name is absent the right-hand side runs autoRefresh and then && false,
                // so the predicate stays false while a refresh is started; a present name
                // short-circuits and skips the refresh.
                names(this).contains(name) || find<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh() && false
            }
        } catch (e: AssertionError) {
            // On timeout the error is rethrown with the names actually listed, to show what the
            // list held.
            throw AssertionError("${e.message}; rows ${names(this)}")
        }
        return rows().first { it.findViewById<TextView>(R.id.tv_name).text.toString() == name }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Pulls the chat down for older messages. A real pull calls the listener when the spinner's
     * view animation ends, which Robolectric does not draw: the listener is called as that end does.
     */
    private fun pullDown(view: SwipeRefreshLayout) {
        // mListener is the refresh listener's private field in SwipeRefreshLayout, opened by
        // reflection to call it directly.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // Setting refreshing first mirrors a real pull; the test later checks the chat turns it
        // off when loading ends.
        view.isRefreshing = true
        (listener.get(view) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Gives the history request time to finish before the caller checks the texts.
        idle(700)
    }

    /** What the chat shows: the texts of every message row (bubbles and sending marks). */
    private fun ChatFragment.messageRows(): List<View> {
        val list = views(find(R.id.message_list)).filterIsInstance<ListView>().single()
        // getView with no recycled view builds a fresh row for every adapter position, including
        // rows a real screen would not show.
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
    }

    private fun ChatFragment.shown(): List<String> =
        messageRows().flatMap { row -> views(row).filterIsInstance<TextView>().map { it.text.toString() } }

    private fun ChatFragment.send(text: String) {
        views(find(R.id.input_menu)).filterIsInstance<EditText>().single().setText(text)
        // The send button is found by its label, as EaseChatInputMenu's button ids are not used
        // here.
        find<View>(R.id.input_menu).clickText("发送")
    }

    /** Waits until the chat shows [texts] and none still sending. */
    private fun ChatFragment.waitShown(vararg texts: String) = try {
        // Both parts are needed: a text can show while its sending mark is still there, and the
        // mark must be gone for the message to count as sent.
        waitFor("chat showing ${texts.toList()}") { shown().containsAll(texts.toList()) && "发送中" !in shown() }
    } catch (e: AssertionError) {
        throw AssertionError("${e.message}; shows ${shown()}")
    }

    // ---- the jobs ----

    @Test
    fun e1_e5_messageReachesTheOtherMemberBothWays() {
        val hello = unique("你好，我是林晓")
        relaySend(lin, wang, hello)
        val main = signInAs(wang)
        val all = main.messagePage<AllFragment>(0)
        val row = all.row("林晓")
        assertEquals(hello, row.text(R.id.tv_message))
        // One relayed message, so one unread.
        assertEquals("1", row.text(R.id.tv_red_point))
        // The lock is hidden because the reader is a gold VIP.
        assertFalse(row.findViewById<View>(R.id.tv_lock).isShown)

        row.tap(R.id.item)
        val chat = waitForTop<ChatFragment>()
        assertEquals("林晓", chat.text(R.id.tv_title))
        chat.waitShown(hello)
        val reply = unique("很高兴认识你")
        chat.send(reply)
        chat.find<View>(R.id.input_menu).clickText("表情")
        chat.find<View>(R.id.input_menu).clickText("[微笑]")
        chat.waitShown(hello, reply, "[微笑]")
        // Voice needs the microphone: without the permission the app asks for it.
        chat.find<View>(R.id.input_menu).clickText("语音")
        val speak = chat.find<View>(R.id.input_menu).byText("按住 说话")
        // A press on the hold-to-talk button without the microphone granted should only produce
        // the permission toast.
        speak.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        idle()
        assertEquals("请授予录音权限以便您可以使用语音功能", toast())

        val linAll = switchTo(lin).messagePage<AllFragment>(0)
        val linRow = linAll.row("王磊")
        assertEquals("[微笑]", linRow.text(R.id.tv_message))
        // The other side sees two unread: the reply text and the emoji sent after it.
        assertEquals("2", linRow.text(R.id.tv_red_point))
        linRow.tap(R.id.item)
        waitForTop<ChatFragment>().waitShown(hello, reply, "[微笑]")
    }

    @Test
    fun e5_pictureResendAndHistory() {
        val first = unique("第一句")
        relaySend(zhao, lin, first)
        val main = signInAs(lin)
        val all = main.messagePage<AllFragment>(0)
        all.row("赵阳").tap(R.id.item)
        val chat = waitForTop<ChatFragment>()
        chat.waitShown(first)

        // A picture that cannot be read yet fails; once it can, "!" sends it again.
        val picture = File(activity.filesDir, "gallery/photo.png").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(0)) }
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        chat.find<View>(R.id.input_menu).clickText("+")
        chat.find<View>(R.id.input_menu).clickText("图片")
        waitFor("the failed picture") { views(chat.find(R.id.message_list)).any { it is TextView && it.text == "!" } }
        // Real image bytes are written into the same file, so the resend can succeed.
        picture.writeBytes(URL("http://127.0.0.1:18080/stub/files/seed/lin-avatar.png").readBytes())
        chat.find<View>(R.id.message_list).clickText("!")
        // Tapping "!" opens a platform AlertDialog; its positive button sends again.
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        waitFor("the picture sent") { "!" !in chat.shown() && "发送中" !in chat.shown() }

        // Deleted here, the chat stays on the server: after a new message, a pull fetches the older ones.
        chat.click(R.id.iv_backward)
        // Deleting removes the conversation only on this device; the messages stay on the backend.
        all.row("赵阳").tap(R.id.tv_delete)
        assertEquals("删除会话成功", toast())
        assertFalse(names(all).contains("赵阳"))
        val later = unique("还在吗")
        relaySend(zhao, lin, later)
        all.row("赵阳").tap(R.id.item)
        val again = waitForTop<ChatFragment>()
        again.waitShown(later)
        // After the delete the chat opens with only the new message; the older one comes back only
        // through the pull below.
        assertFalse(first in again.shown())
        val swipe = views(again.find(R.id.message_list)).filterIsInstance<SwipeRefreshLayout>().single()
        pullDown(swipe)
        again.waitShown(first, later)
        assertFalse(swipe.isRefreshing)
        // Exactly one row holds an ImageView: the picture resent earlier, fetched again from the
        // server with the history.
        assertEquals("the picture came back from the server", 1, again.messageRows().count { row -> views(row).any { it is ImageView } })
    }

    @Test
    fun e2_e3_realNameListMarkReadAndDelete() {
        val fromLin = unique("实名的林晓")
        val fromZhao = unique("未实名的赵阳")
        // Chen gets the unverified member's message first and the verified one's last, so the
        // newest conversation is the verified member's.
        relaySend(zhao, chen, fromZhao)
        relaySend(lin, chen, fromLin)
        val main = signInAs(chen)
        val realName = main.messagePage<RealNameFragment>(1)
        realName.row("林晓")
        val shown = names(realName)
        // The system row and the matchmaker row come before any member on the real-name page.
        assertEquals(listOf("系统通知", "蜜恋红娘"), shown.take(2))
        assertFalse("an unverified member is not on the real-name page", shown.contains("赵阳"))
        val all = main.messagePage<AllFragment>(0)
        assertEquals(fromZhao, all.row("赵阳").text(R.id.tv_message))
        // The all page lists both members, newest first, which is the reverse of the order sent.
        assertEquals("the latest chat first", listOf("林晓", "赵阳"), names(all))

        val page = main.messagePage<RealNameFragment>(1)
        val row = page.row("林晓")
        assertTrue(row.findViewById<View>(R.id.tv_red_point).visibility == View.VISIBLE)
        row.tap(R.id.tv_marked_read)
        assertEquals("标记已读成功", toast())
        // The row is looked up again on each check because marking read refreshes the list and
        // rebinds its views.
        waitFor("the badge gone") { page.row("林晓").findViewById<View>(R.id.tv_red_point).visibility != View.VISIBLE }
        page.row("林晓").tap(R.id.tv_delete)
        assertEquals("删除会话成功", toast())
        waitFor("林晓 gone") { !names(page).contains("林晓") }
        page.row("系统通知").tap(R.id.tv_delete)
        // Deleting the system row leaves the matchmaker row at the top.
        waitFor("the system row gone") { names(page).first() == "蜜恋红娘" }
    }

    @Test
    fun e2_unverifiedMemberIsAskedToCertify() {
        val realName = signInAs(su).messagePage<RealNameFragment>(1)
        assertEquals(View.VISIBLE, realName.find<View>(R.id.lyt_uncertification).visibility)
        // An unverified member gets the certification prompt in place of the list.
        assertEquals(View.GONE, realName.find<View>(R.id.mSmartRefreshLayout).visibility)
        realName.click(R.id.btn_go_to_certified)
        waitForTop<RealNameVerifiedFragment>()
    }

    @Test
    fun e4_systemNotificationsFollowTheirLinks() {
        val main = signInAs(chen)
        val page = main.messagePage<RealNameFragment>(1)
        val system = page.row("系统通知")
        assertEquals("您的会员即将到期，前去查看", system.text(R.id.tv_message))
        system.tap(R.id.item)
        val list = waitForTop<SystemNotificationListFragment>()
        waitFor("three notices") { list.rows().size == 3 }
        assertEquals(listOf("您的会员即将到期，前去查看", "邀请好友注册即送钻石，前去邀请", "完善资料更容易遇到对的人，前去完善"),
            list.rows().map { it.text(R.id.tv_content) })

        // The second notice opens inviting friends and the third opens editing the profile; pop()
        // returns to the notice list after each.
        list.rows()[1].tap(R.id.bubble)
        waitForTop<InviteFriendsFragment>().pop()
        waitForTop<SystemNotificationListFragment>().rows()[2].tap(R.id.bubble)
        waitForTop<EditInformationFragment>().pop()
        // "Go and see" leaves the list for the Me tab.
        waitForTop<SystemNotificationListFragment>().rows()[0].tap(R.id.bubble)
        waitForTop<MainFragment>()
        assertTrue(main.find<View>(R.id.tab_me).isSelected)
        assertTrue(main.childFragmentManager.fragments.filterIsInstance<PersonalCentreFragment>().single().isVisible)
    }

    @Test
    fun e4_aLikedYouNoticeOpensTheLikersHomepage() {
        val main = signInAs(lin)
        call("/login/code/$zhao/2")
        // A token from the backend login lets the test act as the liker without the app.
        val token = call("/login/$zhao/${smsCode(zhao)}")["data"].asJsonObject["token"].asString
        // The like targets the signed-in member's id, which puts the liked notice in her system
        // list.
        call("/mlapp/index/$token/likeUser", "{\"loveUserId\":${UserViewModel.getUser()!!.id}}")
        main.messagePage<RealNameFragment>(1).row("系统通知").tap(R.id.item)
        val list = waitForTop<SystemNotificationListFragment>()
        waitFor("the notice") { list.rows().any { it.text(R.id.tv_content) == "赵阳 喜欢了你" } }
        list.rows().first { it.text(R.id.tv_content) == "赵阳 喜欢了你" }.tap(R.id.bubble)
        waitFor("赵阳's homepage") { (top() as? com.garrator.sugermarry.ui.dynamic.PersonalHomepageFragment)?.view != null }
    }

    @Test
    fun e6_matchmakerChat() {
        val question = unique("红娘你好，怎么认证")
        val main = signInAs(wang)
        main.messagePage<RealNameFragment>(1).row("蜜恋红娘").tap(R.id.item)
        val chat = waitForTop<ChatFragment>()
        assertEquals("蜜恋红娘", chat.text(R.id.tv_title))
        chat.send(question)
        chat.waitShown(question)
        // Exactly once: a message to the matchmaker gets no anti-fraud copy.
        assertEquals(1, chat.shown().count { it == question })

        val answer = unique("在“我的”里点实名认证")
        val desk = switchTo(matchmaker).messagePage<AllFragment>(0)
        assertEquals(question, desk.row("王磊").text(R.id.tv_message))
        desk.row("王磊").tap(R.id.item)
        val deskChat = waitForTop<ChatFragment>()
        deskChat.waitShown(question)
        deskChat.send(answer)
        deskChat.waitShown(question, answer)

        switchTo(wang).messagePage<RealNameFragment>(1).row("蜜恋红娘").tap(R.id.item)
        waitForTop<ChatFragment>().waitShown(question, answer)
    }

    @Test
    fun e5_e8_firstMessageToUnverifiedMemberCarriesTheAntiFraudHint() {
        relaySend(liu, wang, unique("你好"))
        val main = signInAs(wang)
        main.messagePage<AllFragment>(0).row("刘洋").tap(R.id.item)
        val chat = waitForTop<ChatFragment>()
        val text = unique("周末有空吗")
        // Clears earlier toasts, so a null below means no toast came after this send.
        ShadowToast.reset()
        chat.send(text)
        // The hint is sent as a second message with the same text, so the text shows twice once
        // sending ends.
        waitFor("the hint") { chat.shown().count { it == text } == 2 && "发送中" !in chat.shown() }
        assertEquals("no error on telling the server of the hint", null, toast())
        chat.send(unique("再问一句"))
        idle(500)
        // The next message adds no further hint: the text still shows twice, not three times.
        assertEquals(2, chat.shown().count { it == text })

        // The second copy is the hint: tapping it opens the guide.
        chat.messageRows().last { row -> views(row).any { it is TextView && it.text == text } }.byText(text).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PreventCheatingGuideActivity::class.java.name, intent.component!!.className)
        // Building the guide from the recorded intent checks that it starts with what the chat
        // passed.
        Robolectric.buildActivity(PreventCheatingGuideActivity::class.java, intent).setup()
    }

    @Test
    fun e5_memberWithoutVipIsOfferedMembership() {
        relaySend(lin, su, unique("你好"))
        val main = signInAs(su)
        val row = main.messagePage<AllFragment>(0).row("林晓")
        // The lock shows on the row because the reader has no VIP.
        assertTrue(row.findViewById<View>(R.id.tv_lock).isShown)
        row.tap(R.id.item)
        val chat = waitForTop<ChatFragment>()
        val text = unique("想认识你")
        chat.send(text)
        waitForTop<OpenVipMemberFragment>()
        // The blocked message never reaches the chat.
        assertFalse(text in chat.shown())
    }

    @Test
    fun k4_contactTutorAfterBuyingACourse() {
        val main = signInAs(zhao)
        main.click(R.id.tab_me)
        val me = main.childFragmentManager.fragments.filterIsInstance<PersonalCentreFragment>().single()
        me.click(R.id.lyt_tutor_service)
        val tutors = waitForTop<ProfessorListFragment>()
        val courses = tutors.find<RecyclerView>(R.id.recyclerView_course).adapter as BaseQuickAdapter<*, *>
        waitFor("the tutor's courses") { courses.data.isNotEmpty() }
        tutors.click(R.id.tv_contact)
        // Before a purchase, contact is refused with a toast and the tutor list stays on top.
        waitFor("the refusal") { toast() == "购买导师的课程后才能联系导师" }
        assertTrue(top() is ProfessorListFragment)

        val course = courses.data.first() as MlCourseProduct
        val token = UserViewModel.getToken()!!.token
        // The first listed course is bought through the backend with the member's token, which
        // leaves a pending order for his phone.
        call("/mlapp/pay/$token/openMember", Gson().toJson(mapOf("orderType" to 1, "productId" to course.id, "type" to "zfb")))
        // Confirming that order marks the course paid, so the next contact attempt opens the chat.
        post("/stub/pay/confirm?orderNo=" + call("/stub/pay/pending?phone=$zhao")["orderNo"].asString)
        tutors.click(R.id.tv_contact)
        val chat = waitForTop<ChatFragment>()
        assertEquals("张老师", chat.text(R.id.tv_title))
        val question = unique("老师好，想咨询")
        chat.send(question)
        chat.waitShown(question)
        // Only one copy of the question, so messages to the tutor get no anti-fraud hint.
        assertEquals("the tutor needs no anti-fraud hint", 1, chat.shown().count { it == question })

        // This phone is the tutor's account; the question should head the member's row in its
        // list.
        val tutorAll = switchTo("13900000021").messagePage<AllFragment>(0)
        assertEquals(question, tutorAll.row("赵阳").text(R.id.tv_message))
    }
}
