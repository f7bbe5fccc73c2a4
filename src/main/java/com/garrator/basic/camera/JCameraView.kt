package com.garrator.basic.camera

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.garrator.basic.camera.listener.ClickListener
import com.garrator.basic.camera.listener.ErrorListener
import com.garrator.basic.camera.listener.JCameraListener

/**
 * The camera screen's view. Taking photos and videos needs a device camera, which this build does
 * not drive: the view keeps the settings it is given, shows the tip, and offers the two side
 * buttons (left: back, right: the page's own action). Nothing is ever captured, so the capture
 * listener is kept but not called.
 */
class JCameraView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Kotlin runs property initializers and init in declaration order, so these views must stay
     * above init, where addView uses them.
     */
    private val tipView = TextView(context)
    private val leftButton = TextView(context)
    private val rightButton = TextView(context)

    private var saveVideoPath: String? = null
    private var features = 0
    private var mediaQuality = 0
    private var errorListener: ErrorListener? = null
    private var cameraListener: JCameraListener? = null
    private var leftClickListener: ClickListener? = null
    private var rightClickListener: ClickListener? = null

    init {
        setBackgroundColor(Color.BLACK)
        tipView.setTextColor(Color.WHITE)
        tipView.gravity = Gravity.CENTER
        // Centered across the full width. The text is whatever setTip last gave, empty until then.
        addView(tipView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // 16dp in pixels: at density 2 that is 32 px around each button.
        val padding = (16 * resources.displayMetrics.density).toInt()
        leftButton.text = "返回"
        rightButton.text = "更多"
        for (button in arrayOf(leftButton, rightButton)) {
            button.setTextColor(Color.WHITE)
            button.setPadding(padding, padding, padding, padding)
        }
        addView(leftButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
        addView(rightButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        // A tap before a listener is set does nothing.
        leftButton.setOnClickListener { leftClickListener?.onClick() }
        rightButton.setOnClickListener { rightClickListener?.onClick() }
    }

    /** Folder where recorded videos would be saved. */
    fun setSaveVideoPath(path: String) {
        saveVideoPath = path
    }

    /** Which captures the shutter allows: photo, video or both (0x103). */
    fun setFeatures(state: Int) {
        // Kept as given. No check is made that it is one of the allowed values.
        features = state
    }

    fun setTip(tip: String) {
        tipView.text = tip
    }

    /** Video bit rate. */
    fun setMediaQuality(quality: Int) {
        mediaQuality = quality
    }

    fun setErrorLisenter(listener: ErrorListener) {
        errorListener = listener
    }

    fun setJCameraLisenter(listener: JCameraListener) {
        cameraListener = listener
    }

    fun setLeftClickListener(listener: ClickListener) {
        leftClickListener = listener
    }

    fun setRightClickListener(listener: ClickListener) {
        rightClickListener = listener
    }

    /** The camera would be opened here; there is none to open. */
    fun onResume() {
    }

    /** The camera would be released here. */
    fun onPause() {
    }
}
