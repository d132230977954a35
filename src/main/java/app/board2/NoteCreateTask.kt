/*
 * Creates a note, either from a capture suggestion (kind 0) or as a digital note added to an
 * existing group (kind 1). Each public constructor fixes the kind. The private constructor's
 * fields are loosely typed, and execute casts them back per kind, so each kind must keep the field
 * types its constructor sets. Kind 0 passes the suggestion to NoteCreator.scheduleSuggested and
 * gives the result to scheduleSave. Kind 1 looks up the group twice, merges a new note group into
 * it, and places it in a transaction, then calls scheduleRemoval and notifies listeners.
 */
package app.board2

import appsupport.Benchmark
import app.board.factory.createNoteGroup
import app.board.layout.ElementState
import app.board.layout.OverlayController
import app.board.lookup.findGroupByUuid
import app.board.work.notifyBoardUpdate
import app.content.ParcelableUuid2
import app.database.AppDatabase
import app.geo.FolderId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.geo.TypedUuid
import app.note.NoteEditInfo
import app.persistence.Database
import app.storage.BoardStore
import app.storage.Task
import app.sync.ImageRepository
import app.transactions.transaction
import com.quaranix.postit.capture.SuggestedNote
import kotlinx.coroutines.coroutineScope

// kind 0 adds a suggested note from a capture, kind 1 adds a digital note to an existing group
internal class NoteCreateTask private constructor(
    val kind: Int,
    val groupUuid: ParcelableUuid2,
    val noteUuid: SyncId,
    val contentUuid: TypedUuid,
    val background: Any,
    val sizeClass: Any,
    val imageRepository: ImageRepository,
) : Task<Any?>() {

    /**
     * Kind 1 (digital note): contentUuid holds a NoteId, background a NoteEditInfo and sizeClass a
     * SizeClass, and the casts in execute's else branch rely on these types.
     */
    constructor(
        groupUuid: ParcelableUuid2,
        noteUuid: SyncId,
        contentUuid: NoteId,
        background: NoteEditInfo,
        sizeClass: SizeClass,
        imageRepository: ImageRepository,
    ) : this(1, groupUuid, noteUuid, contentUuid, background, sizeClass, imageRepository) {
        // The check runs after delegating to the private constructor, so a missing color throws
        // IllegalArgumentException before the task can be used.
        require(background.backgroundColor != null) {
            "Digital notes must have a background color"
        }
    }

    /**
     * Kind 0 reuses the slots: contentUuid holds the capture's FolderId, background the
     * SuggestedNote, and sizeClass the Quadrilateral.
     */
    constructor(
        captureUuid: FolderId,
        groupUuid: ParcelableUuid2,
        noteUuid: SyncId,
        suggestion: SuggestedNote,
        noteBackground: Quadrilateral,
        imageRepository: ImageRepository,
    ) : this(0, groupUuid, noteUuid, captureUuid, suggestion, noteBackground, imageRepository)

    /**
     * Every branch yields true, so both kinds are ready at once.
     */
    override val isReady: Boolean get() {
        return when (kind) {
            0 -> true
            else -> true
        }
    }

    override suspend fun execute(
        store: BoardStore,
        database: Database,
        benchmark: Benchmark
    ) {
        when (kind) {
            // coroutineScope returns only after every child coroutine it starts has finished.
            0 -> coroutineScope {
                val m = NoteCreator.scheduleSuggested(contentUuid as FolderId, groupUuid, noteUuid,
                    background as SuggestedNote, sizeClass as Quadrilateral)
                imageRepository.scheduleSave(listOf(m))
            }

            else -> {
                // The cast throws ClassCastException for a Database that is not an AppDatabase;
                // despite its name, boardQueries is the groupDao.
                val boardQueries = (database as AppDatabase).groupDao
                // If either lookup returns null, the task ends with nothing written or notified.
                // board is whatever selectGroupByUuid returns, and placeExternal and the listeners
                // receive it.
                val board = boardQueries.selectGroupByUuid(groupUuid).executeAsOneOrNull() ?: return
                val group = findGroupByUuid(database, groupUuid) ?: return

                val sizeClass = sizeClass as SizeClass
                val note = OverlayController(
                    ElementState(
                        uuid = noteUuid,
                        contentUuid = contentUuid as NoteId,
                        width = sizeClass.size.width,
                        height = sizeClass.size.height,
                        sizeClass = sizeClass
                    )
                )

                // The new note is first wrapped in a group of its own, and that group is then
                // merged into the existing one.
                group.merge(createNoteGroup(note))
                database.transaction {
                    group.placeExternal(database, board)
                }

                // Runs only after the transaction call has returned.
                imageRepository.scheduleRemoval(contentUuid as NoteId)

                for (listener in store.listeners) {
                    notifyBoardUpdate(listener, board)
                }
            }
        }
    }
}
