package com.quaranix.postit.analytics.performance

import android.app.Activity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class AppStartupTrackerProviderTest {
    private val lines = mutableListOf<String>()
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            lines += message
        }
    }

    @After
    fun uproot() = Timber.uproot(tree)

    /**
     * The manifest's provider registers a tracker at start, and the application one with its
     * "appStartup" trace; each reports the first resumed activity only.
     */
    @Test
    fun startIsTimedToTheFirstResumedActivity() {
        Timber.plant(tree)
        // Android creates the manifest's providers when the process starts; Robolectric on first use.
        RuntimeEnvironment.getApplication().contentResolver
            .acquireContentProviderClient("com.quaranix.postit.appstartuptracker")!!.close()
        Robolectric.buildActivity(Activity::class.java).setup()
        Robolectric.buildActivity(Activity::class.java).setup()

        val reports = lines.filter { it.startsWith("App startup took") }
        assertEquals(2, reports.size)
        assertTrue(reports.all { it.endsWith("(to Activity)") })
    }
}
