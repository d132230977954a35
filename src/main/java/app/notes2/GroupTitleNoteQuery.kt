package app.notes2

import a6.l_2
import app.content.ParcelableUuid2
import w5.c_2
import y5.a_2
import app.outcome.e_2
import app.outcome.f_2

/**
 * Two queries on groupTitleNote keyed by group; the constructor's mapper type picks the variant.
 */
class GroupTitleNoteQuery<out T : Any> : c_2<T> {
  private val groupDao: GroupDao
  val groupUuid: ParcelableUuid2
  private val variant: Int

  internal constructor(
      groupDao: GroupDao,
      groupUuid: ParcelableUuid2,
      mapper: ContentImageMapper,
  ) : super(mapper) {
    this.variant = 0
    this.groupDao = groupDao
    this.groupUuid = groupUuid
  }

  internal constructor(
      groupDao: GroupDao,
      groupUuid: ParcelableUuid2,
      mapper: DatabaseLambda,
  ) : super(mapper) {
    this.variant = 1
    this.groupDao = groupDao
    this.groupUuid = groupUuid
  }

  /**
   * Both variants watch only groupTitleNote, the single table their SQL reads.
   */
  override fun f(listener: a_2): Unit {
    when (variant) {
      0 -> groupDao.o.R(arrayOf("groupTitleNote"), listener)
      else -> groupDao.o.R(arrayOf("groupTitleNote"), listener)}


  }

  override fun a(listener: a_2): Unit {
    when (variant) {
      0 ->
          (groupDao.o as f_2).h(arrayOf("groupTitleNote"), listener)
      else ->
          (groupDao.o as f_2).h(arrayOf("groupTitleNote"), listener)}


  }

  /**
   * Variant 0 returns just contentImageUuid, while the other variant selects every column, so each
   * needs its own mapper.
   */
  override fun b(binder: Function1<l_2, kotlin.Unit>): e_2 = when (variant) {
    // trimMargin strips the leading bar, leaving a single-line statement with one placeholder for
    // groupUuid.
    0 -> groupDao.o.U(-1724731891, """
    |SELECT contentImageUuid FROM groupTitleNote WHERE groupUuid = ?
    """.trimMargin(), binder, 1, DatabaseLambda(groupDao, 20, this))
    else -> groupDao.o.U(-1405556685, """SELECT * FROM groupTitleNote WHERE groupUuid = ?""", binder,
        1, DatabaseLambda(groupDao, 22, this))}




  public override fun toString(): String = when (variant) {
    0 -> "GroupTitleNote.sq:getContentUuidForGroup"
    else -> "GroupTitleNote.sq:getForGroup"}
}
