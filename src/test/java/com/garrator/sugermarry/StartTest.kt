/*
 * Checks app start-up under Robolectric with AppTest's helpers: a forced first-run flag brings the
 * intro, whose skip leads to the entry page, and a sign-in survives finishing and relaunching the
 * activity.
 */
package com.garrator.sugermarry

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.garrator.sugermarry.ui.login.InitPageFragment
import com.garrator.sugermarry.ui.login.StartupPageFragment
import com.garrator.sugermarry.ui.main.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun a1_a2_firstStartShowsIntroThenEntryPage() {
        // Set before launch(); apply() updates the in-memory preferences at once, so start-up sees
        // the flag.
        RuntimeEnvironment.getApplication().getSharedPreferences("_app_info", Context.MODE_PRIVATE)
            .edit().putBoolean("_first_entry", true).apply()
        launch()
        waitForTop<StartupPageFragment>().click(R.id.tv_jump_over)
        waitForTop<InitPageFragment>()
    }

    @Test
    fun b2_a3_logInWithSmsCodeThenStayLoggedIn() {
        val main = signIn("13900000001")
        assertEquals(MainFragment::class.java, main.javaClass)
        activity.finish()
        launch()
        waitForTop<MainFragment>()
    }
}
