package core

import app.content.ErrorReporter

/** Reports the error as non-fatal (logged with its trimmed trace). */
fun Throwable.log() = ErrorReporter.logThrowable(this)
