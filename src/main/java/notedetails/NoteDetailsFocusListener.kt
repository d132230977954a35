package notedetails

import android.view.View
import app.board4.GroupNameEditText

/**
 * Kind 0 expects a NoteItemViewHolder and a CoroutineScope; any other kind expects a
 * GroupNameEditText and a text callback, else the casts throw.
 */
class NoteDetailsFocusListener(
    private val target: Any,
    private val kind: Int,
    private val callback: Any
): View.OnFocusChangeListener {


    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            // A board group's title; kind 0 is in NoteDetailsFocusListenerRest.
            else -> {
                val holder = target as GroupNameEditText
                @Suppress("UNCHECKED_CAST")
                val onTextChanged = callback as (String?) -> Unit

                if (!hasFocus) {
                    val diffedText = holder.text?.toString()
                    val text = diffedText?.trim()
                    holder.setText(text)
                    // Blank names reach the callback as null.
                    onTextChanged(text.takeUnless { it.isNullOrEmpty() })
                }
            }
        }
    }
}
