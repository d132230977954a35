/*
 * Lists every NoteColor as a row whose start swatch shows the color, and marks the one equal to
 * selectedColor as selected and draws it in bold.
 */
package app.identity

import android.content.Context
import android.graphics.Typeface
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.res.ResourcesCompat
import com.melsanor.apputils.recyclerview.BaseRecyclerAdapter
import com.quaranix.postit.R
import app.content.NoteColor
import com.quaranix.postit.databinding.ItemDefaultNoteColorBinding

internal class NoteColorAdapter(context: Context, val selectedColor: NoteColor) : BaseRecyclerAdapter(context) {

    /**
     * Row order is the enum's declaration order, which ItemClickListener relies on when it maps a
     * clicked position back to a color.
     */
    val colors = NoteColor.values()

    override fun createNewViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemDefaultNoteColorBinding.inflate(inflater, parent, false)
        return NoteColorViewHolder(binding)
    }

    override fun getItemCount() = colors.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as NoteColorViewHolder
        val color = colors[position]
        val selected = color == selectedColor
        holder.swatch.color = color
        with (holder.binding.root) {
            // Setting isSelected changes the row's drawable state; NoteColorDrawable shows its
            // checkmark only for a state containing state_selected.
            isSelected = selected
            setText(color.label())
            setTypeface(
                    ResourcesCompat.getFont(context, R.font.a_3m_circular),
                    if (selected) Typeface.BOLD else Typeface.NORMAL
            )
        }
    }
}
