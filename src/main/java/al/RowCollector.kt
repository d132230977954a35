package al

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor

/** Row reader for ExecutableQuery.execute: adds what [query] maps from every row to [collection]. */
class RowCollector(
    private val collection: MutableCollection<Any?>,
    private val query: ExecutableQuery<*>,
) : (SqlCursor) -> QueryResult<MutableCollection<Any?>> {

    override fun invoke(cursor: SqlCursor): QueryResult<MutableCollection<Any?>> {
        while (cursor.next().value) {
            collection.add(query.mapper(cursor))
        }
        return QueryResult.Value(collection)
    }
}
