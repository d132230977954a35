// Replaces the exceptions of Firebase Remote Config (com.google.firebase.remoteconfig, not served by the
// registry) that the code tells apart.
package com.google.firebase.remoteconfig

import com.google.firebase.FirebaseException

open class FirebaseRemoteConfigException : FirebaseException {
    constructor(message: String) : super(message)
    constructor(message: String, cause: Throwable) : super(message, cause)
}

class FirebaseRemoteConfigClientException(message: String, cause: Throwable) : FirebaseRemoteConfigException(message, cause)

class FirebaseRemoteConfigServerException(val httpStatusCode: Int, message: String) : FirebaseRemoteConfigException(message)

class FirebaseRemoteConfigFetchThrottledException(val throttleEndTimeMillis: Long) :
    FirebaseRemoteConfigException("Fetch was throttled.")
