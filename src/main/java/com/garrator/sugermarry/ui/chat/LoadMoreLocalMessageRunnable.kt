package com.garrator.sugermarry.ui.chat

/**
 * um: used to load more local messages after fetching roaming messages.
 */
internal class LoadMoreLocalMessageRunnable(private val loader: RoamingMessagesLoader) : Runnable {
    override fun run() {
        // Runs on the UI thread after the server fetch has ended.
        loader.fragment.loadMoreLocalMessage()
    }
}
