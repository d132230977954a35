/*
 * Writes capture and OCR request records into the archive through members reached via `state`, and
 * records which board each one references. Each item is checked for a duplicate UUID, turned into
 * JSON in a buffer, and passed to `store.addOrUpdateFile`. The entry is written to the zip only
 * when that call returns true. Captures also have their note detection result parsed, so the set
 * of detected, non-removed note UUIDs can be kept per capture. Any error closes the archive before
 * it is rethrown, so one bad item ends the whole write.
 */
package archive

import app.paths.captureFileName
import app.paths.ocrRequestFileName
import com.quaranix.postit.archiver.model.PostItArchiveJsonModel
import com.quaranix.postit.archiver.model.PostItArchiveModel
import com.quaranix.postit.archiver.model.serializeToDouble
import com.quaranix.postit.archiver.model.serializeToString
import com.squareup.moshi.JsonDataException
import okio.Buffer

/**
 * Adds every given capture to the archive, throwing [IllegalArgumentException] if any assertion
 * fails. On any failure the archive is closed.
 *
 * @param captures The captures to write to the archive
 */
fun BoardArchiveWriter.writeCaptures(captures: Iterable<PostItArchiveModel.Capture>) {
	// Items are handled in iteration order, and there is no rollback. Items before a failing one
	// stay written, and items after it are never reached.
	captures.forEach { capture ->
		state.run {
			try {
				// A duplicate closes the archive here. The outer catch then sees `archive.closed`
				// and does not close it a second time.
				if (capture.uuid in captureUuids) {
					archive.close()
					throw IllegalArgumentException("You've already added capture ${capture.uuid}")
				}

				// The UUID is recorded before its detection result is parsed. A parse failure does
				// not leave a half-added capture usable, because the archive is closed anyway.
				captureUuids.add(capture.uuid)

				referencedBoardUuids.add(capture.boardUuid)

				// Record the notes detected in this capture
				try {
					// The result is parsed twice: once with the generic adapter to read only the
					// version, and then with the adapter for that major version. If an adapter
					// returns another type, the `as` cast throws `ClassCastException`, which
					// reaches the outer catch.
					val legacyDetectionResult = noteDetectionAdapter.fromJsonString(capture.noteDetectionResult) as PostItArchiveJsonModel.NoteDetectionResultVersion

					// The stored set is what `ArchiveWriter.close` checks `detectedNoteReferences`
					// against, so notes missing here fail there.
					detectedNotesByCapture[capture.uuid] = when (legacyDetectionResult.version.major) {
						2 -> {
							val detectionResult = noteDetectionV2Adapter.fromJsonString(capture.noteDetectionResult) as PostItArchiveJsonModel.NoteDetectionResultV2

							// `noteUUIDs` and `info.notes` are read as parallel lists by index.
							// For example, with UUIDs [a, b, c] and only `notes[1]` marked as
							// removed, the result is the ordered set {a, c}.
							detectionResult.noteUUIDs.mapIndexedNotNullTo(LinkedHashSet()) { index, noteUuid ->
								val details = detectionResult.info.notes[index]

								// Notes marked as removed don't count as detected
								noteUuid.takeUnless { details.markedAsRemoved }
							}
						}

						1 -> {
							val detectionResult = noteDetectionV1Adapter.fromJsonString(capture.noteDetectionResult) as PostItArchiveJsonModel.NoteDetectionResultV1

							val detectedNotes = detectionResult.notes.filterNot { detectedNote ->
								detectedNote.info.markedAsRemoved
							}
							// The set is presized to the count of notes that are not removed, and
							// it keeps their order.
							detectedNotes.mapTo(LinkedHashSet(detectedNotes.size)) { it.uuid }
						}

						else -> {
							// This throws `IllegalArgumentException`, not `JsonDataException`, so
							// the catch below does not wrap it.
							archive.close()
							throw IllegalArgumentException("Unsupported note detection result version ${legacyDetectionResult.version}")
						}
					}
				} catch (e: JsonDataException) {
					// Malformed JSON becomes an `IllegalArgumentException` with the cause kept,
					// which matches the other assertion failures.
					archive.close()
					throw IllegalArgumentException("Malformed note detection result", e)
				}

				// The JSON is built fully in memory first, so the store can compare it before
				// anything goes to the zip.
				val captureJson = Buffer().apply {
					captureAdapter.toJsonSink(
						this,
						PostItArchiveJsonModel.Capture(
							UUID = capture.uuid,
							sheet = capture.boardUuid,
							piboard = PostItArchiveJsonModel.JsonString(capture.noteDetectionResult),
							pixelWidth = capture.pixelWidth,
							pixelHeight = capture.pixelHeight,
							imageOrientation = with(PostItArchiveJsonModel) { capture.imageOrientation.constant },
							captureDate = capture.captureDate.serializeToString(),
							processingInfo = PostItArchiveJsonModel.Capture.ProcessingInfo(
								capture.processingInfo.detectionDuration.serializeToDouble(),
								capture.processingInfo.appVersionRevision
							),
							placemark = capture.placemark?.let { placemark ->
								PostItArchiveJsonModel.Placemark(
									longitude = placemark.longitude,
									latitude = placemark.latitude,
									name = placemark.name,
									country = placemark.country,
									ISOcountryCode = placemark.isoCountryCode,
									postalCode = placemark.postalCode,
									thoroughfare = placemark.thoroughfare,
									subThoroughfare = placemark.subThoroughfare,
									locality = placemark.locality,
									subLocality = placemark.subLocality,
									administrativeArea = placemark.administrativeArea,
									formattedAddressLines = placemark.formattedAddressLines.takeUnless { it.isEmpty() }
								)
							}
						)
					)
				}

				// When the store reports no change or addition, no zip entry is written for this
				// capture.
				if (store.addOrUpdateFile(captureFileName(capture.uuid), hash = null, captureJson)) {
					// The first element of what `openEntry` returns is used as a sink, and `use`
					// closes it even if writing fails.
					archive.openEntry(captureFileName(capture.uuid)).first.use { it.writeAll(captureJson) }
				}
			} catch (e: Throwable) {
				// Close the archive on failure, keeping the original error
				try {
					// Earlier branches may already have closed the archive.
					if (!archive.closed) {
						archive.close()
					}
				} catch (closeError: Throwable) {
					// An error from closing is attached to the original error, so the original is
					// still the one rethrown.
					e.addSuppressed(closeError)
				}
				throw e
			}
		}
	}
}

