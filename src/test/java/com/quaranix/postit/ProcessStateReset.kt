package com.quaranix.postit

import androidx.appcompat.app.AppCompatDelegate
import app.telemetry.PerformanceTracer
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import crashreporting.CrashReporting
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import timber.log.Timber

/**
 * Robolectric builds a new PostItApplication for every test in one process; the application sets
 * up process-wide telemetry once and fails if it is already set, so that state is cleared before
 * each application is built; so is the remote config's last fetch time, so a test's fetch is not
 * refused as too soon after an earlier application's, and AppCompat's list of live activities, so a
 * theme change recreates only this test's activities. Registered in META-INF/services.
 */
class ProcessStateReset : TestEnvironmentLifecyclePlugin {

    override fun onSetupApplicationState() {
        PerformanceTracer.implementation = null
        synchronized(CrashReporting.pendingLogs) {
            CrashReporting.delegate = null
            CrashReporting.pendingLogs.clear()
        }
        Timber.uprootAll()
        FirebaseRemoteConfig::class.java.getDeclaredField("lastFetchMillis").apply { isAccessible = true }
            .setLong(FirebaseRemoteConfig.getInstance(), 0L)
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }
            .get(null) as MutableCollection<*>).clear()
    }
}
