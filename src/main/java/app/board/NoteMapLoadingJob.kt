/*
 * Builds a map from each group of one board to its archive items. It first reads the item edit
 * info rows and the item OCR info rows into unmodifiable maps with InfoMapBuilder. It then streams
 * every item row through forEachRow into GroupItemCollector, which receives both maps and fills an
 * insertion-ordered result map.
 */
package app.board

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.content.GroupId
import app.geo.ItemId
import app.queries.GroupItemsQuery
import app.queries.ItemRowFactory
import app.queries.ItemRowMapper
import app.queries.NoteRowFactory
import app.notes2.ObservedQuery
import app.queries.QueryRowMapper
import app.queries.RowFactory
import app.sql.forEachRow
import app.storage.DatabaseImpl
import com.quaranix.postit.archiver.model.PostItArchiveModel
import kotlinx.coroutines.CoroutineScope
import java.util.Collections
import java.util.LinkedHashMap

@Suppress("UNCHECKED_CAST")
class NoteMapLoadingJob(
    private val owner: BoardFileExporter,
    private val board: ItemId
) : suspend (CoroutineScope) -> Map<GroupId, List<PostItArchiveModel.GroupItem>> {
    override suspend fun invoke(scope: CoroutineScope): Map<GroupId, List<PostItArchiveModel.GroupItem>> {
        // The cast requires a DatabaseImpl; any other Database throws ClassCastException.
        val repository = owner.database as DatabaseImpl

        val editQueries = repository.itemEditInfoQueries
        val editInfoQuery =
            ObservedQuery(editQueries, board, QueryRowMapper(NoteRowFactory(3), 26, editQueries), '\u0000')
        // Both info maps are built before the item pass because the collector only reads them.
        val editInfos = Collections.unmodifiableMap(
            editInfoQuery.execute(
                InfoMapBuilder(3, editInfoQuery) as (SqlCursor) -> QueryResult<Map<GroupId, Any?>>
            ).value
        )

        val ocrQueries = repository.itemOcrInfoQueries
        val ocrInfoQuery = ObservedQuery(ocrQueries, board, QueryRowMapper(RowFactory(3), 29, ocrQueries))
        val ocrInfos = Collections.unmodifiableMap(
            ocrInfoQuery.execute(
                InfoMapBuilder(4, ocrInfoQuery) as (SqlCursor) -> QueryResult<Map<GroupId, Any?>>
            ).value
        )

        // This map is filled by the collector as rows arrive, so its key order follows the item
        // query's row order.
        val groupItems = LinkedHashMap<GroupId, List<PostItArchiveModel.GroupItem>>()
        val itemQueries = repository.groupItemQueries
        forEachRow(
            GroupItemsQuery(itemQueries, board, ItemRowMapper(ItemRowFactory(4), 24, itemQueries), '\u0000'),
            GroupItemCollector(groupItems, editInfos, ocrInfos, 0)
        )
        // The mutable map is returned directly, unlike the info maps, which are wrapped as
        // unmodifiable.
        return groupItems
    }
}
