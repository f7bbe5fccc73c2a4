package com.garrator.sugermarry.ui.chat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.hyphenate.EMCallBack
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.utils.EaseCommonUtils
import com.hyphenate.easeui.widget.EaseChatExtendMenu
import com.hyphenate.easeui.widget.EaseChatInputMenu
import com.hyphenate.easeui.widget.EaseChatMessageList
import com.hyphenate.easeui.widget.EaseVoiceRecorderView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.tbruyelle.rxpermissions2.RxPermissions
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.models.ApiResponse
import com.garrator.core.rx.SimpleResourceObserver
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.UserChatStatus
import com.garrator.sugermarry.event.EventVIP
import com.garrator.sugermarry.ui.personalcentre.OpenVipMemberFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import me.yokeyword.eventbusactivityscope.EventBusActivityScope

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * One-to-one chat with a member, a tutor or the matchmaker: the conversation's messages and the
 * input menu. What the list and the input menu report is handled by the helpers of this package
 * (ChatFragmentListItemClickListener, ChatInputListener, ChatFragmentRefreshListener, ...), which
 * call back into the members below.
 */
class ChatFragment : CommonFragment(), EMMessageListener {

    companion object {
        const val TAG = "ChatFragment"
        /**
         * typingHandler takes this message and drops it.
         */
        const val MSG_TYPING_BEGIN = 0

        /**
         * The id that MyItemClickListener checks to tell the picture item apart.
         */
        private const val ITEM_PICTURE = 1
        /**
         * The gallery's request code, matched again in onActivityResult.
         */
        private const val REQUEST_CODE_LOCAL = 3

        private const val ARG_CHAT_TYPE = "chatType"
        private const val ARG_TARGET_UID = "targetUid"
        private const val ARG_TITLE = "title"
        private const val ARG_USER_TYPE = "userType"
        private const val ARG_MATCHMAKER = "matchmaker"
        private const val ARG_TUTOR = "tutor"
        private const val ARG_MAY_SEND = "maySend"

        /**
         * What the callers pass: [chatType] 1 (single chat), [targetUid] the other member's IM name
         * (mobile), [title] shown in the title bar, [userType] the peer's real-name state (1 not
         * verified, 3 verified). The three flags, as the callers use them: [isHiddenProfessor] the
         * peer is the matchmaker (no anti-fraud hint is sent), [isPremiumColumn] the peer is a tutor
         * (sending skips the hint flow), [isTeacher] the viewer may send. [targetPhotoUrl],
         * [teacherId] and [vipInfo] are taken as the callers pass them; the chat needs none of them.
         */
        @Suppress("UNUSED_PARAMETER")
        fun newInstance(
            chatType: Int,
            targetUid: String,
            title: String,
            targetPhotoUrl: String,
            userType: Int,
            isHiddenProfessor: Boolean,
            isPremiumColumn: Boolean,
            isTeacher: Boolean,
            teacherId: Int,
            vipInfo: Int
        ): ChatFragment {
            // Arguments are kept in a Bundle so they survive recreation. parseArguments reads them
            // back under the same keys.
            val fragment = ChatFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_CHAT_TYPE, chatType)
                putString(ARG_TARGET_UID, targetUid)
                putString(ARG_TITLE, title)
                putInt(ARG_USER_TYPE, userType)
                putBoolean(ARG_MATCHMAKER, isHiddenProfessor)
                putBoolean(ARG_TUTOR, isPremiumColumn)
                putBoolean(ARG_MAY_SEND, isTeacher)
            }
            return fragment
        }
    }

    var toChatUsername: String = ""
        private set
    var chatType: Int = 1
        private set
    val pagesize = 20
    var conversation: EMConversation? = null

    /** The history lives on the IM server, so pulling the list down fetches older messages from it. */
    val isRoaming = true
    val handler = Handler(Looper.getMainLooper())

    /** Nothing sets a helper in this app; the list-click helper checks for it. */
    var chatFragmentHelper: EaseChatFragmentHelper? = null
    var contextMenuMessage: EMMessage? = null

    /** Whether the viewer may send (see [newInstance]). */
    var isVip: Boolean = false
        private set

    /** Whether the peer is a tutor (see [newInstance]). */
    var isTeacher: Boolean = false
        private set

    /** Whether the peer is the matchmaker (see [newInstance]). */
    var love_little_assistant: Boolean = false
        private set
    var realNameStatus: Int = 0
        private set

    /** The peer has sent an anti-fraud hint message in this chat. */
    var isAlreadyReceivedHint: Boolean = false

    /** The viewer has sent an anti-fraud hint message in this chat. */
    var isSendHint: Boolean = false

    /** Typing notices are not sent to the peer: this handler takes MSG_TYPING_BEGIN and drops it. */
    val typingHandler: Handler? = Handler(Looper.getMainLooper())
    var rx: RxPermissions? = null
    var disposable: Disposable? = null
    var voiceRecorderView: EaseVoiceRecorderView? = null
        private set

    /** Told when a message's sending progresses or ends; shows its new state. */
    val messageStatusCallback: EMCallBack = object : EMCallBack {
        override fun onSuccess() {
            refreshOnUiThread()
        }

        override fun onError(code: Int, error: String?) {
            refreshOnUiThread()
        }

        override fun onProgress(progress: Int, status: String?) {
            refreshOnUiThread()
        }
    }

    private var title: String = ""
    private lateinit var messageList: EaseChatMessageList
    /**
     * A single thread runs the history fetches one at a time, in order, off the main thread.
     */
    private val fetchQueue: ExecutorService = Executors.newSingleThreadExecutor()

    override fun getRootViewLayoutId(): Int = R.layout.fragment_chat

    override fun parseArguments(extras: Bundle?) {
        // Without arguments the defaults stay: a single chat with an empty target.
        extras ?: return
        chatType = extras.getInt(ARG_CHAT_TYPE, 1)
        toChatUsername = extras.getString(ARG_TARGET_UID, "")
        title = extras.getString(ARG_TITLE, "")
        realNameStatus = extras.getInt(ARG_USER_TYPE)
        love_little_assistant = extras.getBoolean(ARG_MATCHMAKER)
        isTeacher = extras.getBoolean(ARG_TUTOR)
        isVip = extras.getBoolean(ARG_MAY_SEND)
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.tv_title).text = title
        messageList = requireView().findViewById(R.id.message_list)
        voiceRecorderView = requireView().findViewById(R.id.voice_recorder)
        val inputMenu = requireView().findViewById<EaseChatInputMenu>(R.id.input_menu)
        inputMenu.registerExtendMenuItem("图片", ITEM_PICTURE, MyItemClickListener())
        inputMenu.setChatInputMenuListener(ChatInputListener(this))

        // The conversation is opened before the list is set up. The true argument of
        // getConversation creates it if it is absent.
        onConversationInit()
        onMessageListInit()

        // Every listener and bus registration here is undone in onDestroyView. Registering twice
        // without that would deliver each event twice.
        EMClient.getInstance().chatManager().addMessageListener(this)
        // ChatInputListener posts EventVIP on the default bus and on the activity's bus.
        EventBus.getDefault().register(this)
        EventBusActivityScope.getDefault(_mActivity).register(this)
    }

    override fun initializedData() {
    }

    override fun isStatusBarDarkFont(): Boolean = true

    override fun onClick(view: View?) {
    }

    /** Opens the conversation, marks it read and notes the hint messages already in it. */
    fun onConversationInit() {
        conversation = EMClient.getInstance().chatManager()
            .getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true)
        conversation?.markAllMessagesAsRead()
        // Scans the stored history so that the hint flags also count hints from earlier sessions.
        conversation?.allMessages?.forEach { noteHint(it) }
    }

    fun onMessageListInit() {
        messageList.init(toChatUsername, chatType)
        messageList.setItemClickListener(ChatFragmentListItemClickListener(this))
        messageList.swipeRefreshLayout.setOnRefreshListener(ChatFragmentRefreshListener(this))
    }

    fun sendTextMessage(content: String) {
        sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername))
    }

    fun sendBigExpressionMessage(name: String, identityCode: String) {
        sendMessage(EaseCommonUtils.createExpressionMessage(toChatUsername, name, identityCode))
    }

    fun sendVoiceMessage(filePath: String, length: Int) {
        sendMessage(EMMessage.createVoiceSendMessage(filePath, length, toChatUsername))
    }

    private fun sendImageMessage(imagePath: String) {
        sendMessage(EMMessage.createImageSendMessage(imagePath, toChatUsername))
    }

    /** Sends a new message, or again one whose sending failed. */
    fun sendMessage(message: EMMessage) {
        // No helper is set in this app, so this call is skipped.
        chatFragmentHelper?.onSetMessageAttributes(message)
        // Set before sending so that no progress or result of this message is missed.
        message.setMessageStatusCallback(messageStatusCallback)
        EMClient.getInstance().chatManager().sendMessage(message)
        // Shows the new message and scrolls to it.
        messageList.refreshSelectLast()
    }

    /** Tells the server that this member has sent the peer the anti-fraud hint. */
    fun setUserChatStatus() {
        // The token is null when nobody is signed in. Gson leaves null fields out of the JSON by
        // default.
        val body = UserChatStatus(toChatUsername, 1, UserViewModel.getToken()?.token)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(body))
        addDisposable(DataManager.ins.getUserChatStatus(requestBody)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : SimpleResourceObserver<ApiResponse<Int>>(this) {
                // Nothing on screen depends on the answer.
                override fun onSuccess(t: ApiResponse<Int>) {
                }
            })
        )
    }

    /** Shows the messages the conversation holds, the older ones fetched from the server included. */
    fun loadMoreLocalMessage() {
        // A fetch can finish after the view is gone. The list belongs to that view, so it is left
        // alone then.
        if (view == null) {
            return
        }
        messageList.refresh()
        // Stops the pull-down spinner whether or not older messages came.
        messageList.swipeRefreshLayout.isRefreshing = false
    }

    fun loadMoreRoamingMessages() {
        // Queued behind any fetch still running.
        fetchQueue.execute(RoamingMessagesLoader(this))
    }

    fun selectPicFromLocal() {
        // Picks one image, compressed. onActivityResult then sends its compressPath.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(PictureConfig.SINGLE)
            .maxSelectNum(1)
            .compress(true)
            .forResult(REQUEST_CODE_LOCAL)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled picks are ignored.
        if (requestCode == REQUEST_CODE_LOCAL && resultCode == Activity.RESULT_OK) {
            // Only the first result is sent. An empty result sends nothing.
            PictureSelector.obtainMultipleResult(data).firstOrNull()?.let { sendImageMessage(it.compressPath) }
        }
    }

    /** Called on the IM client's thread. */
    override fun onMessageReceived(messages: List<EMMessage>) {
        // The listener hears every conversation, so only the current peer's messages are kept.
        val fromPeer = messages.filter { it.from == toChatUsername }
        if (fromPeer.isEmpty()) {
            return
        }
        // Moves to the main thread. If the fragment is detached, activity is null and the update
        // is dropped.
        activity?.runOnUiThread {
            // The view can be destroyed between posting and running.
            if (view != null) {
                // Messages that arrive while the chat is open are counted as read at once.
                conversation?.markAllMessagesAsRead()
                fromPeer.forEach { noteHint(it) }
                messageList.refreshSelectLast()
            }
        }
    }

    /** The VIP gate of the input: a viewer who may not send is offered membership. */
    @Subscribe
    fun onVipEvent(event: EventVIP) {
        start(OpenVipMemberFragment.newInstance())
    }

    override fun onDestroyView() {
        // Runs before super so that no IM, bus or handler callback reaches a view that is gone.
        EMClient.getInstance().chatManager().removeMessageListener(this)
        EventBus.getDefault().unregister(this)
        EventBusActivityScope.getDefault(_mActivity).unregister(this)
        handler.removeCallbacksAndMessages(null)
        disposable?.dispose()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Shut down in onDestroy, not onDestroyView: the executor is a val and cannot be recreated
        // if the view is built again. shutdownNow interrupts a fetch that is running.
        fetchQueue.shutdownNow()
        super.onDestroy()
    }

    private fun noteHint(message: EMMessage) {
        // A message without the attribute counts as no hint.
        if (message.getBooleanAttribute("message_hint_type", false)) {
            // A received hint came from the peer. Any other direction is the viewer's own.
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                isAlreadyReceivedHint = true
            } else {
                isSendHint = true
            }
        }
    }

    private fun refreshOnUiThread() {
        activity?.runOnUiThread {
            if (view != null) {
                // messageList exists only while the view does, hence the check.
                messageList.refresh()
            }
        }
    }

    /** Holds the fragment for the chat-room tasks. This app opens single chats only, so no room event comes. */
    inner class ChatRoomListener {
        val fragment: ChatFragment
            get() = this@ChatFragment
    }

    /** Holds the fragment for the group tasks. This app opens single chats only, so no group event comes. */
    inner class GroupListener {
        val fragment: ChatFragment
            get() = this@ChatFragment
    }

    /** The extend menu's items: "picture" asks for storage access, then opens the gallery. */
    inner class MyItemClickListener : EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {
        val fragment: ChatFragment
            get() = this@ChatFragment

        override fun onClick(itemId: Int, view: View) {
            // With no helper, null == true is false, so the built-in handling runs.
            if (chatFragmentHelper?.onExtendMenuItemClick(itemId, view) == true) {
                return
            }
            if (itemId == ITEM_PICTURE) {
                rx = RxPermissions(_mActivity)
                // requestEach reports the storage permission's result to
                // StoragePermissionConsumer, which goes on from there.
                disposable = rx?.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE)
                    ?.subscribe(StoragePermissionConsumer(this))
            }
        }
    }
}
