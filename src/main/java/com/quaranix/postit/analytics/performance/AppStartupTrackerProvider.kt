/*
 * Tracks app startup as a side effect of the framework creating this provider: onCreate registers
 * an AppStartupTracker for activity lifecycle callbacks, and every query, insert, update, delete
 * and type call does nothing, returning null or 0.
 */
package com.quaranix.postit.analytics.performance

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

/**
 * ContentProvider that is automatically instantiated by the framework to track application startup.
 */
class AppStartupTrackerProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // Throws if context is null or the application context is not an Application.
        val application: Application = context?.applicationContext as Application
        val v: AppStartupTracker = AppStartupTracker(application)
        application.registerActivityLifecycleCallbacks(v)
        return false
    }

    /**
     * No data is served; the provider exists only for its onCreate hook.
     */
    override fun query(
            uri: Uri,
            projection: Array<String>?,
            selection: String?,
            selectionArgs: Array<String>?,
            sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
}
