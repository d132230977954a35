package app.analytics

/** How a note resize ended (in the order BooleanStrings.actionToString names them: cancel, save, resize, no-op). */
enum class CancelAction {
    Explicit,
    Implicit,
    Performed,
    NotPerformed,
}
