package app.trello.export

import androidx.lifecycle.LifecycleCoroutineScope
import app.sync.ImageProcessor
import com.melsanor.apputils.recyclerview.RecyclableViewHolder
import com.quaranix.postit.feature.trello.databinding.ItemTrelloExportBoardBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * ViewHolder for displaying a summary of exported data from a single board instance to Trello.
 * Includes name of board, board metadata, and a rendered representation of the view.
 */
internal class BoardSummaryViewHolder(
    val binding: ItemTrelloExportBoardBinding,
    val imageRepository: ImageProcessor,
    scope: LifecycleCoroutineScope,
) : RecyclableViewHolder(binding.root) {
    /**
     * Exposed as a plain CoroutineScope so binding code only needs launch.
     */
    val scope: CoroutineScope = scope

    /** Job started when binding this holder; cancelled when it is rebound or recycled. */
    var exportJob: Job? = null

    override fun onRecycled() {
        super.onRecycled()

        // Cancelling on recycle stops a pending thumbnail from being set on a holder that is no
        // longer shown.
        exportJob?.cancel()
        exportJob = null
    }
}
