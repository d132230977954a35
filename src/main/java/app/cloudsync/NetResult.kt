package app.cloudsync

import com.quaranix.postit.feature.cloudsync.api.CloudSyncApi.CloudSyncAPIError

/**
 * The outcome of a cloud-sync call: the mapped value, or the error it failed with.
 */
sealed class NetResult<out T> {
    data class Success<out T>(val value: T) : NetResult<T>()

    data class Failure(val error: CloudSyncAPIError) : NetResult<Nothing>()
}
