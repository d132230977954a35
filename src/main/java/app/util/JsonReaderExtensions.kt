package app.util

import com.squareup.moshi.JsonReader

/** The next string, or null when the next value is a JSON null (which is consumed). */
fun JsonReader.nextStringOrNull(): String? =
    if (peek() == JsonReader.Token.NULL) nextNull() else nextString()
