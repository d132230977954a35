package app.analytics

/** Answer to the OCR approval prompt. */
enum class CaptureCallback {
    Approved,
    NotNow,
    Cancelled,
}
