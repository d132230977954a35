package com.quaranix.postit.capture

/**
 * Exception thrown when the layout of an image is not supported.
 */
class UnsupportedImageLayout(message: String?) : Exception(message)
