package app.result

/**
 * What a Retrofit call came back with: a [SuccessResponse], an [HttpErrorResponse] for a non-2xx
 * answer, or a [FailureResult] when the call itself failed.
 */
sealed class ResponseResult
