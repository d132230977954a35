/*
 * Turns Firebase task failures and Retrofit callbacks into one resumption of a single coroutine
 * continuation, so the suspended caller receives a result object instead of an exception.
 */
package app.remoteconfig

import app.content.ErrorReporter
import app.content.ErrorResult
import app.content.UpdateNotRequired
import app.result.FailureResult
import app.result.HttpErrorResponse
import app.result.SuccessResponse

import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

internal class RemoteConfigFetchCallback(
    private val continuation: CancellableContinuation<Any?>,
) : OnFailureListener, Callback<Any?> {
    override fun onFailure(e: Exception) {
        // Whether to report is decided apart from how to resume, so a throttled fetch is filtered
        // by shouldReport and still resumes below.
        if (RemoteConfigRepository.shouldReport(e)) {
            ErrorReporter.report(e)
        }
        // A throttled fetch is not treated as a failure.
        if (e is FirebaseRemoteConfigFetchThrottledException) {
            Timber.d("Throttled")
            continuation.resume(UpdateNotRequired.INSTANCE)
        } else {
            Timber.d("Failed")
            continuation.resume(ErrorResult(e))
        }
    }

    override fun onFailure(call: Call<Any?>, t: Throwable) {
        continuation.resume(FailureResult(t))
    }

    /**
     * Any 2xx code counts as success; for other codes a body must be absent and an error body
     * present, otherwise require throws.
     */
    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        continuation.resume(
            if (response.code() in 200..299) {
                SuccessResponse(response)
            } else {
                require(response.body() == null)
                HttpErrorResponse(response, requireNotNull(response.errorBody()))
            }
        )
    }
}
