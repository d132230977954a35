/*
 * Typeface row whose whole view, not its radio button, handles clicks and reports the bound
 * typeface.
 */
package app.identity

import android.widget.RadioButton
import app.content.FontChoice
import com.quaranix.postit.databinding.ItemDefaultNoteTypefaceBinding

internal class RadioTypefaceViewHolder(
        binding: ItemDefaultNoteTypefaceBinding,
        onTypefaceClick: (FontChoice) -> Unit
) : TypefaceViewHolder(binding.root) {

    /**
     * Must be set by onBindViewHolder before any click, or the click listener throws.
     */
    lateinit var typeface: FontChoice

    val radioButton: RadioButton = binding.radioButton

    init {
        radioButton.isClickable = false
        itemView.setOnClickListener { onTypefaceClick(typeface) }
    }
}
