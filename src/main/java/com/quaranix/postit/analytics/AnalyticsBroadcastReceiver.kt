/*
 * Reports a completed share to analytics when the system sends back the share target chosen for an
 * export. The analytics tracker is fetched from the app component on the first broadcast, with
 * double-checked locking so it happens once. Only the share-target action is handled; any other
 * action does nothing.
 */
package com.quaranix.postit.analytics

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.analytics.AnalyticsTracker
import app.analytics.ExportObject
import app.di.AppComponent
import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager
import events.AnalyticsBroadcastReceiverInjector
import app.content.ErrorReporter

/**
 * Receives the share target that was chosen for an export and reports it to analytics.
 */
class AnalyticsBroadcastReceiver : BroadcastReceiver() {

    /**
     * Set by injectAnalytics before onReceive uses it.
     */
    lateinit var analytics: AnalyticsTracker

    /**
     * Volatile so a thread that sees true also sees the assigned tracker.
     */
    @Volatile
    var injected = false
    val lock = Object()

    fun injectAnalytics(context: Context, intent: Intent) {
        // The first check skips the lock once injected; the second, inside the lock, stops a
        // parallel caller from fetching again.
        if (!injected) {
            synchronized(lock) {
                if (!injected) {
                    analytics = ((BroadcastReceiverComponentManager.generatedComponent(context) as AnalyticsBroadcastReceiverInjector)
                        as AppComponent).analyticsProvider.get() as AnalyticsTracker
                    injected = true
                }
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        injectAnalytics(context, intent)

        when(intent.action) {
            "com.quaranix.postit.intent.action.SHARE_TARGET_SELECTED" -> {
                // Null both when the extra is absent and when no ExportObject has a matching
                // constant; either case is reported below.
                val exportObject = intent.getStringExtra("com.quaranix.postit.intent.extra.EXPORT_OBJECT")
                    ?.let {
                        ExportObject.values().firstOrNull { value -> value.constant == it }
                    }
                if (exportObject != null) {
                    intent.getIntExtra("com.quaranix.postit.intent.extra.EXPORT_COUNT", 1)
                    val exportFormat = intent.getStringExtra("com.quaranix.postit.intent.extra.EXPORT_FORMAT")
                    // Without a chosen component the method returns without tracking and without
                    // reporting.
                    val component: ComponentName =
                        intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT) ?: return

                    analytics.trackSharingCompleted(exportObject, exportFormat, component)
                    return
                }
                ErrorReporter.report(IllegalArgumentException("Missing export object: $intent"))
            }
        }
    }
}
