package app.navigation

import android.net.Uri
import android.os.Parcelable

/** Arguments of the note editor: a new note, a note added to a board, or a note to edit. */
sealed class NoteEditArguments : Parcelable {
    abstract fun toUri(): Uri

    // Notes made in the editor are favourites only when asked for.
    open fun isNotFavorite(): Boolean = true
}
