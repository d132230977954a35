package app.content

/** How a note's content fits the note when it is resized. */
enum class ContentScaleMode {
    CENTER,
    FIT
}
