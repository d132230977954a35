/*
 * Checks PostItApplication as Robolectric builds it from the manifest. It covers the component,
 * the process-wide telemetry hooks it installs, its reaction to a theme setting, the active state
 * derived from activity lifecycles, trimming of the image cache, and WorkManager's setup in a
 * fresh process. Each test reads the application built for that test, after ProcessStateReset has
 * cleared the process-wide state.
 */
package com.quaranix.postit

import android.app.Activity
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.WorkManager
import androidx.work.impl.background.systemjob.SystemJobService
import app.content.ActiveState
import app.di.AppComponent
import app.sync.SimpleBitmapResult
import app.sync.SimpleUriSource
import app.telemetry.PerformanceTracer
import com.quaranix.postit.persistence.settings.Settings
import crashreporting.CrashReporting
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import worker.AppWorkerFactory
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PostItApplicationTest {
    private val application = RuntimeEnvironment.getApplication() as PostItApplication

    /** The manifest's application builds its component, hands telemetry its specifications and applies the settings it watches. */
    @Test
    fun startsFromTheManifestAndWatchesTheSettings(): Unit = runBlocking {
        val component = application.generatedComponent() as AppComponent
        // The component's providers must hand out the very objects installed on the global hooks,
        // so assertSame compares identity rather than equality.
        assertSame(component.performanceTrackerSpecificationProvider.get(), PerformanceTracer.implementation)
        assertSame(component.crashReportingSpecificationProvider.get(), CrashReporting.delegate)

        // Dark mode must not already be applied, so that the final assertion proves the update
        // caused it.
        assertNotEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        application.settingsRepository.get().update { it.copy(theme = Settings.Theme.DARK) }
        // The setting reaches AppCompat asynchronously. Up to 500 rounds, each idling the main
        // looper and then suspending 10 ms (about five seconds in all), wait for night mode to
        // flip; once it has, the remaining rounds do nothing.
        repeat(500) {
            if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES) {
                shadowOf(Looper.getMainLooper()).idle(); delay(10)
            }
        }
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    /** The app is active while an activity is started, not across a configuration change, and inactive after the last stops. */
    @Test
    fun appStateFollowsStartedActivities() {
        val state = (application.generatedComponent() as AppComponent).activeStateHolderProvider.get().stateChanges
        // setup drives the activity to resumed, which counts as started.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(ActiveState.ACTIVE, state.value)
        // A configuration change recreates the activity, stopping and starting it, yet the state
        // must stay ACTIVE throughout.
        activity.configurationChange(Configuration(application.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertEquals(ActiveState.ACTIVE, state.value)
        activity.pause().stop()
        assertEquals(ActiveState.INACTIVE, state.value)
    }

    /** Only a critical (not a UI-hidden) memory warning empties the image cache. */
    @Test
    fun criticalMemoryTrimEmptiesTheCache() {
        // The application has exactly one memory trimmable, otherwise single throws. Its cache
        // gets one 64x64 bitmap keyed by an image URI source.
        val cache = application.memoryTrimmables.get().single().cache
        cache.put(SimpleUriSource(Uri.parse("content://image"), false, 8, 8), SimpleBitmapResult(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)))

        // TRIM_MEMORY_UI_HIDDEN leaves the entry in place; RUNNING_CRITICAL evicts everything,
        // leaving an empty snapshot.
        application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        assertEquals(1, cache.snapshot().size)
        application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
        assertEquals(0, cache.snapshot().size)
    }

    /** In a process that the system starts to run the app's scheduled work, WorkManager's job service finds WorkManager set up with the app's workers. */
    @Test
    fun jobServiceOfAFreshProcessRunsTheAppsWorkers() {
        // Creating the job service is the first thing a system-started process does. WorkManager
        // must then already exist with the app's worker factory, even though the test never set it
        // up.
        Robolectric.buildService(SystemJobService::class.java).create()
        assertTrue(WorkManager.getInstance(application).configuration.workerFactory is AppWorkerFactory)
    }
}
