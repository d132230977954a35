package app.noteeditor

import com.quaranix.postit.feature.noteeditor.TextToolsView

class TextToolsMenuAction(
    val view: TextToolsView,
    val kind: Int,
) : () -> Unit {
    /**
     * Any kind other than 0 logs the list-menu event, so only 0 selects the typeface event.
     */
    override fun invoke() {
        when (kind) {
            0 -> view.listState.analytics.logEvent("NoteEditor-OpenedTypefaceMenu")
            else -> view.listState.analytics.logEvent("NoteEditor-OpenedListMenu")
        }
    }
}
