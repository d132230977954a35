package app.archive.importer

import android.content.Context
import android.graphics.Typeface
import app.content.ParcelableUuid2
import app.factory.ArchiveOpener
import app.enhance.data.ImageSize
import app.factory.BoardArchive
import app.geo.ClientId
import app.geo.FolderId
import app.geo.ItemId
import app.paths.captureFileName
import app.paths.ocrRequestFileName
import com.quaranix.postit.archiver.model.PostItArchiveJsonModel
import com.quaranix.postit.archiver.model.deserializeInstantFromString
import com.quaranix.postit.archiver.reader.EntryReader
import app.geo.TextAlignment
import app.imaging.ImageStore
import app.naming.uniqueBoardName
import app.geo.Quadrilateral
import app.note.DetectMode
import app.note.SyncState
import app.persistence.Database
import com.quaranix.postit.archiver.model.PostItArchiveModel
import com.quaranix.postit.archiver.reader.InvalidArchiveException
import com.quaranix.postit.common.importer.ImportResult
import importresult.ArchiveTooNew
import importresult.ArchiveTooOld
import importresult.CorruptedArchive
import importresult.InvalidArchive
import importresult.Success
import importresult.UnknownError
import app.geo.AbstractId
import java.io.File
import java.time.Instant
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.zip.ZipException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Source
import okio.buffer
import okio.sink
import rennenix.TextFitter

/**
 * The app's [BoardImporter]: reads a Post-it archive with the archive reader and writes its board,
 * groups and notes straight to the database in one transaction. Welcome boards are the assets
 * named android-*.postit.
 */
