package app.cloudsync

import okhttp3.MultipartBody

/**
 * Thin wrapper so callers can pass the suspend retry call as a plain function reference.
 */
internal suspend fun BoardApi.retryPartUploadCall(partKey: String, part: MultipartBody.Part) = retryPartUpload(partKey, part)
