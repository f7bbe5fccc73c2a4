/*
 * Drives the app through Robolectric as seeded members to check the home feed, filtered search,
 * likes, hiding, blacklisting, top-placement purchase, VIP-only profile pages and chat. Each test
 * signs in through home(), which can first visit the Me tab so the VIP level is known. Tests then
 * move between screens by clicking view ids and waiting on the top fragment, toasts, dialogs and
 * list rows. Rows are found by scrolling a RecyclerView and reading every TextView under each row.
 * Payments go through the payment box, and the order is read from and confirmed on the test
 * backend; signOut() runs before a test signs in as a second member.
 */
package com.garrator.sugermarry

import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.chad.library.adapter.base.BaseQuickAdapter
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.UserX
import com.garrator.sugermarry.ui.chat.ChatFragment
import com.garrator.sugermarry.ui.dynamic.LoveStandardFragment
import com.garrator.sugermarry.ui.dynamic.PersonalHomepageFragment
import com.garrator.sugermarry.ui.dynamic.SmallFileFragment
import com.garrator.sugermarry.ui.home.ApplyForTopServiceFragment
import com.garrator.sugermarry.ui.home.FilterFragment
import com.garrator.sugermarry.ui.home.HomeFragment
import com.garrator.sugermarry.ui.home.MoreRecommendFragment
import com.garrator.sugermarry.ui.home.SearchResultFragment
import com.garrator.sugermarry.ui.main.MainFragment
import com.garrator.sugermarry.ui.personalcentre.OpenVipMemberFragment
import com.garrator.sugermarry.ui.personalcentre.PersonalCentreFragment
import com.garrator.sugermarry.ui.personalcentre.membercentre.MemberCentreFragment
import com.hyphenate.chat.EMClient
import com.hyphenate.easeui.widget.EaseChatInputMenu
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.timmy.tdialog.TDialog
import com.zyyoona7.wheel.WheelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The home tab, member search, recommendations, top placement and a member's homepage. */
class HomeTest : AppTest() {

    // Seed members: women 01 (VIP 2), 02 (VIP 0), 03 (VIP 1, new); men 11 (VIP 2), 12 (VIP 0), 13 (VIP 1, new).

    /**
     * Signs in and shows the home tab. Where the VIP level counts, opens the Me tab first: the app
     * learns the level there.
     */
    private fun home(phone: String, vip: Int? = null): HomeFragment {
        // signIn comes from AppTest and returns the main screen once the member is in.
        val main = signIn(phone)
        if (vip != null) {
            main.click(R.id.tab_me)
            // Blocks until UserViewModel holds the requested level, so later VIP checks in the app
            // see it and not a stale or empty value.
            waitFor("VIP level $vip") { UserViewModel.getVipInfo() == vip }
            main.click(R.id.tab_home)
        }
        // single() throws unless the main screen holds exactly one HomeFragment among its
        // children.
        return main.childFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
    }

    private fun signOut() {
        // Finishing the activity and idling lets its fragments tear down before the IM session and
        // the cached user are cleared, so the next home() starts from a signed-out app.
        activity.finish()
        idle()
        // The IM logout is only attempted when a session exists, so signOut also works after a
        // test that never reached the chat layer.
        if (EMClient.getInstance().isLoggedInBefore) EMClient.getInstance().logout(true)
        UserViewModel.clear()
    }

    /** Each row of the list [listId], scrolled into view in turn. */
    private fun Fragment.rows(listId: Int): Sequence<View> {
        val list = view?.findViewById<RecyclerView>(listId) ?: return emptySequence()
        // The sequence is lazy: each position is scrolled to and bound only when asked for, so
        // firstOrNull in row() stops scrolling at the first match. mapNotNull drops positions
        // whose holder is still not bound after the short idle.
        return (0 until (list.adapter?.itemCount ?: 0)).asSequence().mapNotNull { i ->
            list.scrollToPosition(i)
            idle(20)
            list.findViewHolderForAdapterPosition(i)?.itemView
        }
    }

