/*
 * Covers membership, diamond, gift, withdrawal, course-order and tutor flows by driving the app's
 * fragments under Robolectric. A local server on port 18080 plays the other devices, the payment
 * provider and back-office changes. call reaches it directly, tokenOf and newMember log in or
 * register members, and courseOrder, pending and confirm create, find and settle orders.
 * serverOrder edits the server's in-process order records by reflection while holding the store's
 * lock. Payments arm PayTask.answerNextPaid before the pay button is tapped, then confirm reports
 * the pending order paid. An @After hook waits until no OkHttp call of the app is still running.
 */
package com.garrator.sugermarry

import android.content.Intent
import android.content.pm.*
import android.graphics.Bitmap
import android.net.Uri
import android.view.*
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.chad.library.adapter.base.BaseQuickAdapter
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.net.HttpManager
import com.garrator.sugermarry.data.model.*
import com.garrator.sugermarry.ui.common.PlayerActivity
import com.garrator.sugermarry.ui.dynamic.*
import com.garrator.sugermarry.ui.main.MainFragment
import com.garrator.sugermarry.ui.personalcentre.*
import com.garrator.sugermarry.ui.personalcentre.membercentre.*
import com.garrator.sugermarry.ui.personalcentre.myorders.*
import com.garrator.sugermarry.ui.personalcentre.myorders.AllFragment as OrdersFragment
import com.garrator.sugermarry.ui.personalcentre.myproperty.*
import com.garrator.sugermarry.ui.personalcentre.myproperty.mygift.*
import com.garrator.sugermarry.ui.professor.*
import com.google.gson.*
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.*
import org.junit.*
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.*

/** Jobs G (VIP), H (diamonds, gifts, withdrawals), I (course orders) and K (tutors and courses). */
class ShopTest : AppTest() {

    // ---- the backend, as another device, the payment provider or the back office reaches it ----

    private fun call(method: String, path: String, body: String? = null): JsonObject {
        val c = URL("http://127.0.0.1:18080/$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        if (body != null) {
            c.doOutput = true
            // Bodies are sent as JSON.
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        // Error statuses are read from errorStream, so 4xx and 5xx answers are parsed as JSON
        // instead of throwing.
        val stream = if (c.responseCode < 400) c.inputStream else c.errorStream
        return JsonParser.parseString(stream.bufferedReader().readText()).asJsonObject
    }

    /** Logs [phone] in on another device; its token. */
    private fun tokenOf(phone: String): String {
        // Requests a login code, then logs in with the code from smsCode. Each call makes a new
        // token for that phone.
        call("GET", "login/code/$phone/2")
        return call("GET", "login/$phone/${smsCode(phone)}").getAsJsonObject("data")["token"].asString
    }

    /** A new member with a complete profile and a photo; its phone and id. */
    private fun newMember(sex: String, city: String = "长沙"): Pair<String, Int> {
        val phone = newPhone()
        call("GET", "login/code/$phone/1")
        // Registers with the code and a body holding only the mobile number. The data holds both
        // the token and the new user's id.
        val data = call("POST", "login/${smsCode(phone)}/0/0", "{\"mobile\":\"$phone\"}").getAsJsonObject("data")
        // Fills sex, height, birthday, work city and photo so the member counts as complete. The
        // city decides which same-city feed the member sees.
        call("PUT", "mlapp/users/${data["token"].asString}", "{\"userName\":\"新人\",\"sex\":\"$sex\",\"high\":\"170\"," +
                "\"birthday\":\"1995-01-01 00:00:00\",\"workCity\":\"$city\",\"photoUrl\":\"seed/lin-avatar.png\"}")
        return phone to data.getAsJsonObject("user")["id"].asInt
    }

    // Posts a like from a fixed seeded member, logging that member in again each time.
    private fun likedByWangLei(id: Int) =
        call("POST", "mlapp/index/${tokenOf("13900000011")}/likeUser", "{\"loveUserId\":$id}")

    // Asserts code 200, so a refused gift purchase stops the test at setup.
    private fun giftFromWangLei(to: Int, giftId: Int) = assertEquals(200, call("POST", "mlapp/diamondUser/buyProduct",
        "{\"token\":\"${tokenOf("13900000011")}\",\"doneeId\":$to,\"productId\":$giftId}")["code"].asInt)

    /** An unpaid order of [phone] for 张老师's first course, made on another device; its number. */
    private fun courseOrder(phone: String): String {
        val token = tokenOf(phone)
        // Picks the first tutor on page 1 with page size 10, then that tutor's first course.
        val tutor = call("GET", "mlapp/teacher/$token/1/10").getAsJsonArray("data")[0].asJsonObject["id"].asInt
        val course = call("GET", "mlapp/teacher/$token/findTeacherDetail/$tutor")
            .getAsJsonObject("data").getAsJsonArray("mlCourseProductList")[0].asJsonObject["id"].asInt
        // Opens an order of type 1 for the course with payment type zfb. The order number is then
        // read from the server's pending record for this phone.
        call("POST", "mlapp/pay/$token/openMember", "{\"orderType\":1,\"productId\":$course,\"type\":\"zfb\"}")
        return pending(phone)!!
    }

    // Gives null only when orderNo is absent from the answer. Tests use this to assert that no
    // order was made.
    private fun pending(phone: String): String? = call("GET", "stub/pay/pending?phone=$phone")["orderNo"]?.asString

    /** The payment provider tells the server that the order is paid. */
    private fun confirm(orderNo: String) = assertTrue(call("POST", "stub/pay/confirm?orderNo=$orderNo")["paid"].asBoolean)

    /** What only time or the back office does to an order (no route serves it): the stand-in's own record. */
    private fun serverOrder(orderNo: String, change: (Any) -> Unit) {
        val store = server.get("store")!!
        // Holding the store's lock keeps server threads from reading the order mid-change. The
        // order must exist, or the !! throws.
        synchronized(store) { change((store.get("orders") as Map<*, *>)[orderNo]!!) }
    }

    // getDeclaredField searches only the object's own class, not its superclasses, and throws if
    // the field is missing.
    private fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }
    private fun Any.get(name: String): Any? = field(name).get(this)
    private fun Any.set(name: String, value: Any) = field(name).set(this, value)

