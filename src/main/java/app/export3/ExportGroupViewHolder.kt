package app.export3

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.quaranix.postit.R
import com.quaranix.postit.feature.productlisting.ui.ProductListingClickListener
import app.reviewgroup.databinding.ItemReviewExportGroupBinding
import app.sync.ImageProcessor
import kotlinx.coroutines.CoroutineScope

/**
 * ViewHolder for a group in the export review list.
 */
internal class ExportGroupViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
    val scope: CoroutineScope,
    val imageLoader: ImageProcessor,
    onEditGroup: (Int) -> Unit,
) : ReviewExportViewHolder(inflater.inflate(R.layout.item_review_export_group, parent, false)) {

    val binding = ItemReviewExportGroupBinding.bind(itemView)

    var item: ExportGroupItem? = null

    init {
        // The whole row expands or collapses the group, unlike the note row where only the buttons react.
        itemView.setOnClickListener(
            ProductListingClickListener(onEditGroup, 12, this)
        )
    }

    fun getViewType(): Int =
        2

    /** Shows the first note's preview in [imageView]. */
    suspend fun loadPreview(group: ExportGroupItem, imageView: ImageView) =
        ExportGroupImageCoroutine(this, group, imageView)()

    /**
     * Stops a running expand-icon animation so it does not carry over to the next bound group.
     */
    override fun onRecycled() {
        super.onRecycled()
        binding.imageExpand.animate().cancel()
    }
}
