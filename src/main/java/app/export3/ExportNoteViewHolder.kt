package app.export3

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quaranix.postit.R
import com.quaranix.postit.feature.productlisting.ui.ProductListingClickListener
import app.reviewnote.databinding.ItemReviewExportNoteBinding
import app.sync.ImageProcessor
import kotlinx.coroutines.CoroutineScope

/**
 * ViewHolder for a note in the export review list.
 */
internal class ExportNoteViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
    private val scope: CoroutineScope,
    private val imageLoader: ImageProcessor,
    onEditNote: (ExportNoteItem) -> Unit,
) : ExportViewHolder(inflater.inflate(R.layout.item_review_export_note, parent, false)) {

    private val binding = ItemReviewExportNoteBinding.bind(itemView)

    var note: ExportNoteItem? = null

    init {
        // One listener is shared, so editing and adding text both open the same note editor.
        val listener = ProductListingClickListener(onEditNote, 13, this)
        binding.buttonEdit.setOnClickListener(listener)
        binding.buttonAddText.setOnClickListener(listener)
    }

    /**
     * Returns the same view type as the group holder.
     */
    override fun getViewType(): Int =
        2
}