    // Registers an activity for the alipays scheme with the shadow package manager, so the app's
    // check for the Alipay client succeeds. Before this call, g3 shows that paying with Alipay is
    // refused.
    private fun alipayInstalled() = shadowOf(activity.packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.eg.android.AlipayGphone"; name = "A" } })

    /** Pays in the open payment popup with Alipay, answered paid; then the provider confirms the order. */
    private fun payWithAlipay(phone: String) {
        alipayInstalled()
        // Clears earlier toasts so the wait below can match only this payment's success toast.
        ShadowToast.reset()
        PayTask.answerNextPaid()
        popup().click(R.id.btn_immediately_pay)
        waitFor("the payment") { toast() == "支付成功" }
        // The order still pending for this phone must exist, and it is confirmed as paid here.
        confirm(pending(phone)!!)
    }

    /** The app's requests end before the activity goes (a list that leaves mid-request throws in its doFinally). */
    @After
    fun letRequestsEnd() = waitFor("the app's requests") { HttpManager.ins.getOkHttpClient().dispatcher().runningCallsCount() == 0 }

    // ---- the screen ----

    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    // Texts of shown TextViews in tree order, used to check labels such as prices.
    private fun View.texts() = all().filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    // Uses last, so when several shown views carry the text, the last one in tree order is
    // clicked.
    private fun View.clickText(text: String) = all().last { it is TextView && it.isShown && it.text.toString() == text }.performClick().also { idle() }

    // Every click is followed by idle so the resulting work runs before the next step.
    private fun View.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    /** The top layer over the screen (a popup). */
    private fun popup(): View = (activity.window.decorView as ViewGroup).let { it.getChildAt(it.childCount - 1) }

    // The adapter must be a BaseQuickAdapter. T is not checked, so a wrong T fails only where
    // elements are used.
    @Suppress("UNCHECKED_CAST")
    private fun <T> RecyclerView.items(): List<T> = (adapter as BaseQuickAdapter<T, *>).data

    private fun RecyclerView.row(index: Int): View {
        // Adds the adapter's header count so the index counts data rows. For example, with one
        // header, index 0 maps to position 1.
        val pos = index + ((adapter as? BaseQuickAdapter<*, *>)?.headerLayoutCount ?: 0)
        // Scrolls first so the holder is bound. If still no holder exists, it throws an
        // AssertionError.
        scrollToPosition(pos)
        idle()
        return findViewHolderForAdapterPosition(pos)?.itemView ?: throw AssertionError("no row $pos")
    }

    // An id of 0 clicks the whole row. Any other id clicks that child view of the row.
    private fun RecyclerView.clickRow(index: Int, id: Int = 0) = row(index).let { if (id == 0) it.performClick() else it.click(id) }.also { idle() }

    private fun RecyclerView.rowText(index: Int, id: Int) = row(index).findViewById<TextView>(id).text.toString()

    // isShown also requires every ancestor to be visible.
    private fun RecyclerView.rowShows(index: Int, id: Int) = row(index).findViewById<View>(id).isShown

    private fun Fragment.list(id: Int = R.id.mRecyclerView): RecyclerView = find(id)

    // Waits until the adapter data holds exactly n items, then returns the list.
    private fun Fragment.waitRows(n: Int, id: Int = R.id.mRecyclerView) =
        list(id).also { waitFor("$n rows in ${javaClass.simpleName}") { it.items<Any>().size == n } }

    // Starts the pull-to-refresh from code, so the screen reloads from the server.
    private fun Fragment.pull() = find<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh().also { idle() }

    /** A page of a ViewPager host. */
    private inline fun <reified T : Fragment> Fragment.page(): T {
        // Waits for an attached T whose view exists, since pager pages are created after their
        // host.
        waitFor("page ${T::class.java.simpleName}") { childFragmentManager.fragments.any { it is T && it.view != null } }
        return childFragmentManager.fragments.filterIsInstance<T>().first()
    }

    // VIP data loads after the tab opens. The wait ends once getVipInfo returns 0 or the VIP
    // end-time label has text.
    private fun me(phone: String) = signIn(phone).also { it.click(R.id.tab_me) }.page<PersonalCentreFragment>()
        .also { me -> waitFor("my profile") { UserViewModel.getVipInfo() == 0 || me.text(R.id.tv_vip_time).isNotEmpty() } }

    private fun centre(me: PersonalCentreFragment, gold: Boolean): Fragment {
        // The member centre opens on the platinum page. Its three plan rows must load before a tab
        // switch.
        me.click(R.id.tv_open_member)
        val centre = waitForTop<MemberCentreFragment>()
        centre.page<PlatinumMemberFragment>().waitRows(3)
        if (!gold) return centre.page<PlatinumMemberFragment>()
        // Gold is reached by clicking the tab text, then waiting for its own three rows.
        centre.requireView().clickText("黄金会员")
        return centre.page<GoldMemberFragment>().also { it.waitRows(3) }
    }

    private fun myOrders(phone: String): MyOrdersFragment = me(phone).click(R.id.lyt_my_order).let { waitForTop<MyOrdersFragment>() }

    // Income is reached through the gift page's forward button.
    private fun myIncome(phone: String): IWantToWithdrawFragment {
        me(phone).click(R.id.lyt_my_property)
        waitForTop<MyGiftFragment>().click(R.id.tv_forward)
        return waitForTop()
    }

    private fun refunds(phone: String): RecyclerView {
        val host = myOrders(phone)
        // The refund tab is found by its string resource text. Exactly one refund row is expected.
        host.requireView().clickText(activity.getString(R.string.refund_after_sale))
        return host.page<RefundAfterSaleFragment>().waitRows(1)
    }

    // ---- G: VIP ----

    @Test
    fun g1_vipSalesPageFromAMembersChatButton() {
        val (phone, id) = newMember("女")
        // A new member liked by a seeded member opens his homepage from the like-me list.
        likedByWangLei(id)
        me(phone).click(R.id.lyt_like_me)
        waitForTop<LikeMeFragment>().waitRows(1).clickRow(0)
        val home = waitForTop<PersonalHomepageFragment>()
        waitFor("the homepage") { home.text(R.id.tv_user_name) == "王磊" }
        // The chat button leads a non-VIP member to the VIP offer, then to the member centre. Back
        // from there returns to the homepage.
        home.click(R.id.btn_chat)
        waitForTop<OpenVipMemberFragment>().click(R.id.btn_open_member)
        waitForTop<MemberCentreFragment>().click(R.id.iv_backward)
        waitForTop<PersonalHomepageFragment>()
    }

    @Test
    fun g2_memberCentreWithPlatinumAndGoldTabs() {
        val platinum = centre(me("13900000011"), false)
        val centre = top() as MemberCentreFragment
        assertTrue(centre.requireView().texts().containsAll(listOf("会员中心", "白金会员", "黄金会员")))
        // This seeded member already holds Gold, so the platinum buy button is disabled.
        assertFalse("a Gold member cannot buy Platinum", platinum.find<View>(R.id.btn_open).isEnabled)
        centre.requireView().clickText("黄金会员")
        val gold = centre.page<GoldMemberFragment>()
        assertEquals("998.00", gold.waitRows(3).rowText(0, R.id.tv_price))
        assertEquals("续费高级会员", gold.text(R.id.btn_open))
    }

    @Test
    fun g3_buyPlatinumOnceAPaymentAppIsThere() {
        val (phone, _) = newMember("男")
        val me = me(phone)
        assertEquals("开通会员", me.text(R.id.tv_open_member))
        val platinum = centre(me, false)
        // Selects the second platinum plan.
        platinum.list().clickRow(1)
        platinum.click(R.id.btn_open)
        popup().click(R.id.btn_immediately_pay)
        // Without the Alipay client registered, paying is refused with a toast.
        assertEquals("请先安装支付宝客户端", toast())
        platinum.click(R.id.btn_open)
        popup().click(R.id.lyt_wechatpay)
        popup().click(R.id.btn_immediately_pay)
        assertEquals("WeChat is not installed here", "请先安装微信客户端", toast())
        // Neither refused attempt leaves a pending order on the server.
        assertNull("no order without a way to pay", pending(phone))
        platinum.click(R.id.btn_open)
        // The payment popup must show the chosen plan's price.
        assertTrue(popup().texts().contains("￥168.00"))
        payWithAlipay(phone)
        assertEquals("续费蜜恋会员", platinum.text(R.id.btn_open))
        (top() as MemberCentreFragment).click(R.id.iv_backward)
        // The Me tab updates only after a pull-to-refresh.
        me.pull()
        waitFor("Platinum on my profile") { me.text(R.id.tv_vip) == "蜜恋会员" }
    }

    @Test
    fun g4_renewGold() {
        val me = me("13900000011")
        val before = me.text(R.id.tv_vip_time)
        val gold = centre(me, true)
        gold.list().clickRow(2)
        gold.click(R.id.btn_open)
        assertTrue(popup().texts().contains("￥128.00"))
        payWithAlipay("13900000011")
        (top() as MemberCentreFragment).click(R.id.iv_backward)
        me.pull()
        // Compares end-time labels as strings. This matches time order only while the label keeps
        // a fixed-width layout.
        waitFor("a later end of Gold") { me.text(R.id.tv_vip_time) > before }
    }

    @Test
    fun g5_upgradePlatinumToGold() {
        val me = me("13900000003")
        assertEquals("蜜恋会员", me.text(R.id.tv_vip))
        centre(me, true).click(R.id.btn_open)
        // Upgrading from platinum first asks a question quoting the time left, before the payment
        // popup appears.
        waitFor("the upgrade question") { popup().texts().any { it.startsWith("您的蜜恋会员还剩") } }
        popup().clickText("确定")
        assertTrue(popup().texts().contains("￥998.00"))
        payWithAlipay("13900000003")
        // getVipInfo returns 2 right after the payment, before any refresh.
        assertEquals(2, UserViewModel.getVipInfo())
        (top() as MemberCentreFragment).click(R.id.iv_backward)
        me.pull()
        waitFor("Gold on my profile") { me.text(R.id.tv_vip) == "高级会员" }
    }

    @Test
    fun g6_openGoldFromALockedLikeMeList() {
        val (phone, id) = newMember("女")
        likedByWangLei(id)
        me(phone).click(R.id.lyt_like_me)
        val list = waitForTop<LikeMeFragment>().waitRows(1)
        // Reopens the Gold dialog from the locked row's open button, selects the plan at index 1,
        // confirms, and returns the payment popup.
        fun openDialog(): View {
            list.clickRow(0, R.id.tv_open)
            // The Gold dialog is a fragment. This waits until the last fragment's view has a
            // confirm button.
            waitFor("the Gold dialog") { activity.supportFragmentManager.fragments.last().view?.findViewById<View>(R.id.tv_confirm) != null }
            val dialog = activity.supportFragmentManager.fragments.last().requireView()
            dialog.findViewById<RecyclerView>(R.id.mRecyclerView).clickRow(1)
            dialog.click(R.id.tv_confirm)
            return popup()
        }
        alipayInstalled()
        assertTrue(openDialog().texts().contains("￥328.00"))
        popup().click(R.id.btn_immediately_pay)
        // Paying without answerNextPaid still creates an order, which stays unpaid.
        waitFor("the order") { pending(phone) != null }
        idle(500)
        // After half a second, the member is still not VIP.
        assertEquals("unpaid leaves the list locked", 0, UserViewModel.getVipInfo())
        openDialog()
        payWithAlipay(phone) // the same open order again (code 1100), paid this time
        assertFalse(list.rowShows(0, R.id.lyt_open_member))
    }

    // ---- H: diamonds, gifts and withdrawals ----

    @Test
    fun h1_h2_myGiftsSentAndReceivedThenOneMembersGifts() {
        val (phone, id) = newMember("女")
        // Two gifts, product ids 3 and 1, from one sender.
        giftFromWangLei(id, 3)
        giftFromWangLei(id, 1)
        me(phone).click(R.id.lyt_my_property)
        val gifts = waitForTop<MyGiftFragment>()
        waitFor("my sent gifts, none") { gifts.page<SendGiftListFragment>().view?.findViewById<View>(R.id.mRecyclerView) != null }
        // The new member sent nothing, so the sent list is checked empty once its list view
        // exists.
        assertEquals(0, gifts.page<SendGiftListFragment>().list().items<Any>().size)
        gifts.requireView().clickText("收到的礼物")
        // Both gifts from one sender form one received row with a total of 62. The details page
        // lists both gifts.
        val received = gifts.page<ReceivedGiftListFragment>().waitRows(1)
        assertEquals("王磊", received.rowText(0, R.id.tv_name))
        assertEquals("62", received.rowText(0, R.id.tv_money))
        received.clickRow(0)
        val details = waitForTop<GiftListDetailsFragment>()
        assertEquals("王磊", details.text(R.id.tv_title))
        val rows = details.waitRows(2)
        assertEquals(setOf("巧克力", "玫瑰"), (0..1).map { rows.rowText(it, R.id.tv_gift_name) }.toSet())
    }

    @Test
    fun h3_h4_rechargeDiamondsFromALowBalanceThenSeeTheRecord() {
        // The work city is set so the same-city feed holds the seeded posts this test looks for.
        val (phone, _) = newMember("男", "北京")
        val main = signIn(phone)
        main.click(R.id.tab_dynamic)
        val dynamics = main.childFragmentManager.fragments.filterIsInstance<DynamicFragment>().first()
        dynamics.requireView().clickText("同城")
        val city = dynamics.page<DynamicSameCityFragment>().list()
        waitFor("posts of the city") { city.items<MlDynamicMsgVo>().any { it.userName == "苏雨" } }
        // The post is found by author name, and the gift button is tapped in that post's row.
        city.clickRow(city.items<MlDynamicMsgVo>().indexOfFirst { it.userName == "苏雨" }, R.id.iv_first)
        // The gift list is any RecyclerView in the popup whose first item is a SystemGiftList.
        fun gifts() = popup().all().firstOrNull { it is RecyclerView && (it.adapter as? BaseQuickAdapter<*, *>)?.data?.firstOrNull() is SystemGiftList }
        waitFor("the gifts") { gifts() != null }
        (gifts() as RecyclerView).clickRow(0)
        popup().click(R.id.btn_send)
        // With no diamonds, sending is refused and the recharge page opens.
        assertEquals("余额不足，请先充值", toast())
        val recharge = waitForTop<RechargeFragment>()
        recharge.waitRows(4)
        assertEquals("0", recharge.text(R.id.tv_diamond_num))
        recharge.click(R.id.btn_instant_recharge)
        // Recharging without a chosen amount is refused.
        assertEquals("请选择数量", toast())
        recharge.list().clickRow(0)
        alipayInstalled()
        PayTask.answerNextPaid()
        recharge.click(R.id.btn_instant_recharge)
        waitFor("the payment") { toast() == "支付成功" }
        // After the app reports success, the provider confirms the pending order, so one recharge
        // record of +60 appears.
        confirm(pending(phone)!!)
        recharge.click(R.id.tv_forward)
        val records = waitForTop<RechargeDetailsFragment>().waitRows(1)
        assertEquals("充值", records.rowText(0, R.id.tv_title))
        assertEquals("+60", records.rowText(0, R.id.tv_prices))
    }

    @Test
    fun h5_h6_withdrawGiftIncomeToAlipayThenSeeTheBill() {
        val (phone, id) = newMember("女")
        // Gift id 3 gives an income of 5.20. Withdrawing 5 leaves 0.20.
        giftFromWangLei(id, 3)
        val income = myIncome(phone)
        waitFor("my income") { income.text(R.id.tv_money) == "5.20" }
        income.click(R.id.tv_alipay)
        val account = waitForTop<EnterAccountFragment>()
        account.click(R.id.btn_next_step)
        // An empty account is refused before the form opens.
        assertEquals("请输入支付宝账户/手机号", toast())
        account.type(R.id.edt_account, "lin@example.com")
        account.click(R.id.btn_next_step)
        val form = waitForTop<WithdrawFragment>()
        // The form shows three withdrawals left for the day.
        assertEquals("今日还可提现3次", form.text(R.id.tv_count))
        form.type(R.id.edt_money, "5")
        form.click(R.id.btn_withdraw)
        // Success returns to the income page, which updates its balance.
        waitFor("back to my income") { top() is IWantToWithdrawFragment && income.text(R.id.tv_money) == "0.20" }
        assertEquals("提现申请已提交", toast())
        income.click(R.id.tv_forward)
        val records = waitForTop<WithdrawDetailsFragment>().waitRows(1)
        assertEquals("申请中", records.rowText(0, R.id.tv_status))
        records.clickRow(0)
        val bill = waitForTop<BillingDetailsFragment>()
        // The bill shows the withdrawal as -5.00 and names the payment type.
        assertEquals("-5.00", bill.text(R.id.tv_price))
        assertEquals("支付宝支付", bill.text(R.id.tv_pay_type))
    }

    @Test
    fun h5_withdrawNeedsIncome() {
        val income = myIncome(newMember("女").first)
        // A new member has 0.00, so choosing WeChat withdrawal is refused at once.
        waitFor("my income") { income.text(R.id.tv_money) == "0.00" }
        income.click(R.id.tv_wechat)
        assertEquals("当前无可提现金额", toast())
    }

    // ---- K: tutors and courses; I: orders ----

    @Test
    fun k1_browseTutorsAndTheirCourses() {
        me(newMember("男").first).click(R.id.lyt_tutor_service)
        val tutors = waitForTop<ProfessorListFragment>()
        tutors.waitRows(2)
        // The course and area lists load alongside the tutor list, each in its own RecyclerView.
        val courses = tutors.waitRows(2, R.id.recyclerView_course)
        assertEquals("第一次约会怎么聊，怎么穿", courses.rowText(0, R.id.tv_title))
        assertEquals("一对一情感咨询与课程辅导", tutors.text(R.id.tv_service_detail))
        val areas = tutors.waitRows(3, R.id.recyclerView_area)
        assertEquals(listOf("恋爱沟通", "婚姻经营", "形象提升"), (0..2).map { areas.rowText(it, R.id.tv_title) })
        // Selecting the second tutor replaces the course list with that tutor's single course.
        tutors.list().clickRow(1)
        waitFor("李老师's courses") { courses.items<Any>().size == 1 }
        assertEquals("从性格测评开始，找到适合你的伴侣类型", courses.rowText(0, R.id.tv_title))
    }

    @Test
    fun k2_i1_i2_orderACourseThenPayItInMyOrders() {
        val (phone, _) = newMember("男")
        val me = me(phone)
        me.click(R.id.lyt_tutor_service)
        val tutors = waitForTop<ProfessorListFragment>()
        tutors.waitRows(2, R.id.recyclerView_course).clickRow(0)
        // Tapping a course opens the payment popup with its price.
        assertTrue(popup().texts().contains("￥9.90"))
        alipayInstalled()
        popup().click(R.id.btn_immediately_pay)
        // Paying without answerNextPaid leaves a pending, unpaid order.
        waitFor("the order") { pending(phone) != null }
        tutors.click(R.id.iv_backward)
        me.click(R.id.lyt_my_order)
        val orders = waitForTop<MyOrdersFragment>().page<OrdersFragment>()
        val rows = orders.waitRows(1)
        assertEquals("张老师", rows.rowText(0, R.id.tv_head_teacher))
        assertEquals("等待买家付款", rows.rowText(0, R.id.tv_order_status))
        // Tapping an unpaid order opens the payment popup again.
        rows.clickRow(0)
        payWithAlipay(phone)
        // The list shows the paid status only after a pull-to-refresh.
        orders.pull()
        waitFor("the paid order") { rows.rowText(0, R.id.tv_order_status) == "交易成功" }
    }

    @Test
    fun k2_payACourseWithAlipayOnTheTutorPage() {
        val (phone, _) = newMember("男")
        me(phone).click(R.id.lyt_tutor_service)
        waitForTop<ProfessorListFragment>().waitRows(2, R.id.recyclerView_course).clickRow(0)
        payWithAlipay(phone)
        // A paid course order ends on the orders list.
        waitForTop<OrdersFragment>()
    }

    @Test
    fun k6_k3_moreCoursesBuyOneAndWatchIt() {
        val (phone, _) = newMember("男")
        me(phone).click(R.id.lyt_tutor_service)
        val tutors = waitForTop<ProfessorListFragment>()
        tutors.waitRows(2, R.id.recyclerView_course)
        tutors.click(R.id.tv_more)
        val rows = waitForTop<MoreCourseFragment>().waitRows(2)
        // The bought badge is absent before payment and, after payment and a refresh, shows on the
        // same row.
        assertFalse(rows.rowShows(1, R.id.tv_bought))
        rows.clickRow(1)
        payWithAlipay(phone)
        waitForTop<OrdersFragment>().click(R.id.iv_backward)
        waitForTop<MoreCourseFragment>().pull()
        waitFor("the course bought") { rows.rowShows(1, R.id.tv_bought) }
        // Tapping a bought course starts PlayerActivity with a url extra. Building that activity
        // checks that it sets up with the intent.
        rows.clickRow(1)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getStringExtra("url")!!.endsWith("course-talk.mp4"))
        Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
    }

