package app.cloudsync

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Where the cloud-sync backend is. The address is a setting: the system property
 * [BASE_URL_PROPERTY] (tests and the start command point it at the replacement server on this
 * machine); without it, this machine's port 8080.
 */
data class CloudSyncApiConfig(val baseUrl: HttpUrl) {

    companion object {
        const val BASE_URL_PROPERTY = "postit.cloudSync.baseUrl"

        fun fromSettings(): CloudSyncApiConfig =
            CloudSyncApiConfig(System.getProperty(BASE_URL_PROPERTY, "http://127.0.0.1:8080/").toHttpUrl())
    }
}
