/*
 * Converts vertical text alignment between the lowercase JSON strings middle, top and bottom and
 * the uppercase enum constants. JSON null reads as null, and a null value writes JSON null.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.quaranix.postit.feature.miro.api.MiroRequests.TextAlignVertical
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

class TextAlignVerticalAdapter : NamedJsonAdapter<TextAlignVertical>("KotshiJsonAdapter(MiroRequests.TextAlignVertical)") {

    /**
     * fromJson maps index 0 to MIDDLE, 1 to TOP and 2 to BOTTOM, so this order and that when must
     * change together.
     */
    val options: JsonReader.Options = JsonReader.Options.of("middle", "top", "bottom")

    override fun fromJson(reader: JsonReader): TextAlignVertical? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }

        // An exact, case-sensitive match is required. "Top" returns -1 and is then read with
        // nextString only so it can be named in the exception.
        return when (reader.selectString(options)) {
            0 -> TextAlignVertical.MIDDLE
            1 -> TextAlignVertical.TOP
            2 -> TextAlignVertical.BOTTOM
            else -> throw JsonDataException("Expected one of [middle, top, bottom] but was ${reader.nextString()} at path ${reader.path}")
        }
    }

    override fun toJson(writer : JsonWriter, value : TextAlignVertical?) {
        when (value) {
            null -> writer.nullValue()
            TextAlignVertical.MIDDLE -> writer.value("middle")
            TextAlignVertical.TOP -> writer.value("top")
            TextAlignVertical.BOTTOM -> writer.value("bottom")
        }
    }
}