    @Test
    fun i3_aClosedOrder() {
        val (phone, _) = newMember("男")
        // Moves addTime back 31 minutes (1,860,000 ms), so the list shows the unpaid order as
        // closed.
        serverOrder(courseOrder(phone)) { it.set("addTime", System.currentTimeMillis() - 31 * 60 * 1000L) }
        val rows = myOrders(phone).page<OrdersFragment>().waitRows(1)
        assertEquals("交易失效", rows.rowText(0, R.id.tv_order_status))
        rows.clickRow(0)
        val details = waitForTop<MyOrdersDetailsFragment>()
        // Details load asynchronously, so the price label is polled before the tutor name is read.
        waitFor("the order") { details.text(R.id.tv_price) == "9.90元" }
        assertEquals("张老师", details.text(R.id.tv_name))
    }

    @Test
    fun i4_k5_aPaidOrderItsCourseAndItsTutor() {
        val (phone, _) = newMember("男")
        val no = courseOrder(phone)
        confirm(no)
        val rows = myOrders(phone).page<OrdersFragment>().waitRows(1)
        assertEquals("交易成功", rows.rowText(0, R.id.tv_order_status))
        rows.clickRow(0)
        val details = waitForTop<MyOrdersDetailsSuccessfulFragment>()
        // Details of a paid order show its number and a play entry that starts the course player
        // with the course title.
        waitFor("the order") { details.text(R.id.tv_order_code) == "订单编号：  $no" }
        details.click(R.id.lyt_play)
        assertEquals("第一次约会怎么聊，怎么穿", shadowOf(activity).nextStartedActivity.getStringExtra("title"))
        details.click(R.id.iv_backward)
        // The tutor avatar in the row opens that tutor's page, where only the bought course
        // carries the badge.
        rows.clickRow(0, R.id.iv_head_teacher)
        val tutor = waitForTop<MyProfessorFragment>()
        val courses = tutor.waitRows(2, R.id.recyclerView_course)
        assertEquals("张老师", tutor.text(R.id.tv_name))
        assertTrue(courses.rowShows(0, R.id.tv_bought))
        assertFalse(courses.rowShows(1, R.id.tv_bought))
        courses.clickRow(1)
        payWithAlipay(phone)
        waitForTop<OrdersFragment>()
    }

