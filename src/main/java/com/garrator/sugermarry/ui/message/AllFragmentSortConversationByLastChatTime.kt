/*
 * Compares pairs of a Long key and a nullable conversation by the key alone, largest key first.
 */
package com.garrator.sugermarry.ui.message

import android.util.Pair

import com.hyphenate.chat.EMConversation

import java.util.Comparator

object AllFragmentSortConversationByLastChatTime: Comparator<Pair<Long, EMConversation?>> {
    override fun compare(
        o1: Pair<Long, EMConversation?>,
        o2: Pair<Long, EMConversation?>
    ): Int {
        val result = when {
            o1.first == o2.first -> 0
            // Keys 5 and 9 return 1, so the pair with 9 sorts ahead.
            o2.first > o1.first -> 1
            else -> -1
        }

        return result
    }
}
