package app.analytics

/** The step of the Lucid export that its dialog's child screen stands for. */
enum class OcrStatus {
    OCR,
    REVIEW,
    EXPORT,
    DONE,
}