    /** A paid order whose refund (asked for on another device: the app asks only again) the back office decided. */
    private fun refundedOrder(phone: String, refundStatus: Int): String {
        val no = courseOrder(phone)
        confirm(no)
        call("POST", "mlapp/orderAll/saveRefund", "{\"token\":\"${tokenOf(phone)}\",\"orderCode\":\"$no\",\"refundExplain\":\"不想学了\"}")
        serverOrder(no) { it.set("refundStatus", refundStatus) }
        return no
    }

    @Test
    fun i5_i6_refundListThenRequestARefundAgain() {
        val (phone, _) = newMember("男")
        val no = refundedOrder(phone, 3)
        val rows = refunds(phone)
        assertEquals("退款失败", rows.rowText(0, R.id.tv_child_status))
        rows.clickRow(0)
        val request = waitForTop<RequestRefundFragment>()
        waitFor("the order") { request.text(R.id.tv_refund_amount) == "9.90元" }
        request.click(R.id.btn_submit)
        assertEquals("请填写内容", toast())
        // Adds a receipt image to the gallery folder without clearing it first.
        File(activity.filesDir, "gallery").apply { mkdirs() }.resolve("receipt.png").outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // With a picture attached, the submit is still refused until an explanation is typed.
        request.list(R.id.recycler).clickRow(0)
        request.click(R.id.btn_submit)
        waitFor("the refusal") { toast() == "请填写退款说明" }
        request.type(R.id.edt_content, "课程内容与介绍不符")
        request.click(R.id.btn_submit)
        waitFor("the refund sent") { toast() == "退款申请提交成功" }
        waitForTop<MainFragment>()
        // The new request must set refundStatus back to 1 and store an uploaded receipt URL.
        serverOrder(no) {
            assertEquals("refunding again", 1, it.get("refundStatus"))
            assertTrue(it.get("refundUrl").toString().startsWith("http://127.0.0.1:18080/stub/files/"))
        }
    }

