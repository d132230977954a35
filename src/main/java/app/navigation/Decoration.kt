package app.navigation

import app.geo.ItemId

/**
 * Input of the capture preview: a fresh Capture or an Import, with the board it goes to.
 */
sealed class Decoration {
    abstract val boardUuid: ItemId?
    abstract val captureContext: BoardTarget
}
