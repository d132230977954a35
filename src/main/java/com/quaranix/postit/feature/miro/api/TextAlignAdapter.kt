/*
 * Converts horizontal text alignment between the lowercase JSON strings center, right and left and
 * the uppercase enum constants, passing null through unchanged.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.quaranix.postit.feature.miro.api.MiroRequests.TextAlign
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

class TextAlignAdapter : NamedJsonAdapter<TextAlign>("KotshiJsonAdapter(MiroRequests.TextAlign)") {

    /**
     * The index order here must match the when in fromJson, where 0 is CENTER, 1 is RIGHT and 2 is
     * LEFT.
     */
    val options: JsonReader.Options = JsonReader.Options.of("center", "right", "left")

    override fun fromJson(reader: JsonReader): TextAlign? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }

        // Matching is case-sensitive, so "CENTER" fails. The unmatched string stays unread until
        // nextString takes it for the error message.
        return when (reader.selectString(options)) {
            0 -> TextAlign.CENTER
            1 -> TextAlign.RIGHT
            2 -> TextAlign.LEFT
            else -> throw JsonDataException("Expected one of [center, right, left] but was ${reader.nextString()} at path ${reader.path}")
        }
    }

    override fun toJson(writer : JsonWriter, value : TextAlign?) {
        when (value) {
            null -> writer.nullValue()
            TextAlign.CENTER -> writer.value("center")
            TextAlign.RIGHT -> writer.value("right")
            TextAlign.LEFT -> writer.value("left")
        }
    }
}
