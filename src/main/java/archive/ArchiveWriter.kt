/*
 * Collects the UUIDs of everything added to a board archive, alongside the UUIDs that entries
 * refer to. `close` then checks that each reference resolves before finishing the archive. Entry
 * writers, such as the `writeCaptures` extension, fill the added and referenced sets during the
 * write. `close` checks references first, then has `renderer` copy each capture, note, edit and
 * drawing image, plus the preview and thumbnail. It rejects any copied image whose entry is empty.
 * It finally writes the `metadata` entry and, when the store hashes files, an `index.json` entry.
 * `archive.use` closes the zip even when a check throws, and an already closed archive makes
 * `close` do nothing.
 */
package archive

import app.geo.ClientId
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.ResourceId
import app.geo.SyncId
import app.geo.TagId
import json.retrofit.MoshiRequestConverter
import app.paths.captureImageFileName
import app.paths.noteEditDrawingFileName
import app.paths.noteEditImageFileName
import app.paths.noteImageFileName
import com.quaranix.postit.archiver.model.colorRGBA
import com.quaranix.postit.archiver.model.PostItArchiveJsonModel
import com.quaranix.postit.archiver.model.PostItArchiveModel
import com.quaranix.postit.archiver.model.Version
import java.io.Closeable
import okio.Buffer

/**
 * Writes a board archive. Entries are added through [BoardArchiveWriter]; the metadata file is
 * written to the archive in [close].
 *
 * @param [creator] The canonical bundle ID that created this package.
 *
 * When the store is hashing files, an index.json file built from
 * [PostItArchiveModel.CloudSyncBoardInfo] is written to the archive in [close].
 *
 * The following invariants will be verified in [close]:
 * - Every referenced capture, ocr request, detected note and board has been added
 * - Every capture image and note content image present is nonempty
 * - Every note edit image and drawing present is nonempty
 * - Every title note content UUID must be in the set of all note content UUIDs used in the archive
 * - Both the preview and thumbnail images to be used to represent this archive must be nonempty
 *   when present
 */
