/*
 * Sorts (timestamp, conversation) pairs by their Long first value, largest first, and treats equal
 * values as equal: for example, 200 sorts before 100.
 */
package com.garrator.sugermarry.ui.home

import com.hyphenate.chat.EMConversation

import java.util.Comparator

import kotlin.Pair

internal object ConversationLastChatTimeComparator : Comparator<Pair<Long, EMConversation>> {

    override fun compare(
        o1: Pair<Long, EMConversation>,
        o2: Pair<Long, EMConversation>
    ): Int {
        return when {
            o1.first == o2.first -> 0
            o2.first > o1.first -> 1
            else -> -1
        }
    }
}
