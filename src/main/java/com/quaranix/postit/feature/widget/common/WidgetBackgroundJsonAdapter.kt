package com.quaranix.postit.feature.widget.common

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import json.KotshiJsonAdapter

@Suppress("UNCHECKED_CAST", "PublicApiImplicitType")
class WidgetBackgroundJsonAdapter : KotshiJsonAdapter<BackgroundColor>(
        "KotshiJsonAdapter(WidgetBackground)"
) {

    /**
     * Indexes match the when branches in fromJson: 0 is "solid", 1 is "transparent".
     */
    val backgroundOptions = JsonReader.Options.of("solid", "transparent")

    override fun fromJson(reader: JsonReader): BackgroundColor? {
        // A JSON null is consumed and yields a null background instead of an error.
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<Nothing>()
        }
        return when (reader.selectString(backgroundOptions)) {
            0 -> BackgroundColor.SOLID
            1 -> BackgroundColor.TRANSPARENT
            else -> throw JsonDataException(
                    "Expected one of [solid, transparent] but was ${reader.nextString()} at path " + reader.path
            )
        }
    }

    /**
     * Writes the same lowercase strings that fromJson accepts, so values round-trip.
     */
    override fun toJson(writer: JsonWriter, value: BackgroundColor?) {
        if (value == null) {
            writer.nullValue()
        } else when (value) {
            BackgroundColor.SOLID -> writer.value("solid")
            BackgroundColor.TRANSPARENT -> writer.value("transparent")
        }
    }
}
