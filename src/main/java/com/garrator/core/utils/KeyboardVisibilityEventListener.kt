package com.garrator.core.utils

/**
 * Listener for keyboard visibility events
 */
interface KeyboardVisibilityEventListener {
    /**
     * Invoked when keyboard has been opened or closed
     */
    fun onVisibilityChanged(isOpen: Boolean)
}
