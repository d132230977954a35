package app.noteeditor

import app.geo.TextAlignment
import app.widget.ToggleListener
import com.quaranix.postit.R
import com.quaranix.postit.feature.noteeditor.TextToolsView

/**
 * Forwards a checked alignment button to the view's alignment callback.
 */
class TextAlignmentListener(
    val view: TextToolsView,
) : ToggleListener {
    /**
     * Only a button becoming checked counts, and not while the view is expanded, so unchecking or
     * toggles in the expanded state are ignored.
     */
    override fun onToggled(i: Int, z: Boolean) {
        if (z) {
            if (!view.isExpanded) {
                when (i) {
                    R.id.text_alignment_left -> view.onAlignmentChanged.invoke(TextAlignment.LEFT)
                    R.id.text_alignment_center -> view.onAlignmentChanged.invoke(TextAlignment.CENTER)
                    R.id.text_alignment_right -> view.onAlignmentChanged.invoke(TextAlignment.RIGHT)
                }
            }
        }
    }
}
