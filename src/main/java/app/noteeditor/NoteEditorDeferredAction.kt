/*
 * Wraps one of six fragment steps as a no-argument function chosen by action: show or hide the
 * editor, show the toolbar, refresh the text style, or launch a reveal step. Any code above 4 runs
 * the part-2 step.
 */
package app.noteeditor

import androidx.lifecycle.coroutineScope
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import kotlinx.coroutines.launch

/** Runs one of the note editor's deferred actions, selected by [action]. */
class NoteEditorDeferredAction(
    private val fragment: NoteEditorFragment,
    private val action: Int,
) : () -> Unit {
    override fun invoke() {
        with(fragment) {
            when (action) {
                0 -> binding.noteEditor.textContainer.showEditor()
                1 -> binding.toolbar.setShown(true)
                2 -> viewModel.textStyle.refresh()
                // Reveal steps run in the view lifecycle's scope, so they are cancelled when the
                // view is destroyed.
                3 -> viewLifecycleOwner.lifecycle.coroutineScope.launch { onPart1RevealCompleted() }
                4 -> binding.noteEditor.textContainer.hideEditor()
                else -> viewLifecycleOwner.lifecycle.coroutineScope.launch { onPart2RevealCompleted() }
            }
        }
    }
}
