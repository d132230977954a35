/*
 * Dispatches note editor callbacks by action code against the fragment. Every branch returns Unit
 * except the menu branch, which returns whether the item was consumed. Branches 1 and 2 and the
 * menu branch skip their edits while pendingReveal is true, and branch 2 also needs isStarted.
 */
package app.noteeditor

import android.view.MenuItem
import app.analytics.AnalyticsTracker
import app.analytics.BulletStyle
import app.content.FontChoice
import app.geo.TextAlignment
import app.ui.util.BooleanStrings
import com.quaranix.postit.R
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import com.quaranix.postit.feature.noteeditor.PopupButton
import kotlinx.coroutines.launch

/** Handles one kind of note editor callback, selected by [action]. */
class NoteEditorActionHandler(
    private val fragment: NoteEditorFragment,
    private val action: Int,
) : (Any?) -> Any {

    override fun invoke(arg: Any?): Any = with(fragment) {
        when (action) {

            0 -> {
                onFinishEditing(false, true)
                Unit
            }

            1 -> {
                val alignment = arg as TextAlignment
                // Alignment is applied and logged only when no reveal is pending, and the event
                // records the alignment as a string.
                if (!pendingReveal) {
                    val editor = binding.noteEditor.textContainer
                    editor.notifyTextChanged()
                    editor.setTextAlignment(alignment)
                    editor.notifyTextChanged()
                    (analytics as AnalyticsTracker).logEvent(
                        "NoteEditor-TextAlignmentTapped",
                        "alignment" to BooleanStrings.alignmentToString(alignment)
                    )
                }
                Unit
            }

            2 -> {
                val choice = arg as FontChoice
                if (!pendingReveal && isStarted) {
                    val editor = binding.noteEditor.textContainer
                    // Choosing the current requestTypeface does nothing. A new choice is applied,
                    // then needsSizeFit is flagged and layout is requested.
                    if (choice != editor.requestTypeface) {
                        editor.notifyTextChanged()
                        editor.setTypeface(choice)
                        editor.notifyTextChanged()
                        editor.needsSizeFit = true
                        editor.requestLayout()
                    }
                }
                Unit
            }

            3 -> {
                val bullet = arg as Style?
                val editor = binding.noteEditor.textContainer
                val inputConnection = editor.textSync
                val focusedEditText = editor.editText
                // A negative selectionStart means the field has no selection, so the bullet change
                // is skipped.
                if (focusedEditText.selectionStart >= 0) {
                    // A null bullet takes the selected lines' markers off.
                    inputConnection.addBullets(bullet?.let { MarkerFormat(it, "", " ") })
                }
                Unit
            }

            4 -> {
                val style = arg as BulletStyle
                (binding.textToolsBar.binding.actionListStyle as PopupButton).selectItemById(style.name)
                Unit
            }

            else -> {
                val item = arg as MenuItem
                var handled = false
                // Only action_save while started is reported as handled. It counts as handled even
                // when a pending reveal stops the save from launching.
                if (isStarted && item.itemId == R.id.action_save) {
                    if (!pendingReveal) {
                        // The save runs in viewCreatedScope, so invoke returns true before it
                        // finishes.
                        viewCreatedScope.launch {
                            cleanupAndFinish(true)
                        }
                    }
                    handled = true
                }
                handled
            }
        }
    }
}
