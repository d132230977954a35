/*
 * Loads the first note of a group at SIZE_256 through the holder's image loader and sets the
 * bitmap on the given view; a group with no notes fails at the index.
 */
package app.export3

import android.widget.ImageView
import app.enhance.data.ImageSize
import app.sync.ImageRepository

internal class ExportGroupImageCoroutine(
    private val holder: ExportGroupViewHolder,
    private val group: ExportGroupItem,
    private val imageView: ImageView,
) {

    suspend operator fun invoke() {
        val imageSize = ImageSize.SIZE_256
        val imageLoader = holder.imageLoader as ImageRepository
        val contentUuid = group.group.notes[0].contentUuid
        val bitmap = imageLoader.loadBitmap(contentUuid, imageSize, false)
        imageView.setImageBitmap(bitmap)
    }
}
