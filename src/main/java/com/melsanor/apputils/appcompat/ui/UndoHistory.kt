package com.melsanor.apputils.appcompat.ui

import app.noteeditor.NoteEditorViewModel
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import common.UiCustomizer
import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The note editor's undo history over its drawing states ([NoteEditorViewModel.undoRedo]): one
 * entry a committed state (DrawingStateListener adds them), the screens told when it changes, and
 * undo and redo.
 */
class UndoHistory(private val viewModel: NoteEditorViewModel) {

    /** Undo and redo act only while this is set. */
    @JvmField
    var enabled = true

    /** The screens (NoteEditorFragment) told when the history changes. */
    @JvmField
    val listeners = CopyOnWriteArraySet<Any>()

    /** Entries undo can take back, newest first. */
    @JvmField
    val undoable = LinkedList<UiCustomizer>()

    /** Entries redo can bring back, newest first. */
    private val undone = LinkedList<UiCustomizer>()

    /** A new edit: what was undone can no longer be redone. */
    fun clearRedo() {
        undone.clear()
    }

    /** The drawing was reset: the history starts over. */
    fun reset() {
        undoable.clear()
        undone.clear()
        changed()
    }

    /** Takes back the newest entry and its drawing state. */
    fun undo() {
        if (!enabled) return
        val entry = undoable.pollFirst() ?: return
        viewModel.undoRedo.undo()
        entry.customize(this)
        undone.push(entry)
        changed()
    }

    /** Brings back the entry (and drawing state) undone last. */
    fun redo() {
        if (!enabled) return
        val entry = undone.pollFirst() ?: return
        viewModel.undoRedo.redo()
        entry.customize(this)
        undoable.push(entry)
        changed()
    }

    private fun changed() {
        for (listener in listeners) {
            (listener as NoteEditorFragment).onHistoryChanged(this)
        }
    }
}
