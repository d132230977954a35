package app.export3

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quaranix.postit.R
import com.quaranix.postit.feature.productlisting.ui.ProductListingClickListener
import app.captures.CapturesLambda
import app.reviewgroup.databinding.ItemReviewExportGroupBinding
import app.sync.ImageProcessor
import kotlinx.coroutines.CoroutineScope

/**
 * ViewHolder for a group in the export review list.
 */
internal class ExportGroupViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
    private val scope: CoroutineScope,
    val imageLoader: ImageProcessor,
    onEditGroup: CapturesLambda,
) : ExportViewHolder(inflater.inflate(R.layout.item_review_export_group, parent, false)) {

    private val binding = ItemReviewExportGroupBinding.bind(itemView)

    var group: ExportGroupItem? = null

    init {
        // The whole row opens the group editor, unlike the note row where only the buttons react.
        itemView.setOnClickListener(
            ProductListingClickListener(onEditGroup, 12, this)
        )
    }

    override fun getViewType(): Int =
        2
    /**
     * Stops a running expand-icon animation so it does not carry over to the next bound group.
     */
    override fun onRecycled() {
        super.onRecycled()
        binding.expandIcon.animate().cancel()
    }
}
