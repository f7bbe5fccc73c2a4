/*
 * Gives the same largest-key-first ordering as AllFragmentSortConversationByLastChatTime, but over
 * kotlin.Pair instead of android.util.Pair, so the two comparators are not interchangeable.
 */
package com.garrator.sugermarry.ui.message

import com.hyphenate.chat.EMConversation

import java.util.Comparator

import kotlin.Pair

object RealNameFragmentSortConversationByLastChatTime : Comparator<Pair<Long, EMConversation?>> {
    /**
     * @param o1 conversation
     * @param o2 conversation
     * @return -1: o1的最后一条消息的时间在o2的最后一条消息时间之后
     */
    override fun compare(o1: Pair<Long, EMConversation?>, o2: Pair<Long, EMConversation?>): Int {
        val result = when {
            // Equal keys return 0, so a stable sort keeps those pairs in their input order.
            o1.first == o2.first -> 0
            o2.first > o1.first -> 1
            else -> -1
        }
        return result
    }

}
