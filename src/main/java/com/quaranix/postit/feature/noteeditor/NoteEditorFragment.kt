package com.quaranix.postit.feature.noteeditor

import androidx.fragment.app.Fragment
import com.melsanor.apputils.appcompat.ui.ViewModelEvents

/**
 * The note editor screen (J10): a digital note's text, colour, typeface and drawing, with undo and
 * redo over its history. Members land here with the files that call them.
 */
class NoteEditorFragment : Fragment() {

    /** Undo and redo are offered while the history has an entry for them. */
    fun onHistoryChanged(history: ViewModelEvents) {
    }
}
