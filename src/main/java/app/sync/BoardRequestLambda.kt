/*
 * Loads a board by uuid: variant 0 runs the AppDatabase board query, and any other variant reads
 * details and the group's notes inside `MathUtils.transaction`, returning NoteDetails.
 */
package app.sync

import app.geo.SyncId
import app.note.NoteDetails
import app.storage.AppDatabase
import app.util.MathUtils

fun BoardRepositoryImpl.BoardRequestLambda(uuid: SyncId, variant: Int) = when (variant) {
    0 -> (database as AppDatabase).boardQueries.byUuid(uuid).fetch()
    else -> MathUtils.transaction(database) {
        val details = database.boardDao().getDetails(uuid)
        val savedNoteList = database.notesDao().byGroupUuid(uuid)
        NoteDetails(details, savedNoteList)
    }
}
