/*
 * Board action listing the notes added to one group; the Set holds no duplicate notes.
 */
package app.navigation

import android.os.Parcelable
import app.content.ParcelableUuid2
import app.geo.SyncId
import kotlinx.parcelize.Parcelize

@Parcelize
data class NotesAdded(val group: ParcelableUuid2, val notes: Set<SyncId>) : BoardAction(), Parcelable
