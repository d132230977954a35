package app.content

/**
 * A name/value parameter.
 *
 * @property name parameter name. Must not be empty; whitespace, '=', ';' and '/' are not permitted.
 * @property value parameter value. Must not be empty; whitespace, '=', ';' and '/' are not permitted.
 */
class HeaderField(val name: String, val value: String) {
    init {
        // Neither part may contain whitespace, '/', ';' or '='. Those characters separate pieces
        // of a media type, so allowing them would make toString output impossible to split again.
        require(name.isNotEmpty() && name.none { it.isWhitespace() || it == '/' || it == ';' || it == '=' }) {
            "Invalid name $name"
        }
        require(value.isNotEmpty() && value.none { it.isWhitespace() || it == '/' || it == ';' || it == '=' }) {
            "Invalid value $value"
        }
    }

    // ============================== HeaderField inspection ============================ //

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HeaderField) return false
        if (name != other.name) return false
        if (value != other.value) return false
        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + value.hashCode()
        return result
    }

    /**
     * Buffer size is name plus value plus one for '=', for example "charset=utf-8" needs 7 + 5 + 1
     * = 13 characters.
     */
    override fun toString(): String = buildString(name.length + value.length + 1) {
        append(name)
        append('=')
        append(value)
    }
}
