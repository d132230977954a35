package app.noteeditor

import app.drawing.DrawingHost
import app.drawing.NoteLayer
import app.drawing.StrokeDrawer
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Keeps the editor's undo history in step with changes to the note drawing.
 */
class DrawingStateListener(val editorState: NoteEditorViewModel) : DrawingHost {
    override fun onStrokeCancelled(drawing: StrokeDrawer) {
        editorState.history.clearRedo()
    }

    /**
     * A committed stroke records a history entry and then tells every registered fragment the
     * history changed.
     */
    override fun onStatePushed(drawing: StrokeDrawer, layer: NoteLayer) {
        val history = editorState.history
        history.clearRedo()
        @Suppress("UNCHECKED_CAST")
        (history.undoable as LinkedList<Any>).push(NoopListener.INSTANCE)
        // Every listener in the set is cast to NoteEditorFragment, so any other type throws.
        for (listener in history.listeners as CopyOnWriteArraySet<*>) {
            (listener as NoteEditorFragment).onHistoryChanged(history)
        }
    }

    override fun onReset(drawing: StrokeDrawer) {
        editorState.history.reset()
    }
}
