/*
 * Imports one archived board into the database when called with a Transaction. If replaceExisting
 * is set, it first removes the stored board with the same uuid. It then inserts captures,
 * placemarks and OCR requests, and picks a board name that does not collide with an existing one.
 * Next it builds an in-memory GroupBoard of groups and note controllers, and writes the board,
 * groups, title notes, notes, edit and OCR info, and synced-file rows from it. The shared refs
 * changed and noteCounter report back whether the name had to be altered and how many notes were
 * written.
 */
package app.archive.importer

import app.board.layout.ElementState
import app.board.layout.GroupState
import app.board.layout.NamedState
import app.board.layout.NoteGroup
import app.board.layout.OverlayController
import app.boards.defaultBoardName
import app.boards.insertGroup
import app.db.Transaction
import app.note.SyncState
import app.note.BoardModel
import app.geo.NoteId
import app.geo.ResourceId
import app.geo.TextAlignment
import app.content.ParcelableUuid2
import com.quaranix.postit.archiver.model.PostItArchiveModel
import java.time.Instant
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.LinkedHashMap
import java.util.UUID
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref

/**
 * Implements (Transaction) -> Unit, so an instance can be handed over as a plain function value;
 * changed and noteCounter are mutable refs owned by the caller and are only ever set to true or
 * incremented here.
 */
