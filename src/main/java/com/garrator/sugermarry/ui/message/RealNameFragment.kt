/*
 * Shows the user's chat list when their real-name state is 3, and otherwise a panel whose button
 * opens verification. Each reload has loadConversationList append the SDK's single-chat
 * conversations that have messages, newest first, to conversationList. It then posts their
 * ";"-joined ids with the login token to get a system-notification summary and the matching
 * profiles. The merge builds rows of messageType 0, 1 or 2 for one adapter, while holder switches
 * between loading, empty, failed and content states. Reloads come from visibility,
 * pull-to-refresh, retry, row actions, refresh() and EventMessageCount, and each clears
 * conversationList first because the merge reads it.
 */
package com.garrator.sugermarry.ui.message

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.aries.ui.view.radius.RadiusTextView
import com.billy.android.loading.Gloading
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.hyphenate.EMConnectionListener
import com.hyphenate.EMError
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.ruffian.library.widget.RImageView
import com.garrator.basic.net.CustomResourceObserver
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.models.ApiResponse
import com.garrator.core.rx.SimpleResourceObserver
import com.garrator.core.utils.convertDpToPx
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.Configs
import com.garrator.sugermarry.data.DataManager
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.data.model.CommonListEntity
import com.garrator.sugermarry.data.model.MessageObjectList
import com.garrator.sugermarry.data.model.MessagePageSystemNotification
import com.garrator.sugermarry.data.model.MobileEntity
import com.garrator.sugermarry.data.model.PostTokenEntity
import com.garrator.sugermarry.data.model.SystemNotificationList
import com.garrator.sugermarry.data.model.UserXXXX
import com.garrator.core.net.AppException
import com.garrator.sugermarry.event.EventMessageCount
import com.garrator.sugermarry.ui.chat.ChatFragment
import com.garrator.sugermarry.ui.main.MainActivity
import com.garrator.sugermarry.ui.personalcentre.RealNameVerifiedFragment
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.TimeUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.ArrayList
import java.util.Collections

import kotlinx.android.synthetic.main.fragment_message_real_name.*

import me.yokeyword.eventbusactivityscope.EventBusActivityScope

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe

/**
 * Every navigation casts getHostActivity() to MainActivity and calls start, so this fragment must
 * be hosted there or those casts throw. Listeners and the EventBus subscription are attached in
 * initializedView and detached in onDestroyView.
 */
class RealNameFragment : CommonFragment() {
    /**
     * Wraps mSmartRefreshLayout in a Gloading status view. It stays null until the end of
     * initializedView, so every use goes through ?. and a callback arriving earlier simply skips
     * the state change.
     */
    private var holder: Gloading.Holder? = null
    /**
     * Assigned in initializedView. The network callbacks read mAdapter.data to decide whether a
     * failure should replace the list with a status view, so initializedView must have run before
     * any load.
     */
    private lateinit var mAdapter: BaseQuickAdapter<MessageObjectList, BaseViewHolder>
    /**
     * Latest system-notification summary from getMessageCount. The chained load only overwrites it
     * when the response carries data, so a summary from an earlier load can still be used to build
     * the type 0 row.
     */
    private var mSystemNotificationList: MessagePageSystemNotification? = null

    /**
     * Filled only by loadConversationList, which appends, so each caller clears it first;
     * otherwise the previous load's conversations would be merged a second time. The merge in
     * getUserInfoList(String) iterates this list, so its newest-first order becomes the order of
     * the type 2 rows.
     */
    private var conversationList: MutableList<EMConversation> = ArrayList()

    /**
     * Last positive unread total handled by onMessageCountEvent; an event carrying the same total
     * does not reload.
     */
    private var lastMessageCount: Int = 0

    /**
     * Message code for a queued list reload, kept apart from the codes 0 and 1 that the connection
     * listener posts.
     */
    private val MSG_REFRESH = 2

    /**
     * Lets only the first verified visit show the full-screen loading view; later visits reload
     * behind the rows already shown.
     */
    private var isFirstIn: Boolean = true

