package app.sync

/** The state of the board whose group labels are drawn: a locked board tints them with the group colour alone. */
enum class BoardState {
    Saved,
    Unsaved,
    Locked,
}
