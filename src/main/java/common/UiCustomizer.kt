package common

import com.melsanor.apputils.appcompat.ui.UndoHistory

/** An entry of the note editor's undo history, applied to the history when undone or redone. */
interface UiCustomizer {
    fun customize(component: UndoHistory)
}
