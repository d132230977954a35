package app.board4

/** The board actions sheet's OCR button: ready, running, or not offered (no credit, done recently). */
enum class OcrState {
    READY, OPERATION_IN_PROGRESS, NO_CREDIT, DONE_RECENTLY
}
