/*
 * Lists the given typefaces as radio rows followed by one text row, checks the row whose id equals
 * selectedTypefaceId, and forwards row clicks to listener.
 */
package app.identity

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.content.FontChoice
import com.melsanor.apputils.recyclerview.BaseRecyclerAdapter
import com.quaranix.postit.databinding.ItemDefaultNoteTypefaceBinding
import com.quaranix.postit.databinding.ItemDefaultNoteTypefaceTextBinding

internal class TypefaceAdapter(
        context: Context,
        val typefaces: List<FontChoice>,
        val selectedTypefaceId: String,
        val listener: (FontChoice) -> Unit
) : BaseRecyclerAdapter(context) {

    override fun createNewViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val binding = ItemDefaultNoteTypefaceBinding.inflate(inflater, parent, false)
                RadioTypefaceViewHolder(binding) { typeface -> listener(typeface) }
            }
            2 -> {
                val binding = ItemDefaultNoteTypefaceTextBinding.inflate(inflater, parent, false)
                TypefaceTextViewHolder(binding.root)
            }
            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }
    }

    /**
     * One extra position holds the trailing text row. With 3 typefaces, positions 0 to 2 are radio
     * rows (type 1) and position 3 is the text row (type 2).
     */
    override fun getItemCount() = typefaces.size + 1

    override fun getItemViewType(position: Int) = if (position in typefaces.indices) 1 else 2

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The text row needs no binding; only radio rows receive a typeface, a label and a checked
        // state.
        holder as TypefaceViewHolder

        if (holder is RadioTypefaceViewHolder) {
            val typeface = typefaces[position]
            val selected = typeface.id == selectedTypefaceId
            holder.typeface = typeface
            with (holder.radioButton) {
                isChecked = selected
                text = context.getText(typeface.labelId)
                this.typeface = typeface.typeface()
                // Skips the radio button's check animation, so recycled rows show their state
                // immediately.
                jumpDrawablesToCurrentState()
            }
        }
    }
}
