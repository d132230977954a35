package com.quaranix.postit

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.platform.AndroidUiDispatcher
import app.telemetry.PerformanceTracer
import androidx.work.impl.WorkManagerImpl
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import crashreporting.CrashReporting
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/**
 * Robolectric builds a new PostItApplication for every test in one process; the application sets
 * up process-wide telemetry once and fails if it is already set, so that state is cleared before
 * each application is built; so are the remote config's last fetch time, so a test's fetch is not
 * refused as too soon after an earlier application's, and its fetched and active values, so a test
 * reads only its own; WorkManager's instance, which the first application would otherwise keep for
 * all (its database and its component's worker factory, so one test saw another's queued work);
 * and AppCompat's list of live activities, so a theme change recreates only this test's activities. Compose's main-thread dispatchers and its
 * snapshot-apply loop live for the process too, and wait for main-looper posts that Robolectric
 * drops between tests; they are told that nothing is scheduled. So does the click handlers' shared
 * one-click flag, whose reset is such a post; and the spring animations' per-thread frame handler, which
 * keeps an earlier test's unfinished springs and its old choreographer, so no later spring moved (a board's
 * notes stayed 0x0). Registered in META-INF/services.
 */
class ProcessStateReset : TestEnvironmentLifecyclePlugin {

    override fun onSetupApplicationState() {
        PerformanceTracer.implementation = null
        synchronized(CrashReporting.pendingLogs) {
            CrashReporting.delegate = null
            CrashReporting.pendingLogs.clear()
        }
        Timber.uprootAll()
        whatsnew.ClickHandler.firstClick = true
        FirebaseRemoteConfig::class.java.getDeclaredField("lastFetchMillis").apply { isAccessible = true }
            .setLong(FirebaseRemoteConfig.getInstance(), 0L)
        FirebaseRemoteConfig::class.java.getDeclaredField("fetched").apply { isAccessible = true }.set(FirebaseRemoteConfig.getInstance(), null)
        FirebaseRemoteConfig::class.java.getDeclaredField("active").apply { isAccessible = true }.set(FirebaseRemoteConfig.getInstance(), emptyMap<String, String>())
        for (instance in listOf("sDelegatedInstance", "sDefaultInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(instance).apply { isAccessible = true }.set(null, null)
        }
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }
            .get(null) as MutableCollection<*>).clear()
        resetComposeDispatch()
        (Class.forName("androidx.dynamicanimation.animation.AnimationHandler").getField("sAnimatorHandler").apply { isAccessible = true }.get(null) as ThreadLocal<*>).remove()
    }

    private fun resetComposeDispatch() {
        val main = AndroidUiDispatcher::class.java.getDeclaredField("Main\$delegate").apply { isAccessible = true }
            .get(null) as Lazy<*>
        val current = AndroidUiDispatcher::class.java.getDeclaredField("currentThread").apply { isAccessible = true }
            .get(null) as ThreadLocal<*>
        current.remove()
        (main.takeIf { it.isInitialized() }?.value as CoroutineContext?)?.get(ContinuationInterceptor)?.let { dispatcher ->
            for (flag in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch")) {
                AndroidUiDispatcher::class.java.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(dispatcher, false)
            }
        }
        (Class.forName("androidx.compose.ui.platform.GlobalSnapshotManager").getDeclaredField("sent").apply { isAccessible = true }
            .get(null) as AtomicBoolean).set(false)
    }
}
