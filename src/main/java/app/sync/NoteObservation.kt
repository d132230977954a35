package app.sync

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToOneOrNull
import app.geo.SyncId
import app.notes2.NoteWithGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow

/** The note with its group, again on every change; null while no such note exists. */
fun NoteRepository.observeNote(uuid: SyncId): Flow<NoteWithGroup?> =
    database.noteDao.watchByUuid(uuid).asFlow().mapToOneOrNull(Dispatchers.IO)
