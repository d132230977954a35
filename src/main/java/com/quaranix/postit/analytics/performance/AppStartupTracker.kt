package com.quaranix.postit.analytics.performance

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock
import app.tracing.ArchiveTransaction
import timber.log.Timber

/**
 * Measures the app's start: from its creation until the first activity is resumed. Then it logs
 * the time, stops [trace] (the "appStartup" trace the application opens) when it has one, and
 * unregisters itself.
 */
class AppStartupTracker(
    private val application: Application,
    private val trace: ArchiveTransaction? = null,
) : Application.ActivityLifecycleCallbacks {

    private val startTime = SystemClock.elapsedRealtime()

    override fun onActivityResumed(activity: Activity) {
        application.unregisterActivityLifecycleCallbacks(this)
        Timber.i("App startup took %d ms (to %s)", SystemClock.elapsedRealtime() - startTime, activity.javaClass.simpleName)
        trace?.stop()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
