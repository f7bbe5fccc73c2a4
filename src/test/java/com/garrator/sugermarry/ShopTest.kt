package com.garrator.sugermarry

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alipay.sdk.app.PayTask
import com.chad.library.adapter.base.BaseQuickAdapter
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.ui.dynamic.PersonalHomepageFragment
import com.garrator.sugermarry.ui.main.MainFragment
import com.garrator.sugermarry.ui.personalcentre.LikeMeFragment
import com.garrator.sugermarry.ui.personalcentre.OpenVipMemberFragment
import com.garrator.sugermarry.ui.personalcentre.PersonalCentreFragment
import com.garrator.sugermarry.ui.personalcentre.membercentre.GoldMemberFragment
import com.garrator.sugermarry.ui.personalcentre.membercentre.MemberCentreFragment
import com.garrator.sugermarry.ui.personalcentre.membercentre.PlatinumMemberFragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** Jobs G (VIP), H (diamonds, gifts, withdrawals), I (orders) and K (tutors and courses). */
class ShopTest : AppTest() {

    // ---- the backend, as another device or the payment provider reaches it ----

    private fun call(method: String, path: String, body: String? = null): JsonObject {
        val c = URL("http://127.0.0.1:18080/$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        val stream = if (c.responseCode < 400) c.inputStream else c.errorStream
        return JsonParser.parseString(stream.bufferedReader().readText()).asJsonObject
    }

    /** Logs [phone] in over the API (not in the app); its token and member id. */
    private fun session(phone: String): Pair<String, Int> {
        call("GET", "login/code/$phone/2")
        val data = call("GET", "login/$phone/${smsCode(phone)}").getAsJsonObject("data")
        return data["token"].asString to data.getAsJsonObject("user")["id"].asInt
    }

    /** A new member with a complete profile and a photo (so the log-in goes straight to the tabs); phone to id. */
    private fun newMember(sex: String, city: String = "长沙"): Pair<String, Int> {
        val phone = newPhone()
        call("GET", "login/code/$phone/1")
        val data = call("POST", "login/${smsCode(phone)}/0/0", "{\"mobile\":\"$phone\"}").getAsJsonObject("data")
        val token = data["token"].asString
        call("PUT", "mlapp/users/$token", "{\"userName\":\"新人$phone\",\"sex\":\"$sex\",\"birthday\":\"1995-01-01 00:00:00\"," +
                "\"high\":\"170\",\"workProvince\":\"湖南\",\"workCity\":\"$city\",\"photoUrl\":\"seed/lin-avatar.png\"}")
        return phone to data.getAsJsonObject("user")["id"].asInt
    }

    /** The payment provider tells the server that the member's latest unpaid order is paid. */
    private fun confirmPending(phone: String): String {
        val no = call("GET", "stub/pay/pending?phone=$phone")["orderNo"].asString
        assertTrue(call("POST", "stub/pay/confirm?orderNo=$no")["paid"].asBoolean)
        return no
    }

    private fun alipayInstalled() {
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.eg.android.AlipayGphone"; name = "AlipayEntry" }
        }
        shadowOf(activity.packageManager)
            .addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), info)
    }

    // ---- the screen ----

    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    private fun View.texts(): List<String> = all().filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    private fun View.clickText(text: String) {
        all().last { it is TextView && it.isShown && it.text.toString() == text }.performClick()
        idle()
    }

    /** The popups and dialog layers over the screen: the top one. */
    private fun popup(): View = (activity.window.decorView as ViewGroup).let { it.getChildAt(it.childCount - 1) }

    @Suppress("UNCHECKED_CAST")
    private fun <T> RecyclerView.items(): List<T> = (adapter as BaseQuickAdapter<T, *>).data

    private fun RecyclerView.row(index: Int): View {
        scrollToPosition(index)
        idle()
        return findViewHolderForAdapterPosition(index)?.itemView ?: throw AssertionError("no row $index")
    }

    private fun RecyclerView.clickRow(index: Int, id: Int = 0) {
        val row = row(index)
        (if (id == 0) row else row.findViewById<View>(id)).performClick()
        idle()
    }

    private fun Fragment.list(id: Int = R.id.mRecyclerView): RecyclerView = find(id)

    /** The page of a ViewPager host that shows now. */
    private inline fun <reified T : Fragment> Fragment.page(): T {
        waitFor("page ${T::class.java.simpleName}") {
            childFragmentManager.fragments.any { it is T && it.view != null && it.isResumed }
        }
        return childFragmentManager.fragments.filterIsInstance<T>().first()
    }

    private fun meTab(main: MainFragment): PersonalCentreFragment {
        main.click(R.id.tab_me)
        val me = main.childFragmentManager.fragments.filterIsInstance<PersonalCentreFragment>().first()
        waitFor("my profile") { me.text(R.id.tv_nickname).isNotEmpty() }
        return me
    }

    private fun waitToast(text: String) = waitFor("toast $text") { toast() == text }

    // ---- G: VIP ----

    @Test
    fun g1_vipSalesPageFromAMembersChatButton() {
        val (phone, id) = newMember("女")
        val (token, _) = session("13900000011")
        call("POST", "mlapp/index/$token/likeUser", "{\"loveUserId\":$id}")
        meTab(signIn(phone)).click(R.id.lyt_like_me)
        val likeMe = waitForTop<LikeMeFragment>()
        waitFor("who likes me") { likeMe.list().items<Any>().isNotEmpty() }
        likeMe.list().clickRow(0)
        val home = waitForTop<PersonalHomepageFragment>()
        waitFor("the homepage") { home.text(R.id.tv_user_name) == "王磊" }
        home.click(R.id.btn_chat)
        waitForTop<OpenVipMemberFragment>().click(R.id.btn_open_member)
        val centre = waitForTop<MemberCentreFragment>()
        centre.click(R.id.iv_backward)
        waitForTop<PersonalHomepageFragment>()
    }

    @Test
    fun g2_memberCentreWithPlatinumAndGoldTabs() {
        meTab(signIn("13900000011")).click(R.id.tv_open_member)
        val centre = waitForTop<MemberCentreFragment>()
        val platinum = centre.page<PlatinumMemberFragment>()
        waitFor("the plans") { platinum.list().items<Any>().size == 3 }
        assertTrue(centre.requireView().texts().containsAll(listOf("白金会员", "黄金会员")))
        assertFalse("a Gold member cannot buy Platinum", platinum.find<View>(R.id.btn_open).isEnabled)
        centre.requireView().clickText("黄金会员")
        val gold = centre.page<GoldMemberFragment>()
        waitFor("the Gold plans") { gold.list().items<Any>().size == 3 }
        assertEquals(1, centre.find<ViewPager>(R.id.viewpager).currentItem)
        assertEquals("续费高级会员", gold.text(R.id.btn_open))
    }

    @Test
    fun g3_buyPlatinum() {
        val (phone, _) = newMember("男")
        val me = meTab(signIn(phone))
        me.click(R.id.tv_open_member)
        val platinum = waitForTop<MemberCentreFragment>().page<PlatinumMemberFragment>()
        waitFor("the plans") { platinum.list().items<Any>().size == 3 }
        platinum.list().clickRow(1)
        platinum.click(R.id.btn_open)
        assertTrue(popup().texts().contains("￥168.00"))
        alipayInstalled()
        PayTask.answerNextPaid()
        popup().findViewById<View>(R.id.btn_immediately_pay).performClick()
        waitToast("支付成功")
        assertEquals("续费蜜恋会员", platinum.text(R.id.btn_open))
        confirmPending(phone)
        (top() as MemberCentreFragment).click(R.id.iv_backward)
        waitFor("Platinum on my profile") { me.text(R.id.tv_vip) == "蜜恋会员" }
    }
}
