package com.quaranix.postit.common

import com.common.util.exception.stacktrace.StackTraces

/**
 * A special [Exception] that wraps another [Exception].
 * [WrappedException] does not specialize any behavior or add capabilities over [Exception], except
 * the ability to remove
 * the [WrappedException] call stack from the stack trace of the wrapping exception.
 * This allows you to identify the
 * stack trace of where a real exception was thrown, without going through code wrappers and utils
 * represented in
 * [WrappedException].
 *
 * The wrapped exception is returned as the [cause].
 */
class WrappedException(message: String?, override val cause: Throwable?) : Exception(message, cause) {

    companion object {
        /**
         * Wraps this exception and removes, by calling [StackTraces.fixStackTrace], the frames of:
         *  * The Exception constructor on the `WrappedException` class
         *  * [WrappedException.Companion]
         *
         * @param message The message of the wrapper, by default the message of this exception
         */
        fun Throwable.wrapCallSite(message: String? = this.message): WrappedException {
            // The original throwable becomes the cause, and by default its message is reused.
            val exception = WrappedException(message, this)
            // Frames from both this class and its companion are stripped so the trace starts at
            // the caller.
            StackTraces.fixStackTrace(exception, WrappedException::class.java)
            StackTraces.fixStackTrace(exception, Companion::class.java)
            return exception
        }

        @JvmStatic
        fun wrap(throwable: Throwable): WrappedException = throwable.wrapCallSite()
    }
}
