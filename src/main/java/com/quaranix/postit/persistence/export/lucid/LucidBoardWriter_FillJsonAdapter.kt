/*
 * Converts Fill to and from a JSON object with the required string keys type and color. Reading
 * fills nullable locals in any key order and drops unknown keys. The Fill is built only after the
 * object ends, so a missing key is reported at that point.
 */
package com.quaranix.postit.persistence.export.lucid

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class LucidBoardWriter_FillJsonAdapter(moshi: Moshi) : JsonAdapter<Fill>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "color")

  /**
   * One String adapter reads and writes both type and color.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  public override fun fromJson(reader: JsonReader): Fill {
    var type: String? = null
    var color: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null here fails immediately rather than when the Fill is built.
        0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        1 -> color = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("color", "color",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Fill(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        color = color ?: throw Util.missingProperty("color", "color", reader)
    )
  }

  /**
   * Always writes type and then color; a null Fill is rejected rather than written as a JSON null.
   */
  public override fun toJson(writer: JsonWriter, value: Fill?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("color")
    stringAdapter.toJson(writer, value.color)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(LucidBoardWriter.Fill)"
}
