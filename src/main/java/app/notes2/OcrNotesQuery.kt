package app.notes2

internal class OcrNotesQuery<out T : Any>(
  private val database: NoteDao,
  private val uuids: Collection<String>,
  private val hasEdits: Boolean,
  private val hasLayout: Boolean,
  mapper: (a6.a_2) -> T,
) : w5.c_2<T>(mapper) {
  override fun toString(): String = "Note.sq:ocrNotes"

  /**
   * Placeholders: n uuids first, then the two flags at indexes n and n+1; with 3 uuids, hasEdits
   * binds at 3 and hasLayout at 4.
   */
  override fun <R> b(mapper: (a6.a_2) -> z5.e_2<R>): z5.e_2<R> {
    val uuids = ap.a_2.H0(uuids.size)
    // Passing hasEdits true keeps notes with user text; hasLayout true keeps notes whose OCR image
    // already matches the content image.
    return database.driver.U(null, """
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
      this@OcrNotesQuery.uuids.forEachIndexed { index, uuid ->
        a(index, uuid)
      }
      h(this@OcrNotesQuery.uuids.size, hasEdits)
      h(this@OcrNotesQuery.uuids.size + 1, hasLayout)
    }
  }

  /**
   * Watches the three joined tables so edits or new OCR results requery.
   */
  override fun a(listener: y5.a_2) {
    database.driver.h(arrayOf("note", "noteOcrInfo", "noteEditInfo"), listener)
  }

  override fun f(listener: y5.a_2) {
    database.driver.R(arrayOf("note", "noteOcrInfo", "noteEditInfo"), listener)
  }
}
