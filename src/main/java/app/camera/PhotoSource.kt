package app.camera

/**
 * What is known about a photo when the camera delivers it: the ISO the capture request asked for,
 * or null when the request did not set one.
 */
data class PhotoSource(val iso: Int?)
