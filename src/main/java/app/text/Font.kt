package app.text

/** The typeface a note label is drawn in. */
enum class Font {
    Default,
}