class ArchiveWriter(
	val archive: ZipWriter,
	val renderer: ImageRenderer,
	val store: ArchiveStore,
	val creator: String,
	val metadataAdapter: MoshiRequestConverter,
	val boardAdapter: MoshiRequestConverter,
	val captureAdapter: MoshiRequestConverter,
	val ocrRequestAdapter: MoshiRequestConverter,
	val noteDetectionAdapter: MoshiRequestConverter,
	val noteDetectionV1Adapter: MoshiRequestConverter,
	val noteDetectionV2Adapter: MoshiRequestConverter,
	val backupIndexAdapter: MoshiRequestConverter
) : Closeable {
	/**
	 * These sets hold UUIDs that were actually added. Insertion order is kept, and it is the order
	 * written into the metadata lists.
	 */
	val boardUuids = LinkedHashSet<ItemId>()
	val captureUuids = LinkedHashSet<FolderId>()
	val ocrRequestUuids = LinkedHashSet<ClientId>()
	val detectionUuids = LinkedHashSet<SyncId>()
	val noteContentUuids = LinkedHashSet<NoteId>()
	val noteEditUuids = LinkedHashSet<ResourceId>()
	val noteEditDrawingUuids = LinkedHashSet<TagId>()
	val titleNoteContentUuids = LinkedHashSet<NoteId>()
	/**
	 * This maps a capture UUID to the note UUIDs detected in it, excluding notes marked as
	 * removed, and is filled while captures are written.
	 */
	val detectedNotesByCapture = LinkedHashMap<FolderId, Set<String>>()

	// References to other files, verified in close

	val referencedBoardUuids = LinkedHashSet<ItemId>()
	/**
	 * Reference sets may name items added later. They are only compared with the added sets inside
	 * `close`.
	 */
	val captureReferenceUuids = LinkedHashSet<FolderId>()
	val ocrReferenceUuids = LinkedHashSet<ClientId>()
	/**
	 * This maps a capture UUID to the detected note UUIDs that other entries point to within that
	 * capture.
	 */
	val detectedNoteReferences = LinkedHashMap<FolderId, MutableSet<String>>()

	companion object {
		// Nullable image UUIDs, background color and text pass through as null. Colors are
		// converted through `colorRGBA`, and alignment through the JSON model's `constant`
		// mapping.
		fun convertEditInfo(info: PostItArchiveModel.Note.EditInfo): PostItArchiveJsonModel.Note.EditInfo.V6 {
			return PostItArchiveJsonModel.Note.EditInfo.V6(
				info.imageUuid,
				info.drawingImageUuid,
				info.backgroundColor?.colorRGBA,
				info.text?.let { text ->
					PostItArchiveJsonModel.Note.TextInfo(
						text.contents,
						text.centerX,
						text.centerY,
						text.width,
						text.height,
						text.rotation,
						text.textSize,
						text.automaticTextSize,
						text.color.colorRGBA,
						with(PostItArchiveJsonModel) { text.alignment.constant },
						text.typeface
					)
				}
			)
		}
	}

	/**
	 * If the archive was closed by a failed write, nothing is verified and no metadata is written.
	 */
	override fun close() {
		if (!archive.closed) {
			// `use` closes the zip whether the block ends normally or through a failed `require`.
			archive.use {
				// Reference verifications
				require(captureUuids.containsAll(captureReferenceUuids)) {
					"There were references to unknown captures. Did you forget to call addCapture? " +
						"Missing captures: ${captureReferenceUuids subtract captureUuids}"
				}

				// All reference checks run before any image is copied, so a bad reference stops
				// the write before image work starts.
				require(ocrRequestUuids.containsAll(ocrReferenceUuids)) {
					"There were references to unknown ocr requests. Did you forget to call addOcrRequest? " +
						"Missing request: ${ocrReferenceUuids subtract ocrRequestUuids}"
				}

				// A capture with no recorded detections counts as having none. For example,
				// references {c1: {n1}} with no entry for c1 fail, reporting n1 as missing.
				detectedNoteReferences.forEach { (captureId, notes) ->
					val detectedNotes = detectedNotesByCapture[captureId] ?: emptySet()

					require(detectedNotes.containsAll(notes)) {
						"There were references to detected notes. Did you forget to call addCapture? " +
							"Missing notes: ${notes subtract detectedNotes}"
					}
				}

				// Boards are checked last among references, and this covers boards referenced by
				// captures and OCR requests.
				require(boardUuids.containsAll(referencedBoardUuids)) {
					"There were references to an unknown board. Did you forget to call addBoard? " +
						"Missing boards: ${referencedBoardUuids subtract boardUuids}"
				}

				// Image invariants verification
				this.captureUuids.forEach { captureUUID ->
					var imageObject: ImageCopier? = null

					// The callback is the only way the copier comes back. If the renderer never
					// calls it, `imageObject` stays null, the image is treated as absent, and the
					// check passes.
					renderer.writeCaptureImage(captureUUID, store, archive, captureImageFileName(captureUUID)) { imageCopier ->
						imageObject = imageCopier
					}

					// A copied image must have a nonzero entry size. Only the absent case may skip
					// this.
					require(imageObject == null || imageObject!!.entry.size > 0) {
						"Empty capture image for UUID $captureUUID"
					}
				}

				this.noteContentUuids.forEach { noteUUID ->
					var imageObject: ImageCopier? = null

					renderer.writeNoteImage(noteUUID, store, archive, noteImageFileName(noteUUID)) { imageCopier ->
						imageObject = imageCopier
					}

					require(imageObject == null || imageObject!!.entry.size > 0) {
						"Empty note image for UUID $noteUUID"
					}
				}

				// This runs after the note images are copied, so a failure here still leaves those
				// entries in the zip.
				require(noteContentUuids.containsAll(titleNoteContentUuids)) {
					"Internal assert failed! All title note content UUIDs must be present in the note content UUIDs set"
				}

				this.noteEditUuids.forEach { noteEdit ->
					var imageObject: ImageCopier? = null

					renderer.writeNoteEditImage(noteEdit, store, archive, noteEditImageFileName(noteEdit)) { imageCopier ->
						imageObject = imageCopier
					}

					require(imageObject == null || imageObject!!.entry.size > 0) {
						"Empty note edit image for UUID $noteEdit"
					}
				}

				noteEditDrawingUuids.forEach { noteEdit ->
					var imageObject: ImageCopier? = null

					renderer.writeNoteEditDrawing(noteEdit, store, archive, noteEditDrawingFileName(noteEdit)) { imageCopier ->
						imageObject = imageCopier
					}

					require(imageObject == null || imageObject!!.entry.size > 0) {
						"Empty note edit drawing for UUID $noteEdit"
					}
				}

				run {
					var imageObject: ImageCopier? = null

					// `first()` throws `NoSuchElementException` when no board was added, so at
					// least one board is required. The preview and thumbnail use the first board
					// added.
					renderer.writePreviewImage(boardUuids.first(), store, archive) { imageCopier ->
						imageObject = imageCopier
					}

					require(imageObject == null || imageObject!!.entry.size > 0) {
						"The preview cannot be empty, omit it by returning false from canWritePreviewImage"
					}
				}

				run {
					var imageObject: ImageCopier? = null

					renderer.writeThumbnailImage(boardUuids.first(), store, archive) { imageCopier ->
						imageObject = imageCopier
					}

					require(imageObject == null || imageObject!!.entry.size > 0) {
						"The thumbnail cannot be empty, omit it by returning false from canWriteThumbnailImage"
					}
				}

				// Write metadata
				val metadata = Buffer().apply {
					// The metadata lists come straight from the sets, so they are in insertion
					// order.
					metadataAdapter.toJsonSink(
						this,
						PostItArchiveJsonModel.Metadata(
							version = Version.current,
							captureUUIDs = captureUuids,
							sheetUUIDs = boardUuids,
							noteContentUUIDs = noteContentUuids,
							noteEditImageUUIDs = noteEditUuids,
							noteEditDrawingImageUUIDs = noteEditDrawingUuids,
							titleNoteContentUUIDs = titleNoteContentUuids,
							ocrRequestUUIDs = ocrRequestUuids,
							creator = creator
						)
					)
				}

				// Like other entries, the metadata is written to the zip only when the store
				// accepts it.
				if (store.addOrUpdateFile("metadata", hash = null, metadata)) {
					archive.openEntry("metadata").first.use { it.writeAll(metadata) }
				}

				// Write index.json
				if (store.isHashingFiles) {
					// This is called after the metadata has gone through `addOrUpdateFile`.
					val boardInfo = store.toCloudSyncBoardInfo()

					// Unlike metadata, `index.json` is written without going through
					// `addOrUpdateFile`.
					archive.openEntry("index.json").first.use { sink ->
						val index = Buffer().apply {
							// All timestamps are converted to epoch milliseconds for the JSON.
							backupIndexAdapter.toJsonSink(this, PostItArchiveJsonModel.CloudSyncBoardInfo(
								boardInfo.boardId, boardInfo.boardName, boardInfo.createdTimestamp.toEpochMilli(),
								boardInfo.changedTimestamp.toEpochMilli(), boardInfo.hash, boardInfo.parent,
								boardInfo.files.map { PostItArchiveJsonModel.CloudSyncFileInfo(it.name, it.timestamp.toEpochMilli(), it.hash) },
							))
						}

						// The buffer is filled completely before it is written to the entry sink.
						sink.writeAll(index)
					}
				}
			}
		}
	}
}
