package com.garrator.basic.camera.listener

/** A tap on one of the camera screen's side buttons. */
interface ClickListener {
    /**
     * Called from the button's own click listener, so on the main thread.
     */
    fun onClick()
}
