/*
 * Carries a board's name, creation date and bounding frame, with a short toString label.
 */
package app.board.export

import app.board.layout.Bounds
import java.time.Instant

data class PptxBoard(
    val name: String,
    val creationDate: Instant,
    val frame: Bounds
) {

  override fun toString(): String =
      "Board(name=$name, creationDate=$creationDate, frame=$frame)"
}
