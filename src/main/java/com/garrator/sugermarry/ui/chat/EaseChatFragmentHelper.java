/*
 * Declares the callbacks a chat screen's implementer handles: entering chat details, avatar clicks
 * and long presses, message bubble clicks and long presses, and extend-menu item clicks. It also
 * has hooks to set attributes on an outgoing message and to supply a custom chat row provider.
 */
package com.garrator.sugermarry.ui.chat;

import android.view.View;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

public interface EaseChatFragmentHelper {

    /**
     * 进入聊天详情
     */
    void onEnterToChatDetails();

    /**
     * 头像点击
     */
    void onAvatarClick(String username);

    /**
     * 左侧头像点击
     */
    void onLeftAvatarClick(String username);

    /**
     * 长按头像
     */
    void onAvatarLongClick(String username);

    /**
     * 消息item点击
     */
    boolean onMessageBubbleClick(EMMessage message);

    /**
     * 长按
     */
    void onMessageBubbleLongClick(EMMessage message);

    /**
     * 扩展menu item点击
     */
    boolean onExtendMenuItemClick(int itemId, View view);

    /**
     * 设置messages attribute
     */
    void onSetMessageAttributes(EMMessage message);

    /**
     * 设置自定义chatrow提供者
     */
    EaseCustomChatRowProvider onSetCustomChatRowProvider();
}
