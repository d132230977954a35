/*
 * Serves as a callback whose behaviour depends on kind. It can build a grouped note from an image,
 * stop the export service by start id, or return widget settings with a favorites or single-note
 * widget set for one widget id.
 */
package app.board

import android.app.Service
import app.board.layout.NoteGroup
import app.board.layout.NoteImage
import app.export.ExportService
import app.geo.SyncId
import app.board.export.GroupedNote
import com.quaranix.postit.feature.widget.common.WidgetSettings
import com.quaranix.postit.feature.widget.common.withSettings
import com.quaranix.postit.feature.widget.favorites.FavoritesWidgetConfigActivity

class WidgetActionHandler(
    val payload: Any?,
    val widgetId: Int,
    val kind: Int
) : (Any?) -> Any? {
    /**
     * Takes the same fields with widgetId first and only reorders them.
     */
    constructor(widgetId: Int, payload: Any?, kind: Int) : this(payload, widgetId, kind)

    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val group1 = payload as NoteGroup
            val image = p1 as NoteImage
            GroupedNote(image.imageId, group1.title, widgetId, image.height, image.width)
        }
        1 -> {
            // The argument is the completion cause and is not used.
            val service: Service = payload as ExportService
            // widgetId is passed as the start id, so the service stops only if that id is its most
            // recent start.
            service.stopSelf(widgetId)
            Unit
        }
        2 -> {
            // Stores the given favorites widget under widgetId in the settings passed in.
            val widget = payload as WidgetSettings.Widget.Favorites
            val settings = p1 as WidgetSettings
            FavoritesWidgetConfigActivity.UNSET_ID
            settings.withSettings(widgetId, widget)
        }
        else -> {
            // Any other kind treats payload as a SyncId and sets a note widget for it.
            val id = payload as SyncId
            (p1 as WidgetSettings).withSettings(widgetId, WidgetSettings.Widget.Note(id))
        }
    }
}
