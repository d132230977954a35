package json

import com.squareup.moshi.JsonReader

/** Reads a string, or consumes a JSON null and returns null. */
fun JsonReader.readStringOrNull(): String? =
    if (peek() == JsonReader.Token.NULL) nextNull() else nextString()
