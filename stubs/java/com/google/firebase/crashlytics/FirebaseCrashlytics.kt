// Replaces com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics, not served by the
// registry). Nothing is sent anywhere: log lines, custom keys and recorded exceptions are kept in memory
// (and echoed to logcat) where the code and tests can read them back.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    /** Log lines given to [log], oldest first. */
    val logs: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    /** Custom keys set by [setCustomKey]. */
    val customKeys: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()

    /** Exceptions given to [recordException], each with the keys recorded with it. */
    val recordedExceptions: MutableList<Pair<Throwable, Map<String, String>>> =
        java.util.Collections.synchronizedList(ArrayList())

    fun log(message: String) {
        logs.add(message)
        Log.d(TAG, message)
    }

    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }

    fun recordException(throwable: Throwable) {
        recordException(throwable, CustomKeysAndValues.Builder().build())
    }

    fun recordException(throwable: Throwable, keysAndValues: CustomKeysAndValues) {
        recordedExceptions.add(throwable to keysAndValues.keysAndValues)
        Log.w(TAG, "recorded exception", throwable)
    }

    companion object {
        private const val TAG = "Crashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
