// Replaces com.google.firebase.perf.metrics.Trace (Firebase Performance, not served by the registry): a
// named timing with counters, handed to FirebasePerformance when it stops.
package com.google.firebase.perf.metrics

import android.os.Parcel
import com.google.firebase.perf.FirebasePerformance

class Trace internal constructor(val name: String, private val performance: FirebasePerformance) {

    /** A trace sent across processes: its name is read back; [isRemote] traces report to this process's instance too. */
    internal constructor(parcel: Parcel, isRemote: Boolean) : this(parcel.readString()!!, FirebasePerformance.getInstance())

    val metrics: MutableMap<String, Long> = java.util.concurrent.ConcurrentHashMap()
    var startNanos = 0L
        private set
    var durationNanos = -1L
        private set

    fun start() {
        if (startNanos == 0L) startNanos = System.nanoTime()
    }

    fun stop() {
        if (startNanos == 0L || durationNanos >= 0) return
        durationNanos = System.nanoTime() - startNanos
        performance.stoppedTraces.add(this)
    }

    fun putMetric(metricName: String, value: Long) {
        metrics[metricName] = value
    }
}