    /**
     * Registered in initializedView and removed in onDestroyView; its SDK callbacks hand their
     * work to handler instead of touching views.
     */
    private val connectionListener: EMConnectionListener = object : EMConnectionListener {
        // The five listed errors end the session (user removed, login on another device, service
        // restricted, kicked by a password change or by another device) and only set isConflict;
        // any other disconnect posts code 0 to handler.
        override fun onDisconnected(error: Int) {
            when (error) {
                EMError.USER_REMOVED, EMError.USER_LOGIN_ANOTHER_DEVICE, EMError.SERVER_SERVICE_RESTRICTED, EMError.USER_KICKED_BY_CHANGE_PASSWORD, EMError.USER_KICKED_BY_OTHER_DEVICE -> isConflict =
                        true
                else -> handler.sendEmptyMessage(0)
            }

        }

        // Posts code 1 so that the reaction runs on the handler's looper rather than on the SDK's
        // callback thread.
        override fun onConnected() {
            handler.sendEmptyMessage(1)
        }
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates the
     * fragment, so its messages are handled on that thread, where views may be touched.
     */
    private var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                }
                1 -> {
                }
                // Reload requested through refresh(); it runs the same sequence as
                // pull-to-refresh.
                MSG_REFRESH -> {
                    run {
                        // loadConversationList appends to conversationList, so the field is
                        // emptied before loading.
                        conversationList.clear()
                        val conversations = loadConversationList()

                        conversations?.let {
                            // Joins ids with ";" and no trailing separator: conversations "a",
                            // "b", "c" give "a;b;c", and a single conversation gives just its id.
                            var conversationIds = ""

                            it.forEachIndexed { i, eMConversation ->
                                conversationIds += if (i != it.size - 1) {
                                    "${eMConversation.conversationId()};"
                                } else {
                                    "${eMConversation.conversationId()}"
                                }
                            }

                            // The string is empty when no conversation has messages. In that case
                            // only the summary and the placeholder rows are requested, with no
                            // profile lookup.
                            if (TextUtils.isEmpty(conversationIds)) {
                                getUserInfoList()
                            } else {
                                getUserInfoList(conversationIds)
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Takes no arguments, which matches the empty parseArguments.
         */
        fun newInstance() = RealNameFragment()
    }

    override fun getRootViewLayoutId(): Int = R.layout.fragment_message_real_name

    /**
     * Runs for each created view and sets up refresh, adapter, clicks, the connection listener,
     * the loading view and the EventBus subscription. No data is fetched here; the first load
     * starts from onSupportVisible.
     */
    override fun initializedView(savedInstanceState: Bundle?) {
        // Reruns the reload. The spinner is stopped by doFinally in whichever request the reload
        // starts, whether that request succeeds or fails.
        mSmartRefreshLayout.setOnRefreshListener { refresh ->
            conversationList.clear()
            val conversations = loadConversationList()

            conversations?.let {
                var conversationIds = ""

                it.forEachIndexed { i, eMConversation ->
                    conversationIds += if (i != it.size - 1) {
                        "${eMConversation.conversationId()};"
                    } else {
                        "${eMConversation.conversationId()}"
                    }
                }

                if (TextUtils.isEmpty(conversationIds)) {
                    getUserInfoList()
                } else {
                    getUserInfoList(conversationIds)
                }
            }
        }

        // All rows arrive in one response, so there is no next page to load.
        mSmartRefreshLayout.setEnableLoadMore(false)

        mRecyclerView.layoutManager = LinearLayoutManager(getHostActivity())

        // One row layout serves all three message types. Each branch therefore sets every view
        // that differs between types, since a recycled view keeps whatever the previous item left
        // on it.
        mAdapter = object : BaseQuickAdapter<MessageObjectList, BaseViewHolder>(R.layout.list_item_message) {
            override fun convert(
                helper: BaseViewHolder,
                item: MessageObjectList
            ) {
                // Rows are recycled, so a swipe menu left open on an earlier item is closed before
                // this item is shown.
                helper.getView<SwipeMenuLayout>(R.id.swipeMenuLayout).smoothClose()

                val ivProfile = helper.getView<RImageView>(R.id.iv_profile)
                val tvMarkedRead = helper.getView<TextView>(R.id.tv_marked_read)
                val tvDelete = helper.getView<TextView>(R.id.tv_delete)
                val tvRedPoint = helper.getView<RadiusTextView>(R.id.tv_red_point)

                when (item.messageType) {
                    // System notification row: fixed icon, the summary's content and time, no
                    // lock, and a visible delete action, which hides this row for the session.
                    0 -> {
                        ivProfile.setImageResource(R.mipmap.img_xtxx)
                        helper.setText(R.id.tv_name, "系统通知")
                        helper.setTextColor(R.id.tv_name, resources.getColor(R.color.color_454545))
                        helper.setText(R.id.tv_message, item.systemNotificationTitle)
                        helper.setText(
                            R.id.tv_time,
                            TimeUtils.getFriendlyTimeSpanByNow(item.systemNotificationTime)
                        )
                        helper.setVisible(R.id.iv_lock, false)
                        helper.setVisible(R.id.tv_lock, false)
                        tvDelete.visibility = View.VISIBLE
                    }
                    // Customer-service row: fixed icon and name, its time taken from
                    // systemNotificationTime, and delete hidden so the row cannot be removed.
                    1 -> {
                        ivProfile.setImageResource(R.mipmap.img_mlhl)
                        helper.setText(R.id.tv_name, "蜜恋红娘")
                        helper.setTextColor(R.id.tv_name, resources.getColor(R.color.color_454545))
                        helper.setText(R.id.tv_message, item.systemNotificationTitle)
                        helper.setText(
                            R.id.tv_time,
                            TimeUtils.getFriendlyTimeSpanByNow(item.systemNotificationTime)
                        )
                        helper.setVisible(R.id.iv_lock, false)
                        helper.setVisible(R.id.tv_lock, false)
                        tvDelete.visibility = View.GONE
                    }
                    // Regular chat row, built from the profile that the merge matched to a
                    // conversation.
                    2 -> {
                        tvDelete.visibility = View.VISIBLE

                        // With no photo, one fixed value of the current user's sex field selects
                        // avatar_woman, and any other value, null included, selects avatar_man.
                        // The cast requires UserViewModel.user to be a UserXXXX and throws
                        // otherwise.
                        if (item.photoUrl.isNullOrEmpty()) {
                            if (TextUtils.equals("男", (UserViewModel.user as UserXXXX).sex)) {
                                ivProfile.setImageResource(R.mipmap.avatar_woman)
                            } else {
                                ivProfile.setImageResource(R.mipmap.avatar_man)
                            }
                        } else {
                            ImageLoaderUtils.loadAvatarImageWithPlaceholder(
                                this@RealNameFragment,
                                item.photoUrl,
                                ivProfile
                            )
                        }

                        helper.setText(R.id.tv_name, item.name)
                        // Shows city and age through "%s %s岁"; for example, workCity "Xi'an" and
                        // age 28 give "Xi'an 28岁", and a null field prints as "null".
                        helper.setText(
                            R.id.tv_message,
                            String.format("%s %s岁", item.workCity, item.age)
                        )
                        // Uses msgTime, the last-message time that the merge copied from the local
                        // conversation.
                        helper.setText(
                            R.id.tv_time,
                            TimeUtils.getFriendlyTimeSpanByNow(item.msgTime)
                        )

                        // The lock icons depend on the viewer's vipInfo, not on the other user.
                        // Level 0 shows them, levels 1 and 2 hide them, and any other value
                        // changes neither view.
                        when (UserViewModel.vipInfo) {
                            // 普通用户
                            0 -> {
                                helper.setVisible(R.id.iv_lock, true)
                                helper.setVisible(R.id.tv_lock, true)
                            }
                            // 白银会员
                            1 -> {
                                helper.setVisible(R.id.iv_lock, false)
                                helper.setVisible(R.id.tv_lock, false)
                            }
                            // 黄金会员
                            2 -> {
                                helper.setVisible(R.id.iv_lock, false)
                                helper.setVisible(R.id.tv_lock, false)
                            }
                        }

                        // The name colour depends on the other user's vipType: 2 gets the
                        // gold-member red, 0 and 1 get color_454545, and any other value leaves
                        // the colour unchanged.
                        when (item.vipType) {
                            0 -> {
                                helper.setTextColor(
                                    R.id.tv_name,
                                    resources.getColor(R.color.color_454545)
                                )
                            }
                            1 -> {
                                helper.setTextColor(
                                    R.id.tv_name,
                                    resources.getColor(R.color.color_454545)
                                )
                            }
                            2 -> {
                                helper.setTextColor(
                                    R.id.tv_name,
                                    resources.getColor(R.color.color_gold_member_red)
                                )
                            }
                        }
                    }
                }

                // A positive unread count shows the badge and enables the swipe mark-read action.
                // The badge width and right margin grow with the number of digits so the text
                // fits.
                if (item.unreadMsgCount > 0) {
                    helper.setVisible(R.id.tv_red_point, true)
                    tvMarkedRead.setEnabled(true)

                    // One digit: 15dp wide with an 11dp right margin; for example, a count of 7
                    // shows "7".
                    if (item.unreadMsgCount < 10) {
                        val layoutParams: RelativeLayout.LayoutParams =
                            tvRedPoint.layoutParams as RelativeLayout.LayoutParams
                        layoutParams.width = _mActivity.convertDpToPx(15f).toInt()
                        layoutParams.rightMargin = _mActivity.convertDpToPx(11f).toInt()
                        tvRedPoint.layoutParams = layoutParams
                        helper.setText(R.id.tv_red_point, item.unreadMsgCount.toString())
                    } else if (item.unreadMsgCount <= 99) {
                        val layoutParams: RelativeLayout.LayoutParams =
                            tvRedPoint.layoutParams as RelativeLayout.LayoutParams
                        // Two digits, 10 to 99: 23dp wide with a 5dp right margin; for example, 42
                        // shows "42".
                        layoutParams.width = _mActivity.convertDpToPx(23f).toInt()
                        layoutParams.rightMargin = _mActivity.convertDpToPx(5f).toInt()
                        tvRedPoint.layoutParams = layoutParams
                        helper.setText(R.id.tv_red_point, item.unreadMsgCount.toString())
                    } else {
                        val layoutParams: RelativeLayout.LayoutParams =
                            tvRedPoint.layoutParams as RelativeLayout.LayoutParams
                        // Three or more digits: 30dp wide, no right margin, and "+" after the full
                        // count, so 150 shows "150+".
                        layoutParams.width = _mActivity.convertDpToPx(30f).toInt()
                        layoutParams.rightMargin = _mActivity.convertDpToPx(0f).toInt()
                        tvRedPoint.layoutParams = layoutParams
                        helper.setText(R.id.tv_red_point, "${item.unreadMsgCount}+")
                    }
                } else {
                    // A zero or negative count hides the badge and disables marking as read.
                    helper.setVisible(R.id.tv_red_point, false)
                    tvMarkedRead.setEnabled(false)
                }

                // Runs after the vipInfo step, so a userType 2 row shows the teacher icon and
                // hides the lock whatever the viewer's level.
                when (item.userType) {
                    2 -> {
                        helper.setVisible(R.id.iv_teacher, true)
                        helper.setVisible(R.id.iv_lock, false)
                        helper.setVisible(R.id.tv_lock, false)
                    }
                    else -> {
                        helper.setVisible(R.id.iv_teacher, false)
                    }
                }

                // Only these three child ids reach setOnItemChildClickListener below.
                helper.addOnClickListener(R.id.item)
                helper.addOnClickListener(R.id.tv_marked_read)
                helper.addOnClickListener(R.id.tv_delete)
            }
        }

        mRecyclerView.adapter = mAdapter

        // i is the adapter position at click time; deleteConversation and markedRead use it to
        // update that same row.
        mAdapter.setOnItemChildClickListener { adapter, view, i ->
            val messageObjectList = adapter.getItem(i) as MessageObjectList

            when (view.id) {
                // Each branch zeroes the row's unread count and redraws it before opening a
                // screen, so the badge is gone on return even before the next reload.
                R.id.item -> {
                    when (messageObjectList.messageType) {
                        // The system notification row opens the notification list instead of a
                        // chat.
                        0 -> {
                            messageObjectList.unreadMsgCount = 0
                            mAdapter.notifyItemChanged(i)
                            (getHostActivity() as MainActivity).start(
                                SystemNotificationListFragment.newInstance()
                            )
                        }
                        // Opens a chat with the customer-service conversation id, a fixed name, 3
                        // as the fifth argument and the flags true, false, true. photoUrl and
                        // userId are read with !!, so both must be non-null when this row is
                        // tapped.
                        1 -> {
                            messageObjectList.unreadMsgCount = 0
                            mAdapter.notifyItemChanged(i)
                            (getHostActivity() as MainActivity).start(
                                ChatFragment.newInstance(
                                    1,
                                    messageObjectList.conversationId,
                                    "蜜恋红娘",
                                    messageObjectList.photoUrl!!,
                                    3,
                                    true,
                                    false,
                                    true,
                                    messageObjectList.userId!!,
                                    UserViewModel.vipInfo
                                )
                            )
                        }
                        // Other-user row: the arguments depend first on whether the logged-in
                        // mobile equals Configs.CUSTOMER_SERVICE, then on the viewer's vipInfo and
                        // the other user's userType.
                        2 -> {
                            when ((UserViewModel.user as UserXXXX).mobile) {
                                // When the logged-in account is Configs.CUSTOMER_SERVICE itself,
                                // every other-user chat opens with the flags true, false, true,
                                // whatever the VIP level.
                                Configs.CUSTOMER_SERVICE -> {
                                    messageObjectList.unreadMsgCount = 0
                                    mAdapter.notifyItemChanged(i)
                                    (getHostActivity() as MainActivity).start(
                                        ChatFragment.newInstance(
                                            1,
                                            messageObjectList.conversationId,
                                            messageObjectList.name!!,
                                            messageObjectList.photoUrl!!,
                                            if (messageObjectList.realnameState == 0) {
                                                // A realnameState of 0 is passed as 1, and any other
                                                // value passes through unchanged, so 3 stays 3. A
                                                // null value is not 0, so it reaches !! and throws.
                                                1
                                            } else {
                                                messageObjectList.realnameState!!
                                            },
                                            true,
                                            false,
                                            true,
                                            messageObjectList.userId!!,
                                            UserViewModel.vipInfo
                                        )
                                    )
                                }
                                else -> {
                                    // The three levels pass the same arguments except for the
                                    // three flags. A vipInfo outside 0 to 2 opens nothing and
                                    // leaves the badge as it was.
                                    when (UserViewModel.vipInfo) {
                                        // 普通用户
                                        0 -> {
                                            messageObjectList.unreadMsgCount =
                                                0
                                            mAdapter.notifyItemChanged(i)
                                            // Level 0: a userType 2 partner gets the flags false,
                                            // true, true and anyone else gets false, false, false,
                                            // the only branch whose last flag is false.
                                            when (messageObjectList.userType) {
                                                // 老师
                                                2 -> {
                                                    (getHostActivity() as MainActivity).start(
                                                        ChatFragment.newInstance(
                                                            1,
                                                            messageObjectList.conversationId,
                                                            messageObjectList.name!!,
                                                            messageObjectList.photoUrl!!,
                                                            if (messageObjectList.realnameState == 0) {
                                                                1
                                                            } else {
                                                                messageObjectList.realnameState!!
                                                            },
                                                            false,
                                                            true,
                                                            true,
                                                            messageObjectList.userId!!,
                                                            UserViewModel.vipInfo
                                                        )
                                                    )
                                                }
                                                // 普通用户
                                                else -> {
                                                    (getHostActivity() as MainActivity).start(
                                                        ChatFragment.newInstance(
                                                            1,
                                                            messageObjectList.conversationId,
                                                            messageObjectList.name!!,
                                                            messageObjectList.photoUrl!!,
                                                            if (messageObjectList.realnameState == 0) {
                                                                1
                                                            } else {
                                                                messageObjectList.realnameState!!
                                                            },
                                                            false,
                                                            false,
                                                            false,
                                                            messageObjectList.userId!!,
                                                            UserViewModel.vipInfo
                                                        )
                                                    )
                                                }
                                            }
                                        }
                                        // 白银会员
                                        1 -> {
                                            messageObjectList.unreadMsgCount =
                                                0
                                            mAdapter.notifyItemChanged(i)
                                            // Level 1: userType 2 gets false, true, true; everyone
                                            // else gets false, false, true.
                                            when (messageObjectList.userType) {
                                                // 老师
                                                2 -> {
                                                    (getHostActivity() as MainActivity).start(
                                                        ChatFragment.newInstance(
                                                            1,
                                                            messageObjectList.conversationId,
                                                            messageObjectList.name!!,
                                                            messageObjectList.photoUrl!!,
                                                            if (messageObjectList.realnameState == 0) {
                                                                1
                                                            } else {
                                                                messageObjectList.realnameState!!
                                                            },
                                                            false,
                                                            true,
                                                            true,
                                                            messageObjectList.userId!!,
                                                            UserViewModel.vipInfo
                                                        )
                                                    )
                                                }
                                                // 普通用户
                                                else -> {
                                                    (getHostActivity() as MainActivity).start(
                                                        ChatFragment.newInstance(
                                                            1,
                                                            messageObjectList.conversationId,
                                                            messageObjectList.name!!,
                                                            messageObjectList.photoUrl!!,
                                                            if (messageObjectList.realnameState == 0) {
                                                                1
                                                            } else {
                                                                messageObjectList.realnameState!!
                                                            },
                                                            false,
                                                            false,
                                                            true,
                                                            messageObjectList.userId!!,
                                                            UserViewModel.vipInfo
                                                        )
                                                    )
                                                }
                                            }
                                        }
                                        // 黄金会员
                                        2 -> {
                                            messageObjectList.unreadMsgCount =
                                                0
                                            mAdapter.notifyItemChanged(i)
                                            // Level 2 passes the same flags as level 1.
                                            when (messageObjectList.userType) {
                                                // 老师
                                                2 -> {
                                                    (getHostActivity() as MainActivity).start(
                                                        ChatFragment.newInstance(
                                                            1,
                                                            messageObjectList.conversationId,
                                                            messageObjectList.name!!,
                                                            messageObjectList.photoUrl!!,
                                                            if (messageObjectList.realnameState == 0) {
                                                                1
                                                            } else {
                                                                messageObjectList.realnameState!!
                                                            },
                                                            false,
                                                            true,
                                                            true,
                                                            messageObjectList.userId!!,
                                                            UserViewModel.vipInfo
                                                        )
                                                    )
                                                }
                                                // 普通用户
                                                else -> {
                                                    (getHostActivity() as MainActivity).start(
                                                        ChatFragment.newInstance(
                                                            1,
                                                            messageObjectList.conversationId,
                                                            messageObjectList.name!!,
                                                            messageObjectList.photoUrl!!,
                                                            if (messageObjectList.realnameState == 0) {
                                                                1
                                                            } else {
                                                                messageObjectList.realnameState!!
                                                            },
                                                            false,
                                                            false,
                                                            true,
                                                            messageObjectList.userId!!,
                                                            UserViewModel.vipInfo
                                                        )
                                                    )
                                                }
                                            }

                                        }

                                    }
                                }
                            }
                        }
                    }
                }
                // Mark read: the system notification row is only cleared locally and followed by a
                // notification-list request. Chat rows go to markedRead, which also updates the
                // chat SDK.
                R.id.tv_marked_read -> {
                    when (messageObjectList.messageType) {
                        0 -> {
                            showToast("标记已读成功")
                            messageObjectList.unreadMsgCount = 0
                            mAdapter.notifyItemChanged(i)
                            // Requests the first system notification, with a page size of 1.
                            getSystemData()
                        }
                        else -> {
                            markedRead(messageObjectList.conversationId, i)
                        }
                    }
                }
                // Delete: the system notification row is hidden rather than deleted, while chat
                // rows are removed from the SDK by deleteConversation.
                R.id.tv_delete -> {
                    when (messageObjectList.messageType) {
                        0 -> {
                            showToast("删除会话成功")
                            // Shared flag read by every load; while it is false no type 0 row is
                            // built, here or anywhere else that reads it.
                            UserViewModel.isShowSystemNotification = false
                            // The reload then rebuilds the list without the notification row.
                            conversationList.clear()
                            val conversations = loadConversationList()

                            conversations?.let {
                                var conversationIds = ""

                                it.forEachIndexed { i, eMConversation ->
                                    conversationIds += if (i != it.size - 1) {
                                        "${eMConversation.conversationId()};"
                                    } else {
                                        "${eMConversation.conversationId()}"
                                    }
                                }

                                if (TextUtils.isEmpty(conversationIds)) {
                                    getUserInfoList()
                                } else {
                                    getUserInfoList(conversationIds)
                                }
                            }
                        }
                        else -> {
                            deleteConversation(messageObjectList.conversationId, i)
                        }
                    }
                }
            }
        }

        // Paired with removeConnectionListener in onDestroyView, so a recreated view does not add
        // a second listener.
        EMClient.getInstance().addConnectionListener(connectionListener)

        // Routes clicks on the certify button to onClick.
        btn_go_to_certified.setOnClickListener(this)

        // Retry from the failed or empty view shows loading again and repeats the reload.
        holder = Gloading.getDefault().wrap(mSmartRefreshLayout).withRetry {
            conversationList.clear()
            holder?.showLoading()
            val conversations = loadConversationList()

            conversations?.let {
                var conversationIds = ""

                it.forEachIndexed { i, eMConversation ->
                    conversationIds += if (i != it.size - 1) {
                        "${eMConversation.conversationId()};"
                    } else {
                        "${eMConversation.conversationId()}"
                    }
                }

                if (TextUtils.isEmpty(conversationIds)) {
                    getUserInfoList()
                } else {
                    getUserInfoList(conversationIds)
                }
            }
        }

        // Stays shown until the first load reports success, empty or failure.
        holder?.showLoading()

        // Receives the EventMessageCount events posted in the activity scope, including the ones
        // this fragment posts after its own loads.
        EventBusActivityScope.getDefault(_mActivity).register(this)
    }

    override fun parseArguments(bundle: Bundle?) {
    }

    override fun initializedData() {}

    /**
     * Only the certify button is handled; v!! requires a non-null view.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_go_to_certified -> {
                (getHostActivity() as MainActivity).start(RealNameVerifiedFragment.newInstance())
            }
        }
    }

    /**
     * Asks for dark status-bar icons on this screen.
     */
    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    /**
     * username is the conversation id taken from the row; passing true asks the SDK to delete the
     * conversation's messages as well.
     */
    private fun deleteConversation(username: String, position: Int) {
        EMClient.getInstance().chatManager().deleteConversation(username, true)

        showToast("删除会话成功")

        // Removes the row at once, so the list changes before the reload's network reply replaces
        // all rows.
        mAdapter.data.removeAt(position)
        mAdapter.notifyDataSetChanged()

        // Reloads so that the rows and unread totals match the SDK after the deletion.
        conversationList.clear()
        val conversations = loadConversationList()

        conversations?.let {
            var conversationIds = ""

            it.forEachIndexed { i, eMConversation ->
                conversationIds += if (i != it.size - 1) {
                    "${eMConversation.conversationId()};"
                } else {
                    "${eMConversation.conversationId()}"
                }
            }

            if (TextUtils.isEmpty(conversationIds)) {
                getUserInfoList()
            } else {
                getUserInfoList(conversationIds)
            }
        }
    }

    /**
     * When the SDK has no conversation for this id, nothing happens, not even the toast.
     */
    private fun markedRead(username: String, position: Int) {
        val conversation = EMClient.getInstance().chatManager().getConversation(username)

        conversation?.let {
            // Clears the SDK's unread count, which the reload's merge reads through
            // conversation.unreadMsgCount, so the badge stays at 0 after the reply.
            it.markAllMessagesAsRead()
            showToast("标记已读成功")

            // Updates the row at once instead of waiting for the reload.
            mAdapter.getItem(position).unreadMsgCount = 0
            mAdapter.notifyItemChanged(position)

            conversationList.clear()
            val conversations = loadConversationList()

            conversations?.let {
                var conversationIds = ""

                it.forEachIndexed { i, eMConversation ->
                    conversationIds += if (i != it.size - 1) {
                        "${eMConversation.conversationId()};"
                    } else {
                        "${eMConversation.conversationId()}"
                    }
                }

                if (TextUtils.isEmpty(conversationIds)) {
                    getUserInfoList()
                } else {
                    getUserInfoList(conversationIds)
                }
            }
        }
    }

    /**
     * Called each time the fragment becomes visible. A realnameState of 3 shows the list and
     * reloads it; any other value shows the uncertified panel. A null user leaves the layout
     * unchanged.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()

        UserViewModel.user?.let {
            when (it.realnameState) {
                1 -> {
                    lyt_uncertification.visibility = View.VISIBLE
                    mSmartRefreshLayout.visibility = View.GONE
                }
                3 -> {
                    lyt_uncertification.visibility = View.GONE
                    mSmartRefreshLayout.visibility = View.VISIBLE
                    conversationList.clear()
                    // Only the first verified visit covers the screen with the loading view.
                    if (isFirstIn) {
                        holder?.showLoading()
                        isFirstIn = false
                    }
                    val conversations = loadConversationList()

                    conversations?.let {
                        var conversationIds = ""

                        it.forEachIndexed { i, eMConversation ->
                            conversationIds += if (i != it.size - 1) {
                                "${eMConversation.conversationId()};"
                            } else {
                                "${eMConversation.conversationId()}"
                            }
                        }

                        if (TextUtils.isEmpty(conversationIds)) {
                            getUserInfoList()
                        } else {
                            getUserInfoList(conversationIds)
                        }
                    }
                }
                else -> {
                    lyt_uncertification.visibility = View.VISIBLE
                    mSmartRefreshLayout.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Set by connectionListener for the disconnect errors that end the session.
     */
    private var isConflict = false

    /**
     * Coalesces calls: while a MSG_REFRESH is still queued, no second one is added, so a burst of
     * calls produces a single reload.
     */
    fun refresh() {
        if (!handler.hasMessages(MSG_REFRESH)) {
            handler.sendEmptyMessage(MSG_REFRESH)
        }
    }

    /**
     * Returns the single-chat conversations that have loaded messages, newest last message first,
     * and appends the same list to conversationList. The result is never null, so the callers'
     * ?.let blocks always run.
     */
    private fun loadConversationList(): List<EMConversation>? {
        // 获取单聊会话
        val conversations = EMClient.getInstance().chatManager().getConversationsByType(EMConversation.EMConversationType.Chat)

        // 过滤掉messages size为0的conversation
        val sortList: MutableList<Pair<Long, EMConversation>> = ArrayList()
        // Iterates while holding the collection's monitor, so the loop does not overlap other code
        // that synchronizes on the same collection.
        synchronized(conversations) {
            for (conversation in conversations) {
                // allMessages holds the messages loaded in memory. Conversations with none are
                // skipped, so lastMessage is read only for the rest.
                if (conversation.allMessages.size != 0) {
                    sortList.add(Pair(conversation.lastMessage.msgTime, conversation))
                }
            }
        }

        // A failed sort is only logged, and the list then keeps the SDK's order.
        try {
            sortConversationByLastChatTime(sortList)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Drops the time keys and keeps the conversations in their sorted order.
        val list: MutableList<EMConversation> = java.util.ArrayList()
        for (sortItem in sortList) {
            list.add(sortItem.second)
        }

        conversationList.addAll(list)

        return list
    }

    /**
     * EventBus throws when the same subscriber registers twice, so this unregister must pair with
     * the register in initializedView, which runs for each new view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBusActivityScope.getDefault(_mActivity).unregister(this)
        EMClient.getInstance().removeConnectionListener(connectionListener)
    }

    /**
     * Sorts the passed list in place, not the field of the same name. Larger times come first: for
     * times 100 and 200, con1 = 100 and con2 = 200 return 1, so 200 is placed before 100; equal
     * times return 0.
     */
    private fun sortConversationByLastChatTime(conversationList: List<Pair<Long, EMConversation>>) {
        // 按最后一条消息时间倒序
        Collections.sort(conversationList) { con1, con2 ->
            when {
                con1.first == con2.first -> 0
                con2.first > con1.first -> 1
                else -> -1
            }
        }
    }

    /**
     * Load used when no conversation has messages: one getMessageCount request for the summary.
     * With the notification flag on and a summary present, the list becomes [system notification,
     * customer-service placeholder] and the summary's count is posted; otherwise generateData
     * shows the placeholder alone.
     */
    private fun getUserInfoList() {
        val postTokenEntity = PostTokenEntity()
        // Both the token holder and its token must be set; !! throws before any request if either
        // is missing.
        postTokenEntity.token = UserViewModel.token!!.token!!
        val gson = Gson()
        val json = gson.toJson(postTokenEntity)
        // The JSON body carries only the token.
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)

        // observeOn moves the callbacks to the main thread for view updates. doFinally stops the
        // pull-to-refresh spinner whether the request ends, fails or is disposed, and ?. covers a
        // view that is already gone.
        addDisposable(DataManager.ins.getMessageCount(requestBody)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { mSmartRefreshLayout?.finishRefresh() }
            .doOnError {
                // A failure replaces the list with the failed view only when no rows are shown, so
                // a failed refresh keeps the old rows visible.
                if (mAdapter.data.size == 0) {
                    holder?.showLoadFailed()
                }
            }
            .subscribeWith(object :
                CustomResourceObserver<ApiResponse<MessagePageSystemNotification>>(this) {
                override fun onFailure(
                    errorCode: Int,
                    msg: String
                ) {
                    if (mAdapter.data.size == 0) {
                        holder?.showLoadFailed()
                    }
                }

                override fun onSuccess(t: ApiResponse<MessagePageSystemNotification>) {
                    if (t.isSuccessful) {
                        mSystemNotificationList = t.data

                        // 是否显示系统通知
                        if (UserViewModel.isShowSystemNotification) {
                            // let returns the result of post, which is Unit and never null, so the
                            // generateData after ?: runs only when the summary itself is null.
                            mSystemNotificationList?.let {
                                val messageObjectList = MessageObjectList()
                                messageObjectList.messageType = 0
                                messageObjectList.systemNotificationTitle = it.content
                                messageObjectList.systemNotificationTime = it.addTime
                                messageObjectList.unreadMsgCount = it.count

                                val messageObjectLists = ArrayList<MessageObjectList>()
                                messageObjectLists.add(messageObjectList)

                                val mlhlMessageObjectList = MessageObjectList()
                                mlhlMessageObjectList.messageType = 1
                                mlhlMessageObjectList.conversationId = Configs.CUSTOMER_SERVICE
                                mlhlMessageObjectList.systemNotificationTitle = "您有什么问题都可以问我哦~"
                                mlhlMessageObjectList.systemNotificationTime = (UserViewModel.user as UserXXXX).addTime
                                mlhlMessageObjectList.unreadMsgCount = 0
                                messageObjectLists.add(mlhlMessageObjectList)

                                mAdapter.setNewData(messageObjectLists)
                                holder?.showLoadSuccess()

                                // onMessageCountEvent receives this count. If it differs from
                                // lastMessageCount while the fragment is visible and verified, a
                                // reload through the 2 variants follows.
                                EventBusActivityScope.getDefault(_mActivity)
                                    .post(EventMessageCount(it.count))
                            } ?: generateData()
                        } else {
                            generateData()
                        }
                    } else {
                        if (mAdapter.data.size == 0) {
                            holder?.showLoadFailed()
                        }
                    }
                }

            })
        )
    }

    /**
     * Same request and rows as getUserInfoList, but it posts no EventMessageCount.
     * onMessageCountEvent reloads through it, so that reload does not send another event back into
     * the handler.
     */
    private fun getUserInfoList2() {
        val postTokenEntity = PostTokenEntity()
        postTokenEntity.token = UserViewModel.token!!.token!!
        val gson = Gson()
        val json = gson.toJson(postTokenEntity)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)

        addDisposable(DataManager.ins.getMessageCount(requestBody)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { mSmartRefreshLayout?.finishRefresh() }
            .doOnError {
                if (mAdapter.data.size == 0) {
                    holder?.showLoadFailed()
                }
            }
            .subscribeWith(object :
                CustomResourceObserver<ApiResponse<MessagePageSystemNotification>>(this) {
                override fun onFailure(
                    errorCode: Int,
                    msg: String
                ) {
                    if (mAdapter.data.size == 0) {
                        holder?.showLoadFailed()
                    }
                }

                override fun onSuccess(t: ApiResponse<MessagePageSystemNotification>) {
                    if (t.isSuccessful) {
                        mSystemNotificationList = t.data

                        // 是否显示系统通知
                        if (UserViewModel.isShowSystemNotification) {
                            mSystemNotificationList?.let {
                                val messageObjectList = MessageObjectList()
                                messageObjectList.messageType = 0
                                messageObjectList.systemNotificationTitle = it.content
                                messageObjectList.systemNotificationTime = it.addTime
                                messageObjectList.unreadMsgCount = it.count

                                val messageObjectLists = ArrayList<MessageObjectList>()
                                messageObjectLists.add(messageObjectList)

                                val mlhlMessageObjectList = MessageObjectList()
                                mlhlMessageObjectList.messageType = 1
                                mlhlMessageObjectList.conversationId = Configs.CUSTOMER_SERVICE
                                mlhlMessageObjectList.systemNotificationTitle = "您有什么问题都可以问我哦~"
                                mlhlMessageObjectList.systemNotificationTime = (UserViewModel.user as UserXXXX).addTime
                                mlhlMessageObjectList.unreadMsgCount = 0
                                messageObjectLists.add(mlhlMessageObjectList)

                                mAdapter.setNewData(messageObjectLists)
                                holder?.showLoadSuccess()
                            } ?: generateData()
                        } else {
                            generateData()
                        }
                    } else {
                        if (mAdapter.data.size == 0) {
                            holder?.showLoadFailed()
                        }
                    }
                }

            })
        )
    }

    /**
     * Shows only the customer-service placeholder, using the user's addTime as its time; it
     * requires UserViewModel.user to be a UserXXXX.
     */
    private fun generateData() {
        val messageObjectLists = ArrayList<MessageObjectList>()

        val mlhlMessageObjectList = MessageObjectList()
        mlhlMessageObjectList.messageType = 1
        mlhlMessageObjectList.conversationId = Configs.CUSTOMER_SERVICE
        mlhlMessageObjectList.systemNotificationTitle = "您有什么问题都可以问我哦~"
        mlhlMessageObjectList.systemNotificationTime = (UserViewModel.user as UserXXXX).addTime
        mlhlMessageObjectList.unreadMsgCount = 0
        messageObjectLists.add(mlhlMessageObjectList)

        mAdapter.setNewData(messageObjectLists)
        holder?.showLoadSuccess()
    }

    /**
     * Chained load for known conversations: getMessageCount runs first, then concatMap sends
     * getRealNameList with the ";"-joined ids in MobileEntity.mobile. The second request starts
     * only after the first succeeds. The merge in onSuccess reads conversationList, so
     * loadConversationList must already have filled it for the same ids.
     */
    private fun getUserInfoList(mobiles: String) {
        val postTokenEntity = PostTokenEntity()
        postTokenEntity.token = UserViewModel.token!!.token!!
        val gson = Gson()
        var json = gson.toJson(postTokenEntity)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)

        addDisposable(DataManager.ins.getMessageCount(requestBody)
            .concatMap {
                if (it.isSuccessful) {
                    // A response without data keeps the previous summary in
                    // mSystemNotificationList.
                    it.data?.let { it1 -> mSystemNotificationList = it1 }
                    val mobileEntity = MobileEntity()
                    mobileEntity.mobile = mobiles
                    val requestBody2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(mobileEntity))
                    DataManager.ins.getRealNameList(requestBody2)
                } else {
                    // Turns an unsuccessful first response into an error, so the profile request
                    // is skipped and the error callbacks run.
                    Observable.error(AppException(it.code, it.message))
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { mSmartRefreshLayout?.finishRefresh() }
            .doOnError {
                // On error, an empty list shows the empty view rather than the failed one, and the
                // failed view is shown only if that call throws. Rows already on screen stay.
                try {
                    if (mAdapter.data.size == 0) {
                        holder?.showEmpty()
                    }
                } catch (e: Exception) {
                    holder?.showLoadFailed()
                }
            }
            .subscribeWith(object :
                CustomResourceObserver<ApiResponse<ArrayList<MessageObjectList>>>(this) {
                override fun onFailure(
                    errorCode: Int,
                    msg: String
                ) {
                    try {
                        if (mAdapter.data.size == 0) {
                            holder?.showEmpty()
                        }
                    } catch (e: Exception) {
                        holder?.showLoadFailed()
                    }
                }

                override fun onSuccess(t: ApiResponse<ArrayList<MessageObjectList>>) {
                    // Builds the rows from scratch in a fixed order: the optional system
                    // notification, the customer-service row, then the matched chats.
                    if (t.isSuccessful) {
                        val messageObjectLists = ArrayList<MessageObjectList>()

                        // 是否显示系统通知
                        if (UserViewModel.isShowSystemNotification && mSystemNotificationList != null) {
                            // 系统通知
                            val messageObjectList = MessageObjectList()
                            // Row 0 appears only when the session flag is on and a summary is
                            // stored.
                            messageObjectList.messageType = 0
                            messageObjectList.systemNotificationTitle = mSystemNotificationList!!.content
                            messageObjectList.systemNotificationTime = mSystemNotificationList!!.addTime
                            messageObjectList.unreadMsgCount = mSystemNotificationList!!.count
                            messageObjectLists.add(messageObjectList)
                        }

                        // The placeholder is always added, so before the merge the list is either
                        // [placeholder] or [system notification, placeholder]; the replacement
                        // below relies on that shape.
                        val mlhlMessageObjectList = MessageObjectList()
                        mlhlMessageObjectList.messageType = 1
                        mlhlMessageObjectList.conversationId = Configs.CUSTOMER_SERVICE
                        mlhlMessageObjectList.systemNotificationTitle = "您有什么问题都可以问我哦~"
                        mlhlMessageObjectList.systemNotificationTime = (UserViewModel.user as UserXXXX).addTime
                        mlhlMessageObjectList.unreadMsgCount = 0
                        messageObjectLists.add(mlhlMessageObjectList)

                        // For each conversation, newest first, every profile whose mobile equals
                        // the conversation id becomes a row, and profiles with no matching
                        // conversation are dropped. With c conversations and p profiles this makes
                        // c times p comparisons.
                        for (conversation in conversationList) {
                            for (item in t.data!!) {
                                // Matching requires the conversation id to be the same string as
                                // the profile's mobile.
                                if (TextUtils.equals(conversation.conversationId(), item.mobile)) {
                                    item.conversationId = conversation.conversationId()
                                    // Time and unread count come from the local SDK conversation,
                                    // not from the server.
                                    item.msgTime = conversation.lastMessage.msgTime
                                    item.unreadMsgCount = conversation.unreadMsgCount

                                    // The customer-service conversation becomes a type 1 row with
                                    // the fixed prompt text instead of a regular chat row.
                                    if (TextUtils.equals(Configs.CUSTOMER_SERVICE, conversation.conversationId())) {
                                        item.messageType = 1
                                        item.systemNotificationTitle = "您有什么问题都可以问我哦~"
                                    } else {
                                        item.messageType = 2
                                    }

                                    if (1 == item.messageType) {
                                        // The list starts as either [placeholder] or [system
                                        // notification, placeholder]. A type 1 first row means the
                                        // customer service placeholder is at index 0, so the real
                                        // conversation replaces it there. The live row then
                                        // carries the last message time, formatted the same way as
                                        // the placeholder's time.
                                        if (messageObjectLists[0].messageType == 1) {
                                            messageObjectLists.removeAt(0)
                                            item.systemNotificationTime = TimeUtils.millis2String(
                                                conversation.lastMessage.msgTime,
                                                "yyyy-MM-dd HH:mm:ss"
                                            )
                                            messageObjectLists.add(0, item)
                                        } else if (messageObjectLists[0].messageType == 0) {
                                            // Example: [notification, placeholder] loses index 1
                                            // and gets the live row there, giving [notification,
                                            // live customer-service row].
                                            messageObjectLists.removeAt(1)
                                            item.systemNotificationTime = TimeUtils.millis2String(
                                                conversation.lastMessage.msgTime,
                                                "yyyy-MM-dd HH:mm:ss"
                                            )
                                            messageObjectLists.add(1, item)
                                        }
                                    } else {
                                        // Regular chats are appended in conversation order, so
                                        // they follow the fixed rows, newest first.
                                        messageObjectLists.add(item)
                                    }
                                }
                            }
                        }

                        // Sums the unread counts over all rows, the notification count included:
                        // notification 3, customer service 0 and chats with 2 and 5 give 10.
                        var messageCount = 0
                        for (row in messageObjectLists) {
                            messageCount += row.unreadMsgCount
                        }

                        // The total reaches onMessageCountEvent, which stores it in
                        // lastMessageCount; the same total arriving again does not start another
                        // reload.
                        EventBusActivityScope.getDefault(_mActivity).post(EventMessageCount(messageCount))

                        // Clears the current data before replacing it with the new rows.
                        mAdapter.data.clear()
                        mAdapter.setNewData(messageObjectLists)

                        if (messageObjectLists.isEmpty()) {
                            holder?.showEmpty()
                        } else {
                            holder?.showLoadSuccess()
                        }
                    } else {
                        // When the second request completes but its body reports failure, the
                        // failed view is shown only if the list is empty.
                        if (mAdapter.data.size == 0) {
                            holder?.showLoadFailed()
                        }
                    }
                }

            })
        )
    }

    /**
     * Same chain and merge as getUserInfoList(String), but without posting the total;
     * onMessageCountEvent uses it.
     */
    private fun getUserInfoList2(mobiles: String) {
        val postTokenEntity = PostTokenEntity()
        postTokenEntity.token = UserViewModel.token!!.token!!
        val gson = Gson()
        var json = gson.toJson(postTokenEntity)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)

        addDisposable(DataManager.ins.getMessageCount(requestBody)
            .concatMap {
                if (it.isSuccessful) {
                    it.data?.let { it1 -> mSystemNotificationList = it1 }
                    val mobileEntity = MobileEntity()
                    mobileEntity.mobile = mobiles
                    val requestBody2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(mobileEntity))
                    DataManager.ins.getRealNameList(requestBody2)
                } else {
                    Observable.error(AppException(it.code, it.message))
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { mSmartRefreshLayout?.finishRefresh() }
            .doOnError {
                try {
                    if (mAdapter.data.size == 0) {
                        holder?.showEmpty()
                    }
                } catch (e: Exception) {
                    holder?.showLoadFailed()
                }
            }
            .subscribeWith(object :
                CustomResourceObserver<ApiResponse<ArrayList<MessageObjectList>>>(this) {
                override fun onFailure(
                    errorCode: Int,
                    msg: String
                ) {
                    try {
                        if (mAdapter.data.size == 0) {
                            holder?.showEmpty()
                        }
                    } catch (e: Exception) {
                        holder?.showLoadFailed()
                    }
                }

                override fun onSuccess(t: ApiResponse<ArrayList<MessageObjectList>>) {
                    if (t.isSuccessful) {
                        val messageObjectLists = ArrayList<MessageObjectList>()

                        // 是否显示系统通知
                        if (UserViewModel.isShowSystemNotification && mSystemNotificationList != null) {
                            // 系统通知
                            val messageObjectList = MessageObjectList()
                            messageObjectList.messageType = 0
                            messageObjectList.systemNotificationTitle = mSystemNotificationList!!.content
                            messageObjectList.systemNotificationTime = mSystemNotificationList!!.addTime
                            messageObjectList.unreadMsgCount = mSystemNotificationList!!.count
                            messageObjectLists.add(messageObjectList)
                        }

                        val mlhlMessageObjectList = MessageObjectList()
                        mlhlMessageObjectList.messageType = 1
                        mlhlMessageObjectList.conversationId = Configs.CUSTOMER_SERVICE
                        mlhlMessageObjectList.systemNotificationTitle = "您有什么问题都可以问我哦~"
                        mlhlMessageObjectList.systemNotificationTime = (UserViewModel.user as UserXXXX).addTime
                        mlhlMessageObjectList.unreadMsgCount = 0
                        messageObjectLists.add(mlhlMessageObjectList)

                        for (conversation in conversationList) {
                            for (item in t.data!!) {
                                if (TextUtils.equals(conversation.conversationId(), item.mobile)) {
                                    item.conversationId = conversation.conversationId()
                                    item.msgTime = conversation.lastMessage.msgTime
                                    item.unreadMsgCount = conversation.unreadMsgCount

                                    if (TextUtils.equals(Configs.CUSTOMER_SERVICE, conversation.conversationId())) {
                                        item.messageType = 1
                                        item.systemNotificationTitle = "您有什么问题都可以问我哦~"
                                    } else {
                                        item.messageType = 2
                                    }

                                    if (1 == item.messageType) {
                                        if (messageObjectLists[0].messageType == 1) {
                                            messageObjectLists.removeAt(0)
                                            item.systemNotificationTime = TimeUtils.millis2String(
                                                conversation.lastMessage.msgTime,
                                                "yyyy-MM-dd HH:mm:ss"
                                            )
                                            messageObjectLists.add(0, item)
                                        } else if (messageObjectLists[0].messageType == 0) {
                                            messageObjectLists.removeAt(1)
                                            item.systemNotificationTime = TimeUtils.millis2String(
                                                conversation.lastMessage.msgTime,
                                                "yyyy-MM-dd HH:mm:ss"
                                            )
                                            messageObjectLists.add(1, item)
                                        }
                                    } else {
                                        messageObjectLists.add(item)
                                    }
                                }
                            }
                        }

                        var messageCount = 0
                        for (messageObjectList in messageObjectLists) {
                            messageCount += messageObjectList.unreadMsgCount
                        }

                        mAdapter.data.clear()
                        mAdapter.setNewData(messageObjectLists)

                        if (messageObjectLists.isEmpty()) {
                            holder?.showEmpty()
                        } else {
                            holder?.showLoadSuccess()
                        }
                    } else {
                        if (mAdapter.data.size == 0) {
                            holder?.showLoadFailed()
                        }
                    }
                }

            })
        )
    }

    /**
     * Sends the token with pageNo 1 and pageSize 1 to getSystemNotificationList, with callbacks on
     * the main thread.
     */
    private fun getSystemData() {
        val commonListEntity = CommonListEntity()
        commonListEntity.token = UserViewModel.token!!.token!!
        commonListEntity.pageNo = 1
        commonListEntity.pageSize = 1

        val gson = Gson()
        var json = gson.toJson(commonListEntity)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)

        addDisposable(DataManager.ins.getSystemNotificationList(requestBody)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object :
                SimpleResourceObserver<ApiResponse<ArrayList<SystemNotificationList>>>(
                    this
                ) {
                override fun onSuccess(t: ApiResponse<ArrayList<SystemNotificationList>>) {
                    if (t.isSuccessful) {

                    } else {

                    }
                }
            })
        )
    }

