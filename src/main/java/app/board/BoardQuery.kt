package app.board

import ed.t1_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import app.geo.ItemId
import app.persistence.Database
import uk.DatabaseImpl
import xp.g1_2
import xp.i_2

class BoardQuery(
    private val database: Database
) {

  /**
   * The database is assumed to be a DatabaseImpl; any other implementation fails the cast.
   */
  fun observeBoard(boardUuid: ItemId): BatchedFlow {
    return BatchedFlow(
      t1_2.J((database as DatabaseImpl).boardQueries.observeBoard(boardUuid))
    )
  }

  fun observeBoardDetails(boardUuid: ItemId): i_2 {
    // Board and tag streams run on the IO dispatcher and are paired, so a new pair is emitted
    // whenever either one changes.
    return g1_2.l(
      combine(
        t1_2.z(
          t1_2.J((database as DatabaseImpl).boardDetailsQueries.observeBoard(boardUuid)),
          Dispatchers.IO
        ),
        t1_2.y(
          t1_2.J((database as DatabaseImpl).boardDetailsQueries.observeTags(boardUuid)),
          Dispatchers.IO
        )
      ) { board, tags -> board to tags }
    )
  }
}