/**
 * Adds every given ocr request to the archive, like [writeCaptures]
 */
fun BoardArchiveWriter.writeOcrRequests(requests: List<PostItArchiveModel.OcrRequest>) {
	// This follows the same steps as `writeCaptures`, without any detection result parsing.
	requests.forEach { request ->
		state.run {
			try {
				if (request.uuid in ocrRequestUuids) {
					archive.close()
					throw IllegalArgumentException("You've already added ocr request ${request.uuid}")
				}

				ocrRequestUuids.add(request.uuid)
				referencedBoardUuids.add(request.boardUuid)

				// There are no nested objects here. The timestamp is the only field converted,
				// through `serializeToString`.
				val requestJson = Buffer().apply {
					ocrRequestAdapter.toJsonSink(
						this,
						PostItArchiveJsonModel.OcrRequest(
							UUID = request.uuid,
							sheet = request.boardUuid,
							timestamp = request.timestamp.serializeToString(),
							service = request.service,
							client = request.client
						)
					)
				}

				// As with captures, the entry is written only when the store accepts the file.
				if (store.addOrUpdateFile(ocrRequestFileName(request.uuid), hash = null, requestJson)) {
					archive.openEntry(ocrRequestFileName(request.uuid)).first.use {
						it.writeAll(requestJson)
					}
				}
			} catch (e: Throwable) {
				// Close the archive on failure, keeping the original error
				try {
					if (!archive.closed) {
						archive.close()
					}
				} catch (closeError: Throwable) {
					e.addSuppressed(closeError)
				}
				throw e
			}
		}
	}
}
