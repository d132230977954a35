package app.board4

import app.notes2.Capture
import model.BoardNotes

/** What the board screen shows besides the board itself: its notes, captures, and what the user set up. */
data class BoardUiState(
    val notes: BoardNotes,
    val captures: List<Capture>,
    val hasAccounts: Boolean,
    val isOcrApproved: Boolean,
)
