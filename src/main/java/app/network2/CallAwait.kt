package app.network2

import app.result.FailureResult
import app.result.HttpErrorResponse
import app.result.ResponseResult
import app.result.SuccessResponse
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs the call on OkHttp's dispatcher and gives its outcome without throwing: the 2xx response,
 * the error response with its body, or the failure. Cancelling the caller cancels the call.
 */
suspend fun Call<*>.awaitResult(): ResponseResult = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { cancel() }
    @Suppress("UNCHECKED_CAST")
    (this as Call<Any?>).enqueue(object : Callback<Any?> {
        override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
            continuation.resume(
                if (response.isSuccessful) SuccessResponse(response) else HttpErrorResponse(response, response.errorBody())
            )
        }

        override fun onFailure(call: Call<Any?>, t: Throwable) {
            continuation.resume(FailureResult(t))
        }
    })
}
