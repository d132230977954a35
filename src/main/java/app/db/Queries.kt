package app.db

import app.cash.sqldelight.Query

/** Adds every row of the query to [destination]; the destination. */
fun <T : Any, C : MutableCollection<in T>> Query<T>.executeInto(destination: C): C = destination.apply { addAll(executeAsList()) }

fun <T : Any> Query<T>.executeAsSet(): Set<T> = executeInto(LinkedHashSet())

fun <T : Any> Query<T>.forEachRow(action: (T) -> Unit) = executeAsList().forEach(action)
