/*
 * Internal suspending shortcut that retries a multipart part upload through CloudSyncApi.
 */
package app.cloudsync

import com.quaranix.postit.feature.cloudsync.api.CloudSyncApi
import okhttp3.MultipartBody

internal suspend fun CloudSyncApi.retryPartUploadCall(partKey: String, part: MultipartBody.Part) = retryPartUpload(partKey, part)
