package app.ui3

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.board4.GroupNameEditText

/**
 * Each kind binds this watcher to a different target type, and the target is cast on every
 * callback, so a mismatched pair fails with a ClassCastException.
 */
class MultiTextWatcher(private val kind: Int, private val target: Any) : TextWatcher {

    override fun beforeTextChanged(
        text: CharSequence?,
        charFrom: Int,
        charsToReplace: Int,
        charsToWrite: Int
    ) {
    }

    override fun onTextChanged(
        text: CharSequence?,
        charFrom: Int,
        charsToReplace: Int,
        charsToWrite: Int
    ) {
    }

    // Kind 1, a note details text field; kind 6, a board group's title; the other kinds are in
    // MultiTextWatcherRest.
    override fun afterTextChanged(text: Editable?) {
        if (kind == 1) {
            // Only edits made while ocrInput has focus mark the holder as edited, which leaves text
            // set programmatically without focus out.
            if ((target as notedetails.NoteItemViewHolder).ocrInput.hasFocus()) {
                target.isBound = true
            }
            return
        }
        onEditableChanged(text)
    }

    private fun onEditableChanged(editable: Editable?) {
        // A null editable gives a null text, which equals the null from editable?.toString(), so
        // that path updates alpha instead of calling setText.
        val text = editable?.let { GroupNameEditText.LINE_BREAK_PATTERN.replace(it, " ") }
        if (editable?.toString() != text) {
            (target as GroupNameEditText).setText(text)
        } else {
            val target = target as GroupNameEditText
            target.updateAlpha(target.isAttachedToWindow && target.visibility == View.VISIBLE)
        }
    }

}
