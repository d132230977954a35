package com.quaranix.postit.capture

import androidx.annotation.Keep

/**
 * Thrown when a version is too new.
 */
@Keep
class VersionTooNewException : Exception()
