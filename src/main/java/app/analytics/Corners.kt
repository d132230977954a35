package app.analytics

/** Where a manual OCR was tapped. */
enum class Corners {
    Board,
    Details,
    Retry,
}
