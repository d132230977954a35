/*
 * Records crash reports only while enabled is true: report adds the owner to a set backed by weak
 * keys, which isTracked queries, then analyzes and saves the throwable as a CrashShield report if
 * reporting is enabled.
 */
package app.crash2

import d8.AppContextHolder
import h8.BooleanStrings
import hn.ResultKt
import t8.ReportType
import java.util.Collections
import java.util.WeakHashMap

object CrashGuard {
    val weakObjects = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())

    var enabled: Boolean = false

    fun report(owner: Any, throwable: Throwable?) {
        if (!enabled) {
            return
        }
        weakObjects.add(owner)
        // The throwable is only analyzed and recorded when reporting is allowed
        if (AppContextHolder.isReportingEnabled()) {
            BooleanStrings.analyze(throwable)
            ResultKt.build(throwable, ReportType.CrashShield).save()
        }
    }

    fun isTracked(owner: Any): Boolean = weakObjects.contains(owner)
}
