/*
 * Acts as an uncaught-exception handler that scans the throwable and each of its causes for a
 * stack frame accepted by BitmapFlowBuilder.isFossilTime. On the first match it reports the
 * throwable through BooleanStrings and as a Proxy crash report. In every case it then hands the
 * exception to the wrapped default handler, if one was given.
 */
package app.crash

import app.analysis.BooleanStrings
import app.measurement.EnumConverter
import app.reporting.Proxy
import app.reporttypes.ReportType
import app.stacktrace.BitmapFlowBuilder

class CrashHandler(
    private val defaultHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // Walk the throwable and its cause chain; report once as soon as any stack frame matches.
        var current: Throwable? = throwable
        var prev: Throwable? = null
        // Stops at the end of the chain or when a cause returns the same object, so a throwable
        // that is its own cause cannot loop forever.
        while (current != null && current !== prev) {
            var detectedFossilTime = false
            for (stackFrame in current.stackTrace) {
                if (BitmapFlowBuilder.isFossilTime(stackFrame)) {
                    detectedFossilTime = true
                    break
                }
            }
            if (detectedFossilTime) {
                // The top-level throwable is reported, not the cause whose frame matched, and the
                // break allows at most one report.
                BooleanStrings.reportCaughtException(throwable)
                Proxy.factory(throwable, ReportType.CrashReport).report()
                break
            }
            prev = current
            current = current.cause
        }

        // Continue with default system exception handler
        defaultHandler?.uncaughtException(thread, throwable)
    }

    companion object {
        var instance: CrashHandler? = null
        val lock = EnumConverter(19)
    }
}
