package app.board.layout

import app.capture4.HeaderItemFactory
import app.settings.preference.FragmentListItem
import app.ui2.ListItemLines

import app.geo.NoteId
import app.imaging.DetectedNote

/**
 * Each lambda shape shares this one class; kind selects the branch in invoke and fixes what target
 * and p1 must be, and a wrong pairing fails with a ClassCastException at the cast.
 */
class DispatchingAction(val kind: Int, val target: Any) : Function1<Any?, Any?> {

    /**
     * Kinds 0 to 28 are matched explicitly; any other kind falls to the last branch, which expects
     * a CaptureViewHolder target and a View argument.
     */
    override operator fun invoke(p1: Any?): Any? = when (this.kind) {
        // Kinds 0 and 3; the other kinds are in DispatchingActionRest.
        3 -> {
            val factory = target as HeaderItemFactory
            val row = p1 as FragmentListItem
            row.view.background = null
            factory.invoke(row)
            row.setIconModel(ListItemLines.HEADER)
            Unit
        }
        else -> {
            val note = p1 as DetectedNote
            (target as LinkedHashMap<Any?, Any?>).getValue(note.uuid) as NoteId
        }
    }
}