    /** The row of the list [listId] that shows [name] (waits for it). */
    private fun Fragment.row(name: String, listId: Int = R.id.mRecyclerView): View {
        var row: View? = null
        // The predicate runs again until it returns true, rescanning the whole list each time,
        // because rows arrive from the network after the screen opens.
        waitFor("a row with $name") {
            row = rows(listId).firstOrNull { texts(it).contains(name) }
            row != null
        }
        // row holds the match from the predicate's last, successful pass.
        return row!!
    }

    /**
     * Every text of every row, flattened, so a name check also matches other text in a row (age,
     * city) that happens to equal it.
     */
    private fun Fragment.names(listId: Int = R.id.mRecyclerView): List<String> = rows(listId).flatMap { texts(it) }.toList()

    /**
     * Pre-order walk: the view itself, then each child's subtree in child order, so the result
     * covers every descendant at any depth.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun texts(v: View): List<String> = views(v).filterIsInstance<TextView>().map { it.text.toString() }

    private fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun dialog(): TDialog {
        // Requiring a view means the dialog fragment has been created and inflated, not just
        // added. last() takes the most recently added TDialog when an earlier one is still
        // attached.
        waitFor("a dialog") { activity.supportFragmentManager.fragments.any { it is TDialog && it.view != null } }
        return activity.supportFragmentManager.fragments.filterIsInstance<TDialog>().last()
    }

    /**
     * The wheel pickers and pop-up menus are plain platform dialogs, not TDialog fragments, so
     * they are read through Robolectric's record of the latest one shown.
     */
    private fun popup(): Dialog = ShadowDialog.getLatestDialog()

