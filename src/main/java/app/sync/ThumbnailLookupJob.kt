/*
 * mode selects the lookup. 0 returns the board's thumbnail row or null, 1 its thumbnail version as
 * Int or null, and any other mode the single note matching the id's key.
 */
package app.sync

import app.geo.ItemId
import query.singleResult
import app.ui2.BoardSource

class ThumbnailLookupJob(private val repo: NoteRepository, private val id: ItemId, private val mode: Int) {
    suspend fun run(): Any? = when (mode) {
        0 -> repo.database.boardQueries.selectThumbnail(id).executeAsOneOrNull()
        1 -> repo.database.boardQueries.selectThumbnailVersion(id).executeAsOneOrNull()?.toInt()
        else -> singleResult(repo.database.noteQueries.selectByUuid(BoardSource.toKey(id)))
    }
}
