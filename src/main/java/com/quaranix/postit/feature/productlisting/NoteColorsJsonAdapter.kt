/*
 * Converts a Colors value to a JSON array of hex color strings and back, using Android's
 * Color.parseColor to read each entry.
 */
package com.quaranix.postit.feature.productlisting

import app.product.Colors
import android.graphics.Color
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

object NoteColorsJsonAdapter : JsonAdapter<Colors>() {
    override fun toJson(writer: JsonWriter, value: Colors?) {
        if (value == null) {
            writer.nullValue()
        } else {
            val colors = value.colors
            writer.beginArray()
            (colors.indices).forEach {
                // Write the hex code without a leading "FF" alpha.
                val color = String.format("#%08X", colors[it])
                // For example, 0xFF336699 formats as #FF336699 and is written as #336699, while a
                // translucent 0x80336699 keeps all eight digits.
                writer.value(color.replaceFirst("#FF", "#"))
            }
            writer.endArray()
        }
    }

    override fun fromJson(reader: JsonReader): Colors? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Any>()
            return null
        }

        var colors: Colors? = null
        reader.beginArray()
        // peekJson reads ahead on a copy without consuming anything, so the array length is known
        // before the IntArray is allocated.
        val count = reader.peekJson().use {
            var result = 0
            while (it.hasNext()) {
                result += 1
                it.skipValue()
            }
            result
        }
        val colorList = IntArray(count)
        var index = 0
        while (reader.hasNext()) {
            colorList[index++] = try {
                Color.parseColor(reader.nextString())
            } catch (e: IllegalArgumentException) {
                // A string that parseColor rejects becomes a JsonDataException, so callers see a
                // single exception type for bad input.
                throw JsonDataException(e)
            }
        }
        // An empty array leaves colors null, so [] reads as null rather than as an empty Colors.
        if (index != 0) {
            val finalColors = if (index == count) colorList else colorList.copyOf(index)
            colors = Colors(finalColors)
        }
        reader.endArray()
        return colors
    }
}
