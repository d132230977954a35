/*
 * Selects notes among the given uuids that have no edit text and still need text recognition. When
 * hasEdits is true it disables the userProvidedText check. When hasLayout is true it disables the
 * check on the OCR result.
 */
package app.notes2

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor

internal class OcrNotesQuery<out T : Any>(
  private val database: NoteDao,
  val uuids: Collection<Any>,
  val hasEdits: Boolean,
  val hasLayout: Boolean,
  mapper: (SqlCursor) -> T,
) : Query<T>(mapper) {
  override fun toString(): String = "Note.sq:ocrNotes"

  override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
    // Three uuids yield "(?, ?, ?)", and an empty collection yields "()".
    val uuids = uuids.joinToString(", ", "(", ")") { "?" }
    // A note passes the OCR check when it has no noteOcrInfo row, or when its contentImageUuid
    // differs from the one recorded there.
    return database.database.executeQuery(null, """
    |SELECT uuid, width, height, note.contentImageUuid, layoutRotation, ocrRunsCnt
    |FROM note
    |LEFT JOIN noteOcrInfo ON note.uuid = noteOcrInfo.noteUuid
    |LEFT JOIN noteEditInfo ON note.uuid = noteEditInfo.noteUuid
    |WHERE uuid IN $uuids AND (
    |    (noteEditInfo.text IS NULL OR noteEditInfo.text = "") AND
    |    (userProvidedText IS NULL OR ?) AND
    |    (noteOcrInfo.contentImageUuid IS NULL OR note.contentImageUuid != noteOcrInfo.contentImageUuid OR ?)
    |)
    """.trimMargin(), mapper, this.uuids.size + 2) {
      // The uuids take indices 0 to size - 1, and the two flags follow. With two uuids, hasEdits
      // binds at 2, hasLayout at 3, and the parameter count is 4.
      this@OcrNotesQuery.uuids.forEachIndexed { index, uuid ->
        bindString(index, uuid.toString())
      }
      bindBoolean(this@OcrNotesQuery.uuids.size, hasEdits)
      bindBoolean(this@OcrNotesQuery.uuids.size + 1, hasLayout)
    }
  }

  override fun addListener(listener: Query.Listener) {
    database.database.addListener("note", "noteOcrInfo", "noteEditInfo", listener = listener)
  }

  override fun removeListener(listener: Query.Listener) {
    database.database.removeListener("note", "noteOcrInfo", "noteEditInfo", listener = listener)
  }
}
