/*
 * Answers three lookups over notes and boards. The constructor used picks the variant: note uuids
 * on the given boards that have no text and no OCR row, all note uuids on the given boards, or the
 * distinct boards holding the given notes. Each variant puts ap.a_2.H0 of the element count into
 * an IN clause and binds every element of uuids by position. Both listener methods name the same
 * tables for each variant.
 */
package app.notes2

internal class BoardNoteUuidsQuery<out T : Any> private constructor(
  private val variant: Int,
  private val database: NoteDao,
  val uuids: Collection<String>,
  mapper: (a6.a_2) -> T,
) : w5.c_2<T>(mapper) {
  /**
   * Overload resolution follows the argument's static type. A Set goes to the Set constructor
   * (variant 0) and a List goes to the List constructor (variant 2); any other Collection lands
   * here as variant 1.
   */
  constructor(
    database: NoteDao,
    boardUuids: Collection<String>,
    mapper: (a6.a_2) -> T,
  ) : this(1, database, boardUuids, mapper)

  constructor(
    database: NoteDao,
    boardUuids: Set<String>,
    mapper: (a6.a_2) -> T,
  ) : this(0, database, boardUuids, mapper)

  constructor(
    database: NoteDao,
    uuids: List<String>,
    mapper: (a6.a_2) -> T,
  ) : this(2, database, uuids, mapper)

  override fun toString(): String = when (variant) {
    0 -> "Note.sq:ocrNoteUuidsForBoards"
    1 -> "Note.sq:selectAllNoteUuidsForBoards"
    else -> "Note.sq:selectBoardsUuids"
  }

  override fun <R> b(mapper: (a6.a_2) -> z5.e_2<R>): z5.e_2<R> = when (variant) {
    // A note is kept only when its edit text is null or empty, userProvidedText is null and no
    // noteOcrInfo row joins. The inner join on group drops notes whose group row is absent.
    0 -> {
      val boardUuids = ap.a_2.H0(uuids.size)
      database.driver.U(null, """
      |SELECT note.uuid
      |FROM note
      |LEFT JOIN noteOcrInfo ON note.uuid = noteOcrInfo.noteUuid
      |LEFT JOIN noteEditInfo ON note.uuid = noteEditInfo.noteUuid
      |INNER JOIN `group` ON note.groupUuid = `group`.uuid
      |WHERE boardUuid IN $boardUuids AND (
      |    (noteEditInfo.text IS NULL OR noteEditInfo.text = "") AND
      |    userProvidedText IS NULL AND
      |    noteOcrInfo.noteUuid IS NULL
      |)
      """.trimMargin(), mapper, uuids.size) {
        // Elements bind at indices 0 through uuids.size - 1, matching the count passed with the
        // SQL.
        this@BoardNoteUuidsQuery.uuids.forEachIndexed { index, boardUuid ->
          a(index, boardUuid)
        }
      }
    }
    1 -> {
      val boardUuids = ap.a_2.H0(uuids.size)
      database.driver.U(null, """
      |SELECT note.uuid
      |FROM note
      |INNER JOIN `group` ON `group`.uuid = groupUuid
      |WHERE boardUuid IN $boardUuids
      """.trimMargin(), mapper, uuids.size) {
        this@BoardNoteUuidsQuery.uuids.forEachIndexed { index, boardUuid ->
          a(index, boardUuid)
        }
      }
    }
    else -> {
      // This local string shadows the uuids property, so the count and the bindings below reach
      // the property through this.
      val uuids = ap.a_2.H0(this.uuids.size)
      // In this variant uuids holds note uuids rather than board uuids, and DISTINCT collapses
      // several notes on one board into a single row.
      database.driver.U(null, """
      |SELECT DISTINCT `group`.boardUuid
      |FROM note
      |INNER JOIN `group` ON `group`.uuid = note.groupUuid
      |WHERE note.uuid IN $uuids
      """.trimMargin(), mapper, this.uuids.size) {
        this@BoardNoteUuidsQuery.uuids.forEachIndexed { index, uuid ->
          a(index, uuid)
        }
      }
    }
  }

  /**
   * Each variant names the tables its SQL reads, and f uses the same arrays.
   */
  override fun a(listener: y5.a_2) {
    when (variant) {
      0 -> database.driver.h(arrayOf("note", "noteOcrInfo", "noteEditInfo", "group"), listener)
      1 -> database.driver.h(arrayOf("note", "group"), listener)
      else -> database.driver.h(arrayOf("group", "note"), listener)
    }
  }

  override fun f(listener: y5.a_2) {
    when (variant) {
      0 -> database.driver.R(arrayOf("note", "noteOcrInfo", "noteEditInfo", "group"), listener)
      1 -> database.driver.R(arrayOf("note", "group"), listener)
      else -> database.driver.R(arrayOf("group", "note"), listener)
    }
  }
}
