package analytics

/** What the user did on note details opened from a widget (the first one is logged). */
enum class WidgetAction {
    NAVIGATE_UP,
    NAVIGATE_BACK,
    EXPORT,
    UNFAVORITE,
    DELETE,
    MOVE_TO_BOARD,
    EDIT_NOTE,
    EDIT_TEXT,
    SCROLL,
    CLOSE_APP,
}
