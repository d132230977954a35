package app.navigation

import android.os.Parcelable
import app.content.ParcelableUuid2
import kotlinx.parcelize.Parcelize

@Parcelize
data class NotesAdded(val group: ParcelableUuid2, val notes: Set<Note>) : BoardAction(), Parcelable
