package app.notes

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import java.util.ConcurrentModificationException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A bitmap that can be used to render and transmit spritesheets.
 */
class SpriteSheet(val bitmap: Bitmap) {
    // Set while the bitmap is being drawn or encoded
    val busy = AtomicBoolean()

    /**
     * The number of calls to render(), used to detect when the bitmap was drawn again.
     */
    @Volatile
    var version = 1L

    /**
     * Only one render or encode may use the bitmap at a time. A second caller fails at once
     * instead of waiting.
     */
    suspend fun render(run: suspend (Canvas) -> Unit): SpriteSheetImage {
        if (!busy.compareAndSet(false, true)) {
            throw ConcurrentModificationException()
        }
        try {
            // Bumping the version invalidates any SpriteSheetImage handed out before this render.
            version++
            bitmap.eraseColor(Color.WHITE) // Clear the previous contents
            val canvas = Canvas(bitmap)
            run(canvas)
            return SpriteSheetImage(sheet = this, version = version)
        } finally {
            busy.set(false)
        }
    }
}
