// Replaces com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (Firebase Remote Config, not served
// by the registry).
package com.google.firebase.remoteconfig

/**
 * Unlike the Firebase class, these settings hold no fetch timeout, only the minimum fetch
 * interval.
 */
class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {

    class Builder {
        private var minimumFetchIntervalInSeconds = 12 * 60 * 60L

        fun setMinimumFetchIntervalInSeconds(duration: Long): Builder = apply {
            require(duration >= 0) { "Minimum interval between fetches has to be a non-negative number." }
            minimumFetchIntervalInSeconds = duration
        }

        fun build(): FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
