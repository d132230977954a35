/*
 * Holds one relationship entry: an id, a type and a target string.
 */
package app.board.export

internal data class Relationship(
    val id: String,
    val type: String,
    val target: String
) {

  override fun toString(): String =
      "Relationship(id=${id}, type=${type}, target=${target})"
}
