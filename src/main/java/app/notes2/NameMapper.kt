package app.notes2

import app.cash.sqldelight.db.SqlCursor

/** Reads a one-column name row, as Board.sq:selectName gives it; the name is never NULL. */
class NameMapper : (SqlCursor) -> String {
    override fun invoke(cursor: SqlCursor): String = cursor.getString(0)!!
}
