/*
 * Places a note on an integer rectangle. contains treats the left and top edges as inside and the
 * right and bottom edges as outside.
 */
package app.notes

data class PackedNote(
    val x: Int,
    val y: Int,
    val w: Int,
    val h: Int,
    val note: Note,
) {
    fun contains(pointX: Float, pointY: Float): Boolean {
        return pointX >= x && pointX < x + w &&
            pointY >= y && pointY < y + h
    }
}
