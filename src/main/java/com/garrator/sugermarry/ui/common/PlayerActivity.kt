/*
 * Shows a video page for the "title" and "url" intent extras. initializedView binds the player
 * view. initializedData then reads the extras, sets up the title, back and fullscreen controls,
 * attaches orientation handling and starts playback. onDestroy releases the orientation listener
 * and the player.
 */
package com.garrator.sugermarry.ui.common

import android.os.Bundle
import android.view.View
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.garrator.core.basic.BaseActivity
import com.garrator.sugermarry.R

class PlayerActivity: BaseActivity() {
    private var mTitle: String = ""
    private var mUrl: String = ""
    /**
     * Created only in initializedData, so it stays unset if that method never runs; onDestroy
     * checks isInitialized before calling releaseListener.
     */
    private lateinit var orientationUtils: OrientationUtils
    /**
     * Assigned in initializedView; initializedData dereferences it, so the view must already be
     * bound when that method runs.
     */
    private lateinit var videoPlayer: StandardGSYVideoPlayer

    override fun getLayoutResId(): Int {
        return R.layout.fragment_player
    }

    override fun onClick(view: View?) { }

    override fun initializedData() {
        mTitle = intent.getStringExtra("title")
        mUrl =  intent.getStringExtra("url")

        videoPlayer.setUp(mUrl, true, mTitle)
        videoPlayer.titleTextView.setVisibility(View.VISIBLE)
        videoPlayer.backButton.setVisibility(View.VISIBLE)
        //转向工具
        orientationUtils = OrientationUtils(this, videoPlayer)
        videoPlayer.fullscreenButton.setOnClickListener(View.OnClickListener {
            //直接横屏
            orientationUtils.resolveByClick()
        })
        //是否可以滑动调整
        videoPlayer.setIsTouchWiget(true)

        // Back here finishes the whole activity rather than leaving fullscreen.
        videoPlayer.backButton.setOnClickListener(View.OnClickListener {
            finish()
        })

        videoPlayer.startPlayLogic()
    }

    override fun initializedView(savedInstanceState: Bundle?) {
         videoPlayer = findViewById<StandardGSYVideoPlayer>(R.id.video_player)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::orientationUtils.isInitialized) orientationUtils.releaseListener()
        videoPlayer.release()
    }
}