    /** Alipay's client is on the device (the payment itself stays unpaid unless a test says so). */
    private fun alipayInstalled() {
        val alipay = Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"))
        // Registering a resolver for the alipays scheme makes the app's check for an installed
        // client succeed; with no matching entry, resolving that intent finds nothing.
        shadowOf(activity.packageManager).addResolveInfoForIntent(alipay, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.eg.android.AlipayGphone"; name = "Pay" }
        })
    }

    /** Picks [way] in the payment box and pays. */
    private fun payWith(way: Int) {
        val decor = activity.window.decorView
        waitFor("the payment box") { decor.findViewById<View>(R.id.btn_immediately_pay) != null }
        // way is the view id of a payment option inside the box, picked before the pay button is
        // pressed.
        decor.tap(way)
        decor.tap(R.id.btn_immediately_pay)
    }

    /** The number of the order that [phone] has not paid yet (waits for it). */
    private fun unpaidOrder(phone: String): String {
        val pending = java.net.URL("http://127.0.0.1:18080/stub/pay/pending?phone=$phone")
        // readText throws while the endpoint answers with an error status, so this polls until the
        // backend holds an open order for the phone.
        waitFor("an unpaid order") { runCatching { pending.readText() }.isSuccess }
        // Pulls the string value of the first orderNo key out of the raw JSON; the !! throws if
        // the body has none.
        return Regex("\"orderNo\"\\s*:\\s*\"([^\"]+)").find(pending.readText())!!.groupValues[1]
    }

    /**
     * Compares which mipmap resource the ImageView's drawable was loaded from, since the like
     * state only shows as an icon swap.
     */
    private fun icon(v: ImageView): Int = shadowOf(v.drawable).createdFromResId

    private fun homepage(from: Fragment, name: String): PersonalHomepageFragment {
        from.row(name).performClick()
        val page = waitForTop<PersonalHomepageFragment>()
        // The homepage loads its data after opening, so the name field is waited on before any
        // other field is read.
        waitFor("$name's homepage") { page.text(R.id.tv_user_name) == name }
        return page
    }

    @Test
    fun c1_d16_homeFeedListsMembersAndOpensTheirHomepage() {
        val home = home("13900000002")
        home.row("王磊")
        // Woman 02 sees only men: a seeded woman's name in her feed would mean the feed was not
        // split by sex.
        assertFalse("no women in a woman's feed", home.names().contains("陈静"))
        val page = homepage(home, "王磊")
        assertTrue(page.text(R.id.tv_id).startsWith("ID:"))
        assertEquals("年龄：24-32岁", page.text(R.id.tv_age))
        assertEquals("户口：湖南株洲", page.text(R.id.tv_account))
        assertEquals(View.VISIBLE, page.find<View>(R.id.lyt_certified).visibility)
    }

    @Test
    fun c2_c3_filterByAgeThenLikeAndUnlikeAMember() {
        val home = home("13900000011")
        home.click(R.id.tv_filter)
        val filter = waitForTop<FilterFragment>()
        filter.click(R.id.lyt_age_range)
        // The wheels' positions start at age 18, so position 33 - 18 = 15 selects 33 and 45 - 18 =
        // 27 selects 45, which the next assertion confirms as "33~45".
        popup().findViewById<WheelView<Int>>(R.id.wheelView).setSelectedItemPosition(33 - 18)
        popup().findViewById<WheelView<Int>>(R.id.wheelView2).setSelectedItemPosition(45 - 18)
        popup().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("33~45", filter.text(R.id.tv_age_range))
        filter.click(R.id.btn_start_searching)
        val result = waitForTop<SearchResultFragment>()
        val row = result.row("陈静")
        assertEquals("real-name badge", View.VISIBLE, row.findViewById<View>(R.id.iv_smrz).visibility)
        // Of the three seeded women only one should pass the 33 to 45 filter; the other rows in
        // the result are ignored.
        assertEquals(listOf("陈静"), result.names().filter { it in listOf("林晓", "苏雨", "陈静") })

        row.tap(R.id.lyt_like)
        waitFor("liked") { toast() == "喜欢成功" }
        // The row is looked up again because the like refreshes the list and the earlier view may
        // have been rebound.
        assertEquals(R.mipmap.img_home_xh_zhuangtai, icon(result.row("陈静").findViewById(R.id.iv_like)))

        result.row("陈静").tap(R.id.iv_avatar)
        val page = waitForTop<PersonalHomepageFragment>()
        waitFor("the homepage") { page.text(R.id.tv_user_name) == "陈静" }
        assertEquals(R.mipmap.img_xhs, icon(page.find(R.id.iv_xindong)))
        page.click(R.id.iv_xindong)
        waitFor("unliked") { toast() == "取消喜欢成功" }
        assertEquals(R.mipmap.img_xhk, icon(page.find(R.id.iv_xindong)))
        page.click(R.id.iv_backward)
        waitForTop<SearchResultFragment>()
        // The homepage hands the unlike back to the result list.
        val adapter = result.find<RecyclerView>(R.id.mRecyclerView).adapter as BaseQuickAdapter<*, *>
        // Checks the adapter's data, not the icon: the unlike done on the homepage must reach the
        // list's model after going back.
        assertEquals(0, adapter.data.map { it as UserX }.single { it.userName == "陈静" }.love)
    }

    @Test
    fun c4_hideAMemberFromSearchResults() {
        val home = home("13900000012")
        home.click(R.id.tv_filter)
        val filter = waitForTop<FilterFragment>()
        filter.click(R.id.lyt_age_range)
        // Only the upper wheel moves, to 80 - 18 = 62, which selects 80 and widens the range so
        // the member to be hidden is in the result.
        popup().findViewById<WheelView<Int>>(R.id.wheelView2).setSelectedItemPosition(80 - 18)
        popup().findViewById<View>(R.id.tv_confirm).performClick()
        filter.click(R.id.btn_start_searching)
        val result = waitForTop<SearchResultFragment>()
        result.row("林晓").tap(R.id.iv_more)
        // The first item of the row's pop-up menu is the hide action.
        popup().findViewById<View>(R.id.tv_menu1).performClick()
        waitFor("hidden") { toast() == "屏蔽用户成功" }
        idle()
        assertFalse(result.names().contains("林晓"))
        // The server keeps her out of the next search (the filter screen restores the saved age range).
        result.click(R.id.iv_backward)
        waitForTop<MainFragment>()
        home.click(R.id.tv_filter)
        waitForTop<FilterFragment>().click(R.id.btn_start_searching)
        val again = waitForTop<SearchResultFragment>()
        // Waiting for another member's row makes sure the second result has loaded before checking
        // that the hidden one is missing.
        again.row("苏雨")
        assertFalse(again.names().contains("林晓"))
    }

    @Test
    fun c5_moreRecommendationsOpenAHomepage() {
        val home = home("13900000001")
        home.click(R.id.tv_more_recommend)
        val more = waitForTop<MoreRecommendFragment>()
        homepage(more, "刘洋")
    }

    @Test
    fun c6_c7_topPlacementPaidShowsInNewcomersDailyDialogThenPackagePrompt() {
        val home = home("13900000002")
        home.click(R.id.tv_top_service)
        var top = waitForTop<ApplyForTopServiceFragment>()
        top.click(R.id.btn_open)
        // Pressing open with no package picked only shows a prompt and opens no payment box.
        assertEquals("请先选择置顶服务", toast())
        top.row("置顶7天").performClick()
        idle()
        top.click(R.id.btn_open)
        payWith(R.id.lyt_wechatpay)
        // Without a registered client for this option, the payment stops at the install prompt.
        assertEquals("请先安装微信客户端", toast())
        alipayInstalled()
        top.click(R.id.btn_open)
        payWith(R.id.lyt_alipay)
        val no = unpaidOrder("13900000002")
        // Idles after the order appears so that any early success toast would have shown before
        // the check below.
        idle(500)
        assertTrue("unpaid until the provider confirms", toast() != "支付成功")
        // Only this call marks the order paid on the backend; the screen must be reopened to see
        // the new state.
        post("/stub/pay/confirm?orderNo=$no")
        top.click(R.id.iv_backward)
        waitForTop<MainFragment>()
        home.click(R.id.tv_top_service)
        top = waitForTop()
        // After a paid placement the open button's text changes to the renewal label.
        waitFor("a renewal") { top.text(R.id.btn_open) == "续费" }
        signOut()

        // A member registered a day ago sees her in the day's recommendation, then the newcomer prompt.
        home("13900000013")
        // Woman 02's paid placement should appear in the daily recommendation dialog that man 13
        // gets on sign-in.
        val box = dialog()
        assertTrue(box.requireView().findViewById<TextView>(R.id.tv_content).text.contains("苏雨"))
        box.requireView().tap(R.id.iv_close)
        idle(2100)
        val prompt = dialog()
        prompt.requireView().tap(R.id.btn_go)
        waitForTop<MemberCentreFragment>()
        // Following the prompt's button records on the client that the newcomer package has been
        // shown.
        assertTrue(UserViewModel.isShowNewComerPackage())

        // The next start signs her in again: the day's recommendation, but no second prompt.
        activity.finish()
        // A fresh launch signs the same member in again from saved state, without signOut.
        launch()
        waitForTop<MainFragment>()
        dialog().requireView().tap(R.id.iv_close)
        idle(2100)
        // After the daily dialog is closed no TDialog with a view is left, so the newcomer prompt
        // did not come back.
        assertFalse(activity.supportFragmentManager.fragments.any { it is TDialog && it.view != null })
    }

    @Test
    fun d17_detailedFileAndMateCriteriaAreForVipsOnly() {
        val page = homepage(home("13900000001", 2), "王磊")
        page.click(R.id.lyt_see_more_small_file)
        val file = waitForTop<SmallFileFragment>()
        assertEquals("湖南株洲", file.text(R.id.tv_account))
        file.click(R.id.iv_backward)
        waitForTop<PersonalHomepageFragment>().click(R.id.lyt_view_more_standard)
        assertEquals("24-32岁", waitForTop<LoveStandardFragment>().text(R.id.tv_age))
        signOut()

        // A non-VIP gets the VIP offer instead; an unpaid purchase leaves the page closed.
        val page2 = homepage(home("13900000012", 0), "林晓")
        page2.click(R.id.lyt_view_more_standard)
        alipayInstalled()
        // The VIP offer dialog replaces the mate criteria page for a member of level 0; its button
        // leads to the payment box.
        dialog().requireView().tap(R.id.btn_open_member_forthwith)
        payWith(R.id.lyt_alipay)
        unpaidOrder("13900000012")
        idle(500)
        assertTrue(toast() != "支付成功")
        page2.click(R.id.lyt_see_more_small_file)
        dialog()
        // With the order never confirmed, the locked file still shows the offer dialog and the
        // homepage stays on top.
        assertTrue(top() is PersonalHomepageFragment)
    }

    @Test
    fun d17_vipBoughtFromTheOfferOpensTheFile() {
        val home = home("13900000002", 0)
        val page = homepage(home, "王磊")
        page.click(R.id.lyt_see_more_small_file)
        alipayInstalled()
        // Makes the next payment answer paid, unlike the other tests, so the success toast below
        // appears.
        PayTask.answerNextPaid()
        dialog().requireView().tap(R.id.btn_open_member_forthwith)
        payWith(R.id.lyt_alipay)
        waitFor("paid") { toast() == "支付成功" }
        // The client's success alone does not grant membership: the backend order is confirmed as
        // well before the file is opened again.
        post("/stub/pay/confirm?orderNo=${unpaidOrder("13900000002")}")
        // The confirm button of the pop-up shown after a successful payment.
        popup().findViewById<View>(R.id.btn_confirm).performClick()
        idle()
        page.click(R.id.lyt_see_more_small_file)
        waitForTop<SmallFileFragment>().click(R.id.iv_backward)
        waitForTop<PersonalHomepageFragment>().click(R.id.iv_backward)
        val main = waitForTop<MainFragment>()
        main.click(R.id.tab_me)
        val me = main.childFragmentManager.fragments.filterIsInstance<PersonalCentreFragment>().single()
        // The Me tab does not reload by itself, so a refresh is forced until it stops showing the
        // open-membership label.
        me.find<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh()
        waitFor("the Me tab shows the membership") { me.text(R.id.tv_open_member) != "开通会员" }
    }

    @Test
    fun d18_blacklistAMember() {
        val home = home("13900000003")
        val page = homepage(home, "赵阳")
        // The forward button opens a menu whose first item blacklists the member.
        page.click(R.id.iv_forward)
        popup().findViewById<View>(R.id.tv_menu1).performClick()
        waitFor("blacklisted") { toast() == "加入黑名单成功" }
        waitForTop<MainFragment>()
        home.find<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh()
        // Seeing another man in the refreshed feed shows it has reloaded before the blacklisted
        // one's absence is checked.
        waitFor("the feed without him") { home.names().let { "王磊" in it && "赵阳" !in it } }
    }

    @Test
    fun e7_chatIsForVips() {
        homepage(home("13900000012", 0), "苏雨").click(R.id.btn_chat)
        // Without VIP the chat button leads to the membership offer instead of a chat.
        waitForTop<OpenVipMemberFragment>()
        signOut()

        homepage(home("13900000011", 2), "苏雨").click(R.id.btn_chat)
        val chat = waitForTop<ChatFragment>()
        assertEquals("苏雨", chat.text(R.id.tv_title))
        // She has no real name on file, so the first message carries the anti-fraud hint.
        val input = views(chat.requireView()).filterIsInstance<EaseChatInputMenu>().single()
        views(input).filterIsInstance<EditText>().first().setText("你好")
        views(input).filterIsInstance<Button>().single { it.text == "发送" }.performClick()
        waitFor("the hint") {
            // The conversation is keyed by the other member's phone; the hint is a message whose
            // boolean attribute message_hint_type is true.
            EMClient.getInstance().chatManager().getConversation("13900000002")?.allMessages
                ?.any { it.getBooleanAttribute("message_hint_type", false) } == true
        }
    }
}
