package app.cloudsync

import okhttp3.MultipartBody

/**
 * Thin wrapper so callers can pass the suspend upload call as a plain function reference.
 */
internal suspend fun BoardApi.uploadPartCall(partKey: String, part: MultipartBody.Part) = uploadPart(partKey, part)
