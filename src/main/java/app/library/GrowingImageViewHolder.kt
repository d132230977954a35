package app.library

import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.BoardItemBinding
import app.sync.ImageProcessor
import app.sync.ImageRepository
import com.quaranix.postit.common.ui.GrowingSquareImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class GrowingImageViewHolder internal constructor(
    internal val binding: BoardItemBinding,
    private val scope: CoroutineScope,
    private val imageRepository: ImageProcessor
) : BoardViewHolder(binding.root as ConstraintLayout) {
    /** The board last bound to this row. */
    lateinit var board: LibraryBoard
    val image: GrowingSquareImageView
        get() = binding.imageView as GrowingSquareImageView

    internal var state: LibraryBoard? = null
    internal var loadJob: Job? = null
    var isBound: Boolean = false
    /** Set while the importing placeholder is shown, so repeated binds don't set it again. */
    var isPlaceholderShown: Boolean = false

    /**
     * Resets everything a bind set, so a reused holder shows no stale image, rotation or
     * background.
     */
    override fun onRecycled() {
        super.onRecycled()

        // Cancels any pending load before the bitmap is cleared, so a late result cannot repaint a
        // recycled view.
        loadJob?.cancel(null)
        loadJob = null
        isBound = false
        isPlaceholderShown = false

        image.background = null
        image.rotation = 0.0f
        image.setImageBitmap(null)
    }

    /** Shows the board's thumbnail once loaded, then tells onLoaded. */
    suspend fun loadThumbnail(board: LibraryBoard, onLoaded: () -> Unit) {
        val bitmap = (imageRepository as ImageRepository).loadThumbnail(board.uuid, board.thumbnail ?: return)
        isPlaceholderShown = false
        image.setImageBitmap(bitmap)
        onLoaded()
    }
}
