package com.garrator.sugermarry

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garrator.stubserver.BackendServer
import com.garrator.sugermarry.ui.login.StartupPageFragment
import com.garrator.sugermarry.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.RandomAccessFile
import java.time.Duration

/**
 * Starts the app as a phone's launcher does (README, Start: `mvn -f app/pom.xml test -Dtest=StartApp`).
 * No test, and left out of the normal run (surefire's default includes do not match its name): starts the
 * backend stand-in, launches MainActivity, lets it settle and prints the screen it shows; on the
 * first-run intro it taps "skip" as a user would and prints the entry page that follows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() = RandomAccessFile("/tmp/sugermarry-test.lock", "rw").channel.use { lockFile ->
        lockFile.lock() // the tests' lock: one JVM at a time holds the backend's port
        // Stopped in finally so a failed launch does not keep the port bound.
        val server = BackendServer.start(18080)
        try {
            // setup() takes the activity through create, start and resume.
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val first = show(activity)
            if (first is StartupPageFragment) {
                // Throws, ending the run, if the view has no tv_jump_over.
                first.requireView().findViewById<View>(R.id.tv_jump_over)!!.performClick()
                show(activity)
            }
        } finally {
            server.stop()
        }
    }

    /** Lets the main looper run for 3 s, then prints the top fragment and its visible texts. */
    private fun show(activity: MainActivity): Fragment {
        // Advances the main looper's clock 3 s, running tasks due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val top = activity.topFragment as Fragment
        println("screen: ${top.javaClass.name}")
        texts(top.requireView()).forEach { println("  $it") }
        return top
    }

    /**
     * Depth-first in child order; a hidden view yields nothing for its whole subtree, and blank
     * texts are dropped.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
