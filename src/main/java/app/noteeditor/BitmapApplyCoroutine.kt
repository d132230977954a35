/*
 * Runs forever as a render loop over frameLoop. Each round calls renderFrame with the last flag
 * true, may add a second pass with false, and then suspends on the channel cast from pos.activity
 * until another signal arrives.
 */
package app.noteeditor

import android.graphics.Bitmap
import app.render.renderFrame
import app.resources.DnnResource
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.yield

suspend fun bitmapApplyCoroutine(
    copyScope: AbsView,
    pos: InputDevice,
    benchmark: up.e0_2,
    frameLoop: Bitmap,
    pitControlHandler: DnnResource
) {
    val preExplosiveThreadState = pos.activity as Channel<*>

    while (true) {
        val curScopeDirty = !copyScope.currentState().settings.isDirty
        val curModel = copyScope.currentState().settings.focusMode
        renderFrame(copyScope, benchmark, frameLoop, pitControlHandler, curModel, true)
        // A newer update is already waiting: skip the second pass and start over
        if (preExplosiveThreadState.tryReceive().getOrNull() != null) {
            yield()
            continue
        }
        // Runs only when settings.isDirty was false at the start of this round.
        if (curScopeDirty) {
            renderFrame(copyScope, benchmark, frameLoop, pitControlHandler, curModel, false)
        }
        preExplosiveThreadState.receive()
        yield()
    }
}
