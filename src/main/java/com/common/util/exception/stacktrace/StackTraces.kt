package com.common.util.exception.stacktrace

object StackTraces {
    /** Removes the frames of [type] from the stack trace of [throwable]. */
    @JvmStatic
    fun fixStackTrace(throwable: Throwable, type: Class<*>) {
        throwable.stackTrace = throwable.stackTrace.filterNot { it.className == type.name }.toTypedArray()
    }
}
