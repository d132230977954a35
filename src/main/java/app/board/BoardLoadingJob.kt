/*
 * Loads every group of one board as archive model groups. It first builds each group's item list
 * on the IO dispatcher through NoteMapLoadingJob. It then runs three queries whose rows are folded
 * into unmodifiable maps keyed by GroupId: title note edit info, title note OCR info, and the
 * title notes themselves. Finally it walks the group rows with GroupListBuilder, which joins each
 * group to its items and title note through those maps. All maps have to exist before the group
 * query runs, because the builder only looks them up.
 */
package app.board

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.content.GroupId
import app.geo.ItemId
import app.notes2.GroupTitleNote
import app.notes2.ObservedQuery
import app.queries.QueryRowMapper
import app.queries.RowFactory
import app.storage.DatabaseImpl
import com.quaranix.postit.archiver.model.PostItArchiveModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.Collections

@Suppress("UNCHECKED_CAST")
class BoardLoadingJob(
    private val owner: BoardFileExporter,
    private val request: ItemId
) : suspend (CoroutineScope) -> List<PostItArchiveModel.Group> {
    override suspend fun invoke(scope: CoroutineScope): List<PostItArchiveModel.Group> {
        // The cast requires the database to be a DatabaseImpl; any other Database throws
        // ClassCastException here.
        val repository = owner.database as DatabaseImpl
        // Groups with no entry in this item map get an empty item list later in GroupListBuilder.
        val groupItems = withContext(Dispatchers.IO, NoteMapLoadingJob(owner, request))

        // InfoMapBuilder with kind 1 turns the edit info rows into a map by group id.
        val editInfoQuery = repository.noteEditInfoQueries.selectEditInfos(request)
        val editInfos = Collections.unmodifiableMap(
            editInfoQuery.execute(
                InfoMapBuilder(1, editInfoQuery as ObservedQuery<*>)
                    as (SqlCursor) -> QueryResult<Map<GroupId, Any?>>
            ).value
        )

        val ocrQueries = repository.noteOcrInfoQueries
        // The OCR query is built here around a QueryRowMapper rather than taken from a generated
        // select method.
        val ocrInfoQuery = ObservedQuery(ocrQueries, request, QueryRowMapper(RowFactory(1), 14, ocrQueries), 0.toByte())
        val ocrInfos = Collections.unmodifiableMap(
            ocrInfoQuery.execute(
                InfoMapBuilder(2, ocrInfoQuery) as (SqlCursor) -> QueryResult<Map<GroupId, Any?>>
            ).value
        )

        // NoteMapBuilder kind 0 keeps the whole title note row for each group; if a group has two
        // rows, the later row wins.
        val noteQuery = repository.groupTitleNoteQueries.selectTitleNotes(request)
        val noteMap = Collections.unmodifiableMap(
            noteQuery.execute(
                NoteMapBuilder(noteQuery as ObservedQuery<*>, 0)
                    as (SqlCursor) -> QueryResult<Map<GroupId, GroupTitleNote>>
            ).value
        )

        // The group query runs last, after all lookup maps are complete.
        val groups = repository.groupQueries.selectGroups(request)
        val list = ArrayList<PostItArchiveModel.Group>()
        // GroupListBuilder appends into list and returns it, so the result is a read-only view of
        // that same list, in the group query's row order.
        return Collections.unmodifiableList(
            groups.execute(
                GroupListBuilder(list, groups, groupItems, noteMap, editInfos, ocrInfos, 0)
                    as (SqlCursor) -> QueryResult<List<PostItArchiveModel.Group>>
            ).value
        )
    }
}
