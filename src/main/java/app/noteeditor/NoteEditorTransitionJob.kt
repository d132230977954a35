/*
 * Switches the note editor into the given mode and animates the switch. For resize, run waits for
 * the editor text to hide, measures the note on the main thread, and pushes the measured size
 * class and scale mode into the resize view, its scale control and the view model flows. Otherwise
 * it reports the size change and applies the drawing size. It then flips view visibility and
 * drawMode, under a shared content transition if the layout already existed, and waits up to one
 * second for that transition.
 */
package app.noteeditor

import android.view.View
import androidx.transition.TransitionManager
import app.content.logError
import app.transition.launchTransitionScope
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlin.time.Duration.Companion.seconds

class NoteEditorTransitionJob(
    val fragment: NoteEditorFragment,
    val action: EditorMode,
) {
    suspend fun run() {
        val binding = fragment.binding
        // This is captured before any view changes. The content transition below runs only when
        // the root had already been laid out.
        val sameSize = binding.root.isLaidOut
        val isResize = action == EditorMode.RESIZE
        if (isResize) {
            binding.noteEditor.awaitTextHidden()
            // measureNoteResize works on views, so it runs on Main.immediate, which skips a
            // redispatch when the caller is already on the main thread.
            val output = withContext(Dispatchers.Main.immediate) {
                measureNoteResize(binding.noteEditor, true)
            }
            fragment.viewModel.counter = 0
            binding.noteResizeView.applyOutput(output)
            val sizeClass = output.sizeClass
            val contentAlignment = output.contentScaleMode
            binding.noteResizeView.setSizeClass(sizeClass)
            binding.noteResizeView.contentScaleMode = contentAlignment
            binding.actionChangeContentScaleMode.setScaleMode(contentAlignment, false)
            fragment.viewModel.sizeClassFlow.value = sizeClass
            fragment.viewModel.alignmentFlow.value = contentAlignment
            // Skipping drawable state animations makes both controls show the new scale mode at
            // once.
            binding.noteResizeView.jumpDrawablesToCurrentState()
            binding.actionChangeContentScaleMode.jumpDrawablesToCurrentState()
            // Focus is requested only while the fragment is resumed, and it is launched in the
            // view-created scope rather than awaited here.
            if (fragment.isResumed) {
                fragment.viewCreatedScope.launch { requestNoteEditFocus() }
            }
        } else {
            fragment.reportSizeChange(false)
            fragment.applyDrawingSize()
        }

        val cl = binding.root
        val resizeView: View = binding.noteResizeView
        val editorView: View = binding.noteEditor
        var transition: Job? = null
        if (sameSize) {
            // Both names are cleared first, so exactly one view, the one visible now, carries
            // "note" into the transition.
            editorView.transitionName = null
            resizeView.transitionName = null
            if (editorView.visibility == View.VISIBLE) editorView.transitionName = "note"
            else resizeView.transitionName = "note"
            val set = fragment.createContentTransition()
            transition = set.launchTransitionScope()
            // Any running transition on the root is ended before the new one begins. The
            // visibility changes made next are what beginDelayedTransition animates.
            TransitionManager.endTransitions(cl)
            TransitionManager.beginDelayedTransition(cl, set)
        }

        fragment.updateViewVisibility(isResize)
        fragment.viewModel.drawMode = action
        binding.progressView.setLoading(false)

        try {
            // transition is null when no animation was started, so there is nothing to join. A
            // timeout is logged and the transition job is cancelled instead of being rethrown.
            withTimeout(1.seconds) { transition?.join() }
        } catch (e: TimeoutCancellationException) {
            logError(e, "Timed out waiting for transition to complete")
            transition?.cancel()
        }
        if (!isResize) {
            binding.noteEditor.requestFocus()
        }
        // drawMode is read again after the wait, so the resize view is reset unless the mode is
        // resize at that moment.
        if (fragment.viewModel.drawMode != EditorMode.RESIZE) {
            binding.noteResizeView.reset()
        }
    }
}
