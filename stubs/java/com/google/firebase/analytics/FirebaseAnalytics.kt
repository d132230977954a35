// Replaces com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics, not served by the
// registry). Nothing is sent anywhere: logged events are kept in memory (and echoed to logcat) where the
// code and tests can read them back.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics internal constructor() {

    /** Events given to [logEvent], oldest first. */
    val events: MutableList<Pair<String, Bundle>> = java.util.concurrent.CopyOnWriteArrayList()

    fun logEvent(name: String, params: Bundle?) {
        val bundle = Bundle(params ?: Bundle.EMPTY)
        events.add(name to bundle)
        Log.d("FirebaseAnalytics", "$name $bundle")
    }

    companion object {
        internal val instance = FirebaseAnalytics()
    }
}
