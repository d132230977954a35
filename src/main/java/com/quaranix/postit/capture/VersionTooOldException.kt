package com.quaranix.postit.capture

import androidx.annotation.Keep

/**
 * Thrown when a version is too old.
 */
@Keep
class VersionTooOldException : Exception()
