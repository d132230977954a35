package app.noteeditor

import android.view.View
import app.analytics.AnalyticsTracker
import app.coroutines.noteFlowCoroutine
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import kotlinx.coroutines.launch

class NoteEditorClickHandler(
    view: View,
    val fragment: NoteEditorFragment,
    val kind: Int,
) : (View) -> Unit {
    override fun invoke(it: View) {
        when (kind) {
            0 -> {
                fragment.binding.colorPicker.setExpanded(false)
            }
            1 -> {
                // Both undo and redo are guarded by the same flag on history.
                if (fragment.viewModel.history.enabled) {
                    fragment.viewModel.history.undo()
                }
            }
            2 -> {
                if (fragment.viewModel.history.enabled) {
                    fragment.analytics.logUndo("button")
                    fragment.viewModel.history.redo()
                }
            }
            else -> {
                (fragment.analytics as AnalyticsTracker).logEvent("NoteEditor-AddAnotherDigitalNoteTapped")
                // No new note flow starts while the fragment is closing.
                if (!fragment.viewModel.isClosing) {
                    fragment.viewCreatedScope.launch { noteFlowCoroutine(fragment, false) }
                }
            }
        }
    }
}
