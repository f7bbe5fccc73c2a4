package com.garrator.basic.camera.util

import android.graphics.Bitmap
import com.garrator.core.app.Spirit
import java.io.File
import java.io.FileOutputStream

/**
 * Where the camera screen keeps what it takes: a "camera" folder in the app's external files (its
 * internal files when there is no external storage).
 */
object FileUtil {

    fun getStoragePath(): String {
        val context = Spirit.applicationContext
        // getExternalFilesDir returns null when external storage is unavailable, so filesDir is
        // the fallback.
        val base = context.getExternalFilesDir(null) ?: context.filesDir
        val dir = File(base, "camera")
        // Creates the folder if it is missing. An existing folder is fine.
        dir.mkdirs()
        return dir.absolutePath
    }

    /** Writes the photo as a JPEG into the storage folder and returns the file's path. */
    fun saveBitmap(bitmap: Bitmap): String {
        val file = File(getStoragePath(), "picture_" + System.currentTimeMillis() + ".jpg")
        // use closes the stream even if compress throws. 100 is the highest JPEG quality.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file.absolutePath
    }
}
