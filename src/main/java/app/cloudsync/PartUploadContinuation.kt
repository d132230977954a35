/*
 * Internal suspending shortcut that uploads one keyed multipart part through CloudSyncApi.
 */
package app.cloudsync

import com.quaranix.postit.feature.cloudsync.api.CloudSyncApi
import okhttp3.MultipartBody

internal suspend fun CloudSyncApi.uploadPartCall(partKey: String, part: MultipartBody.Part) = uploadPart(partKey, part)