class TormeRaTask(
    val replaceExisting: Boolean,
    val context: ArchiveContext,
    val board: PostItArchiveModel.Board,
    val captures: List<PostItArchiveModel.Capture>,
    val ocrRequests: List<PostItArchiveModel.OcrRequest>,
    val changed: Ref.BooleanRef,
    val nameCounter: BoardModel,
    val creationOverride: Instant?,
    val syncState: CloudSyncTracker,
    val parentUuid: String?,
    val noteCounter: Ref.IntRef,
    val ocrRequestIds: Set<ResourceId>
) : (Transaction) -> Unit {

    override fun invoke(t: Transaction) {
        val db = context.database
        val diskNotes2BoardUuids =
            if (replaceExisting) {
                // Per-note dates are read before deleteBoards runs, because afterwards the rows
                // are gone; the map is later passed to insertNote by note uuid, giving null for
                // notes that were not stored before.
                val boardGroups = db.noteDao.selectDatesByBoard(board.uuid) { noteUuid, date -> noteUuid to date }.executeAsList().toMap()
                db.boardQueries.deleteBoards(listOf(board.uuid))
                // Runs after the board delete, so it sees that board's notes already removed.
                db.noteQueries.deleteUnusedOcrRequests()
                boardGroups
            } else emptyMap()

        captures.forEach {
            db.captureQueries.insertCapture(
                it.uuid, it.userText, it.captureDate, it.pixelWidth, it.pixelHeight, it.processingInfo.detectionDuration, it.processingInfo.appVersionRevision,
                it.noteDetectionResult, board.uuid
            )
            // Inside apply, it still refers to the capture, so the placemark is keyed by the
            // capture uuid while the other fields come from the placemark.
            it.placemark?.apply { db.captureQueries.insertPlacemark(it.uuid, latitude, longitude, name, thoroughfare, subThoroughfare, locality, subLocality, administrativeArea, subAdministrativeArea, postalCode, isoCountryCode, country, formattedAddressLines) }
        }

        ocrRequests.forEach {
            db.noteQueries.insertOcrRequest(it.uuid, it.timestamp, it.service, it.client)
        }

        val baseName = board.name?.let {
            // Both ':' and '/' become '_', e.g. "a/b:c" becomes "a_b_c" and flags changed; a null
            // archive name falls back to defaultBoardName without flagging.
            Pattern.compile("[:/]").matcher(it).replaceAll("_").also { name -> if (name != it) changed.element = true }
        } ?: defaultBoardName(db.boardQueries, context.parent, nameCounter)
        var boardName = baseName

        val defaultCorners = context.defaultCorners
        // Append a timestamp to the name until it no longer collides with an existing board
        while (db.boardQueries.selectByName(boardName, nameCounter).executeAsOne()) {
            // The suffix is always appended to baseName, never to the previous attempt, and has
            // one-second resolution; the 100 ms sleep lets the clock advance so a later attempt
            // yields a different name.
            boardName = "$baseName ${LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH-mm-ss"))}"
            changed.element = true
            Thread.sleep(100)
        }

        // Archive group ids are discarded: group i gets a fresh uuid at index i, and that list
        // position is how groups are matched later when writing groups, title notes and notes.
        val diskGroups2GroupUuids = board.groups.indices.map { ParcelableUuid2(UUID.randomUUID()) }
        // Filled while the GroupBoard is built; a duplicate note uuid keeps only the last
        // controller.
        val diskNotes2NoteStates = LinkedHashMap<NoteId, OverlayController>()

        val groupBoard =
            app.board.layout.GroupBoard(
                NamedState(boardName, creationOverride ?: board.creationDate, board.uuid),
                board.groups.mapIndexed { i, it ->
                    NoteGroup(
                        GroupState(diskGroups2GroupUuids[i], it.name, it.width, it.height, it.positionX, it.positionY, it.layoutType, it.color, null),
                        it.notes.map { note ->
                            val noteState =
                                ElementState(
                                    note.uuid,
                                    note.contentUuid,
                                    note.engineUuid,
                                    note.groupIndex,
                                    note.centerX,
                                    note.centerY,
                                    note.width,
                                    note.height,
                                    note.sizeClass,
                                    note.layoutIndex,
                                    note.layoutZOrder,
                                    note.layoutRotation
                                )
                            val controller = OverlayController(noteState)
                            diskNotes2NoteStates[note.uuid] = controller
                            controller
                        }
                    )
                })

        // Notes are later written from each controller's state rather than from the archive
        // fields, so this runs before any note insert.
        groupBoard.groupsView.forEach {
            it.layout.refresh()
            it.setSelected(true)
        }

        // With boardInfo present the board is stored as SYNCED with the current time and the hash
        // in two columns; without it, SYNCED becomes NONE and those columns are null.
        db.boardQueries.insertBoard(
            board.uuid, ParcelableUuid2(UUID.randomUUID()), boardName, creationOverride ?: board.creationDate, board.digitalNoteColor, parentUuid != null,
            parentUuid, board.lastUsedTypeface, if (syncState.boardInfo != null) SyncState.SYNCED else SyncState.NONE,
            syncState.boardInfo?.changedTimestamp, if (syncState.boardInfo != null) Instant.now() else null, syncState.boardInfo?.hash,
            syncState.boardInfo?.parent, syncState.boardInfo?.hash, nameCounter
        )

        board.groups.forEachIndexed { i, g ->
            val diskGroup2NoteGroup = groupBoard.getGroup(diskGroups2GroupUuids[i])!!
            db.groupDao.insertGroup(board.uuid, diskGroup2NoteGroup.groupId)

            g.titleNote?.apply {
                db.groupDao.insertGroupTitleNote(
                    diskGroups2GroupUuids[i], engineUuid, width, height, sizeClass,
                    corners ?: defaultCorners,
                    isDigitalNote, backgroundColor, contentUuid, ArchiveContext.enhancement(enhancementMethod), userProvidedText, captureUuid, userProvidedText
                )

                editInfo?.apply { db.noteQueries.insertGroupTitleNoteEditInfo(diskGroups2GroupUuids[i], backgroundColor, drawingImageUuid, imageUuid, text?.contents, text?.width ?: 0f, text?.height ?: 0f, text?.rotation ?: 0f, text?.centerX ?: 0f, text?.centerY ?: 0f, text?.color ?: 0, text?.textSize ?: 0f, text?.automaticTextSize ?: false, text?.alignment ?: TextAlignment.CENTER, text?.typeface ?: "") }
                // An OCR request uuid is kept only if it is in ocrRequestIds, otherwise null is
                // stored.
                ocr?.apply { db.noteQueries.insertGroupTitleNoteOcrInfo(diskGroups2GroupUuids[i], if (ocrRequestIds.contains(requestUuid)) requestUuid else null, contentUuid, text, language, confidence, 1) }
            }

            // Accumulates across every board that shares this ref, not just this one.
            noteCounter.element += g.notes.size
            g.notes.forEach { n ->
                val state = diskNotes2NoteStates.getValue(n.uuid).state
                db.noteDao.insertNote(
                    state.uuid, state.engineUuid, state.groupIndex, state.centerX, state.centerY, state.width, state.height, state.sizeClass,
                    state.layoutIndex, state.layoutZOrder, state.layoutRotation,
                    n.corners ?: defaultCorners,
                    n.isDigitalNote, n.backgroundColor, state.contentUuid, ArchiveContext.enhancement(n.enhancementMethod), null, n.captureUuid, diskGroups2GroupUuids[i],
                    diskNotes2BoardUuids[n.uuid], n.userProvidedText
                )

                n.editInfo?.apply { db.noteQueries.insertOrReplaceNoteEditInfo(n.uuid, backgroundColor, drawingImageUuid, imageUuid, text?.contents, text?.width ?: 0f, text?.height ?: 0f, text?.rotation ?: 0f, text?.centerX ?: 0f, text?.centerY ?: 0f, text?.color ?: 0, text?.textSize ?: 0f, text?.automaticTextSize ?: false, text?.alignment ?: TextAlignment.CENTER, text?.typeface ?: "") }
                n.ocr?.apply { db.noteQueries.insertNoteOcrInfo(n.uuid, if (ocrRequestIds.contains(requestUuid)) requestUuid else null, contentUuid, text, language, confidence) }
            }
        }

        // Existing synced-file rows for the board are cleared first, so importing the same board
        // again replaces them instead of adding duplicates.
        db.syncedFiles.deleteByBoard(board.uuid)
        syncState.files.forEach {
            db.syncedFiles.insert(board.uuid, it.name, it.modified, it.hash, it.origHash, it.origModified)
        }
    }
}
