package com.quaranix.postit.feature.cloudsync.api

import androidx.annotation.Keep

interface CloudSyncApi {

    /**
     * Marked keep so the sealed error types survive code shrinking.
     */
    @Keep
    sealed class CloudSyncAPIError
}
