package app.navigation

import android.os.Parcelable
import app.geo.ItemId
import app.geo.SyncId

/** Arguments of the note details screen: a note of a board. */
sealed class NoteDetailsInput : Parcelable {
    abstract val boardUuid: ItemId
    abstract val selectedNoteUuid: SyncId
}
