package app.sync

import app.note.BoardModel
import app.notes2.SelectAllBoards

/** Told by NoteRepository of every change to the board list, with the signed-in user's id. */
interface NoteListener {
    fun noteBoardsChanged(boards: Pair<List<SelectAllBoards>, BoardModel?>)
}
