/*
 * Turns the capture and OCR request entries of a board archive into model objects and applies them
 * to one board through a TormeRaTask run by BoardSync. A capture that cannot be read or converted
 * stops the whole run, while an OCR request entry that cannot be read is dropped. The current
 * account's user id, if present, becomes the client model handed to the task, and the count and
 * changed flag are read back from the shared Ref holders once the sync returns.
 */
package app.archive.importer

import app.factory.BoardArchive
import com.quaranix.postit.archiver.model.PostItArchiveJsonModel
import com.quaranix.postit.archiver.model.PostItArchiveModel
import com.quaranix.postit.archiver.model.deserializeDurationFromSeconds
import com.quaranix.postit.archiver.model.deserializeInstantFromString
import com.quaranix.postit.archiver.reader.EntryReader
import com.quaranix.postit.archiver.reader.InvalidArchiveException
import app.geo.ClientId
import app.geo.FolderId
import app.geo.ImageOrientation
import app.geo.ItemId
import java.time.Instant
import kotlin.jvm.internal.Ref
import app.note.BoardModel
import app.paths.captureFileName
import app.paths.ocrRequestFileName
import sync.BoardSync
import java.util.UUID

/**
 * Reads the captures and OCR requests of [archive] and hands them to a [TormeRaTask] for [board].
 * Returns the counter and the flag that the task filled in.
 */
class BoardImportCoroutine(
    private val archive: BoardArchive,
    private val context: ArchiveContext,
    private val detailed: Boolean,
    private val board: PostItArchiveModel.Board,
    private val timestamp: Instant,
    private val listener: ImageCopyListener,
    private val label: String,
) {
    suspend fun run(): Pair<Int, Boolean?> {
        // Ref holders let TormeRaTask write results back after runSync returns.
        val count = Ref.IntRef()
        // Stays null unless the task assigns it, so the returned flag can be null; the count
        // starts at 0.
        val changed = Ref.ObjectRef<Boolean?>()
        val reader = archive.reader
        val captures = reader.captureUUIDs.map { captureUuid ->
            val uuidReplacements = reader.uuidRemapForward
            val replaceUuids = reader.remapUuids
            // mapUuid, taken from the reader's scope, gives the FolderId whose file name locates
            // the capture entry.
            val resolvedUuid = with(reader) { captureUuid.mapUuid(::FolderId) }
            // The entry read and cast sit outside the try below, so their errors, including a
            // ClassCastException when the entry has another type, propagate as they are rather
            // than as InvalidData.
            val capture: PostItArchiveJsonModel.Capture = EntryReader.readEntry(
                reader.source,
                captureFileName(resolvedUuid),
                reader.imageDecoder,
                reader.entryNameSink,
            ) as PostItArchiveJsonModel.Capture
            try {
                // When the reader asks for it, archive UUIDs are swapped for fresh ones, the same one each time
                var uuid = capture.UUID
                if (replaceUuids) {
                    // Capture ids and sheet ids share one table keyed by raw UUID, so a raw UUID
                    // seen in both places gets the same replacement.
                    uuid = FolderId(uuidReplacements.getOrPut(uuid.raw) { UUID.randomUUID() })
                }
                var sheet = capture.sheet
                if (replaceUuids) {
                    sheet = ItemId(uuidReplacements.getOrPut(sheet.raw) { UUID.randomUUID() })
                }
                val json = capture.piboard.json
                val pixelWidth = capture.pixelWidth
                val pixelHeight = capture.pixelHeight
                // Scans every orientation for the one whose archive constant equals the stored
                // value; an unmatched value fails the whole import with that value in the message.
                val orientation = ImageOrientation.values().firstOrNull {
                    PostItArchiveJsonModel.getConstant(it) == capture.imageOrientation
                } ?: throw InvalidArchiveException.InvalidData("Unknown image orientation " + capture.imageOrientation)
                val captureDate = deserializeInstantFromString(capture.captureDate)
                val userText = capture.userText
                val processingInfo = capture.processingInfo
                // A missing detection duration counts as 0.0 seconds, giving a zero duration.
                val info = PostItArchiveModel.Capture.ProcessingInfo(
                    deserializeDurationFromSeconds(processingInfo.detectionDuration ?: 0.0),
                    processingInfo.appVersionRevision,
                )
                // A capture without a placemark keeps null, and a placemark without address lines
                // gets an empty list.
                val placemark = capture.placemark?.let { placemark ->
                    PostItArchiveModel.Placemark(
                        placemark.latitude,
                        placemark.longitude,
                        placemark.name,
                        placemark.country,
                        placemark.ISOcountryCode,
                        placemark.postalCode,
                        placemark.thoroughfare,
                        placemark.subThoroughfare,
                        placemark.locality,
                        placemark.subLocality,
                        placemark.administrativeArea,
                        placemark.subAdministrativeArea,
                        placemark.formattedAddressLines ?: emptyList(),
                    )
                }
                PostItArchiveModel.Capture(
                    uuid,
                    sheet,
                    json,
                    pixelWidth,
                    pixelHeight,
                    orientation,
                    captureDate,
                    userText,
                    info,
                    placemark,
                )
            } catch (e: IllegalArgumentException) {
                // Only IllegalArgumentException is wrapped here, giving callers one archive error
                // type with the cause kept.
                throw InvalidArchiveException.InvalidData(null, e)
            }
        }
        val ocrRequests = reader.ocrRequestUUIDs.mapNotNull { ocrRequestUuid ->
            val resolvedUuid = with(reader) { ocrRequestUuid.mapUuid(::ClientId) }
            // OCR requests that cannot be read are skipped
            val request = try {
                EntryReader.readEntry(
                    reader.source,
                    ocrRequestFileName(resolvedUuid),
                    reader.textDecoder,
                    reader.entryNameSink,
                ) as PostItArchiveJsonModel.OcrRequest
            } catch (e: Exception) {
                // Catching Exception also turns a failed cast into a skipped request.
                null
            }
            request?.let {
                try {
                    // The request keeps the listed UUID, not the mapped one used to find its file,
                    // and a conversion error here still fails the whole run.
                    PostItArchiveModel.OcrRequest(
                        ocrRequestUuid,
                        it.sheet,
                        deserializeInstantFromString(it.timestamp),
                        it.service,
                        it.client,
                    )
                } catch (e: IllegalArgumentException) {
                    throw InvalidArchiveException.InvalidData(null, e)
                }
            }
        }
        // Holds only requests that were read, so skipped entries are absent from the set the task
        // receives.
        val ocrUuids = ocrRequests.map { it.uuid }.toSet()
        // Suspends until the current account is known; a missing identity, user or id leaves
        // client null.
        val client = context.accounts.awaitCurrent().identity
            ?.user
            ?.id
            ?.let(::BoardModel)
        BoardSync.runSync(
            context.storage,
            TormeRaTask(
                detailed,
                context,
                board,
                captures,
                ocrRequests,
                changed,
                client,
                timestamp,
                listener,
                label,
                count,
                ocrUuids,
            ),
        )
        return count.element to changed.element
    }
}
