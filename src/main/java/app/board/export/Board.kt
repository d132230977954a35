/*
 * Holds a board's name, optional creation date text and location strings.
 */
package app.board.export

data class Board(
  val name: String,
  val creationDateString: String?,
  val locationStrings: Set<String>
)
