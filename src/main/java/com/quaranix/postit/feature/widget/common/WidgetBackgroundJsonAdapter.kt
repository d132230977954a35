/*
 * Reads and writes WidgetBackground as the JSON strings "solid" and "transparent". JSON null maps
 * to a null value in both directions.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.widget.common

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

@Suppress("UNCHECKED_CAST", "PublicApiImplicitType")
class WidgetBackgroundJsonAdapter : NamedJsonAdapter<WidgetBackground>(
        "KotshiJsonAdapter(WidgetBackground)"
) {

    /**
     * The option order matters: fromJson maps index 0 to SOLID and index 1 to TRANSPARENT.
     */
    val backgroundOptions = JsonReader.Options.of("solid", "transparent")

    override fun fromJson(reader: JsonReader): WidgetBackground? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<Nothing>()
        }
        // selectString consumes a matching string and returns its index. On -1 the string is left
        // unread, so the error message can still read it with nextString.
        return when (reader.selectString(backgroundOptions)) {
            0 -> WidgetBackground.SOLID
            1 -> WidgetBackground.TRANSPARENT
            else -> throw JsonDataException(
                    "Expected one of [solid, transparent] but was ${reader.nextString()} at path " + reader.path
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: WidgetBackground?) {
        if (value == null) {
            writer.nullValue()
        } else when (value) {
            WidgetBackground.SOLID -> writer.value("solid")
            WidgetBackground.TRANSPARENT -> writer.value("transparent")
        }
    }
}
