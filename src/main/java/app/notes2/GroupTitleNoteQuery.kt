/*
 * Wraps two queries that read the groupTitleNote table for one group, chosen by which constructor
 * built the object. The variant field picks both the SQL in execute and the label in toString.
 * Listeners register and unregister under the same groupTitleNote key for either variant, so
 * either one hears changes reported for that table.
 */
package app.notes2

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlPreparedStatement
import app.content.ParcelableUuid2

/**
 * The mapper arrives as a concrete type and is cast unchecked to the cursor function the Query
 * base expects.
 */
@Suppress("UNCHECKED_CAST")
class GroupTitleNoteQuery<out T : Any> : Query<T> {
  private val groupDao: GroupDao
  val groupUuid: ParcelableUuid2
  private val variant: Int

  internal constructor(
      groupDao: GroupDao,
      groupUuid: ParcelableUuid2,
      mapper: ContentImageMapper,
  ) : super(mapper as (SqlCursor) -> T) {
    // Variant 0 returns only contentImageUuid for each matching row, while variant 1 returns whole
    // rows.
    this.variant = 0
    this.groupDao = groupDao
    this.groupUuid = groupUuid
  }

  internal constructor(
      groupDao: GroupDao,
      groupUuid: ParcelableUuid2,
      mapper: DatabaseLambda,
  ) : super(mapper as (SqlCursor) -> T) {
    this.variant = 1
    this.groupDao = groupDao
    this.groupUuid = groupUuid
  }

  override fun removeListener(listener: Query.Listener): Unit {
    when (variant) {
      0 -> groupDao.database.removeListener("groupTitleNote", listener = listener)
      else -> groupDao.database.removeListener("groupTitleNote", listener = listener)}


  }

  override fun addListener(listener: Query.Listener): Unit {
    when (variant) {
      0 ->
          groupDao.database.addListener("groupTitleNote", listener = listener)
      else ->
          groupDao.database.addListener("groupTitleNote", listener = listener)}


  }

  override fun <R> execute(binder: (SqlCursor) -> QueryResult<R>): QueryResult<R> = when (variant) {
    // The 1 matches the single ? placeholder, whose binding is supplied by the DatabaseLambda
    // built from the dao and this query and cast to a statement receiver function.
    0 -> groupDao.database.executeQuery(-1724731891, """
    |SELECT contentImageUuid FROM groupTitleNote WHERE groupUuid = ?
    """.trimMargin(), binder, 1, DatabaseLambda(groupDao, 20, this) as SqlPreparedStatement.() -> Unit)
    else -> groupDao.database.executeQuery(-1405556685, """SELECT * FROM groupTitleNote WHERE groupUuid = ?""", binder,
        1, DatabaseLambda(groupDao, 22, this) as SqlPreparedStatement.() -> Unit)}




  public override fun toString(): String = when (variant) {
    0 -> "GroupTitleNote.sq:getContentUuidForGroup"
    else -> "GroupTitleNote.sq:getForGroup"}
}
