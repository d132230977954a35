// Replaces com.google.firebase.perf.FirebasePerformance (Firebase Performance, not served by the registry).
// Nothing is sent anywhere: stopped traces are kept in memory where the code and tests can read them back.
package com.google.firebase.perf

import com.google.firebase.perf.metrics.Trace

class FirebasePerformance private constructor() {

    /** Traces that were started and stopped, in the order they stopped. */
    val stoppedTraces: MutableList<Trace> = java.util.concurrent.CopyOnWriteArrayList()

    fun newTrace(traceName: String): Trace = Trace(traceName, this)

    companion object {
        private val instance = FirebasePerformance()

        @JvmStatic
        fun getInstance(): FirebasePerformance = instance
    }
}
