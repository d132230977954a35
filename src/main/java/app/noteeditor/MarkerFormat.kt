/*
 * A list marker's text: prefix, style and suffix, with every space made a no-break space so a line
 * never wraps inside the marker.
 */
package app.noteeditor

data class MarkerFormat(val type: Style, val prefix: String, val suffix: String) {
    override fun toString(): String {
        val sb = StringBuilder()
        prefix.forEach { c -> sb.append(if (c == ' ') '\u00a0' else c) }
        sb.append(type)
        suffix.forEach { c -> sb.append(if (c == ' ') '\u00a0' else c) }
        return sb.toString()
    }

    companion object {
        @JvmStatic
        fun MarkerFormat.withType(new: Style) = copy(type = new)
    }
}
