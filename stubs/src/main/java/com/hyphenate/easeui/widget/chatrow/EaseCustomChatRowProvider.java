// Stand-in for EaseUI (not served here): the provider of custom message rows. The app names it only as
// the return type of EaseChatFragmentHelper.onSetCustomChatRowProvider, and nothing provides one, so
// it has no members.
package com.hyphenate.easeui.widget.chatrow;

public interface EaseCustomChatRowProvider {
}
