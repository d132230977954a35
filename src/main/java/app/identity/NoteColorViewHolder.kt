/*
 * Holds a note color row and installs a NoteColorDrawable as the row's start drawable, which the
 * adapter recolors on each bind.
 */
package app.identity

import androidx.recyclerview.widget.RecyclerView
import app.ui.util.BooleanStrings.Companion.setStartDrawable
import com.quaranix.postit.databinding.ItemDefaultNoteColorBinding

internal class NoteColorViewHolder(val binding: ItemDefaultNoteColorBinding) : RecyclerView.ViewHolder(
        binding.root
) {

    val swatch = NoteColorDrawable(itemView.context)

    init {
        binding.root.setStartDrawable(swatch)
    }
}
