/*
 * Answers the swipe-to-refresh gesture by posting a ChatFragmentRefreshRunnable to the fragment's
 * handler with a 600 ms delay.
 */
package com.garrator.sugermarry.ui.chat

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class ChatFragmentRefreshListener(
    val fragment: ChatFragment
) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        fragment.handler.postDelayed(ChatFragmentRefreshRunnable(this), 600)
    }
}
