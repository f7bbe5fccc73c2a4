/*
 * Routes EaseUI input menu actions to ChatFragment: text sends, typing notices, press-to-speak
 * touches and big-emoji clicks. Each action except typing first checks fragment.isVip and, if it
 * is false, posts EventVIP and stops. Text sending depends on isTeacher, love_little_assistant,
 * realNameStatus and two hint flags kept on the fragment. When both hint flags start false, a
 * verified non-teacher's message is sent once normally and once as a hint-tagged copy. Voice
 * touches go through a RECORD_AUDIO request whose consumer passes the touch to the fragment's
 * recorder view.
 */
package com.garrator.sugermarry.ui.chat

import android.Manifest
import android.view.MotionEvent
import android.view.View
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.domain.EaseEmojicon
import com.hyphenate.easeui.widget.EaseChatInputMenu
import com.tbruyelle.rxpermissions2.RxPermissions
import com.garrator.sugermarry.event.EventVIP
import kotlin.jvm.internal.Ref
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import org.greenrobot.eventbus.EventBus

/**
 * um: used to handle chat input menu events.
 */
class ChatInputListener(val fragment: ChatFragment) : EaseChatInputMenu.ChatInputMenuListener {

    override fun onSendMessage(content: String) {

        // A non-VIP user sends nothing, and the default EventBus gets an EventVIP instead.
        if (!fragment.isVip){
            EventBus.getDefault().post(EventVIP())
            return
        }

        //当发送者为媒人端，可以随意发言
        if (fragment.isTeacher) {
            fragment.sendTextMessage(content)
        } else {

            // With the assistant flag set, both hint flags become true, so a verified user skips
            // the hint branch below and sends plainly.
            if (fragment.love_little_assistant) {
                fragment.isAlreadyReceivedHint = true
                fragment.isSendHint = true
            }
            //已实名
            if (1 == fragment.realNameStatus) {
                //未收到过恋爱小助手发送的消息
                if (!fragment.isAlreadyReceivedHint) {
                    //未发送过提示
                    if (!fragment.isSendHint) {
                        //发送过消息，并发送的文字内容
                        fragment.sendTextMessage(content)
                        // The flag is set before the hint copy goes out, so every later call takes
                        // the plain-send branch.
                        fragment.isSendHint = true
                        val message = EMMessage.createTxtSendMessage(content, fragment.toChatUsername)
                        with(message) {
                            // The copy carries message_hint_type = true as a custom attribute.
                            setAttribute("message_hint_type", true)
                        }
                        //发送消息
                        fragment.sendMessage(message)
                        fragment.setUserChatStatus()
                    }
                    //发送过提示，则正在回复提示，一直都可以发言
                    else {
                        fragment.sendTextMessage(content)
                    }
                }
                //已收到过恋爱小助手发送的消息，则一直都可以发言
                else {
                    fragment.sendTextMessage(content)
                }
            }
            //未实名，则一直都可以发言
            else {
                fragment.sendTextMessage(content)
            }
        }
    }

    override fun onTyping(s: CharSequence, start: Int, before: Int, count: Int) {
        // typingHandler must be non-null here, and each keystroke posts MSG_TYPING_BEGIN.
        fragment.typingHandler!!.sendEmptyMessage(ChatFragment.MSG_TYPING_BEGIN)
    }

    /**
     * 先申请录音权限，获得授权后再交给录音控件处理
     */
    override fun onPressToSpeakBtnTouch(v: View, event: MotionEvent): Boolean {

        // The BooleanRef lets PressToSpeakPermissionConsumer write the recorder's result back to
        // this method.
        val bool = Ref.BooleanRef()
        bool.element = false
        if (!fragment.isVip) {
            EventBusActivityScope.getDefault(fragment.activity).post(EventVIP())
            return bool.element
        }

        //向用户申请 RECORD_AUDIO 权限
        fragment.rx = RxPermissions(fragment._mActivity)
        fragment.disposable = fragment.rx?.requestEach(Manifest.permission.RECORD_AUDIO)
            ?.subscribe(PressToSpeakPermissionConsumer(this, bool, v, event)
        )
        // Returns whatever the consumer has stored by this point, which starts as false.
        return bool.element
    }

    /**
     * handle the click event of emojicon
     * @param easeEmojicon
     */
    override fun onBigExpressionClicked(easeEmojicon: EaseEmojicon) {

        if (!fragment.isVip) {
            EventBusActivityScope.getDefault(fragment.activity).post(EventVIP())
            return
        }

        fragment.sendBigExpressionMessage(
            easeEmojicon.name, easeEmojicon.identityCode
        )
    }
}
