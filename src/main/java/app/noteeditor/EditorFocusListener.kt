/*
 * Keeps the drawing tools in step with the focus of the note's text. Gaining focus stashes the
 * selected tool in pendingAction and deselects it. Losing focus clears and disables the edit text,
 * restores the stashed tool when no text remains, and reports the text. focusState holds the last
 * focus handled.
 */
package app.noteeditor

import android.view.View
import com.quaranix.postit.common.ui.FocusClearingEditText
import kotlin.jvm.internal.Ref

class EditorFocusListener(
    private val editor: DragTextView,
    private val focusState: Ref.BooleanRef,
    private val editText: FocusClearingEditText,
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        with(editor) {
            textSync.suppressed = !isTextFocused()
            // The sync flag is updated on every call, but the rest runs only when focus has
            // actually flipped.
            if (focusState.element == isTextFocused()) return
            focusState.element = isTextFocused()
            if (isTextFocused()) {
                listener.fragment?.run {
                    updateToolsVisibility(fixList = true)
                    pendingAction = binding.tools.selectedTool
                    binding.tools.selectTool(null)
                }
            } else {
                editText.clearFocus()
                editText.isSelected = false
                // isSelected was just set false, so this always disables the edit text.
                editText.isEnabled = editText.isSelected && isEnabled
                val textBlank = getTextOrNull() == null
                listener.fragment?.run {
                    updateToolsVisibility(fixList = true)
                    if (textBlank) {
                        binding.tools.selectTool(pendingAction)
                        pendingAction = null
                    }
                }
                // The text as left goes into the drawing's state.
                notifyTextChanged()
            }
            updateSelectionOverlay()
        }
    }
}
