package app.persistence

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlSchema

/**
 * The app's SQLDelight database: its tables are built by [Schema].
 */
interface Database : Transacter {
    companion object {
        val Schema: SqlSchema<QueryResult.Value<Unit>>
            get() = DatabaseSchema
    }
}
