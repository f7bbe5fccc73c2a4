/*
 * Builds the chat list from the IM client's local one-to-one conversations. Only conversations
 * with a last message are kept, sorted with AllFragmentSortConversationByLastChatTime, and their
 * ids are sent together to the server. The member data that comes back is matched to each chat by
 * mobile to make the rows. The list reloads on becoming visible, on pull-to-refresh, on the
 * Gloading retry and on each incoming message. The message listener is added in initializedView
 * and removed in onDestroyView. Row actions change both the IM store and the adapter.
 */
package com.garrator.sugermarry.ui.message

import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.billy.android.loading.Gloading
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.utils.EaseCommonUtils
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.ruffian.library.widget.RImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.Configs
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.MessageObjectList
import com.garrator.sugermarry.data.model.MobileEntity
import com.garrator.sugermarry.ui.chat.ChatFragment
import com.garrator.sugermarry.ui.main.MainActivity
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.TimeUtils

import io.reactivex.android.schedulers.AndroidSchedulers

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * The "全部" tab of the Messages page: every chat of the logged-in member, the latest first, with
 * the other members' names and avatars from the server. A row opens the chat; its swipe menu marks
 * it read or deletes it. Messages that arrive while the tab exists reload the list.
 */
class AllFragment : CommonFragment(), EMMessageListener {

    companion object {
        fun newInstance() = AllFragment()
    }

    /**
     * Null until initializedView wraps the refresh layout.
     */
    private var holder: Gloading.Holder? = null
    /**
     * Both lateinit fields are set in initializedView and must be set before loadConversations
     * runs.
     */
    private lateinit var mAdapter: BaseQuickAdapter<MessageObjectList, BaseViewHolder>
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout

    override fun getRootViewLayoutId(): Int = R.layout.fragment_message_all

    override fun initializedView(savedInstanceState: Bundle?) {
        mSmartRefreshLayout = requireView().findViewById(R.id.mSmartRefreshLayout)
        mSmartRefreshLayout.setOnRefreshListener { loadConversations() }
        // The whole list comes in one request, so there is no load-more.
        mSmartRefreshLayout.setEnableLoadMore(false)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(getHostActivity())
        mAdapter = object : BaseQuickAdapter<MessageObjectList, BaseViewHolder>(R.layout.list_item_message) {
            override fun convert(helper: BaseViewHolder, item: MessageObjectList) {
                // Rows are recycled, so a swipe menu left open is closed before the row is bound.
                helper.getView<SwipeMenuLayout>(R.id.swipeMenuLayout).smoothClose()

                val ivProfile = helper.getView<RImageView>(R.id.iv_profile)
                // Type 1 is the matchmaker row built by toRow, which always shows the app's own
                // image.
                if (item.messageType == 1) {
                    ivProfile.setImageResource(R.mipmap.img_mlhl)
                } else if (item.photoUrl.isNullOrEmpty()) {
                    // No photo: the placeholder of the other sex than the viewer's.
                    if ("男" == UserViewModel.getUser()?.sex) {
                        ivProfile.setImageResource(R.mipmap.avatar_woman)
                    } else {
                        ivProfile.setImageResource(R.mipmap.avatar_man)
                    }
                } else {
                    ImageLoaderUtils.loadAvatarImageWithPlaceholder(this@AllFragment, item.photoUrl, ivProfile)
                }

                // Read from the IM store on every bind, so the preview follows the newest message;
                // with no conversation or last message the preview text is left empty.
                val lastMessage: EMMessage? =
                    EMClient.getInstance().chatManager().getConversation(item.conversationId)?.lastMessage
                helper.setText(R.id.tv_name, item.name)
                helper.setText(R.id.tv_message, lastMessage?.let { EaseCommonUtils.getMessageDigest(it) })
                helper.setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow(item.msgTime))

                helper.setVisible(R.id.tv_red_point, item.unreadMsgCount > 0)
                // For example, 150 unread shows "99+" and 7 shows "7"; at 0 the badge is hidden.
                helper.setText(R.id.tv_red_point, if (item.unreadMsgCount > 99) "99+" else item.unreadMsgCount.toString())
                // Mark-read is disabled when nothing is unread.
                helper.getView<TextView>(R.id.tv_marked_read).isEnabled = item.unreadMsgCount > 0

                // As on the real-name tab: a viewer without membership sees ordinary members'
                // chats locked; tutors and the matchmaker are never locked.
                val locked = UserViewModel.getVipInfo() == 0 && item.messageType == 2 && item.userType != 2
                // For example, a viewer with vip info 0 sees a type-2 row with userType 1 locked,
                // but one with userType 2 unlocked.
                helper.setVisible(R.id.iv_lock, locked)
                helper.setVisible(R.id.tv_lock, locked)
                helper.setVisible(R.id.iv_teacher, item.userType == 2)

                // The whole row (R.id.item) and the two swipe buttons all report through the one
                // child-click listener below.
                helper.addOnClickListener(R.id.item, R.id.tv_marked_read, R.id.tv_delete)
            }
        }
        recyclerView.adapter = mAdapter

