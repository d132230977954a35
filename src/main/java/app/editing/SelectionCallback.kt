package app.editing

import app.analytics.BulletStyle
import app.board.layout.SelectionListener
import app.noteeditor.DragTextView
import com.google.android.gms.internal.measurement.c5_2
import com.quaranix.postit.common.ui.FocusClearingEditText

/**
 * Hears the note text's selection move (kind 9: the editor's text field): the list style at the
 * new selection goes to the text tools, as EditorCallback reports it after a text change.
 */
class SelectionCallback(
    private val editText: FocusClearingEditText,
    private val kind: Int,
    private val editor: DragTextView,
) : SelectionListener {
    override fun invoke(selStart: Int, selEnd: Int) {
        editor.listStyleListener?.invoke(editor.textSync.findListItemAtSelection()?.let { c5_2.bulletStyle(it) } ?: BulletStyle.NONE)
    }
}
