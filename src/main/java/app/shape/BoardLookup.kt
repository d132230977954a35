package app.shape

import app.board.layout.GroupBoard
import app.geo.ItemId
import app.persistence.Database
import app.sync.observeBoard
import kotlinx.coroutines.flow.first

/** The board as stored now, with its groups and notes, or null when there is none. */
suspend fun findBoardByUuid(database: Database, boardUuid: ItemId): GroupBoard? = observeBoard(database, boardUuid).first()
