/*
 * Converts a Stroke to and from a JSON object with three required keys: color and style as
 * strings, and width as an int. When reading, all three keys must be present and non-null, and
 * unknown keys are skipped. The Stroke is built only after the object closes. Writing emits color,
 * width and style in that order.
 */
package com.quaranix.postit.persistence.export.lucid

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class LucidBoardWriter_StrokeJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Stroke>() {
    private val options: JsonReader.Options = JsonReader.Options.of("color", "width", "style")

    private val colorAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "color")

    private val widthAdapter: JsonAdapter<Int> = moshi.adapter(Integer.TYPE, emptySet(), "width")

    public override fun toString(): String = buildString(45) {
            append("GeneratedJsonAdapter(").append("LucidBoardWriter.Stroke").append(')')
        }

    public override fun fromJson(reader: JsonReader): Stroke {
        var color: String? = null
        var width: Int? = null
        var style: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    color = colorAdapter.fromJson(reader) ?: throw Util.unexpectedNull("color",
                            "color", reader)
                }

                1 -> {
                    width = widthAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width",
                            "width", reader)
                }

                // The style string reuses the color adapter, since both are plain non-null
                // strings.
                2 -> {
                    style = colorAdapter.fromJson(reader) ?: throw Util.unexpectedNull("style",
                            "style", reader)
                }

                -1 -> {
                    // selectName returns -1 for unknown keys, and both the name and its value must
                    // be skipped to keep the reader positioned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, an object that lacks width throws a missing-property error here, while one
        // with width set to null has already failed inside the loop.
        return Stroke(
                color = color ?: throw Util.missingProperty("color", "color", reader),
                width = width ?: throw Util.missingProperty("width", "width", reader),
                style = style ?: throw Util.missingProperty("style", "style", reader),
        )
    }

    public override fun toJson(writer: JsonWriter, value_: Stroke?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("color")
        colorAdapter.toJson(writer, value_.color)
        writer.name("width")
        widthAdapter.toJson(writer, value_.width)
        writer.name("style")
        colorAdapter.toJson(writer, value_.style)
        writer.endObject()
    }
}
