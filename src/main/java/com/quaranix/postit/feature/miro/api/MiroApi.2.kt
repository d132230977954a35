package com.quaranix.postit.feature.miro.api

import app.content.ErrorReporter
import app.result.ApiResult
import app.result.ApiSuccess
import app.result.ErrorResult
import app.result.ThrowableResult

/**
 * Reports failed results; an ErrorResult whose error is not a MiroApiError throws
 * ClassCastException here.
 */
fun ApiResult<*>.log() {
    when (this) {
        is ApiSuccess -> return
        is ThrowableResult -> throwable
        is ErrorResult -> MiroApiException((error as MiroApiError<*>).name)
    }.let(ErrorReporter::report)
}
