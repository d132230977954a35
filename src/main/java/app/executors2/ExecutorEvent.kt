package app.executors2

/**
 * An event written to the crash log by [app.telemetry.Logger2.logEvent]: [tag] is its log tag and
 * [details], when not empty, is added in parentheses.
 */
abstract class ExecutorEvent {
    abstract fun tag(): String

    open fun details(): String = ""
}
