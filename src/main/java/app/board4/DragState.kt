package app.board4

/**
 * Whether BoardTouchHandler's frame callback is posted: PENDING from the start of a drag (note or
 * group) until finishInteraction sets IDLE again; a resize stays IDLE.
 */
enum class DragState {
    IDLE,
    PENDING,
}
