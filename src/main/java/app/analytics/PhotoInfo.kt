package app.analytics

/** How the camera shutter was released. */
enum class PhotoInfo {
    TAP,
    TAP_AND_HOLD,
}
