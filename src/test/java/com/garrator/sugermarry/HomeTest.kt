package com.garrator.sugermarry

import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.garrator.sugermarry.data.UserViewModel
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
import com.garrator.sugermarry.ui.personalcentre.membercentre.MemberCentreFragment
import com.hyphenate.chat.EMClient
import com.timmy.tdialog.TDialog
import com.zyyoona7.wheel.WheelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The home tab, member search, recommendations, top placement and a member's homepage. */
class HomeTest : AppTest() {

    // Seed members: women 01 (VIP 2), 02 (VIP 0), 03 (VIP 1, new); men 11 (VIP 2), 12 (VIP 0), 13 (VIP 1, new).

    /** Signs in, opens the Me tab (which learns the VIP level) and comes back to the home tab. */
    private fun home(phone: String, vip: Int): HomeFragment {
        val main = signIn(phone)
        main.click(R.id.tab_me)
        waitFor("VIP level $vip") { UserViewModel.getVipInfo() == vip }
        main.click(R.id.tab_home)
        return main.childFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
    }

    private fun signOut() {
        activity.finish()
        idle()
        if (EMClient.getInstance().isLoggedInBefore) EMClient.getInstance().logout(true)
        UserViewModel.clear()
    }

    /** The row of the list [listId] that shows [name] (waits for it). */
    private fun Fragment.row(name: String, listId: Int = R.id.mRecyclerView): View {
        var row: View? = null
        waitFor("a row with $name") {
            val list = view?.findViewById<RecyclerView>(listId) ?: return@waitFor false
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).contains(name) }
            row != null
        }
        return row!!
    }

    private fun Fragment.names(listId: Int = R.id.mRecyclerView): List<String> {
        val list = find<RecyclerView>(listId)
        return (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun dialog(): TDialog {
        waitFor("a dialog") { activity.supportFragmentManager.fragments.any { it is TDialog && it.view != null } }
        return activity.supportFragmentManager.fragments.filterIsInstance<TDialog>().last()
    }

    private fun popup(): Dialog = ShadowDialog.getLatestDialog()

    private fun icon(v: ImageView): Int = shadowOf(v.drawable).createdFromResId

    private fun homepage(from: Fragment, name: String): PersonalHomepageFragment {
        from.row(name).performClick()
        val page = waitForTop<PersonalHomepageFragment>()
        waitFor("$name's homepage") { page.text(R.id.tv_user_name) == name }
        return page
    }

    @Test
    fun c1_d16_homeFeedListsMembersAndOpensTheirHomepage() {
        val home = home("13900000002", 0)
        home.row("王磊")
        assertFalse("no women in a woman's feed", home.names().contains("陈静"))
        val page = homepage(home, "王磊")
        assertTrue(page.text(R.id.tv_id).startsWith("ID:"))
        assertEquals("年龄：24-32岁", page.text(R.id.tv_age))
        assertEquals("户口：湖南株洲", page.text(R.id.tv_account))
        assertEquals(View.VISIBLE, page.find<View>(R.id.lyt_certified).visibility)
    }

    @Test
    fun c2_c3_filterByAgeThenLikeAndUnlikeAMember() {
        val home = home("13900000011", 2)
        home.click(R.id.tv_filter)
        val filter = waitForTop<FilterFragment>()
        filter.click(R.id.lyt_age_range)
        popup().findViewById<WheelView<Int>>(R.id.wheelView).setSelectedItemPosition(33 - 18)
        popup().findViewById<WheelView<Int>>(R.id.wheelView2).setSelectedItemPosition(45 - 18)
        popup().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("33~45", filter.text(R.id.tv_age_range))
        filter.click(R.id.btn_start_searching)
        val result = waitForTop<SearchResultFragment>()
        val row = result.row("陈静")
        assertEquals(listOf("陈静"), result.names().filter { it in listOf("林晓", "苏雨", "陈静") })

        row.tap(R.id.lyt_like)
        waitFor("liked") { toast() == "喜欢成功" }
        assertEquals(R.mipmap.img_home_xh_zhuangtai, icon(row.findViewById(R.id.iv_like)))

        row.tap(R.id.iv_avatar)
        val page = waitForTop<PersonalHomepageFragment>()
        waitFor("the homepage") { page.text(R.id.tv_user_name) == "陈静" }
        assertEquals(R.mipmap.img_xhs, icon(page.find(R.id.iv_xindong)))
        page.click(R.id.iv_xindong)
        waitFor("unliked") { toast() == "取消喜欢成功" }
        assertEquals(R.mipmap.img_xhk, icon(page.find(R.id.iv_xindong)))
        page.click(R.id.iv_backward)
        waitForTop<SearchResultFragment>()
        assertEquals(0, (result.find<RecyclerView>(R.id.mRecyclerView).adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>)
            .data.map { it as com.garrator.sugermarry.data.model.UserX }.single { it.userName == "陈静" }.love)
    }

    @Test
    fun c4_hideAMemberFromSearchResults() {
        val home = home("13900000012", 0)
        home.click(R.id.tv_filter)
        val filter = waitForTop<FilterFragment>()
        filter.click(R.id.lyt_age_range)
        popup().findViewById<WheelView<Int>>(R.id.wheelView2).setSelectedItemPosition(80 - 18)
        popup().findViewById<View>(R.id.tv_confirm).performClick()
        filter.click(R.id.btn_start_searching)
        val result = waitForTop<SearchResultFragment>()
        result.row("林晓").tap(R.id.iv_more)
        popup().findViewById<View>(R.id.tv_menu1).performClick()
        waitFor("hidden") { toast() == "屏蔽用户成功" }
        idle()
        assertFalse(result.names().contains("林晓"))
        // The server keeps her out of the next search and of the home feed.
        result.click(R.id.iv_backward)
        waitForTop<MainFragment>()
        filter.click(R.id.btn_start_searching)
        val again = waitForTop<SearchResultFragment>()
        again.row("苏雨")
        assertFalse(again.names().contains("林晓"))
    }

    @Test
    fun c5_moreRecommendationsOpenAHomepage() {
        val home = home("13900000001", 2)
        home.click(R.id.tv_more_recommend)
        val more = waitForTop<MoreRecommendFragment>()
        homepage(more, "刘洋")
    }

    @Test
    fun c6_c7_topPlacementPaidShowsInNewcomersDailyDialogThenPackagePrompt() {
        home("13900000002", 0).click(R.id.tv_top_service)
        var top = waitForTop<ApplyForTopServiceFragment>()
        top.click(R.id.btn_open)
        assertEquals("请先选择置顶服务", toast())
        top.row("置顶7天").performClick()
        idle()
        top.click(R.id.btn_open)
        val alipay = Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(alipay, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.eg.android.AlipayGphone"; name = "Pay" }
        })
        activity.window.decorView.findViewById<View>(R.id.btn_immediately_pay).performClick()
        val pending = java.net.URL("http://127.0.0.1:18080/stub/pay/pending?phone=13900000002")
        waitFor("an unpaid order") { runCatching { pending.readText() }.isSuccess }
        idle(500)
        assertTrue("unpaid until the provider confirms", toast() != "支付成功")
        val order = pending.readText()
        val no = Regex("\"orderNo\"\\s*:\\s*\"([^\"]+)").find(order)!!.groupValues[1]
        post("/stub/pay/confirm?orderNo=$no")
        top.click(R.id.iv_backward)
        waitForTop<MainFragment>()
        signOut()

        // A member registered a day ago sees her in the day's recommendation, then the newcomer prompt.
        home("13900000013", 1)
        val box = dialog()
        assertTrue(box.requireView().findViewById<TextView>(R.id.tv_content).text.contains("苏雨"))
        box.requireView().tap(R.id.iv_close)
        idle(2100)
        val prompt = dialog()
        prompt.requireView().tap(R.id.btn_go)
        waitForTop<MemberCentreFragment>()
        assertTrue(UserViewModel.isShowNewComerPackage())
    }

    @Test
    fun d17_detailedFileAndMateCriteriaAreForVipsOnly() {
        val home = home("13900000012", 0)
        val page = homepage(home, "林晓")
        page.click(R.id.lyt_see_more_small_file)
        dialog().requireView().findViewById<View>(R.id.btn_open_member_forthwith)
        assertTrue(top() is PersonalHomepageFragment)
        signOut()

        val page2 = homepage(home("13900000001", 2), "王磊")
        page2.click(R.id.lyt_see_more_small_file)
        val file = waitForTop<SmallFileFragment>()
        assertEquals("湖南株洲", file.text(R.id.tv_account))
        file.click(R.id.iv_backward)
        waitForTop<PersonalHomepageFragment>().click(R.id.lyt_view_more_standard)
        val standard = waitForTop<LoveStandardFragment>()
        assertEquals("24-32岁", standard.text(R.id.tv_age))
    }

    @Test
    fun d18_blacklistAMember() {
        val home = home("13900000003", 1)
        val page = homepage(home, "赵阳")
        page.click(R.id.iv_forward)
        popup().findViewById<View>(R.id.tv_menu1).performClick()
        waitFor("blacklisted") { toast() == "加入黑名单成功" }
        waitForTop<MainFragment>()
        home.find<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh()
        home.row("王磊")
        assertFalse(home.names().contains("赵阳"))
    }

    @Test
    fun e7_chatIsForVips() {
        homepage(home("13900000012", 0), "苏雨").click(R.id.btn_chat)
        waitForTop<OpenVipMemberFragment>()
        signOut()

        homepage(home("13900000011", 2), "苏雨").click(R.id.btn_chat)
        waitForTop<ChatFragment>()
    }
}
