package app.analytics

/** How the Miro export's OCR prompt was answered ("Sharing-Miro-OCR"). */
enum class State {
    CANCEL,
    SKIP,
    PERFORMED,
}
