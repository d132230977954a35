/*
 * Parses media-type text into a lowercased type and subtype plus at most one trimmed name=value
 * parameter.
 */
package util

import app.content.HeaderField
import app.content.MediaType2

/**
 * Parses "type/subtype" with an optional ";name=value" parameter; malformed text throws
 * IllegalArgumentException.
 */
fun String.toMediaType(): MediaType2 {
    // Limit 2 keeps later ';' inside the parameter value. Example: "Text/HTML; charset=utf-8"
    // gives text, html and charset=utf-8.
    val parts = split(';', limit = 2)
    val types = parts[0].trim().split('/')
    // Text like "text" or "a/b/c" is rejected.
    require(types.size == 2) { "Invalid media type: $this" }
    val parameter = parts.getOrNull(1)?.let {
        val field = it.trim().split('=', limit = 2)
        require(field.size == 2) { "Invalid media type parameter: $this" }
        HeaderField(field[0].trim(), field[1].trim())
    }
    return MediaType2(types[0].lowercase(), types[1].lowercase(), parameter)
}