    @Test
    fun listsLeftBeforeTheyLoad() {
        me(newMember("女").first)
        // Each of these lists starts a request on open. Holding the store's lock keeps the server
        // from answering, so the list is popped while its request runs.
        val store = server.get("store")!!
        for (list in listOf(RechargeDetailsFragment.newInstance(), WithdrawDetailsFragment.newInstance(),
                GiftListDetailsFragment.newInstance(1, "王磊", 1), OrdersFragment.newInstance(), SendGiftListFragment.newInstance(),
                ReceivedGiftListFragment.newInstance(), RefundAfterSaleFragment.newInstance())) {
            synchronized(store) {                       // the server holds the list's request
                activity.start(list)
                idle()
                assertTrue(activity.supportFragmentManager.popBackStackImmediate())
            }
            // After the lock is released, the request must end without the departed list failing
            // the test.
            waitFor("${list.javaClass.simpleName}'s request") { HttpManager.ins.getOkHttpClient().dispatcher().runningCallsCount() == 0 }
        }
    }

    @Test
    fun i7_followARefund() {
        val (phone, _) = newMember("男")
        // A back-office refund status of 2 shows as a successful refund, with its number and
        // amount on the details page.
        val no = refundedOrder(phone, 2)
        val rows = refunds(phone)
        assertEquals("退款成功", rows.rowText(0, R.id.tv_child_status))
        rows.clickRow(0)
        val details = waitForTop<RefundDetailsFragment>()
        waitFor("the refund") { details.text(R.id.tv_refund_no) == "退款编号：  $no" }
        assertEquals("退款金额：  ￥9.90", details.text(R.id.tv_refund_money))
    }
}
