package app.storage

import app.geo.ItemId

/** Told by the queue's tasks which boards they changed. */
interface BoardUpdateListener {
    fun onBoardsUpdated(boardUuids: Set<ItemId>)
}
