/*
 * Checks whether the full-size image file for a note exists in the owner's store: kind 0 returns a
 * file Uri for it or null, and any other kind returns the Boolean.
 */
package app.sync

import android.net.Uri
import app.enhance.data.ImageSize
import app.geo.NoteId

internal class CachedFileContinuation(
    private val owner: ImageRepository,
    private val key: NoteId,
    private val kind: Int,
) : suspend () -> Any? {

    override suspend fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val output = owner.store.getFile(key, ImageSize.FULL)
                if (output.exists()) {
                    Uri.fromFile(output)
                } else null
            }

            else -> owner.store.getFile(key, ImageSize.FULL).exists()
        }
    }
}
