/*
 * Saves a batch of notes by passing a NoteSaveTransaction to MathUtils.runInTransaction on the
 * given database. The transaction is built from the store, batch, board, timestamp, ids and
 * request.
 */
package app.notes

import app.common.MathUtils
import app.debugmenu.NoteSaveTransaction
import app.geo.ClientId
import app.geo.NoteId
import app.persistence.Database
import app.storage.BoardStore
import java.time.Instant

internal suspend fun noteSaveCoroutine(
    store: BoardStore,
    database: Database,
    batch: NoteImageBatch,
    board: ClientId,
    timestamp: Instant,
    ids: List<NoteId>,
    request: NoteBatchRequest,
    startNotes: kotlin.jvm.internal.y_2,
) {
    MathUtils.runInTransaction(database, NoteSaveTransaction(database, batch, board, timestamp, store, ids, request, startNotes, 2))
}
