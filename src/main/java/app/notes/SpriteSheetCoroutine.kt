/*
 * Builds an actor body that handles note batch requests one at a time. It runs OCR on each request
 * with a sprite sheet builder that is fetched once and then reused, and completes the request's
 * handle with success or an exception. After every request, whatever the outcome, it launches
 * preparation of the next sprite sheet and clean-up of that request.
 */
package app.notes

import app.content.ErrorReporter
import app.content.OcrErrorType
import app.delegate.ValueHolder
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.launch

fun OcrService.spriteSheetCoroutine(): suspend ActorScope<NoteBatchRequest>.() -> Unit = {
    // The generator is created on the first request and reused for the following ones
    var cachedSpriteSheetGenerator: SpriteSheetBuilder? by ValueHolder()
    val nextSpriteSheet = AtomicReference<SpriteSheetBuilder>()
    var previousJob: Job? = null

    for (request in channel) {
        // The preparation launched after the previous request is cancelled before this request
        // uses the same builder.
        previousJob?.cancel()
        val spriteSheetGenerator = cachedSpriteSheetGenerator
            ?: this@spriteSheetCoroutine.spriteSheetGenerator.get().also { cachedSpriteSheetGenerator = it }

        try {
            val code = runOcr(request, spriteSheetGenerator!!)
            if (code == OcrErrorType.SUCCESS) {
                request.handle.complete(code)
            } else {
                // A non-success code reaches the waiting caller as a NoteException that carries
                // the code.
                request.handle.completeExceptionally(NoteException(code))
            }
        } catch (exception: Exception) {
            // Thrown exceptions are reported and handed to the caller, and the loop moves on to
            // the next request.
            ErrorReporter.report(exception)
            request.handle.completeExceptionally(exception)
        } finally {
            nextSpriteSheet.set(spriteSheetGenerator)
            previousJob = launch { prepareNextSpriteSheet(nextSpriteSheet, spriteSheetGenerator) }
        }

        // Launched in the actor's scope, so clean-up runs alongside the next request instead of
        // holding up the loop.
        launch { cleanUp(request) }
    }
}
