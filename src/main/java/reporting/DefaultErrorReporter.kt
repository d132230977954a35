package reporting

import timber.log.Timber

/**
 * Reports a non-fatal error to the log, which the crash reporting tree forwards. [maxFrames] caps
 * the stack frames kept on the reported throwable.
 */
class DefaultErrorReporter(private val maxFrames: Int) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        if (throwable.stackTrace.size > maxFrames) {
            throwable.stackTrace = throwable.stackTrace.copyOf(maxFrames)
        }
        Timber.e(throwable)
    }
}
