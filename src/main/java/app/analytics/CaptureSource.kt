package app.analytics

/** Where a title note's text came from (in the order BooleanStrings.sourceToString names them). */
enum class CaptureSource {
    None,
    Ocr,
    User,
    Digital,
}
