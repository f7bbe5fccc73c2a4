// Stand-in for EaseUI (not served here): the conversation type of a chat type, the big-expression
// message, and a message's one-line digest for conversation lists.
package com.hyphenate.easeui.utils;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;

public final class EaseCommonUtils {
    private static final String ATTR_IS_BIG_EXPRESSION = "em_is_big_expression";
    private static final String ATTR_EXPRESSION_ID = "em_expression_id";

    private EaseCommonUtils() {
    }

    /** Chat types: 1 single chat, 2 group, 3 chat room. */
    public static EMConversation.EMConversationType getConversationType(int chatType) {
        if (chatType == 1) {
            return EMConversation.EMConversationType.Chat;
        }
        if (chatType == 2) {
            return EMConversation.EMConversationType.GroupChat;
        }
        return EMConversation.EMConversationType.ChatRoom;
    }

    /** A text message "[name]" marked as the big expression identityCode. */
    public static EMMessage createExpressionMessage(String toChatUsername, String name, String identityCode) {
        EMMessage message = EMMessage.createTxtSendMessage("[" + name + "]", toChatUsername);
        message.setAttribute(ATTR_IS_BIG_EXPRESSION, true);
        message.setAttribute(ATTR_EXPRESSION_ID, identityCode);
        return message;
    }

    public static boolean isBigExpression(EMMessage message) {
        return message.getBooleanAttribute(ATTR_IS_BIG_EXPRESSION, false);
    }

    /** The text of a text message, "[图片]" for a picture, "[语音] 3''" for a recording. */
    public static String getMessageDigest(EMMessage message) {
        switch (message.getType()) {
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音] " + ((EMVoiceMessageBody) message.getBody()).getLength() + "''";
            default:
                return ((EMTextMessageBody) message.getBody()).getMessage();
        }
    }
}
