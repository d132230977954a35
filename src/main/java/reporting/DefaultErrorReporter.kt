package reporting

import app.content.ErrorReporter

/**
 * Hands the errors that the bonAppUtils library reports to the app's [ErrorReporter], keeping at
 * most [maxFrames] stack frames of each.
 */
class DefaultErrorReporter(private val maxFrames: Int) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        if (throwable.stackTrace.size > maxFrames) {
            throwable.stackTrace = throwable.stackTrace.copyOf(maxFrames)
        }
        ErrorReporter.report(throwable)
    }
}
