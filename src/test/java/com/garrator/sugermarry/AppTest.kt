package com.garrator.sugermarry

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.robolectric.RuntimeEnvironment
import com.garrator.stubserver.BackendServer
import com.garrator.sugermarry.data.UserViewModel
import com.garrator.sugermarry.ui.main.MainActivity
import com.garrator.sugermarry.ui.main.MainFragment
import com.hyphenate.chat.EMClient
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.Duration

/**
 * Runs the app as it starts (MainActivity under Robolectric) against the backend stand-in on the
 * address of the app's setting.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        // Held for the JVM's life: an unreachable lock's file is closed by the GC, which frees the lock.
        private var portLock: java.nio.channels.FileLock? = null
        private var running: BackendServer? = null
        private var runningFor: Class<*>? = null

        /** The backend stand-in, started afresh (seed data only) for each test class. */
        val server: BackendServer get() = running!!

        /**
         * Starts at a clock-dependent multiple of 1000 above 13700000000, so separate runs seldom
         * start on the same numbers. For example, 42017 gives 13742017000, and the first
         * newPhone() returns 13742017001.
         */
        private var phones = 13700000000L + (System.nanoTime() / 1000 % 100000) * 1000

        /** A phone number that no account has yet. */
        fun newPhone(): String = (++phones).toString()
    }

    lateinit var activity: MainActivity

    private val errors = mutableListOf<Throwable>()

    @Before
    fun startServer() {
        // The server restarts only when the test class changes, so tests in one class share its
        // state.
        if (runningFor != javaClass) {
            // One test JVM at a time holds the backend's port.
            running?.stop() ?: run { portLock = java.io.RandomAccessFile("/tmp/sugermarry-test.lock", "rw").channel.lock() }
            running = BackendServer.start(18080)
            runningFor = javaClass
        }
        // Errors that reach RxJava's global handler would otherwise pass unnoticed; they are
        // collected and fail the test in @After.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        UserViewModel.clear()
        // Marks the first launch as done, so the app starts as it does on a later launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("_app_info", Context.MODE_PRIVATE)
            .edit().putBoolean("_first_entry", false).apply()
    }

    /** Every activity a test launched; destroyed after the test, or their receivers outlive it. */
    private val launched = mutableListOf<org.robolectric.android.controller.ActivityController<MainActivity>>()

    @After
    fun signOutChat() {
        // Activities are destroyed before the chat logout and before the error handler is reset,
        // so errors raised while they shut down are still collected.
        launched.forEach { it.pause().stop().destroy() }
        if (EMClient.getInstance().isLoggedInBefore) EMClient.getInstance().logout(true)
        RxJavaPlugins.setErrorHandler(null)
        // Only the first collected error is rethrown; any later ones show only as its siblings in
        // the log, if at all.
        errors.firstOrNull()?.let { throw AssertionError("uncaught in a subscriber", it) }
    }

    fun launch(intent: android.content.Intent? = null): MainActivity {
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { launched.add(it) }.get()
        // Gives the launch's timed main-looper work 1.2 s of virtual time.
        idle(1200)
        return activity
    }

    fun idle(ms: Long = 0) {
        // This advances Robolectric's virtual clock for the main looper; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /** Lets the main looper and the network work until [done] holds (10 s at most). */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            // The looper is advanced and then real time is given to background threads, since
            // network replies arrive off the main looper.
            idle(10)
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what; last toast: ${ShadowToast.getTextOfLatestToast()}")
    }

    fun top(): Fragment? = activity.topFragment as Fragment?

    inline fun <reified T : Fragment> waitForTop(): T {
        // The view check makes sure the fragment has created its view before a test looks up ids
        // in it.
        waitFor("top fragment ${T::class.java.simpleName}, was ${top()?.javaClass?.simpleName}") { top() is T && top()!!.view != null }
        idle()
        return top() as T
    }

    fun <V : View> Fragment.find(id: Int): V = requireView().findViewById<V>(id)
        ?: throw AssertionError("no view ${requireContext().resources.getResourceEntryName(id)} in ${javaClass.simpleName}")

    fun Fragment.click(id: Int) {
        find<View>(id).performClick()
        idle()
    }

    fun Fragment.type(id: Int, text: String) {
        find<EditText>(id).setText(text)
        idle()
    }

    fun Fragment.text(id: Int): String = find<TextView>(id).text.toString()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** The latest SMS code that the backend stand-in sent to [phone]. */
    fun smsCode(phone: String): String {
        val json = URL("http://127.0.0.1:18080/stub/sms?phone=$phone").readText()
        // The code may come quoted or bare. The `!!` fails the test when the backend has no code
        // for the phone yet.
        return Regex("\"code\"\\s*:\\s*\"?(\\d+)").find(json)!!.groupValues[1]
    }

    fun post(path: String): String {
        val c = URL("http://127.0.0.1:18080$path").openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"
        // HttpURLConnection throws on an error status here, so a failed POST fails the test.
        return c.inputStream.bufferedReader().readText()
    }

    /** Logs in with phone and SMS code as a user does, from the entry page to the tabs. */
    fun signIn(phone: String): MainFragment {
        launch()
        waitForTop<com.garrator.sugermarry.ui.login.InitPageFragment>().click(R.id.btn_login)
        val login = waitForTop<com.garrator.sugermarry.ui.login.LoginFragment>()
        login.type(R.id.edt_phone_number, phone)
        login.click(R.id.tv_get_verification_code)
        // The countdown starts once the server has sent the new code (an older one may still be in the outbox).
        waitFor("the SMS code") { login.text(R.id.tv_get_verification_code).endsWith("s") && runCatching { smsCode(phone) }.isSuccess }
        login.type(R.id.edt_verification_code, smsCode(phone))
        login.click(R.id.btn_login)
        return waitForTop()
    }
}
