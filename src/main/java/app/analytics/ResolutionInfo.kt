package app.analytics

/** Answer to the export prompt to run OCR on notes without text. */
enum class ResolutionInfo {
    Accepted,
    Declined,
    Cancelled,
}
