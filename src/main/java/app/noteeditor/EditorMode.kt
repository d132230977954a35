package app.noteeditor

/** What a touch on the note editor does: draw on the note, or resize it. */
enum class EditorMode {
    DRAW,
    RESIZE,
}
