package app.support

import app.cash.sqldelight.Query

/** Adds every row that [query] selects to this collection. */
fun <T : Any> MutableCollection<in T>.addAllFrom(query: Query<T>) {
    addAll(query.executeAsList())
}
