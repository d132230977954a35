package app.content

import app.notes.OcrBatch
import app.notes.SpriteSheetBuilder
import kotlinx.coroutines.CompletableDeferred

/**
 * A queued OCR request: the notes of [batch], packed into sheets by [storage]; completed with the
 * run's outcome.
 */
class PendingOcrResult(val batch: OcrBatch, val storage: SpriteSheetBuilder) {
    private val result = CompletableDeferred<OcrErrorType>()

    fun complete(status: OcrErrorType) = result.complete(status)

    suspend fun await(): OcrErrorType = result.await()
}
