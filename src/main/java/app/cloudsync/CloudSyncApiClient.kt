/*
 * Wraps cloud sync API calls so that each one returns a NetResult instead of a raw Retrofit
 * response or an exception. The API service is built once, off the main thread, and every call
 * awaits it. executeCall maps a successful response through onSuccess. For a failed response it
 * tries parseError first, then the caller's onError, then a plain HttpError. Exceptions become
 * Cancelled, NetworkNotConnectedError or UnknownError.
 */
package app.cloudsync

import app.network2.NetworkClient
import com.quaranix.postit.feature.cloudsync.api.CloudSyncApi
import com.quaranix.postit.feature.cloudsync.api.CloudSyncApi.CloudSyncAPIError
import com.quaranix.postit.feature.cloudsync.api.CloudSyncApi.CloudSyncAPIError.HttpError
import com.quaranix.postit.feature.cloudsync.api.CloudSyncApi.CloudSyncAPIError.NetworkNotConnectedError
import com.quaranix.postit.feature.cloudsync.model.ErrorResponse
import com.squareup.moshi.Moshi
import dagger.Lazy
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import retrofit2.Response
import retrofit2.Retrofit

class CloudSyncApiClient(
    private val moshi: Lazy<Moshi>,
    retrofit: Lazy<Retrofit>,
    applicationScope: CoroutineScope,
    private val networking: NetworkClient,
) : CloudSyncClient {

    /**
     * Starts at construction in the application scope, so the Retrofit get and create run once on
     * the IO dispatcher, and later calls reuse the same instance.
     */
    private val api = applicationScope.async(Dispatchers.IO) {
        retrofit.get().create(CloudSyncApi::class.java)
    }

    suspend fun <T> executeCall(
        onCall: suspend (CloudSyncApi) -> Response<T>,
        onSuccess: (Response<T>) -> Any,
        onError: (Response<T>) -> CloudSyncAPIError?
    ): NetResult<Any> {
        return try {
            val response = onCall(api.await())
            if (response.isSuccessful) {
                val suc = onSuccess(response)
                NetResult.Success(suc)
            } else {
                // A 409 becomes Conflict without consulting onError, while a 500 falls through to
                // onError and then to HttpError(500).
                val error = parseError(response) ?: onError(response)
                NetResult.Failure(error ?: HttpError(response.code()))
            }
        } catch (e: Exception) {
            when {
                e is CancellationException -> NetResult.Failure(CloudSyncAPIError.Cancelled)
                // An IOException while still online is reported as UnknownError.
                e is IOException && !networking.isOnline -> NetResult.Failure(NetworkNotConnectedError(e))
                else -> NetResult.Failure(CloudSyncAPIError.UnknownError(e))
            }
        }
    }

    /**
     * Used for calls with no response body: success carries Unit, and failures rely only on
     * parseError or HttpError.
     */
    suspend fun script(
        onCall: suspend (CloudSyncApi) -> Response<Void>,
    ): NetResult<Any> = executeCall(onCall, { Unit }, { null })

    /**
     * Maps 401 to Idle, and 404 and 409 to errors carrying the ErrorResponse parsed from the error
     * body, or null when there is no body.
     */
    fun parseError(response: Response<*>): CloudSyncAPIError? {
        val errorAdapter = moshi.get().adapter(ErrorResponse::class.java)
        return when (response.code()) {
            401 -> CloudSyncAPIError.Idle
            404 -> CloudSyncAPIError.NotFound(
                response.errorBody()?.string()
                    ?.let { errorAdapter.fromJson(it) }
            )
            409 -> CloudSyncAPIError.Conflict(
                response.errorBody()?.string()
                    ?.let { errorAdapter.fromJson(it) }
            )
            else -> null
        }
    }

}
