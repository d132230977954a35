/*
 * Tests the crash reporting facade against the Crashlytics instance, whose logs, custom keys and
 * recorded exceptions the tests read back. Calls made before a delegate logger is set are queued
 * in pendingLogs and replayed in order once a delegate exists. With a delegate set, expected
 * network failures become warning lines instead of reports. The Timber tree drops debug lines,
 * logs warnings, and reports errors with their message and priority as keys. Each test starts with
 * cleared queues and recordings, no trees planted and no delegate.
 */
package crashreporting

import android.util.Log
import app.telemetry.Logger2
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import timber.log.Timber
import java.io.IOException
import java.net.SocketException

// A plain application: the app's own start-up work would log into the queue that these tests count.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CrashReportingTest {
    private val crashlytics = FirebaseCrashlytics.getInstance()

    @Before
    fun reset() {
        // Clears every shared static and recording, because the counts below assume an empty
        // start.
        Timber.uprootAll()
        CrashReporting.delegate = null
        CrashReporting.pendingLogs.clear()
        crashlytics.logs.clear()
        crashlytics.customKeys.clear()
        crashlytics.recordedExceptions.clear()
    }

    @After
    fun uprootTrees() {
        // Planted trees and the delegate are global state, and leaving them set would affect later
        // tests.
        Timber.uprootAll()
        CrashReporting.delegate = null
    }

    @Test
    fun callsBeforeTheLoggerIsSetAreQueuedAndReplayedInOrder() {
        val failure = IllegalStateException("boom")
        CrashReporting.logException("Sync", failure)
        CrashReporting.setAttribute(AppRevision("abc123"))
        assertTrue(crashlytics.recordedExceptions.isEmpty())
        // Two calls leave four queued entries. The replay shows that the first recorded exception
        // is the before-initialization report, ahead of the failure itself.
        assertEquals(4, CrashReporting.pendingLogs.size)

        val logger = Logger2()
        CrashReporting.delegate = logger
        // Replays the queue by hand, in order, against the delegate just set.
        CrashReporting.pendingLogs.forEach { it(logger) }

        val recorded = crashlytics.recordedExceptions.map { it.first }
        assertEquals("CrashReporting method called before initialization", recorded[0].message)
        assertEquals(failure, recorded[1])
        assertEquals("abc123", crashlytics.customKeys["appRevision"])
    }

    @Test
    fun expectedNetworkFailuresAreLoggedAsWarningsNotReported() {
        CrashReporting.delegate = Logger2()
        // A null tag together with these two network failures produces warning lines only.
        CrashReporting.logException(null, SocketException("reset"))
        CrashReporting.logException(null, IOException("Canceled"))
        // An IOException with a different message and a cause is recorded as an exception.
        CrashReporting.logException(null, IOException("disk", IllegalStateException("bad state")))

        assertEquals(listOf("W/NonCrucialError java.net.SocketException: reset", "W/NonCrucialError java.io.IOException: Canceled"), crashlytics.logs)
        assertEquals("disk", crashlytics.recordedExceptions.single().first.message)
    }

    @Test
    fun logTreeReportsErrorsWithTheirMessageAndDropsQuietLines() {
        CrashReporting.delegate = Logger2()
        // From here on, Timber lines go to CrashlyticsLogTree.
        Timber.plant(CrashlyticsLogTree)
        Timber.d("not kept")
        Timber.w("low memory")
        Timber.e(IllegalArgumentException("bad id"), "load failed")

        // Error lines are filtered out, leaving the warning line tagged Post-it; the debug line
        // never appears.
        assertEquals(listOf("W/Post-it low memory"), crashlytics.logs.filter { !it.startsWith("E/") })
        val (error, keys) = crashlytics.recordedExceptions.single()
        assertEquals("bad id", error.message)
        assertEquals("load failed", keys["message"])
        // The priority key holds Log.ERROR as a string.
        assertEquals(Log.ERROR.toString(), keys["priority"])
    }
}
