package app.noteeditor

/** The part of the note editor's text frame under the pointer (DragTextView), which picks the pointer icon. */
enum class HandleZone {
    NONE,
    MOVE,
    SELECT,
    RESIZE_TOP_LEFT,
    RESIZE_TOP_RIGHT,
    RESIZE_BOTTOM_RIGHT,
    RESIZE_BOTTOM_LEFT,
    ROTATE_TOP_LEFT,
    ROTATE_TOP,
    ROTATE_TOP_RIGHT,
    ROTATE_RIGHT,
    ROTATE_BOTTOM_RIGHT,
    ROTATE_BOTTOM,
    ROTATE_BOTTOM_LEFT,
    ROTATE_LEFT
}
