/*
 * Handles the RECORD_AUDIO result requested by ChatInputListener. When the permission is granted,
 * it passes the saved view and touch event to the fragment's voice recorder view. It stores that
 * result in the shared BooleanRef and sends each finished recording as a voice message.
 */
package com.garrator.sugermarry.ui.chat

import android.view.MotionEvent
import android.view.View
import com.hyphenate.easeui.widget.EaseVoiceRecorderView
import com.tbruyelle.rxpermissions2.Permission
import com.garrator.core.ext.showToast
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

/**
 * 录音权限申请后的回调
 */
internal class PressToSpeakPermissionConsumer(private val listener: ChatInputListener, private val bool: Ref.BooleanRef, private val v: View, private val event: MotionEvent) : Consumer<Permission> {
    override fun accept(t: Permission) {
        if (t.granted) {
            // voiceRecorderView must be non-null here. The lambda receives the recorded file path
            // and its length.
            bool.element = (listener.fragment.voiceRecorderView!!.onPressToSpeakBtnTouch(
                v, event
            ) { voiceFilePath, voiceTimeLength ->
                listener.fragment.sendVoiceMessage(
                    voiceFilePath, voiceTimeLength
                )
            })
        } else if (t.shouldShowRequestPermissionRationale) {
            // Both denial branches show the same toast text.
            listener.fragment.showToast("请授予录音权限以便您可以使用语音功能")
        } else {
            listener.fragment.showToast("请授予录音权限以便您可以使用语音功能")
        }
    }
}
