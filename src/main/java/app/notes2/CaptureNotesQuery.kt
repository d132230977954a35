/*
 * Selects notes by capture uuid, and id chooses the query. Variant 0 returns uuid, corners,
 * engine, an edit flag and group for notes that have an engine; any other id returns every column
 * of every matching note. Both queries bind their single parameter the same way.
 */
package app.notes2

import app.geo.FolderId

internal class CaptureNotesQuery<out T : Any>(
  private val database: NoteDao,
  private val captureUuid: FolderId?,
  mapper: (a6.a_2) -> T,
  private val id: Int,
) : w5.c_2<T>(mapper) {
  override fun toString(): String = when (id) {
    0 -> "Note.sq:selectCapturesNotesForCapture"
    else -> "Note.sq:selectForCapture"
  }

  override fun <R> b(mapper: (a6.a_2) -> z5.e_2<R>): z5.e_2<R> = when (id) {
    // A null captureUuid switches the operator to IS, because = ? against NULL matches no row, and
    // the bound value is then null as well. hasEdits is 1 when a noteEditInfo row joins.
    0 -> database.driver.U(null, """
    |SELECT note.uuid, note.noteCorners, note.engineUuid, noteEditInfo.noteUuid IS NOT NULL AS hasEdits, note.groupUuid
    |FROM note
    |LEFT JOIN noteEditInfo ON note.uuid = noteEditInfo.noteUuid
    |WHERE captureUuid ${ if (captureUuid == null) "IS" else "=" } ? AND engineUuid IS NOT NULL
    """.trimMargin(), mapper, 1) {
      a(0, captureUuid?.let { database.dependencies.folderIdAdapter.T(it) })
    }
    else -> database.driver.U(null, "SELECT * FROM note WHERE captureUuid ${ if (captureUuid == null) "IS" else "=" } ?", mapper, 1) {
      a(0, captureUuid?.let { database.dependencies.folderIdAdapter.T(it) })
    }
  }

  override fun a(listener: y5.a_2) {
    when (id) {
      0 -> database.driver.h(arrayOf("note", "noteEditInfo"), listener)
      else -> database.driver.h(arrayOf("note"), listener)
    }
  }

  override fun f(listener: y5.a_2) {
    when (id) {
      0 -> database.driver.R(arrayOf("note", "noteEditInfo"), listener)
      else -> database.driver.R(arrayOf("note"), listener)
    }
  }
}
