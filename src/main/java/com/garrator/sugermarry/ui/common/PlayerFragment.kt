/*
 * Plays one video inside a fragment built through newInstance, so the title and URL travel in its
 * arguments bundle. parseArguments copies them into fields. initializedView binds and configures
 * the player, wires the fullscreen and back controls and starts playback. The pause, resume and
 * destroy callbacks keep the player in step with the fragment lifecycle, and back presses can be
 * consumed to leave fullscreen before the page is popped.
 */
package com.garrator.sugermarry.ui.common

import android.os.Bundle
import android.view.View
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.garrator.basic.ui.CommonFragment
import com.garrator.sugermarry.R

class PlayerFragment: CommonFragment() {
    companion object {
        /**
         * The "title" and "url" keys written here must match the keys read in parseArguments.
         */
        fun newInstance(title: String, url: String): PlayerFragment {
            val fragment = PlayerFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("url", url)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var mTitle: String = ""
    private var mUrl: String = ""
    private lateinit var orientationUtils: OrientationUtils
    private lateinit var videoPlayer: StandardGSYVideoPlayer

    override fun parseArguments(extras: Bundle?) {
        // With a null bundle nothing is copied, and both fields keep their empty defaults, which
        // setUp then receives.
        extras?.let{
            mTitle = it.getString("title")
            mUrl = it.getString("url")
        }
    }

    override fun initializedData() {

    }

    override fun initializedView(savedInstanceState: Bundle?) {
        videoPlayer = findViewById(R.id.video_player) as StandardGSYVideoPlayer
        // Reads mTitle and mUrl, so parseArguments must already have filled them.
        videoPlayer.setUp(mUrl, true, mTitle)
        videoPlayer.titleTextView.setVisibility(View.VISIBLE)
        videoPlayer.backButton.setVisibility(View.VISIBLE)
        //转向工具
        orientationUtils = OrientationUtils(_mActivity, videoPlayer)
        videoPlayer.fullscreenButton.setOnClickListener(View.OnClickListener {
            //直接横屏
            orientationUtils.resolveByClick()
        })
        //是否可以滑动调整
        videoPlayer.setIsTouchWiget(true)

        videoPlayer.backButton.setOnClickListener(View.OnClickListener {
            // pop() removes only this fragment, unlike PlayerActivity, whose back button finishes
            // the activity.
            pop()
        })

        videoPlayer.startPlayLogic()
    }

    override fun onClick(view: View?) {
        when(view!!.id) {
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing and resuming with the fragment keeps playback from running while the page is not
        // resumed.
        videoPlayer.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        videoPlayer.onVideoResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // releaseAllVideos is a manager-wide call, so it acts on every player GSYVideoManager
        // tracks, not only this one.
        GSYVideoManager.releaseAllVideos()
        orientationUtils.releaseListener()
    }

    override fun onBackPressedSupport(): Boolean {
        // Leave fullscreen first instead of closing the page
        if (orientationUtils.getScreenType() == 0) {
            // The click runs resolveByClick through the listener set in initializedView, and
            // returning true stops the default back handling for this press.
            videoPlayer.fullscreenButton.performClick()
            return true
        }
        // Detaches the player's callbacks before the default back handling runs.
        videoPlayer.setVideoAllCallBack(null)
        return super.onBackPressedSupport()
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_player
    }
}
