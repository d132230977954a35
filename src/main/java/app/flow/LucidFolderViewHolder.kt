/*
 * Holds one folder row. The public constructor inflates item_lucid_folder without attaching it to
 * the parent and passes the root to the private constructor. Its init binds the views and clips
 * the icon to its outline. The adapter's bind code calls the stored click callback.
 */
package app.flow

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import com.quaranix.postit.R
import app.binding.FolderLucidBinding
import coil.ImageLoader

class LucidFolderViewHolder private constructor(
    itemView: ConstraintLayout,
    val onFolderSelected: (LucidFolder) -> Unit,
) : LucidFolderBaseViewHolder(itemView) {

    val binding: FolderLucidBinding

    constructor(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        imageLoader: ImageLoader,
        lifecycle: Lifecycle,
        onFolderSelected: (LucidFolder) -> Unit,
    ) : this(
        itemView = inflater.inflate(R.layout.item_lucid_folder, parent, false) as ConstraintLayout,
        onFolderSelected = onFolderSelected,
    )

    init {
        binding = FolderLucidBinding.bind(itemView)
        binding.icon.clipToOutline = true
    }
}
