/*
 * Holds each app widget's settings keyed by widget ID. A Note entry stores a note, a Board entry
 * stores a board plus a background, and a Favorites entry stores only a background.
 */
package com.quaranix.postit.feature.widget.common

import app.geo.ItemId
import app.geo.SyncId

data class WidgetSettings(
        val widgets: Map<Int, Widget> = emptyMap()
) {

    sealed class Widget {

        data class Note(
                val noteUuid: SyncId
        ) : Widget()

        data class Board(
                val boardUuid: ItemId,
                val background: WidgetBackground
        ) : Widget()

        data class Favorites(
                val background: WidgetBackground
        ) : Widget()
    }
}
