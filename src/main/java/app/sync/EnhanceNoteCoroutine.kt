/*
 * Enhances one note's captured image within a single trace, with each step in its own span. It
 * loads the note by uuid, reads its capture file, enhances it using the detection result and an
 * orientation derived from detectMode, stores the result under a fresh id, then appends an
 * EnhanceImage4 entry to the op log.
 */
package app.sync

import app.board2.EnhanceImage4
import app.contact.ContactIntentFactory
import app.geo.FolderId
import app.geo.SyncId
import app.imaging.OrientationMode
import app.note.DetectMode
import app.notes2.Diagnostics
import app.telemetry.NoopRenderTrace
import app.telemetry.use
import com.quaranix.postit.capture.CaptureImage
import com.quaranix.postit.capture.NoteDetectionResult

/**
 * Enhances the captured image of a note, stores the enhanced bitmap and records the
 * enhancement, tracing each step.
 */
class EnhanceNoteCoroutine(
    private val repository: BoardRepositoryImpl,
    private val noteUuid: SyncId,
    private val detectMode: DetectMode,
) {
    suspend operator fun invoke() {
        // If no trace factory is set, the problem is reported and a no-op trace lets the steps run
        // untraced.
        val trace = ContactIntentFactory.traceFactory?.newTrace("BoardRepositoryImpl", "enhanceNote", true)
            ?: run {
                Diagnostics.report("No implementation has been set yet")
                NoopRenderTrace
            }

        trace.use {
            // A missing note ends the trace block early, so nothing is read, stored or logged.
            val note = trace.startSpan("getNoteData").use {
                repository.database.noteDao.getNoteForEnhancement(noteUuid).executeAsOneOrNull()
            } ?: return@use

            val captureImage = trace.startSpan("readImage").use {
                CaptureImage(repository.store.getImageFile(note.captureId))
            }
            // The capture image is released as soon as enhancement is done, also on failure.
            val noteImage = try {
                trace.startSpan("enhanceImage").use {
                    // The note's uuid is asserted non-null; a null uuid throws before enhancement.
                    NoteDetectionResult(note.detectionResult).m(
                        note.uuid!!,
                        when (detectMode) {
                            DetectMode.ONE -> OrientationMode.ONE
                            DetectMode.TWO -> OrientationMode.TWO
                        },
                        captureImage,
                    )
                }
            } finally {
                captureImage.a()
            }

            // Each run creates a new id, which names the stored image and goes into the log entry.
            val imageId = FolderId()
            trace.startSpan("storeImage").use {
                repository.imageStore.storeEnhancedImage(
                    newNoteUuid = imageId,
                    enhancedImage = noteImage.a,
                )
            }
            trace.startSpan("persistNote").use {
                // The entry is appended only after storing, so its imageId refers to an image
                // already written.
                repository.opLog.append(
                    EnhanceImage4(noteUuid, imageId, noteImage.b, detectMode)
                )
            }
        }
    }
}
