/*
 * Drives the Dynamics screens of the app end to end under Robolectric. Each test signs a seeded
 * account in through the UI, opens a feed tab or page, acts on views by id, and checks rows,
 * toasts and the backend's state, which it reads back over HTTP on port 18080. Row helpers map a
 * data index to a RecyclerView row past BaseQuickAdapter headers. Dialog and layer helpers reach
 * BasePopup dialogs and XPopup views over the activity. Some tests first set up the other side of
 * an interaction straight on the backend with a token from tokenOf. Replies arrive off the main
 * looper, so steps are separated by waitFor polls.
 */
package com.garrator.sugermarry

import android.Manifest
import android.app.Application
import android.location.*
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.*
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.*
import com.garrator.sugermarry.ui.common.*
import com.garrator.sugermarry.ui.dynamic.*
import com.garrator.sugermarry.ui.main.MainFragment
import com.garrator.sugermarry.ui.personalcentre.RealNameVerifiedFragment
import com.garrator.sugermarry.ui.personalcentre.ReportDetailsFragment
import com.garrator.sugermarry.ui.personalcentre.myproperty.RechargeFragment
import com.lxj.xpopup.impl.ConfirmPopupView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.awt.image.BufferedImage
import java.io.File
import java.net.*
import javax.imageio.ImageIO

/**
 * AppTest restarts the backend only when the test class changes, so all tests here share one
 * backend. Likes, posts, blocks and reports left by one test are still there in the next, and
 * several tests derive their expectations from the state they find.
 */
class DynamicTest : AppTest() {
    /**
     * Tests locate rows by these contents rather than by position, since other tests add, block or
     * delete posts and shift the order.
     */
    private val linPost = "周末去橘子洲头走了走，天气真好。"
    private val suPost = "新学的芝士蛋糕，成功！"
    private val wangPost = "有没有一起去爬岳麓山的？"

    /**
     * first() throws NoSuchElementException when no child of type T is attached yet, so it is
     * called only once the host fragment is showing.
     */
    private inline fun <reified T : Fragment> Fragment.child(): T = childFragmentManager.fragments.filterIsInstance<T>().first()
    /**
     * Most pages use this id; pages with a second list pass their own id.
     */
    private fun Fragment.list(id: Int = R.id.mRecyclerView): RecyclerView = find(id)
    /**
     * Reads the adapter's data, so posts scrolled out of view are included.
     */
    private fun Fragment.posts(): List<MlDynamicMsgVo> = list().items()
    /**
     * Gives -1 when no post has that content; the delete and block tests assert exactly that.
     */
    private fun Fragment.postIndex(content: String) = posts().indexOfFirst { it.content == content }

    /**
     * T is not checked. A wrong T fails only when an element is used as T. An adapter that is not
     * a BaseQuickAdapter throws ClassCastException here.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> RecyclerView.items(): List<T> = (adapter as BaseQuickAdapter<T, *>).data

    /** The row of the data item at [index] (-1: the header). */
    private fun RecyclerView.row(index: Int): View {
        // Adapter positions count header rows first. With one header, data index 2 maps to
        // position 3 and index -1 maps to 0, the header. An adapter of another type adds no
        // offset.
        val pos = index + ((adapter as? BaseQuickAdapter<*, *>)?.headerLayoutCount ?: 0)
        // findViewHolderForAdapterPosition gives null for rows that are not laid out. Scrolling
        // and then idling lets RecyclerView bind the row first.
        scrollToPosition(pos)
        idle(100)
        return findViewHolderForAdapterPosition(pos)?.itemView ?: throw AssertionError("no row $pos")
    }

    /**
     * Throws a NullPointerException when the row has no view with [id].
     */
    private fun RecyclerView.rowText(index: Int, id: Int) = row(index).findViewById<TextView>(id).text.toString()

    private fun RecyclerView.clickRow(index: Int, id: Int = 0) {
        // id 0 means the whole row is tapped, which opens the item instead of one of its buttons.
        row(index).let { if (id == 0) it else it.findViewById(id) }.performClick()
        idle()
    }

    /**
     * Resetting after a match makes the next waitToast with the same text wait for a fresh toast.
     * The report loop, for example, expects the same success toast twice.
     */
    private fun waitToast(text: String) {
        waitFor("toast $text") { toast() == text }
        ShadowToast.reset()
    }

    /** A view of a shown dialog (the BasePopup menus), the newest first. */
    private fun dialogView(id: Int): View = ShadowDialog.getShownDialogs().reversed().filter { it.isShowing }
        .firstNotNullOfOrNull { it.findViewById<View>(id) } ?: throw AssertionError("no dialog with view $id")

