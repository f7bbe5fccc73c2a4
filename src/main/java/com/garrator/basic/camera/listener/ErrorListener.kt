package com.garrator.basic.camera.listener

/** The camera could not be used: opening it failed, or recording lacks the audio permission. */
interface ErrorListener {
    /**
     * Neither method carries a cause; which one is called tells the kind of failure.
     */
    fun onError()
    fun audioPermissionError()
}
