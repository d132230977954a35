/*
 * Runs one refresh chosen by kind, casting owner to the type that kind expects: 0 a
 * BoardWidgetProvider, 1 a BoardWidgetUpdater, 2 a NoteWidgetProvider, and anything else a
 * LazyListState scrolled to index widgetId. An owner of any other type throws ClassCastException.
 */
package app.widget.update

import androidx.compose.foundation.lazy.LazyListState
import com.quaranix.postit.feature.widget.board.BoardWidgetProvider
import com.quaranix.postit.feature.widget.note.NoteWidgetProvider

class WidgetUpdateRunner(
    private val owner: Any,
    private val widgetId: Int,
    private val kind: Int,
) {
    suspend fun run() {
        when (kind) {
            0 -> (owner as BoardWidgetProvider).boardWidgetUpdater.updateBoardWidgetById(widgetId)
            1 -> (owner as BoardWidgetUpdater).updateBoardWidgetById(widgetId)
            2 -> (owner as NoteWidgetProvider).noteWidgetUpdater.refreshWidget(widgetId)
            else -> (owner as LazyListState).scrollToItem(widgetId)
        }
    }
}
