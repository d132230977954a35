/*
 * Reacts to focus changes for two kinds of text field, chosen by kind. Kind 0 is a note's OCR text
 * field, where target is a NoteItemViewHolder and callback a CoroutineScope. Any other kind is a
 * GroupNameEditText whose callback receives the new name. On losing focus, both paths trim what
 * was typed and write it back into the field before passing it on.
 */
package notedetails

import android.view.View
import app.board4.GroupNameEditText
import app.analytics.AnalyticsTracker
import analytics.WidgetAction
import androidx.lifecycle.viewModelScope
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class NoteDetailsFocusListener(
    private val target: Any,
    private val kind: Int,
    private val callback: Any
): View.OnFocusChangeListener {


    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                val holder = target as NoteItemViewHolder
                val scope = callback as CoroutineScope
                // Save the edited text when the ocr field loses focus
                if (!hasFocus && holder.isBound && scope.isActive) {
                    val prevText = holder.requireNote().displayText
                    // A null saved text counts as changed; saving also requires the editable OCR
                    // mode.
                    if ((prevText == null || !prevText.contentEquals(holder.ocrInput.text))
                        && holder.requireNote().ocrState == DisplayTextMode.SHOW_EDITABLE_DISPLAY_TEXT) {
                        val diffedString = holder.ocrInput.text.toString()

                        // For example, the lines "a", "■ b" and " c " keep "a" and " c ", which
                        // are joined by a newline and then trimmed so the text ends in "c".
                        val processed: String = diffedString.lineSequence()
                                .filter { !it.startsWith("■ ") }      // keep lines that don't start with "■ "
                                .joinToString("\n")
                                .trim()
                        holder.ocrInput.setText(processed)
                        val uuid = holder.requireNote().uuid
                        val fragment = holder.listener as NoteDetailsFragment
                        val viewModel = fragment.viewModel
                        viewModel.viewModelScope.launch { viewModel.saveDisplayText(uuid, processed) }
                        (fragment.analytics as AnalyticsTracker).logEvent("NoteDetails-OCREdited")
                    }
                    // This is cleared on every focus loss while active, whether or not the text
                    // changed, so the adapter's next bind may again copy the display text into the
                    // field.
                    holder.isBound = false
                }

                // Unlike the save step, these lines run on both gaining and losing focus; the
                // adapter's isEditing reads the same editingState.
                view.isClickable = !hasFocus
                // While a text is edited the carousel makes room for the keyboard.
                (holder.listener as NoteDetailsFragment).viewModel.editingState.value = hasFocus

                if (hasFocus && holder.requireNote().ocrState == DisplayTextMode.SHOW_EDITABLE_DISPLAY_TEXT) {
                    val fragment = holder.listener as NoteDetailsFragment
                    fragment.viewModel.logWidgetAction(WidgetAction.EDIT_TEXT)
                }
            }
            // A board group's title.
            else -> {
                val holder = target as GroupNameEditText
                @Suppress("UNCHECKED_CAST")
                val onTextChanged = callback as (String?) -> Unit

                if (!hasFocus) {
                    val diffedText = holder.text?.toString()
                    val text = diffedText?.trim()
                    holder.setText(text)
                    // An empty or null trimmed name is passed on as null; for example, "  " trims
                    // to "" and becomes null.
                    onTextChanged(text.takeUnless { it.isNullOrEmpty() })
                }
            }
        }
    }
}
