package app.result

/**
 * The outcome of a Miro API call: [ApiSuccess] with the value, or a [MiroApiResult] failure
 * ([ErrorResult] for an error the API answered, [ThrowableResult] for a call that threw).
 */
sealed class ApiResult<out T> {
    /** Runs block with the value when this is a success; returns this either way. */
    inline fun onSuccess(block: (T) -> Unit): ApiResult<T> {
        if (this is ApiSuccess) block(value)
        return this
    }

    /** The success's value transformed; a failure is passed on unchanged. */
    inline fun <R> mapValue(transform: (T) -> R): ApiResult<R> = when (this) {
        is ApiSuccess -> ApiSuccess(transform(value))
        is MiroApiResult -> this
    }

    /** The result of transform on the success's value; a failure is passed on unchanged. */
    inline fun <R> flatMap(transform: (T) -> ApiResult<R>): ApiResult<R> = when (this) {
        is ApiSuccess -> transform(value)
        is MiroApiResult -> this
    }
}
