/*
 * A request for up to 999 notes, with OCR and image flags and a deferred handle that the processor
 * completes.
 */
package app.notes

import app.content.OcrErrorType
import app.geo.NoteId
import kotlinx.coroutines.CompletableDeferred

class NoteBatchRequest(
    val noteUuids: List<NoteId>,
    val withOcr: Boolean,
    val withImages: Boolean,
) {
    val handle: CompletableDeferred<OcrErrorType> = CompletableDeferred()

    init {
        require(noteUuids.size <= 999) { "Only 999 notes at a time can be handled" }
    }
}
