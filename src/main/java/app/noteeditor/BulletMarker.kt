/*
 * A list marker that is one fixed character; copy and withOffset return this same instance.
 */
package app.noteeditor

class BulletMarker(val symbol: Char) : Style() {
    override fun overlaps(other: Style) = this == other

    override fun copy() = this

    override fun withOffset(offset: Int) = this

    override fun equals(other: Any?) = this === other || (other is BulletMarker && symbol == other.symbol)

    override fun hashCode() = symbol.hashCode()

    /**
     * Shows '*' as a bullet dot and '-' as an en dash.
     */
    override fun toString() =
        when (symbol) {
            '*' -> "•"
            '-' -> "–"
            else -> symbol.toString()
        }
}
