/*
 * Runs one callback chosen by an integer kind. Each instance holds a kind and a target, and invoke
 * casts both the target and its argument to the types that kind needs. Some kinds change a list
 * row or a slider and return Unit. Others return a value: an updated Debug copy, the target
 * account, or a NoteId looked up by a note's uuid.
 */
package app.board.layout

import app.capture4.HeaderItemFactory
import app.settings.preference.FragmentListItem
import app.ui2.ListItemLines

import app.geo.NoteId
import app.imaging.DetectedNote
import app.support.AppUtils
import com.google.android.material.slider.RangeSlider
import com.quaranix.postit.persistence.accounts.Accounts
import com.quaranix.postit.persistence.settings.Settings

/**
 * A target or argument that does not fit the kind throws ClassCastException, so each kind must be
 * built with its matching target type.
 */
class DispatchingAction(val kind: Int, val target: Any) : Function1<Any?, Any?> {

    override operator fun invoke(p1: Any?): Any? = when (this.kind) {
        // Kinds 0, 3, 17 and 18 (the developer menu's note editor rows) and 13 (the Lucid account
        // update); the other kinds are in DispatchingActionRest.
        3 -> {
            val factory = target as HeaderItemFactory
            val row = p1 as FragmentListItem
            row.view.background = null
            factory.invoke(row)
            row.setIconModel(ListItemLines.HEADER)
            Unit
        }
        13 -> {
            val lucid = target as Accounts.Lucid
            // Only the argument's type is checked; the result is always the stored target,
            // whichever account is passed in.
            p1 as Accounts.Lucid?
            lucid
        }
        17 -> {
            val technique = target as Settings.NoteEditorDrawingTechnique
            val debug = p1 as Settings.Debug
            // The passed Debug is left unchanged; only the drawing technique differs in the
            // returned copy.
            val copy = debug.copy(noteEditorDrawingTechnique = technique)
            copy
        }

        18 -> {
            val settings = target as Settings
            val slider = p1 as RangeSlider
            val debug = settings.debug ?: Settings.Debug.default
            val textSizeRange = debug.noteEditorTextSize
            val values = arrayOfNulls<Float>(3)
            // Each size is multiplied by ten before going to roundToStep, so a minSize of 1.25 is
            // passed as 12.5. The slider thumbs are filled in min, word-break, max order.
            val minValue = AppUtils.roundToStep(textSizeRange.minSize * 10.0f, 1.0f)
            values[0] = minValue
            val wordBreakValue = AppUtils.roundToStep(textSizeRange.sizeForWordBreak * 10.0f, 1.0f)
            values[1] = wordBreakValue
            val maxValue = AppUtils.roundToStep(textSizeRange.maxSize * 10.0f, 1.0f)
            values[2] = maxValue
            val list = listOf(*values)
            slider.values = ArrayList(list)
            Unit
        }
        else -> {
            // Every kind not matched above comes here; getValue throws NoSuchElementException when
            // the note's uuid has no entry in the map.
            val note = p1 as DetectedNote
            (target as LinkedHashMap<Any?, Any?>).getValue(note.uuid) as NoteId
        }
    }
}
