/*
 * Holds one note row of the export review list. It inflates and binds the note row layout. Clicks
 * on the edit and add-text buttons go through one listener built from onEditNote, 13 and this
 * holder. loadPreview suspends to fetch the note's image and then sets it on the row.
 */
package app.export3

import android.view.LayoutInflater
import android.view.ViewGroup
import app.board.NoteRecord
import app.enhance.data.ImageSize
import com.quaranix.postit.R
import com.quaranix.postit.feature.productlisting.ui.ProductListingClickListener
import app.reviewnote.databinding.ItemReviewExportNoteBinding
import app.sync.ImageProcessor
import app.sync.ImageRepository
import kotlinx.coroutines.CoroutineScope

/**
 * ViewHolder for a note in the export review list.
 */
internal class ExportNoteViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
    val scope: CoroutineScope,
    private val imageLoader: ImageProcessor,
    onEditNote: (NoteRecord) -> Unit,
) : ReviewExportViewHolder(inflater.inflate(R.layout.item_review_export_note, parent, false)) {

    val binding = ItemReviewExportNoteBinding.bind(itemView)

    var item: ExportNoteItem? = null

    /**
     * Only the two buttons take clicks, not the whole row, and both use the same listener
     * instance.
     */
    init {
        val listener = ProductListingClickListener(onEditNote, 13, this)
        binding.buttonEdit.setOnClickListener(listener)
        binding.buttonAddText.setOnClickListener(listener)
    }

    fun getViewType(): Int =
        2

    /** Shows the note's image at list-thumbnail size. */
    suspend fun loadPreview(note: ExportNoteItem) {
        // The bitmap is set straight after the suspending load, so this must resume on the main
        // thread for the view update.
        binding.imageNote.setImageBitmap((imageLoader as ImageRepository).loadBitmap(note.note.contentUuid, ImageSize.SIZE_256, false))
    }
}
