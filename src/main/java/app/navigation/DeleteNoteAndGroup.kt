/*
 * Note action naming the note to delete; the note ID may be null.
 */
package app.navigation

import app.geo.SyncId

data class DeleteNoteAndGroup(override val noteUuid: SyncId?) : NoteAction()
