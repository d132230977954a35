package app.ui3

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.account.delete.OtherDeleteReason
import app.board4.GroupNameEditText
import app.noteeditor.BottomSheetDispatcher
import app.noteeditor.DragTextView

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
        // Kind 2, the note editor's text: layout waits while the text changes.
        if (kind == 2) (target as DragTextView).layoutLock++
    }

    override fun onTextChanged(
        text: CharSequence?,
        charFrom: Int,
        charsToReplace: Int,
        charsToWrite: Int
    ) {
    }

    // Kind 1, a note details text field; kind 2, the note editor's text; kind 3, its text
    // dispatcher; kind 5, the account deletion's free-text reason; kind 6, a board group's title;
    // the other kinds are in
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
        if (kind == 2) {
            (target as DragTextView).layoutLock--
            return
        }
        if (kind == 3) {
            val dispatcher = target as BottomSheetDispatcher
            // While suppressed, the change is only recorded in changedWhileSuppressed;
            // onStateChanged is not called until suppression ends.
            if (dispatcher.suppressCount > 0) {
                dispatcher.changedWhileSuppressed = true
            } else {
                dispatcher.onStateChanged()
            }
            return
        }
        if (kind == 5) {
            // Each edit sends the whole current text as a new OtherDeleteReason; a null editable
            // becomes the string "null".
            (target as com.quaranix.postit.feature.settings.userprofile.delete.TellUsMoreFragment).viewModel
                .selectReason(OtherDeleteReason(text.toString()))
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
