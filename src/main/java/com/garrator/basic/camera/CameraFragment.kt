/*
 * Shows a full-screen, portrait camera screen built on JCameraView and returns the captured media
 * to the fragment that opened it. newInstance stores requestCode and mode in the arguments, and
 * parseArguments reads them back. initializedView then configures the view and registers this
 * fragment as its error and capture listener. A photo is saved, announced to the media scanner and
 * returned as a path. A recording returns a saved first-frame path plus the video URL. Each result
 * is posted with setFragmentResult under requestCode before pop closes the screen, while errors
 * post 103 with no bundle.
 */
package com.garrator.basic.camera

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import com.garrator.basic.R
import com.garrator.basic.camera.listener.ClickListener
import com.garrator.basic.camera.listener.ErrorListener
import com.garrator.basic.camera.listener.JCameraListener
import com.garrator.basic.camera.util.FileUtil
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import java.io.File
import me.yokeyword.fragmentation.anim.FragmentAnimator

class CameraFragment : CommonFragment(), ErrorListener, JCameraListener {
    /**
     * These defaults hold only until parseArguments overwrites them from the arguments bundle.
     */
    private var mode = 259
    private var requestCode = 101

    companion object {
        /**
         * Both values go into the arguments under the keys that parseArguments reads, so create
         * the fragment through this method.
         */
        fun newInstance(requestCode: Int = 101,
                        mode: Int = 259
        ): CameraFragment {
            val fragment = CameraFragment()
            val bundle = Bundle()
            bundle.putInt("requestCode", requestCode)
            bundle.putInt("mode", mode)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.basic_camera_layout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Full screen and portrait are applied to the host activity before super runs, and
        // onDestroyView clears the full-screen flag again.
        hostActivity.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        hostActivity.requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onActivityCreated(savedInstanceState)
    }

    override fun parseArguments(extras: Bundle?) {
        // The !! requires an arguments bundle. getInt returns 0 for a missing key, so a bundle
        // without "mode" yields mode 0, not 259.
        mode = extras!!.getInt("mode")
        requestCode = extras.getInt("requestCode")
    }

    override fun initializedView(savedInstanceState: Bundle?) {


        // Each setter repeats the findViewById lookup for the same view.
        requireView().findViewById<JCameraView>(R.id.mJCameraView)
            .setSaveVideoPath(FileUtil.getStoragePath())
        requireView().findViewById<JCameraView>(R.id.mJCameraView).setFeatures(mode)
        requireView().findViewById<JCameraView>(R.id.mJCameraView)
            .setTip("轻触拍照,长按摄像")
        requireView().findViewById<JCameraView>(R.id.mJCameraView).setMediaQuality(1600000)
        // This fragment receives onError and audioPermissionError, as well as captureSuccess and
        // recordSuccess.
        requireView().findViewById<JCameraView>(R.id.mJCameraView).setErrorLisenter(this)

        requireView().findViewById<JCameraView>(R.id.mJCameraView).setJCameraLisenter(this)

        requireView().findViewById<JCameraView>(R.id.mJCameraView)
            .setLeftClickListener(object : ClickListener {
                override fun onClick() {
                    pop()
                }

            })

        requireView().findViewById<JCameraView>(R.id.mJCameraView)
            .setRightClickListener(object : ClickListener {
                override fun onClick() {
                    showToast(this@CameraFragment, "我是空的")
                }
            })


    }

    override fun initializedData() {

    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        // Passes 0 for both the enter and the exit animation.
        return FragmentAnimator(
            0,
            0
        )
    }

    override fun onClick(view: View?) {
    }


    override fun onStart() {
        super.onStart()
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        hostActivity.window.clearFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    override fun onResume() {
        super.onResume()
        // Forwards the fragment's resume and pause to the camera view.
        requireView().findViewById<JCameraView>(R.id.mJCameraView)?.apply {
            onResume()
        }

    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<JCameraView>(R.id.mJCameraView)?.apply {
            onPause()
        }
    }

    override fun onError() {
        Log.i("feedel", "camera error")
        showToast(this, "camera error")
        // Errors always post 103 with a null bundle, whatever requestCode was given, so the caller
        // must check the code before reading "path".
        setFragmentResult(
            103,
            null
        )
        pop()
    }

    override fun audioPermissionError() {
        showToast(this, "视频录制需要录音权限哦")
    }

    override fun captureSuccess(bitmap: Bitmap?) {
        // A null bitmap posts nothing and leaves the screen open.
        bitmap?.let {
            val path = FileUtil.saveBitmap(bitmap)
            // Asks the media scanner to index the saved file, using a file URI built from the
            // returned path.
            hostActivity.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(File(path))
                )
            )
            val b = Bundle()
            b.putString("path", path)
            setFragmentResult(requestCode, b)
            pop()
        }
    }

    override fun recordSuccess(url: String?, firstFrame: Bitmap?) {
        // Here "path" is the saved first frame, and the video location travels under "videoUrl". A
        // null first frame drops the whole result, even when url is set.
        firstFrame?.let {
            val path = FileUtil.saveBitmap(it)
            val b = Bundle()
            b.putString("path", path)
            b.putString("videoUrl", url)
            setFragmentResult(requestCode, b)
            pop()
        }
    }
}