    /** The newest XPopup layer of type [T] over the activity. */
    private inline fun <reified T : View> layer(): T =
        (activity.window.decorView as ViewGroup).let { d -> (0 until d.childCount).map(d::getChildAt) }.filterIsInstance<T>().last()

    /**
     * Depth-first, in child order. Returns the first TextView whose whole text equals [text], or
     * null.
     */
    private fun View.findText(text: String): View? = if (this is TextView && this.text.toString() == text) this
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).findText(text) } }

    /** Opens the gift view of post [index] (tapping [id]), picks the first gift of the tab and sends it. */
    private fun sendFirstGift(page: Fragment, index: Int, id: Int, backpack: Boolean = false) {
        // Tapping [id] in the row opens the GiftView layer; the overload below does the choosing
        // and sending.
        page.list().clickRow(index, id)
        sendFirstGift(backpack)
    }

    /** Picks the first gift of the open gift view's tab and sends it. */
    private fun sendFirstGift(backpack: Boolean = false) {
        // last() is the newest GiftView and throws if none is shown.
        val view = layer<GiftView>()
        // Page 0 holds the paid gifts and page 1 the backpack. d4 checks that a backpack gift
        // leaves the diamond balance unchanged.
        view.findViewById<ViewPager>(R.id.viewpager2).currentItem = if (backpack) 1 else 0
        idle()
        // Kept as a lambda so each poll searches again. The list fragment under the tab may be
        // attached, or replaced, only after the page switch.
        val grid = { activity.supportFragmentManager.fragments.filter { if (backpack) it is PackageFragment else it is GiftFragment }
            .flatMap { it.childFragmentManager.fragments }.lastOrNull { it is GiftListFragment || it is PackageListFragment }
            ?.view?.findViewById<RecyclerView>(R.id.mRecyclerView) }
        // Waits until the gift list has loaded from the server.
        waitFor("the gifts") { grid()?.items<Any>()?.isNotEmpty() == true }
        grid()!!.clickRow(0)
        // No idle here; callers wait for the answer toast themselves.
        view.findViewById<View>(R.id.btn_send).performClick()
    }

    /** Puts an image file where the gallery stand-in picks from. */
    private fun galleryImage() {
        // An 8×8 PNG is enough. The tests only check that an uploaded file's URL reaches the
        // backend's records.
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "gallery").apply { mkdirs() }
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", File(dir, "a.png"))
    }

    /**
     * The token goes in the Authorization header as is. For status 400 and above the error body is
     * read, so callers see the reply text rather than an IOException.
     */
    private fun api(method: String, path: String, token: String = "", body: String? = null): String =
        (URL("http://127.0.0.1:18080/$path").openConnection() as HttpURLConnection).run {
            requestMethod = method
            setRequestProperty("Authorization", token)
            setRequestProperty("Content-Type", "application/json")
            // doOutput has to be set before the output stream is opened for the body to be sent.
            if (body != null) { doOutput = true; outputStream.use { it.write(body.toByteArray()) } }
            (if (responseCode < 400) inputStream else errorStream).bufferedReader().readText()
        }

    /**
     * The token of the account the app signed in; !! throws when nobody is signed in.
     */
    private fun myToken() = UserViewModel.token!!.token!!

    /**
     * The signed-in user's first 20 feedback records as raw JSON, which tests match with regexes.
     */
    private fun myReports() = api("POST", "mlapp/feedback/findByList", myToken(), "{\"pageNo\":1,\"pageSize\":20}")

    /** Logs [phone] in through the backend alone (the other side of a job). */
    private fun tokenOf(phone: String): String {
        // Asks the backend to send a code to [phone]. The next request logs in with it, as the app
        // would, without touching the UI.
        api("GET", "login/code/$phone/2")
        // !! throws when the login reply holds no token.
        return Regex("\"token\"\\s*:\\s*\"(\\w+)\"").find(api("GET", "login/$phone/${smsCode(phone)}"))!!.groupValues[1]
    }

    /**
     * Creates the post directly on the backend, with no picture and no position.
     */
    private fun newPost(token: String, content: String) =
        api("POST", "mlapp/dynamic/$token", token, "{\"content\":\"$content\",\"picUrl\":\"\",\"position\":\"\"}")

    /** Signs [phone] in and opens the Dynamics tab at [tab] (0 all, 1 same city) once it shows posts. */
    private fun openDynamics(phone: String, tab: Int = 0): Fragment {
        // signIn ends on MainFragment; the tab click puts DynamicFragment among its children.
        val dynamics = signIn(phone).apply { click(R.id.tab_dynamic) }.child<DynamicFragment>()
        // Sets the pager's page directly instead of tapping the tab title.
        dynamics.find<ViewPager>(R.id.viewpager).currentItem = tab
        idle()
        val page = if (tab == 0) dynamics.child<DynamicAllFragment>() else dynamics.child<DynamicSameCityFragment>()
        // view stays null until the pager has created the page, so it is checked before reading
        // posts.
        waitFor("the feed") { page.view != null && page.posts().isNotEmpty() }
        return page
    }

    /**
     * Ends only on a different list object from the one held before. A feed that already met
     * [until] therefore cannot end the wait before the reload lands.
     */
    private fun refresh(page: Fragment, until: (List<MlDynamicMsgVo>) -> Boolean) {
        val old = page.posts()
        page.find<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh()
        waitFor("the refreshed feed") { page.posts() !== old && until(page.posts()) }
    }

    /**
     * The details page can show before its data, so the wait holds until the content text matches.
     */
    private fun openOther(all: Fragment, content: String) = all.list().clickRow(all.postIndex(content)).let {
        waitForTop<DynamicDetailsOtherFragment>().also { d -> waitFor("the post") { d.text(R.id.tv_content) == content } }
    }

    // ---- one test a job -----------------------------------------------------------------------

    @Test
    fun d1_browseAllDynamicsWithHotArticles() {
        // Checks a seeded post's row, its picture preview dialog and the hot articles in the
        // header row.
        val all = openDynamics("13900000011")
        val i = all.postIndex(suPost)
        assertEquals("苏雨", all.list().rowText(i, R.id.tv_name))
        assertEquals("1", all.list().rowText(i, R.id.tv_img_num))
        // Tapping the picture opens a preview dialog; the newest shown dialog is the one checked.
        all.list().clickRow(i, R.id.iv_dynamic_img)
        val preview = ShadowDialog.getLatestDialog()
        assertTrue(preview.isShowing && preview.window!!.decorView.findText("1/2") != null)
        preview.dismiss()
        // Index -1 is the header row; the seed data has three hot articles.
        assertEquals(3, all.list().row(-1).findViewById<RecyclerView>(R.id.recyclerView_hot_articles).adapter!!.itemCount)
    }

    @Test
    fun d2_browseSameCityDynamicsInPages() {
        // Adds a post as another account before this account opens the same-city tab.
        newPost(tokenOf("13900000011"), "同城的新动态")
        val city = openDynamics("13900000001", 1)
        // The first page holds three posts; loading more has to bring at least one more.
        assertEquals(3, city.posts().size)
        city.find<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoLoadMore()
        waitFor("the next page") { city.posts().size > 3 }
        // Every post on the tab has to carry the same work city.
        assertTrue(city.posts().all { it.workCity == "长沙" } && city.postIndex(linPost) >= 0)
        // the row binds through the literal ids of public.xml
        val i = city.postIndex("今天跑完了半马，给自己点个赞。")
        assertEquals("王磊", city.list().rowText(i, R.id.tv_name))
        // The age, height and weight line ends with the author's city.
        assertTrue(city.list().rowText(i, R.id.tv_age_height_weight).endsWith(". 长沙"))
        val post = city.posts()[i]
        val likes = post.praiseNum!!
        // The like state left by earlier tests decides which toast comes. The count then moves by
        // one either way, e.g. 5 with no like goes to 6, and 5 with a like goes to 4.
        val liked = post.praiseStatus
        city.list().clickRow(i, R.id.iv_second)
        waitToast(if (liked == 1) "取消点赞成功" else "点赞成功")
        assertTrue(likes - city.list().rowText(i, R.id.iv_second).toInt() in setOf(-1, 1))
    }

    @Test
    fun d3_likeAndUnlikeADynamic() {
        val all = openDynamics("13900000013")
        val i = all.postIndex(linPost)
        // Expects the like toast first, so this account must not already like the post.
        val before = all.posts()[i].praiseNum!!
        all.list().clickRow(i, R.id.tv_praise_count)
        waitToast("点赞成功")
        assertEquals((before + 1).toString(), all.list().rowText(i, R.id.tv_praise_count))
        // Waits until the reloaded feed shows the like as stored on the server.
        refresh(all) { it.any { p -> p.content == linPost && p.praiseStatus == 1 } }
        // The index is looked up again because the reload can reorder the feed.
        all.list().clickRow(all.postIndex(linPost), R.id.tv_praise_count)
        waitToast("取消点赞成功")
        waitFor("the count back at $before") { all.list().rowText(all.postIndex(linPost), R.id.tv_praise_count) == "$before" }
    }

    @Test
    fun d4_sendAGiftWithDiamondsAndFromTheBackpack() {
        val all = openDynamics("13900000011")
        // Reads the balance from the backend at each call, not from the app.
        val diamonds = { Regex("\"data\"\\s*:\\s*(\\d+)").find(api("GET", "mlapp/users/${myToken()}/diamondNum"))!!.groupValues[1].toInt() }
        val start = diamonds()
        val i = all.postIndex(linPost)
        val gifts = all.posts()[i].giftNum!!
        sendFirstGift(all, i, R.id.tv_gift_count) // a rose, 10 diamonds
        waitToast("送礼成功")
        assertEquals("${gifts + 1}", all.list().rowText(i, R.id.tv_gift_count))
        // The first gift of the paid tab costs 10 diamonds.
        assertEquals(start - 10, diamonds())
        sendFirstGift(all, i, R.id.tv_gift_count, backpack = true)
        waitToast("送礼成功")
        assertEquals("${gifts + 2}", all.list().rowText(i, R.id.tv_gift_count))
        // A backpack gift raises the post's gift count but leaves the balance as it was.
        assertEquals(start - 10, diamonds())
    }

    @Test
    fun d5_stopSeeingAMembersDynamics() {
        val all = openDynamics("13900000013")
        // The first item of the post's more-menu blocks its author.
        all.list().clickRow(all.postIndex(suPost), R.id.iv_more)
        dialogView(R.id.tv_menu1).performClick()
        waitToast("动态屏蔽成功")
        // The app drops the author's rows at once; the refresh then checks that the server's feed
        // leaves them out too.
        assertTrue(all.posts().none { it.userName == "苏雨" })
        refresh(all) { it.isNotEmpty() && it.none { p -> p.userName == "苏雨" } }
    }

    @Test
    fun d6_reportADynamicWithAPhoto() {
        val all = openDynamics("13900000012")
        all.list().clickRow(all.postIndex(linPost), R.id.iv_more)
        // The second menu item reports; a confirm dialog follows before the report page opens.
        dialogView(R.id.tv_menu2).performClick()
        dialogView(R.id.tv_confirm).performClick()
        val report = waitForTop<ReportDetailsFragment>()
        assertTrue(report.text(R.id.tv_report_reason).isNotEmpty())
        galleryImage()
        // Row 0 of the picture list picks the image that galleryImage wrote.
        report.list(R.id.recyclerView).clickRow(0)
        idle(100)
        report.type(R.id.edt_content, "广告")
        report.click(R.id.btn_submit)
        waitToast("举报成功")
        waitForTop<MainFragment>()
        // Post reports are stored with reportedType 1, member reports with 2 (see
        // d6_reportAMemberInWords). The raw JSON is the failure message.
        assertTrue(myReports(), Regex("\"reportedType\":1,\"content\":\"广告\",\"feedbackUrl\":\"[^\"]*stub/files/").containsMatchIn(myReports()))
    }

    @Test
    fun d7_publishADynamicWithAPhoto() {
        val all = openDynamics("13900000011")
        // The camera button belongs to DynamicFragment, the page's parent.
        all.parentFragment!!.click(R.id.iv_camera)
        val publish = waitForTop<PublishDynamicFragment>()
        galleryImage()
        publish.list(R.id.rv_album).clickRow(0)
        idle(100)
        publish.type(R.id.edt_content, "今天学会了做饭")
        publish.click(R.id.btn_publish)
        waitToast("发布成功")
        // A new post shows at the top of the feed once the page reloads.
        waitFor("the new post") { all.posts().firstOrNull()?.content == "今天学会了做饭" }
        assertTrue(all.posts()[0].picUrl!!.contains("stub/files/"))
    }

    @Test
    fun d8_pickALocationForAPost() {
        val app = RuntimeEnvironment.getApplication() as Application
        // Permissions and a GPS fix are set before sign-in, so the location page can search near
        // that point.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER)
            .apply { latitude = 28.177; longitude = 112.964; time = System.currentTimeMillis() })
        val all = openDynamics("13900000011")
        all.parentFragment!!.click(R.id.iv_camera)
        val publish = waitForTop<PublishDynamicFragment>()
        publish.click(R.id.tv_location)
        val location = waitForTop<LocationFragment>()
        waitFor("the places nearby") { location.list().items<Any>().isNotEmpty() }
        location.list().clickRow(0)
        waitForTop<PublishDynamicFragment>()
        // The app shows the name of the first nearby place from the backend.
        assertEquals("长沙市橘子洲", publish.text(R.id.tv_location))
        publish.type(R.id.edt_content, "在江边")
        publish.click(R.id.btn_publish)
        waitFor("the new post") { all.posts().firstOrNull()?.content == "在江边" }
        assertEquals("长沙市橘子洲", all.posts()[0].position)
    }

    @Test
    fun d9_commentReplyAndLikeSomeonesDynamic() {
        val all = openDynamics("13900000012")
        val i = all.postIndex(linPost)
        // The like state is read before any change, so the final check can expect its opposite.
        val liked = all.posts()[i].praiseStatus!!
        val details = openOther(all, linPost)
        val n = details.list().items<Any>().size
        // An empty send is refused with a toast and adds nothing.
        details.click(R.id.btn_send)
        waitToast("请输入回复内容")
        details.type(R.id.edt_reply, "风景真美")
        details.click(R.id.btn_send)
        waitToast("评论成功")
        waitFor("the comment") { details.list().items<Any>().size == n + 1 }
        assertEquals("风景真美", details.list().rowText(n, R.id.tv_comment))
        assertEquals("赵阳", details.list().rowText(n, R.id.tv_nickname))
        // Tapping a comment row makes the next send a reply to that commenter, shown in the hint.
        details.list().clickRow(n)
        assertEquals("回复赵阳：", details.find<TextView>(R.id.edt_reply).hint.toString())
        details.type(R.id.edt_reply, "下次一起去")
        details.click(R.id.btn_send)
        waitFor("the reply") { details.list().items<Any>().size == n + 2 }
        // Replies are listed with the reply prefix in front of the text.
        assertEquals("回复赵阳：下次一起去", details.list().rowText(n + 1, R.id.tv_comment))
        details.type(R.id.edt_reply, "还想再去")
        details.click(R.id.btn_send)
        waitFor("a comment after the reply") { details.list().items<Any>().size == n + 3 }
        // After a reply is sent, the next send is a plain comment again.
        assertEquals("还想再去", details.list().rowText(n + 2, R.id.tv_comment))
        // single() requires exactly one ClickableSpan in the reply text; clicking it opens that
        // person's homepage.
        val reply = details.list().row(n + 1).findViewById<TextView>(R.id.tv_comment)
        (reply.text as Spanned).getSpans(0, reply.length(), ClickableSpan::class.java).single().onClick(reply)
        waitForTop<PersonalHomepageFragment>().click(R.id.iv_backward)
        waitForTop<DynamicDetailsOtherFragment>()
        details.list().clickRow(n, R.id.ivAvatar)
        waitForTop<PersonalHomepageFragment>().click(R.id.iv_backward)
        waitForTop<DynamicDetailsOtherFragment>()
        // Expected count after the tap, e.g. 7 with no like gives 8.
        val likes = details.text(R.id.tv_like).toInt() + if (liked == 0) 1 else -1
        details.click(R.id.tv_like)
        waitToast(if (liked == 0) "点赞成功" else "取消点赞成功")
        assertEquals(likes, details.text(R.id.tv_like).toInt())
        details.click(R.id.iv_backward)
        waitForTop<MainFragment>()
        // Back in the feed, the row has to show the flipped state and new count, e.g. liked 0 and
        // count 8 gives (1, 8).
        assertEquals(1 - liked to likes, all.posts()[i].let { it.praiseStatus to it.praiseNum })
    }

    @Test
    fun d10_myDynamicLikersCommentsReplyAndDelete() {
        val all = openDynamics("13900000011")
        // Posts through the backend, then refreshes until the post tops the feed.
        newPost(myToken(), "要删的动态")
        refresh(all) { it.firstOrNull()?.content == "要删的动态" }
        all.list().clickRow(0, R.id.tv_praise_count)
        waitToast("点赞成功")
        all.list().clickRow(0)
        // Opening one's own post leads to the owner's details page, which lists the likers.
        val details = waitForTop<DynamicDetailsMyFragment>()
        waitFor("the likers") { details.list(R.id.recyclerView_like).items<Any>().size == 1 }
        assertEquals("1", details.text(R.id.tv_like_count))
        details.type(R.id.edt_reply, "自己评论一下")
        details.click(R.id.btn_send)
        waitFor("the comment") { details.list().items<Any>().size == 1 }
        details.list().clickRow(0)
        details.type(R.id.edt_reply, "再回复一下")
        details.click(R.id.btn_send)
        waitFor("the reply") { details.list().items<Any>().size == 2 }
        assertEquals("回复王磊：再回复一下", details.list().rowText(1, R.id.tv_comment))
        details.type(R.id.edt_reply, "再评论一下")
        details.click(R.id.btn_send)
        waitFor("a comment after the reply") { details.list().items<Any>().size == 3 }
        assertEquals("再评论一下", details.list().rowText(2, R.id.tv_comment))
        val reply = details.list().row(1).findViewById<TextView>(R.id.tv_comment)
        (reply.text as Spanned).getSpans(0, reply.length(), ClickableSpan::class.java).single().onClick(reply)
        waitForTop<PersonalHomepageFragment>().click(R.id.iv_backward)
        waitForTop<DynamicDetailsMyFragment>()
        // Deleting asks for confirmation in an XPopup layer.
        details.click(R.id.tv_delete)
        layer<ConfirmPopupView>().findText("确定")!!.performClick()
        waitToast("删除动态成功")
        waitForTop<MainFragment>()
        // The app drops the row at once; the refresh then checks the server.
        assertEquals(-1, all.postIndex("要删的动态"))
        refresh(all) { it.isNotEmpty() && it.none { p -> p.content == "要删的动态" } }
    }

    @Test
    fun d11_myDynamicsList() {
        val all = openDynamics("13900000011")
        // The header row holds the link to the user's own posts.
        all.list().row(-1).findViewById<View>(R.id.tv_my_dynamic).performClick()
        val mine = waitForTop<MyDynamicFragment>()
        waitFor("my dynamics") { mine.list().items<Any>().isNotEmpty() }
        // Rows wrap posts in MultipleItemMyDynamicList, so the index is found through
        // myDynamicList.
        mine.list().clickRow(mine.list().items<MultipleItemMyDynamicList>().indexOfFirst { it.myDynamicList.content == wangPost })
        val details = waitForTop<DynamicDetailsMyFragment>()
        waitFor("the post") { details.text(R.id.tv_content) == wangPost }
    }

    @Test
    fun d12_likesAndCommentsOnMyDynamics() {
        // Another account comments on a seeded post through the backend before its owner signs in,
        // so that owner's unread dot has something to show.
        val zhao = tokenOf("13900000012")
        val feed = api("POST", "mlapp/dynamic/$zhao/page", zhao, "{\"pageNo\":1,\"pageSize\":50}")
        // Takes the first id in a JSON object whose content matches the seeded post.
        val id = Regex("\"id\"\\s*:\\s*(\\d+)[^{}]*\"content\"\\s*:\\s*\"$linPost\"").find(feed)!!.groupValues[1]
        api("POST", "mlapp/comment/$zhao/insertComments", zhao, "{\"dynamicId\":$id,\"type\":1,\"content\":\"我也去过\"}")
        val dynamics = signIn("13900000001").apply { click(R.id.tab_dynamic) }.child<DynamicFragment>()
        // The dot appears once the unread count has loaded.
        waitFor("the unread dot") { dynamics.find<View>(R.id.tv_unread_msg).visibility == View.VISIBLE }
        dynamics.click(R.id.iv_forward)
        val list = waitForTop<LikeCommentListFragment>()
        waitFor("the likes and comments") { list.list().items<Any>().isNotEmpty() }
        val i = list.list().items<MultipleItemLikeCommentList>().indexOfFirst { it.likeCommentList.commentsContent == "我也去过" }
        assertEquals("赵阳", list.list().rowText(i, R.id.tv_name))
        list.list().clickRow(i)
        val details = waitForTop<DynamicDetailsMyFragment>()
        waitFor("the comments") { details.list().items<Any>().isNotEmpty() }
    }

    @Test
    fun d13_aMembersDynamics() {
        val all = openDynamics("13900000012")
        // The avatar opens the author's homepage.
        all.list().clickRow(all.postIndex(linPost), R.id.iv_avatar)
        val home = waitForTop<PersonalHomepageFragment>()
        // The click is repeated at each poll until it opens the author's post list.
        waitFor("the homepage") { home.click(R.id.lyt_dynamics); top() is TaDynamicFragment }
        val ta = waitForTop<TaDynamicFragment>()
        // The title is built from the member's name.
        assertEquals("林晓的动态", ta.text(R.id.tv_title))
        waitFor("her dynamics") { ta.list().items<Any>().isNotEmpty() }
        ta.list().clickRow(0)
        val details = waitForTop<DynamicDetailsOtherFragment>()
        waitFor("the post") { details.text(R.id.tv_content) == linPost }
    }

    @Test
    fun d14_allArticles() {
        val all = openDynamics("13900000011")
        // The header's see-all link opens the full article list, which has three seeded articles.
        all.list().row(-1).findViewById<View>(R.id.tv_see_all_articles).performClick()
        val articles = waitForTop<AllArticlesFragment>()
        waitFor("the articles") { articles.list().items<Any>().size == 3 }
        val title = articles.list().rowText(0, R.id.tv_title)
        articles.list().clickRow(0)
        val article = waitForTop<ArticleDetailsFragment>()
        waitFor("the article") { article.text(R.id.tv_article_title) == title }
    }

    @Test
    fun d15_readCommentLikeAndShareAnArticle() {
        val all = openDynamics("13900000012")
        // Row 0 of the hot articles in the header row opens an article.
        all.list().row(-1).findViewById<RecyclerView>(R.id.recyclerView_hot_articles).clickRow(0)
        val article = waitForTop<ArticleDetailsFragment>()
        waitFor("the article") { article.text(R.id.tv_article_title).isNotEmpty() }
        assertTrue(article.text(R.id.tv_count).startsWith("阅读"))
        // The article body reaches the WebView through a setData JavaScript call, read back as the
        // last evaluated script.
        val js = shadowOf(article.find<WebView>(R.id.wb_view)).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("javascript:setData(") && js.contains("不轻信"))
        article.click(R.id.tv_write)
        article.type(R.id.edt_reply, "很有用")
        article.click(R.id.btn_send)
        waitToast("评论成功")
        waitFor("the comment") { article.list().items<Any>().isNotEmpty() }
        val n = article.list().items<Any>().size - 1
        // Liking a comment with no likes shows a count of 1.
        article.list().clickRow(n, R.id.tv_like)
        waitFor("the like") { article.list().rowText(n, R.id.tv_like) == "1" }
        // Tapping a comment sets the next send as a reply; tv_write switches back to a plain
        // comment.
        article.list().clickRow(n)
        article.type(R.id.edt_reply, "同意")
        article.click(R.id.btn_send)
        waitFor("the reply") { article.list().items<Any>().size == n + 2 }
        article.click(R.id.tv_write)
        article.type(R.id.edt_reply, "再说一句")
        article.click(R.id.btn_send)
        waitFor("a comment after the reply") { article.list().items<Any>().size == n + 3 }
        assertEquals("再说一句", article.list().rowText(n + 2, R.id.tv_content))
        article.click(R.id.iv_forward)
        dialogView(R.id.tv_share_wx).performClick()
        // Only checks that sharing answers with a toast containing that text.
        waitFor("the share answer") { toast()?.contains("not available") == true }
    }

    // ---- rules the jobs rest on ---------------------------------------------------------------

    @Test
    fun d1_sameSexCannotOpenOrGift() {
        // The signed-in account and the chosen author have the same sex, so both the details and
        // the gift are refused and the page stays.
        val all = openDynamics("13900000013")
        val i = all.posts().indexOfFirst { it.userName == "王磊" }
        all.list().clickRow(i)
        waitToast("同性之间不能查看动态详情哦~")
        all.list().clickRow(i, R.id.tv_gift_count)
        waitToast("同性之间不能送礼哦~")
        assertTrue(top() is MainFragment)
    }

    @Test
    fun d4_giftNeedsEnoughDiamondsElseOpensRecharge() {
        val city = openDynamics("13900000012", 1)
        // On the same-city tab the gift is opened from iv_first, and low balance opens the
        // recharge page before the confirm popup.
        sendFirstGift(city, city.postIndex(suPost), R.id.iv_first)
        waitToast("余额不足，请先充值")
        waitForTop<RechargeFragment>()
        layer<ConfirmPopupView>().findText("确定")!!.performClick()
        idle(100)
        // Confirming the popup must not push a second recharge page.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is RechargeFragment })
    }

    @Test
    fun d4_lowBalanceOnTheAllTabOffersRecharge() {
        val all = openDynamics("13900000012")
        // On the all tab the recharge page opens only after confirming.
        sendFirstGift(all, all.postIndex(suPost), R.id.tv_gift_count)
        waitToast("余额不足，请先充值")
        layer<ConfirmPopupView>().findText("确定")!!.performClick()
        waitForTop<RechargeFragment>()
    }

    @Test
    fun d4_lowBalanceOnAHomepageFromHomeOffersRecharge() {
        // HomeFragment is the MainFragment child that shows first after sign-in.
        val home = signIn("13900000012").child<com.garrator.sugermarry.ui.home.HomeFragment>()
        waitFor("the members") { home.list().items<Any>().isNotEmpty() }
        home.list().clickRow(0)
        val page = waitForTop<PersonalHomepageFragment>()
        waitFor("the homepage") { page.text(R.id.tv_user_name).isNotEmpty() }
        // The homepage's gift button opens the gift view with no row to tap.
        page.click(R.id.tv_gift_giving)
        sendFirstGift()
        waitToast("余额不足，请先充值")
        layer<ConfirmPopupView>().findText("确定")!!.performClick()
        waitForTop<RechargeFragment>()
    }

    @Test
    fun d6_aSecondReportIsStoredAgainstItsOwnPost() {
        val all = openDynamics("13900000012")
        // Reports two posts in turn; the second report must be filed against its own post.
        for (post in listOf(linPost, suPost)) {
            all.list().clickRow(all.postIndex(post), R.id.iv_more)
            dialogView(R.id.tv_menu2).performClick()
            dialogView(R.id.tv_confirm).performClick()
            val report = waitForTop<ReportDetailsFragment>()
            report.type(R.id.edt_content, post)
            report.click(R.id.btn_submit)
            waitToast("举报成功")
            waitForTop<MainFragment>()
        }
        val su = all.posts().first { it.content == suPost }
        // \b stops a longer id that merely starts with su's id from matching.
        assertTrue(myReports(), Regex("\"content\":\"$suPost\"[^}]*\"dynamicId\":${su.id}\\b").containsMatchIn(myReports()))
    }

    @Test
    fun d6_reportAMemberInWords() {
        val all = openDynamics("13900000001")
        all.list().clickRow(all.posts().indexOfFirst { it.userName == "王磊" }, R.id.iv_avatar)
        val home = waitForTop<PersonalHomepageFragment>()
        // Opening the homepage menu is retried until its report item shows.
        waitFor("the homepage's menu") { home.click(R.id.iv_forward); runCatching { dialogView(R.id.tv_menu2) }.isSuccess }
        dialogView(R.id.tv_menu2).performClick()
        dialogView(R.id.tv_confirm).performClick()
        val report = waitForTop<ReportDetailsFragment>()
        report.click(R.id.btn_submit)
        // A report with no text is refused.
        waitToast("请填写内容")
        report.type(R.id.edt_content, "资料虚假")
        report.click(R.id.btn_submit)
        waitToast("举报成功")
        waitForTop<PersonalHomepageFragment>()
        // Member reports are stored with reportedType 2.
        assertTrue(myReports(), myReports().contains("\"reportedType\":2,\"content\":\"资料虚假\""))
    }

    @Test
    fun d7_publishNeedsContentAndRealName() {
        openDynamics("13900000011").parentFragment!!.click(R.id.iv_camera)
        waitForTop<PublishDynamicFragment>().click(R.id.btn_publish)
        // Publishing with no text is refused with a toast.
        waitToast("请填写这一刻的想法")
        // Ends the first session and clears the user state before the second account signs in.
        activity.finish()
        UserViewModel.clear()
        openDynamics("13900000012").parentFragment!!.click(R.id.iv_camera)
        val publish = waitForTop<PublishDynamicFragment>()
        publish.type(R.id.edt_content, "你好")
        publish.click(R.id.btn_publish)
        // An account without real-name verification cannot publish and is sent to verification.
        waitToast("您还未进行实名认证，不能发表动态")
        waitForTop<RealNameVerifiedFragment>()
        // The backend must hold no such post.
        assertFalse(api("POST", "mlapp/dynamic/${myToken()}/page", myToken(), "{\"pageNo\":1,\"pageSize\":50}").contains("你好"))
    }

    @Test
    fun d9_blockTheMemberFromTheDetails() {
        val all = openDynamics("13900000003")
        // The details page's menu offers the same block item as the feed's more-menu.
        openOther(all, wangPost).click(R.id.iv_forward)
        dialogView(R.id.tv_menu1).performClick()
        waitToast("动态屏蔽成功")
        waitForTop<MainFragment>()
        // The app drops the author's rows at once; the refresh then checks the server's feed.
        assertEquals(-1, all.postIndex(wangPost))
        refresh(all) { it.isNotEmpty() && it.none { p -> p.userName == "王磊" } }
    }
}