        // position is the row's index in the adapter data at the moment of the click.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as MessageObjectList
            when (view.id) {
                R.id.item -> openChat(item, position)
                R.id.tv_marked_read -> markRead(item, position)
                R.id.tv_delete -> deleteConversation(item, position)
            }
        }

        holder = Gloading.getDefault().wrap(mSmartRefreshLayout).withRetry {
            holder?.showLoading()
            loadConversations()
        }
        // The loading page stays until the first loadConversations finishes, which starts from
        // onSupportVisible.
        holder?.showLoading()

        // Added once per view and removed in onDestroyView, so recreated views do not pile up
        // listeners.
        EMClient.getInstance().chatManager().addMessageListener(this)
    }

    override fun parseArguments(extras: Bundle?) {
    }

    override fun initializedData() {
    }

    override fun onClick(view: View?) {
    }

    override fun isStatusBarDarkFont(): Boolean = true

    override fun onSupportVisible() {
        super.onSupportVisible()
        loadConversations()
    }

    /** Called on the IM client's thread. */
    override fun onMessageReceived(messages: List<EMMessage>) {
        // Moves the work to the UI thread; the view check skips a reload queued just before the
        // view was destroyed.
        activity?.runOnUiThread {
            if (view != null) {
                loadConversations()
            }
        }
    }

    override fun onDestroyView() {
        EMClient.getInstance().chatManager().removeMessageListener(this)
        super.onDestroyView()
    }

    /** The chats that hold messages, the latest first, joined with the members' data from the server. */
    private fun loadConversations() {
        // The time comes first in each pair because the comparator sorts on it.
        val sortList = ArrayList<Pair<Long, EMConversation?>>()
        for (conversation in EMClient.getInstance().chatManager()
            .getConversationsByType(EMConversation.EMConversationType.Chat)) {
            // Conversations without a last message never reach the list.
            conversation.lastMessage?.let { sortList.add(Pair(it.msgTime, conversation)) }
        }
        sortList.sortWith(AllFragmentSortConversationByLastChatTime)
        // mapNotNull drops any pair whose conversation is null.
        val conversations = sortList.mapNotNull { it.second }

        // With no chats, no request is made, so the refresh spinner is ended here rather than by
        // doFinally.
        if (conversations.isEmpty()) {
            mAdapter.setNewData(ArrayList())
            holder?.showEmpty()
            mSmartRefreshLayout.finishRefresh()
            return
        }

        // The ids are joined with ";", so chats "a" and "b" send "a;b".
        val mobileEntity = MobileEntity(conversations.joinToString(";") { it.conversationId() })
        val requestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"), Gson().toJson(mobileEntity)
        )
        addDisposable(DataManager.ins.getMessageUserInfoList(requestBody)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { mSmartRefreshLayout.finishRefresh() }
            .subscribeWith(object : CustomResourceObserver<ApiResponse<ArrayList<MessageObjectList>>>(this) {
                // A failure keeps any rows already shown and only shows the failed page when the
                // list is empty; no toast is shown.
                override fun onFailure(errorCode: Int, msg: String) {
                    if (mAdapter.data.isEmpty()) {
                        holder?.showLoadFailed()
                    }
                }

                override fun onSuccess(t: ApiResponse<ArrayList<MessageObjectList>>) {
                    // A refused answer is treated like a failure: rows already shown stay.
                    if (!t.isSuccessful) {
                        if (mAdapter.data.isEmpty()) {
                            holder?.showLoadFailed()
                        }
                        return
                    }
                    // A null payload means no member data, so every row falls back to its IM id as
                    // its name.
                    val members = t.data ?: ArrayList()
                    // A chat deleted while this answer was on its way stays deleted.
                    val rows = conversations.filter { EMClient.getInstance().chatManager().getConversation(it.conversationId()) != null }
                        .map { conversation ->
                            toRow(conversation, members.firstOrNull { it.mobile == conversation.conversationId() })
                        }
                    // Each chat row keeps its place in the sorted order; rows are built from the
                    // IM list, not from the server list.
                    mAdapter.setNewData(rows)
                    // The empty page shows when every chat was deleted before the answer arrived.
                    if (rows.isEmpty()) holder?.showEmpty() else holder?.showLoadSuccess()
                }
            })
        )
    }

    /**
     * A row for the chat: type 1 for the matchmaker (Configs.CUSTOMER_SERVICE), type 2 for the
     * others, named by the member's data, or by the IM name if the server has none.
     */
    private fun toRow(conversation: EMConversation, member: MessageObjectList?): MessageObjectList {
        // Each row is a new object or a copy, so the member objects from the server are never
        // changed.
        val id = conversation.conversationId()
        val row = when {
            id == Configs.CUSTOMER_SERVICE ->
                MessageObjectList(userId = member?.userId, photoUrl = member?.photoUrl, mobile = id, name = "蜜恋红娘", messageType = 1)
            // The copy keeps all of the server's fields and only forces the type to 2.
            member != null -> member.copy(messageType = 2)
            else -> MessageObjectList(mobile = id, name = id, messageType = 2)
        }
        row.conversationId = id
        // Only conversations that had a last message when listed reach this point.
        row.msgTime = conversation.lastMessage.msgTime
        // Time and unread count come from the IM store, not from the server.
        row.unreadMsgCount = conversation.unreadMsgCount
        return row
    }

    /** Opens the chat with the flags RealNameFragment gives the same kind of row. */
    private fun openChat(item: MessageObjectList, position: Int) {
        val vipInfo = UserViewModel.getVipInfo()
        // The viewer counts as the matchmaker too when they are signed in as the customer-service
        // account, so every chat opens with matchmaker rights.
        val matchmaker = item.messageType == 1 || UserViewModel.getUser()?.mobile == Configs.CUSTOMER_SERVICE
        val tutor = !matchmaker && item.userType == 2
        // For example, vip info 0 and an ordinary member gives false; a tutor or the matchmaker
        // gives true whatever the membership.
        val maySend = matchmaker || tutor || vipInfo != 0
        val state = item.realnameState ?: 0
        // The matchmaker gets 3, a missing or 0 state gets 1, and any other state is passed on as
        // it is; a null realnameState therefore gives 1.
        val realNameState = when {
            item.messageType == 1 -> 3
            state == 0 -> 1
            else -> state
        }
        // Clears the badge only in this row; the IM store is not marked read here.
        item.unreadMsgCount = 0
        mAdapter.notifyItemChanged(position)
        (getHostActivity() as MainActivity).start(
            ChatFragment.newInstance(
                1,
                item.conversationId,
                item.name ?: item.conversationId,
                item.photoUrl ?: "",
                realNameState,
                matchmaker,
                tutor,
                maySend,
                item.userId ?: 0,
                vipInfo
            )
        )
    }

    private fun markRead(item: MessageObjectList, position: Int) {
        // When the conversation no longer exists in the IM store, nothing happens and no toast is
        // shown.
        EMClient.getInstance().chatManager().getConversation(item.conversationId)?.let {
            it.markAllMessagesAsRead()
            showToast("标记已读成功")
            item.unreadMsgCount = 0
            mAdapter.notifyItemChanged(position)
        }
    }

    private fun deleteConversation(item: MessageObjectList, position: Int) {
        // The second argument, true, also deletes the stored messages, not just the conversation
        // entry.
        EMClient.getInstance().chatManager().deleteConversation(item.conversationId, true)
        showToast("删除会话成功")
        // Relies on position still matching the tapped row; every row is rebound afterwards.
        mAdapter.data.removeAt(position)
        mAdapter.notifyDataSetChanged()
        // Removing the last row switches to the empty page at once, without a reload.
        if (mAdapter.data.isEmpty()) {
            holder?.showEmpty()
        }
    }
}
