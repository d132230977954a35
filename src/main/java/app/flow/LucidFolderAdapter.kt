/*
 * Lists the folders in a RecyclerView with one footer row after them, and tracks the folder the
 * user picked. Each row holder gets selectFolder as its click callback. Picking a folder redraws
 * the old and new rows, so the selected state moves between them. folders and selectedFolder have
 * plain setters that send no change notice to the RecyclerView.
 */
package app.flow

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.apputils.recyclerview.BaseRecyclerAdapter
import com.quaranix.postit.R
import coil.ImageLoader

class LucidFolderAdapter(
    context: Context,
    private val imageLoader: ImageLoader,
    private val viewLifecycleOwner: Lifecycle,
) : BaseRecyclerAdapter(context) {

    var folders: List<LucidFolder> = emptyList()

    var selectedFolder: LucidFolder? = null


    /**
     * viewType is a layout id from getItemViewType; any other id throws.
     */
    override fun createNewViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.item_lucid_folder -> LucidFolderViewHolder(
                inflater = inflater,
                parent = parent,
                imageLoader = imageLoader,
                lifecycle = viewLifecycleOwner,
                onFolderSelected = ::selectFolder,
            )
            R.layout.item_lucid_folder_footer -> LucidFolderFooterViewHolder(
                itemView = inflater.inflate(R.layout.item_lucid_folder_footer, parent, false)
                    as LinearLayout,
            )
            else -> throw IllegalArgumentException()
        }

    }

    /**
     * For example, 2 folders give 3 items: rows at positions 0 and 1, and the footer at 2.
     */
    override fun getItemCount(): Int {
        return folders.size + /** +1 for the footer item */ 1
    }

    @LayoutRes
    override fun getItemViewType(position: Int): Int {
        return when {
            position >= 0 && position < folders.size -> R.layout.item_lucid_folder
            position == folders.size -> R.layout.item_lucid_folder_footer
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Only folder rows are bound; any other holder type is left as inflated.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val viewHolder = holder as LucidFolderBaseViewHolder) {
            is LucidFolderViewHolder -> {
                val folder = folders[position]
                // Uses data-class equality, so a different instance with the same email also shows
                // as selected.
                val isSelected = folder == selectedFolder
                with(viewHolder.binding) {
                    title.text = "Documents/Post-it®"
                    subtitle.text = folder.userEmail
                    root.isSelected = isSelected
                    // Set again on every bind, so a recycled row reports the folder it now shows.
                    root.setOnClickListener {
                        viewHolder.onFolderSelected(folder)
                    }
                }
            }
        }
    }

    private fun selectFolder(folder: LucidFolder) {
        // The old selection is kept so its row can be redrawn as unselected.
        val copyOfOldSelectedFolder = selectedFolder
        selectedFolder = folder

        if (copyOfOldSelectedFolder != null) {
            notifyItemChanged(
                folders.indexOf(copyOfOldSelectedFolder)
            )
        }

        notifyItemChanged(
            folders.indexOf(folder)
        )
    }
}
