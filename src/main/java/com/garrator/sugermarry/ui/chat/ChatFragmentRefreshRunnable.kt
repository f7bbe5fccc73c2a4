/*
 * Runs the delayed refresh for the fragment: it calls loadMoreLocalMessage unless isRoaming is
 * set, in which case it calls loadMoreRoamingMessages.
 */
package com.garrator.sugermarry.ui.chat

internal class ChatFragmentRefreshRunnable(
    private val listener: ChatFragmentRefreshListener
) : Runnable {
    override fun run() {
        if (!listener.fragment.isRoaming) {
            listener.fragment.loadMoreLocalMessage()
        } else {
            listener.fragment.loadMoreRoamingMessages()
        }
    }

}