    /**
     * Handles unread totals posted in the activity scope. Totals of 0 or less are ignored and do
     * not reset lastMessageCount, so 4, 0, 4 reloads once, while 4, 6 reloads twice.
     */
    @Subscribe()
    fun onMessageCountEvent(eventMessageCount: EventMessageCount) {
        if (eventMessageCount.messageCount <= 0) {
            return
        }

        // lastMessageCount updates even when the fragment is hidden or unverified, so a later
        // event with an equal total does not bring back the skipped reload.
        if (lastMessageCount != eventMessageCount.messageCount) {
            lastMessageCount = eventMessageCount.messageCount

            // isVisible is false while the fragment is hidden or detached, so events arriving then
            // only record the total.
            if (isVisible) {
                UserViewModel.user?.let {
                    when (it.realnameState) {
                        3 -> {
                            conversationList.clear()
                            val conversations = loadConversationList()

                            conversations?.let {
                                var conversationIds = ""

                                it.forEachIndexed { i, eMConversation ->
                                    conversationIds += if (i != it.size - 1) {
                                        "${eMConversation.conversationId()};"
                                    } else {
                                        "${eMConversation.conversationId()}"
                                    }
                                }

                                if (TextUtils.isEmpty(conversationIds)) {
                                    // The 2 variants post no total, so this reload cannot re-enter
                                    // this handler.
                                    getUserInfoList2()
                                } else {
                                    getUserInfoList2(conversationIds)
                                }
                            }
                        }
                        else -> {}
                    }
                }
            }
        }
    }
}
