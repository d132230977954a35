/*
 * Models a media type as a type, a subtype and at most one parameter, and checks them when it is
 * built. matches compares patterns where "*" is a wildcard on either side and ignores the
 * parameter. equals and hashCode do take the parameter into account. toString renders the
 * type/subtype;name=value form, and the companion holds ready-made common types.
 */
package app.content

class MediaType2(val type: String, val subtype: String, val parameter: HeaderField?) {
    init {
        // Empty parts and the '/', ';' and '=' separators that toString emits are refused, so the
        // rendered form has exactly one '/'.
        require(type.isNotEmpty() && type.none { it.isWhitespace() || it == '/' || it == ';' || it == '=' }) {
            "Invalid type: $this"
        }
        require(subtype.isNotEmpty() && subtype.none { it.isWhitespace() || it == '/' || it == ';' || it == '=' }) {
            "Invalid subtype: $this"
        }
        require(type != "*" || subtype == "*") {
            "Subtype must be wildcard when type is wildcard (was $this)"
        }
    }

    /**
     * Returns true if each property can be matched between _patterns_ `this` and `that` type.
     */
    fun matches(that: MediaType2): Boolean {
        val thatSubType = that.subtype
        val thatType = that.type
        if (type == "*" || thatType == "*") return true
        if (type != thatType) return false
        if (subtype == "*" || thatSubType == "*") return true
        return subtype == thatSubType
    }

    // ============================== MediaType2 inspection ============================ //

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaType2) return false
        if (type != other.type) return false
        if (subtype != other.subtype) return false
        if (parameter != other.parameter) return false
        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + subtype.hashCode()
        // A null parameter contributes 0 through Kotlin's hashCode on nullable values.
        result = 31 * result + parameter.hashCode()
        return result
    }

    /**
     * The capacity is the exact rendered length. For example, "text/plain;charset=utf-8" gives
     * 4+1+5 plus 7+1+5+1, which is 24.
     */
    override fun toString(): String = buildString(
        type.length + 1 + subtype.length + if (parameter == null) 0 else parameter.name.length + 1 + parameter.value.length + 1
    ) {
        append(type)
        append('/')
        append(subtype)
        if (parameter != null) {
            append(';')
            append(parameter.name)
            append('=')
            append(parameter.value)
        }
    }

    companion object {
        val any = MediaType2("*", "*", null)
        val octetStream = MediaType2("application", "octet-stream", null)
        val postitArchive = MediaType2("application", "vnd.postit-archive", null)
        val pdf = MediaType2("application", "pdf", null)
        val pptxPresentation =
            MediaType2("application", "vnd.openxmlformats-officedocument.presentationml.presentation", null)
        val xlsxSheet =
            MediaType2("application", "vnd.openxmlformats-officedocument.spreadsheetml.sheet", null)
        val zipArchive = MediaType2("application", "zip", null)
        val jpeg = MediaType2("image", "jpeg", null)
        val json = MediaType2("application", "json", null)
        val png = MediaType2("image", "png", null)
        val webp = MediaType2("image", "webp", null)
        val anyImage = MediaType2("image", "*", null)
        val plainText = MediaType2("text", "plain", null)
    }
}
