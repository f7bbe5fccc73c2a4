package com.garrator.basic.camera.listener

import android.graphics.Bitmap

/** What the camera took: a photo, or a video (its file and first frame). */
interface JCameraListener {
    fun captureSuccess(bitmap: Bitmap?)
    /**
     * Either argument may be null.
     */
    fun recordSuccess(url: String?, firstFrame: Bitmap?)
}
