/*
 * Passes a capture uuid, a note uuid and a background quadrilateral to ScanStore.loadNoteEdit
 * inside a coroutineScope, and the task is always ready. execute does not touch store, database,
 * benchmark or imageRepository.
 */
package app.board2

import appsupport.Benchmark
import app.geo.FolderId
import app.geo.Quadrilateral
import app.geo.SyncId
import app.persistence.Database
import app.storage.BoardStore
import app.storage.Task
import app.sync.ImageRepository
import kotlinx.coroutines.coroutineScope

internal class NoteImageTask(
    val captureUuid: FolderId,
    val noteUuid: SyncId,
    val noteBackground: Quadrilateral,
    val imageRepository: ImageRepository
) : Task<Any?>() {

    override val isReady: Boolean get() {
        return true
    }

    override suspend fun execute(
        store: BoardStore,
        database: Database,
        benchmark: Benchmark
    ) {
        coroutineScope {
            ScanStore.loadNoteEdit(
                captureUuid, noteUuid, noteBackground)
        }
    }
}
