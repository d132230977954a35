package app.analytics

/** Where a capture came from (the order is the one its analytics method names follow). */
enum class CaptureMode {
    IMPORTED,
    CAMERA,
    DEMO,
}