class WelcomeBoardImporterImpl(
    private val appContext: Context,
    private val database: Database,
    private val imageStore: ImageStore,
) : BoardImporter {

    override suspend fun import(file: File, boardUuid: ItemId, keepNotes: Boolean, validateBoard: Boolean): ImportResult =
        withContext(Dispatchers.IO) {
            try {
                // A new board (not a refresh of one) takes fresh uuids, as the reader gives them (remapUuids).
                ArchiveOpener.open(file, !validateBoard, TextFitter(Typeface.DEFAULT), CloudSyncTracker(false)).use { archive ->
                    val board = archive.readBoard()
                    write(archive, board, validateBoard, null)
                }
            } catch (e: InvalidArchiveException.ArchiveTooOld) {
                ArchiveTooOld(boardUuid)
            } catch (e: InvalidArchiveException.ArchiveTooNew) {
                ArchiveTooNew(boardUuid)
            } catch (e: InvalidArchiveException) {
                InvalidArchive(boardUuid)
            } catch (e: ZipException) {
                CorruptedArchive(boardUuid, e)
            } catch (e: Exception) {
                UnknownError(boardUuid, e)
            }
        }

    override suspend fun importWelcomeBoards(initial: Boolean) {
        withContext(Dispatchers.IO) {
            val assets = appContext.assets.list("").orEmpty().filter { it.startsWith("android-") && it.endsWith(".postit") }
            assets.forEach { assetName ->
                val zipFile = File.createTempFile("import", "postit", appContext.cacheDir)
                try {
                    appContext.assets.open(assetName).use { input -> zipFile.outputStream().use { input.copyTo(it) } }
                    ArchiveOpener.open(zipFile, true, TextFitter(Typeface.DEFAULT), CloudSyncTracker(false)).use { archive ->
                        write(archive, archive.readBoard(), false, assetName.removePrefix("android-"))
                    }
                } finally {
                    zipFile.delete()
                }
            }
        }
    }

    /**
     * Imports a board read down by the cloud sync (its archive with index.json, as TormeRaTask takes
     * it): it replaces the board of the same uuid, keeps the archive's uuids and is stored as synced
     * for [userId], with the synced files that the index lists.
     */
    suspend fun importSynced(file: File, userId: AbstractId?) = withContext(Dispatchers.IO) {
        val tracker = CloudSyncTracker(true)
        ArchiveOpener.open(file, false, TextFitter(Typeface.DEFAULT), tracker).use { archive ->
            write(archive, archive.readBoard(), true, null, tracker, userId)
        }
    }

    /**
     * Copies the note images of [archive] to the image store, then writes [board] with its groups
     * and notes; [replaceExisting] first deletes the board of the same uuid. A name with ':' or '/', or that
     * another board has, is changed (as TormeRaTask names it), and the result tells so. With a
     * cloud-sync [tracker], the board is stored as synced with its files.
     */
    private fun write(
        archive: BoardArchive, board: PostItArchiveModel.Board, replaceExisting: Boolean, welcomeBoardId: String?,
        tracker: CloudSyncTracker? = null, userId: AbstractId? = null,
    ): Success {
        var renamed = false
        // Captures and OCR requests are read as BoardImportCoroutine reads them; an OCR request that
        // cannot be read is left out, and the OCR infos that name it keep no request.
        val reader = archive.reader
        val captures = reader.captureUUIDs.map { id ->
            copy(archive.boardFlow(id), imageStore.imageFile(id))
            id to EntryReader.readEntry(reader.source, captureFileName(with(reader) { id.mapUuid(::FolderId) }), reader.imageDecoder, reader.entryNameSink) as PostItArchiveJsonModel.Capture
        }
        val ocrRequests = reader.ocrRequestUUIDs.mapNotNull { id ->
            runCatching { EntryReader.readEntry(reader.source, ocrRequestFileName(with(reader) { id.mapUuid(::ClientId) }), reader.textDecoder, reader.entryNameSink) as PostItArchiveJsonModel.OcrRequest }
                .getOrNull()?.let { id to it }
        }
        val ocrRequestIds = ocrRequests.map { it.first }.toSet()
        board.groups.mapNotNull { it.titleNote }.forEach { copy(archive.contentFlow(it.contentUuid), imageStore.noteImageFile(it.contentUuid, ImageSize.FULL)) }
        board.groups.flatMap { it.notes }.forEach { n ->
            copy(archive.contentFlow(n.contentUuid), imageStore.noteImageFile(n.contentUuid, ImageSize.FULL))
            n.editInfo?.let {
                copy(archive.handleFlow(it.imageUuid), imageStore.noteEditImageFile(it.imageUuid))
                copy(archive.itemFlow(it.drawingImageUuid), imageStore.noteEditDrawingFile(it.drawingImageUuid))
            }
        }
        database.transaction {
            if (replaceExisting) {
                database.boardQueries.deleteBoards(listOf(board.uuid))
            }
            val baseName = board.name?.replace(Regex("[:/]"), "_")?.also { renamed = it != board.name } ?: database.boardQueries.uniqueBoardName(appContext, null)
            var name = baseName
            while (database.boardQueries.selectByName(name, userId).executeAsOne()) {
                name = "$baseName ${LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH-mm-ss"))}"
                renamed = true
                // The suffix has one-second resolution: the clock moves on before the next try.
                Thread.sleep(100)
            }
            val info = tracker?.boardInfo
            database.boardQueries.insertBoard(
                board.uuid, ParcelableUuid2(UUID.randomUUID()), name, board.creationDate,
                board.digitalNoteColor, welcomeBoardId != null, welcomeBoardId, board.lastUsedTypeface, if (info != null) SyncState.SYNCED else SyncState.NONE,
                info?.changedTimestamp, if (info != null) Instant.now() else null, info?.hash, info?.parent, info?.hash, userId,
            )
            tracker?.files?.let { files ->
                database.syncedFiles.deleteByBoard(board.uuid)
                files.forEach { database.syncedFiles.insert(board.uuid, it.name, it.modified, it.hash, it.origHash, it.origModified) }
            }
            captures.forEach { (id, c) ->
                database.captureQueries.insertCapture(id, c.userText, deserializeInstantFromString(c.captureDate), c.pixelWidth, c.pixelHeight,
                    c.processingInfo.detectionDuration ?: 0.0, c.processingInfo.appVersionRevision, c.piboard.json, board.uuid)
                c.placemark?.apply { database.captureQueries.insertPlacemark(id, latitude, longitude, name, thoroughfare, subThoroughfare, locality, subLocality, administrativeArea, subAdministrativeArea, postalCode, ISOcountryCode, country, formattedAddressLines) }
            }
            ocrRequests.forEach { (id, r) -> database.noteQueries.insertOcrRequest(id, deserializeInstantFromString(r.timestamp), r.service, r.client) }
            board.groups.forEach { g ->
                val groupUuid = ParcelableUuid2(UUID.randomUUID())
                database.groupDao.insertGroup(groupUuid, g.name, g.width, g.height, g.positionX, g.positionY, g.layoutType, board.uuid, g.color)
                g.titleNote?.apply {
                    database.groupDao.insertGroupTitleNote(groupUuid, engineUuid, width, height, sizeClass, corners ?: defaultCorners, isDigitalNote,
                        backgroundColor, contentUuid, enhancement(enhancementMethod), userProvidedText, captureUuid, userProvidedText)
                }
                g.notes.forEach { n ->
                    database.noteDao.insertNote(
                        n.uuid, n.engineUuid, n.groupIndex, n.centerX, n.centerY, n.width, n.height, n.sizeClass,
                        n.layoutIndex, n.layoutZOrder, n.layoutRotation, n.corners ?: defaultCorners,
                        n.isDigitalNote, n.backgroundColor, n.contentUuid, enhancement(n.enhancementMethod), null, n.captureUuid, groupUuid,
                        null, n.userProvidedText,
                    )
                    n.editInfo?.apply { database.noteQueries.insertOrReplaceNoteEditInfo(n.uuid, backgroundColor, drawingImageUuid, imageUuid, text?.contents, text?.width ?: 0f, text?.height ?: 0f, text?.rotation ?: 0f, text?.centerX ?: 0f, text?.centerY ?: 0f, text?.color ?: 0, text?.textSize ?: 0f, text?.automaticTextSize ?: false, text?.alignment ?: TextAlignment.CENTER, text?.typeface ?: "") }
                    n.ocr?.apply { database.noteQueries.insertNoteOcrInfo(n.uuid, requestUuid?.takeIf { it in ocrRequestIds }, contentUuid, text, language, confidence) }
                }
            }
        }
        return Success(board.uuid, renamed, archive.reader.remapUuids)
    }

    private fun copy(source: Source, file: File) {
        source.buffer().use { input -> file.sink().use { input.readAll(it) } }
    }

    private companion object {
        val defaultCorners = Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)

        fun enhancement(method: String): DetectMode =
            // The archive names the methods "background-separation" and "geometric-only".
            DetectMode.values().firstOrNull { it.name.replace('_', '-').equals(method, ignoreCase = true) } ?: DetectMode.BACKGROUND_SEPARATION
    }
}
