/*
 * Binds board export summaries into recycler rows. Diffing is handed to ExportItemDiffCallback,
 * and each new holder gets the adapter's image processor and lifecycle scope. Binding fills in the
 * board name and its list and card counts, then starts a coroutine that loads the thumbnail. The
 * holder keeps that coroutine in exportJob, so rebinding cancels the earlier load and recycling
 * cancels the current one.
 */
package app.trello.export

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.geo.ItemId
import app.sync.ImageProcessor
import app.sync.ImageRepository
import app.trello.export2.ExportSummary
import com.melsanor.apputils.recyclerview.ItemListAdapter
import com.quaranix.postit.R
import com.quaranix.postit.feature.trello.databinding.ItemTrelloExportBoardBinding
import kotlinx.coroutines.launch

internal class BoardSummaryAdapter(
    context: Context,
    val imageRepository: ImageProcessor,
    val scope: LifecycleCoroutineScope,
) : ItemListAdapter(context) {

    override fun createCallback(oldItems: List<Any>, newItems: List<Any>): DiffUtil.Callback {
        return ExportItemDiffCallback(oldItems, newItems, 0)
    }

    override fun createNewViewHolder(parent: ViewGroup, viewType: Int): BoardSummaryViewHolder {
        val binding = ItemTrelloExportBoardBinding.inflate(inflater, parent, false)

        return BoardSummaryViewHolder(binding, imageRepository, scope)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as BoardSummaryViewHolder
        val item = getItem(position) as ExportSummary
        val binding = holder.binding

        binding.name.text = item.name

        // The count picks the plural form and also fills the format argument; for example, a
        // groupCount of 1 selects the singular form in English.
        binding.lists.text = holder.itemView.context.resources
            .getQuantityString(R.plurals.trelloExport_lists_label, item.groupCount.toInt(), item.groupCount)

        binding.cards.text = holder.itemView.context.resources
            .getQuantityString(R.plurals.trelloExport_cards_label, item.noteCount.toInt(), item.noteCount)

        // The load runs in the lifecycle scope, so it also stops when that lifecycle is destroyed;
        // the bitmap is set only after loadThumbnail returns.
        val nextJob = holder.scope.launch {
            holder.binding.thumbnail.setImageBitmap(holder.imageRepository.loadThumbnail(item))
        }

        // Cancelling the earlier job stops a slower load for the item bound before from
        // overwriting this item's thumbnail.
        val previousJob = holder.exportJob
        if (nextJob != previousJob) {
            previousJob?.cancel()
        }

        holder.exportJob = nextJob
    }
}

/** The thumbnail of a board [summary]; the receiver must be an ImageRepository (see ImageProcessor). */
internal suspend fun ImageProcessor.loadThumbnail(summary: ExportSummary) =
    (this as ImageRepository).loadThumbnail(ItemId(summary.uuid.raw), summary.thumbnailUuid)
