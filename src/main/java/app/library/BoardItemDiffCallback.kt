/*
 * Adapts two LibraryBoard lists for DiffUtil in a list that puts one extra leading row before the
 * boards whenever the list is non-empty. Each position past 0 maps to list index position minus 1.
 * Identity and content checks defer to isSameItem and hasSameContents. The payload tells the
 * adapter whether a lighter rebind is enough.
 */
package app.library

import androidx.recyclerview.widget.DiffUtil
import com.melsanor.apputils.recyclerview.BaseRecyclerAdapter

class BoardItemDiffCallback(
    @JvmField val oldItems: List<LibraryBoard>,
    @JvmField val newItems: List<LibraryBoard>,
) : DiffUtil.Callback() {
    // Non-empty lists get one extra leading row at position 0
    override fun getOldListSize(): Int = when {
        // An empty list gets no leading row either, so [A, B] reports 3 rows and [] reports 0.
        oldItems.isEmpty()  -> 0
        else              -> oldItems.size + 1
    }

    override fun getNewListSize(): Int = when {
        newItems.isEmpty()  -> 0
        else              -> newItems.size + 1
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = when {
        // The leading row never changes its contents
        oldItemPosition == 0 || newItemPosition == 0  -> true
        else                                               -> {
            // Position 1 is the first board, so old position 3 reads oldItems[2].
            val oldItem = oldItems[oldItemPosition - 1]
            val newItem = newItems[newItemPosition - 1]
            oldItem.hasSameContents(newItem)

        }
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = when {
        // The leading row only matches itself
        oldItemPosition == 0 || newItemPosition == 0  -> newItemPosition == oldItemPosition
        else                                               -> {
            val oldItem = oldItems[oldItemPosition - 1]
            val newItem = newItems[newItemPosition - 1]
            oldItem.isSameItem(newItem)
        }

    }

    /**
     * DiffUtil asks for a payload only for pairs judged the same item whose contents differ.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        // The leading row carries no payload
        if (oldItemPosition == 0 || newItemPosition == 0) return null

        val oldItem = oldItems[oldItemPosition - 1]
        val newItem = newItems[newItemPosition - 1]
        return when {
            // When thumbnail, name and selection all match, the change lies in some other field
            // and PAYLOAD_REBIND is returned.
            oldItem.thumbnail == newItem.thumbnail &&
                    oldItem.name == newItem.name &&
                    oldItem.isSelected == newItem.isSelected                   ->
                BaseRecyclerAdapter.PAYLOAD_REBIND
            else                                                                                  ->
                null // Full rebind
        }
    }

}
